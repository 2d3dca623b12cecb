/*
 * Lets the user pick the group to move friend fid into, listing the current user's groups from the
 * local FinalDb except gid '-2'. The intent supplies the friend's current group gid, uid, fid and
 * the back label. A tap on the current group does nothing. When the friend sits in group '-1' or
 * '-2', the tap opens FriendConfirmActivity with the friend's stored profile instead of moving the
 * friend. Otherwise, choosing '-1' first asks in a dialog to confirm moving the friend to the
 * blacklist, and any other group is sent straight to FriendHttp.setUserRemarkByGid.
 */
package com.id10000.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.FriendSelectAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.FriendHttp;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupSelectActivity extends BaseActivity {

    private FinalDb db;
    private ListView main_list;
    private String gid, uid, fid;
    private int leftText;
    private List<GroupEntity> list;
    private FriendSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; leftText falls back to R.string.back when it is
        // absent.
        gid = this.getIntent().getStringExtra("gid");
        uid = this.getIntent().getStringExtra("uid");
        fid = this.getIntent().getStringExtra("fid");
        leftText = this.getIntent().getIntExtra("leftText", R.string.back);
        // activity and layoutId are assigned before super.onCreate, while db, the views and the
        // data are set up only after it; keep this order.
        activity = this;
        layoutId = R.layout.activity_select_list;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        initView();
        // The list starts empty and is replaced by the query result in initData.
        list = new ArrayList<GroupEntity>();
        initData();
        initListener();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);
        top_content.setText(R.string.findfriend);
        main_list = (ListView) findViewById(R.id.main_list);
    }

    private void initData() {
        if (db != null) {
            // Only groups of the logged-in uid are listed, and group '-2' is left out, so it can
            // never be picked as a target.
            list = db.findAllByWhere(GroupEntity.class, "uid='" + StringUtils.getUid() + "' and gid<>'-2'");
            // A null or empty result shows a toast and closes the screen.
            if (list != null && list.size() > 0) {
                adapter = new FriendSelectAdapter(list, this, gid);
                main_list.setAdapter(adapter);
            } else {
                UIUtil.toastById(R.string.nogroup, Toast.LENGTH_SHORT);
                this.finish();
            }
        }
    }

    private void initListener() {
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GroupEntity groupEntity = (GroupEntity) parent.getItemAtPosition(position);
                // Picking the group the friend already belongs to is ignored.
                if (!gid.equals(groupEntity.getGid())) {
                    // For a friend in '-1' or '-2', no move is made here. The first matching
                    // stored row is opened in FriendConfirmActivity with the label
                    // R.string.viewinfo. With no row, a toast appears instead, and the screen
                    // closes in both cases.
                    if (gid.equals("-1") || gid.equals("-2")) {
                        // fid goes through escapeLiteral so that a quote inside it cannot end the
                        // SQL string; the row must also be in group '-1' or '-2'.
                        List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + escapeLiteral(fid) + "' and gid in ('-1','-2')");
                        if (flist != null && flist.size() > 0) {
                            FriendEntity fEntity = flist.get(0);
                            Intent intent = new Intent();
                            intent.setClass(activity, FriendConfirmActivity.class);
                            intent.putExtra("fid", fEntity.getFid());
                            intent.putExtra("hdurl", fEntity.getHdurl());
                            intent.putExtra("header", fEntity.getHeader());
                            intent.putExtra("name", fEntity.getNickname());
                            intent.putExtra("sex", fEntity.getGender());
                            intent.putExtra("age", fEntity.getBirthday());
                            intent.putExtra("coname", fEntity.getConame());
                            intent.putExtra("leftText", R.string.viewinfo);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            UIUtil.toastById(R.string.usernotfound, Toast.LENGTH_SHORT);
                            activity.finish();
                        }
                    } else {
                        // Moving into '-1' requires the confirm dialog. The name in the message is
                        // the mark name, else the nickname, wrapped in Chinese quotes, or empty
                        // when there is no row or both names are empty.
                        if ("-1".equals(groupEntity.getGid())) {
                            List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + escapeLiteral(fid) + "'");
                            String fName = "";
                            if (flist != null && flist.size() > 0) {
                                FriendEntity fEntity = flist.get(0);
                                if (StringUtils.isNotEmpty(fEntity.getMarkname())) {
                                    fName = "“" + fEntity.getMarkname() + "”";
                                } else if (StringUtils.isNotEmpty(fEntity.getNickname())) {
                                    fName = "“" + fEntity.getNickname() + "”";
                                }
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // The dialog is created empty and its custom layout is set only after
                            // show(), because an AlertDialog installs its own content when first
                            // shown and would replace a view set earlier.
                            final AlertDialog dialog = builder.create();
                            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                            TextView messageTV = (TextView) dialogView.findViewById(R.id.message);
                            messageTV.setText("您确定要将好友" + fName + "移至黑名单？");
                            Button cancelBT = (Button) dialogView.findViewById(R.id.cancelBT);
                            Button sureBT = (Button) dialogView.findViewById(R.id.sureBT);
                            // Confirm sends the move request with the target gid, passing db and
                            // this activity to FriendHttp, and then closes the dialog.
                            sureBT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    FriendHttp.getInstance().setUserRemarkByGid(uid, fid, groupEntity.getGid(), db, FriendGroupSelectActivity.this);
                                    dialog.dismiss();
                                }
                            });
                            cancelBT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                }
                            });
                            // The back key dismisses the dialog, but a touch outside it does not.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            dialog.show();
                            dialog.setContentView(dialogView);
                            // Gravity and size are applied after show(), once the window holds the
                            // custom view.
                            dialog.getWindow().setGravity(Gravity.CENTER);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            // Any other target group is sent without confirmation.
                            FriendHttp.getInstance().setUserRemarkByGid(uid, fid, groupEntity.getGid(), db, FriendGroupSelectActivity.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Doubles single quotes for use inside a quoted SQLite literal, so a'b becomes a''b. A null
     * value stays null and then appears as the text null in the concatenated query.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Back and the header's left button both just close the screen.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void leftClick() {
        this.finish();
    }

}
