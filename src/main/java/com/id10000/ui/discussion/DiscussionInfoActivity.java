/*
 * Shows a group's profile, first from the RecommendDiscussion passed as the "entity" extra and
 * then from fresh data requested through DiscussionHttp.getDiscInfo. updateAdminView takes the
 * returned member list and group, sorts the members by roleid, binds them to the head grid and
 * reruns initDate to refresh the header, location, trade, introduction and label. The edit button
 * appears only for a non-empty roleid other than "0"; it opens DiscussionUpdateActivity, and a
 * successful return triggers a new fetch. The apply area is hidden when the local friendTB table
 * already has a type '4' row for this group and the current user. The rows bind to the QR code,
 * admin list and apply screens.
 */
package com.id10000.ui.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.discussion.DiscussionHeadAdapter;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.MyGridView;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title：群信息
 */
public class DiscussionInfoActivity extends BaseActivity {

    private FinalDb db;
    /**
     * Loaded once in init. initDate reads it by 1-based trade number, so trade n shows entry n-1.
     */
    List<CompanyTrades> tradeList;

    private ProgressBar fresh_progress;
    private MyGridView gv_admin_head;
    private LinearLayout ll_admin_head;

    private ImageView tv_head;
    private TextView tv_id;
    /**
     * 所在地
     */
    private TextView tv_address;
    private TextView tv_trade;
    private ImageView iv_address;
    private ImageView iv_trade;
    /**
     * 群介绍
     */
    private TextView tv_text;
    /**
     * 群标签
     */
    private TextView tv_tab;
    /**
     * 群二维码
     */
    private LinearLayout ll_qrcode;
    /**
     * 申请加群
     */
    private LinearLayout ll_bottom;

    private Button b_apply;

    /**
     * Members shown in the head grid and passed to DiscAdminActivity. It starts empty and is
     * replaced by updateAdminView.
     */
    private ArrayList<DiscussionUserEntity> list = new ArrayList<>();
    RecommendDiscussion recommendDiscussion;
    /**
     * Role of the viewer from the intent. It only decides whether the edit button is shown.
     */
    String roleid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.BACK_STATE = true;
        activity = this;
        layoutId = com.id10000.R.layout.activity_discussion_info;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initDate();
        initListener();
    }


    /**
     * Must run before initView and initDate, which read db, recommendDiscussion, roleid and
     * tradeList.
     */
    private void init() {
        db = FinalDb.create(this);
        tradeList = db.findAll(CompanyTrades.class);
        recommendDiscussion = (RecommendDiscussion) getIntent().getParcelableExtra("entity");
        roleid = getIntent().getStringExtra("roleid");
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        // A missing or empty roleid, or "0", leaves the edit button hidden.
        if (StringUtils.isNotEmpty(roleid) && !roleid.equals("0")) {
            top_rightLy.setVisibility(View.VISIBLE);
            top_rightButton.setVisibility(View.GONE);
            top_rightText.setText(R.string.edit);
        }
        tv_head = (ImageView) findViewById(R.id.tv_head);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_trade = (TextView) findViewById(R.id.tv_trade);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_trade = (ImageView) findViewById(R.id.iv_trade);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
        gv_admin_head = (MyGridView) findViewById(R.id.gv_admin_head);
        ll_admin_head = (LinearLayout) findViewById(R.id.ll_admin_head);
        b_apply = (Button) findViewById(R.id.b_apply);
        // 根据id获取单个群组
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(DiscussionHttp.getInstance().getDiscInfo(recommendDiscussion.getId()+"", activity));
        // Looks up a local friendTB row linking the current user to this group id with type '4'.
        // Any match hides the apply area.
        List<FriendEntity> addlist =  db.findAllBySql(FriendEntity.class, "select id from friendTB where uid ='"+ StringUtils.getUid()+"' and fid ='"+recommendDiscussion.getId() + "' and type='4'");
        if(addlist.size() > 0){
            ll_bottom.setVisibility(View.GONE);
        }
    }

    private void initDate() {
        top_content.setText(recommendDiscussion.getTopic());
        if (StringUtils.isNotEmpty(recommendDiscussion.getHdurl())) {
            StringBuffer sb = new StringBuffer();
            // Builds the thumbnail URL by appending "_140x140" and then the extension again. For
            // example, "x/a.png" becomes "x/a.png_140x140.png". The extension is taken from the
            // last dot.
            sb.append(recommendDiscussion.getHdurl()).append("_140x140").append(recommendDiscussion.getHdurl().substring(recommendDiscussion.getHdurl().lastIndexOf(".")));
            ImageLoader.getInstance().displayImage(sb.toString(), tv_head, options);
        } else {
            tv_head.setImageResource(R.drawable.head_discussion);
        }
        // sb holds the country code only when it is positive; otherwise the city query gets an
        // empty string.
        StringBuffer sb = new StringBuffer();
        if (recommendDiscussion.country > 0) {
            sb.append(recommendDiscussion.getCountry());
        }
        Map<Long, String> citymap = new HashMap<>();
        // Maps each code1 to its non-empty result1 to result3 parts, skipping the literal "null"
        // and joining with spaces. For example, "A", "null", "B" gives "A B ". A row with no parts
        // adds no entry.
        List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfos(sb.toString()));
        if (ll != null && ll.size() > 0) {
            for (int i = 0; i < ll.size(); i++) {
                StringBuffer llsb = new StringBuffer();
                DbModel dbmodel = ll.get(i);
                long code1 = dbmodel.getLong("code1");
                String result1 = dbmodel.getString("result1");
                String result2 = dbmodel.getString("result2");
                String result3 = dbmodel.getString("result3");
                if (StringUtils.isNotEmpty(result1) && !"null".equals(result1))
                    llsb.append(result1).append(" ");
                if (StringUtils.isNotEmpty(result2) && !"null".equals(result2))
                    llsb.append(result2).append(" ");
                if (StringUtils.isNotEmpty(result3) && !"null".equals(result3))
                    llsb.append(result3).append(" ");
                if (llsb.length() > 0)
                    citymap.put(code1, llsb.toString());
            }
        }
        // countryString is replaced only when a name was found for the code; otherwise it keeps
        // the value it already had.
        if (recommendDiscussion.getCountry() > 0 && citymap.containsKey(recommendDiscussion.getCountry()))
            recommendDiscussion.countryString = citymap.get(recommendDiscussion.getCountry());
        if (StringUtils.isNotEmpty(recommendDiscussion.getDisc_id())) {
            tv_id.setText("ID:" + recommendDiscussion.getDisc_id() + "");
        }
        if (StringUtils.isNotEmpty(recommendDiscussion.getCountryString())) {
            tv_address.setText(recommendDiscussion.getCountryString());
            iv_address.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
        } else {
            iv_address.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        }
        // A trade of 0 or less hides the trade row. Trade 3, for example, shows tradeList.get(2).
        if(recommendDiscussion.getTrade() > 0){
            tv_trade.setText(tradeList.get(recommendDiscussion.getTrade()-1).getTrades());
            iv_trade.setVisibility(View.VISIBLE);
            tv_trade.setVisibility(View.VISIBLE);
        } else {
            iv_trade.setVisibility(View.GONE);
            tv_trade.setVisibility(View.GONE);
        }
        tv_text.setText(recommendDiscussion.getText());
        tv_tab.setText(recommendDiscussion.getTab());



    }

    private void initListener() {
        ll_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, MyQrCodeActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("disc_id", recommendDiscussion.getId() + "");
                intent.putExtra("dname", recommendDiscussion.getTopic());
                activity.startActivity(intent);

            }
        });

        ll_admin_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscussionInfoActivity.this, DiscAdminActivity.class);
                intent.putParcelableArrayListExtra("list", list);
                startActivity(intent);
            }
        });
        b_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscussionInfoActivity.this, DiscApplyActivity.class);
                intent.putExtra("disc_id", recommendDiscussion.getId() + "");
                startActivity(intent);
            }
        });

    }


    /**
     * Called with fresh group data. It replaces the stored group and member list, then sorts
     * members by numeric roleid from highest to lowest, so roleids "1", "3", "0" end up in the
     * order 3, 1, 0. It rebinds the grid and reruns initDate so the header and details match the
     * new group.
     */
    public void updateAdminView(ArrayList<DiscussionUserEntity> newList,RecommendDiscussion newDiscussion){
        this.recommendDiscussion=newDiscussion;
        this.list=newList;
        Collections.sort(list, new Comparator<DiscussionUserEntity>() {
            @Override
            public int compare(DiscussionUserEntity o1, DiscussionUserEntity o2) {
                if(Integer.parseInt(o1.getRoleid()) > Integer.parseInt(o2.getRoleid())){
                    return -1;
                }else if(Integer.parseInt(o1.getRoleid()) < Integer.parseInt(o2.getRoleid())){
                    return 1;
                }
                return 0;
            }
        });
        // The second argument is passed as null; the adapter gets the sorted list, display options
        // and activity.
        this.gv_admin_head.setAdapter(new DiscussionHeadAdapter(this.list,null, options,activity));
        initDate();
    }

    /**
     * Only hides the spinner; the data already on screen stays.
     */
    public void failComplete(){
        fresh_progress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            default:
                break;
        }
    }


    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reachable only when initView showed the edit button. Request code 1 leads to a refetch in
     * onActivityResult.
     */
    @Override
    protected void rightClick() {
        Intent intent=new Intent();
        intent.setClass(activity, DiscussionUpdateActivity.class);
        intent.putExtra("did",recommendDiscussion.getId()+"");
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        // Empties the member list before the base class tears the screen down.
        list.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: //编辑群组信息页面返回刷新
                    // Repeats the getDiscInfo request made in initView, so the screen shows the
                    // edited values.
                    addHttpHandler(DiscussionHttp.getInstance().getDiscInfo(recommendDiscussion.getId()+"", activity));
                    break;
                default:
                    break;
            }
        }
    }
}
