/*
 * Returns a chosen group to the caller. It lists the current user's groups other than '-1' and
 * '-2' from the local FinalDb and, on a tap, finishes with RESULT_OK and the group's name and gid.
 * The gid extra is used only by the adapter. With no groups, it shows a toast and finishes without
 * setting a result, so the caller gets RESULT_CANCELED. Touching outside a focused search bar
 * hides the soft keyboard.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.FriendSelectAdapter;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectActivity extends BaseActivity {

    private FinalDb db;
    private ListView main_list;
    private String gid;
    private List<GroupEntity> list;
    private FriendSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gid = this.getIntent().getStringExtra("gid");
        activity = this;
        layoutId = R.layout.activity_select_list;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        initView();
        list = new ArrayList<GroupEntity>();
        initData();
        initListener();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.findfriend);
        main_list = (ListView) findViewById(R.id.main_list);
    }

    private void initData() {
        if (db != null) {
            // Groups '-1' and '-2' are excluded here, so neither can ever be returned.
            list = db.findAllByWhere(GroupEntity.class, "gid not in('-1','-2') and uid='" + StringUtils.getUid() + "'");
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
                GroupEntity groupEntity = (GroupEntity) parent.getItemAtPosition(position);
                // The result carries the extras name and gid, which finish() delivers to the
                // activity that started this one for a result.
                Intent result = new Intent();
                result.putExtra("name", groupEntity.getName());
                result.putExtra("gid", groupEntity.getGid());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Back and the left header button close the screen without a result, which the caller sees as
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void leftClick() {
        this.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断event的坐标是否落在输入框中，落在，则为操作输入框，否则隐藏输入框
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true, so the keyboard is hidden, unless the focused view is searchbarHeadLy and
        // the touch lies strictly inside its window bounds. With no focused view,
        // hideSystemKeyBoard then finds nothing to hide.
        if (v != null && v.getId() == R.id.searchbarHeadLy) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Example: a bar at left 0 and top 100, sized 720 by 80 px, keeps the keyboard open
            // when 0 < x < 720 and 100 < y < 180.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public void hideSystemKeyBoard() {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if no view holds focus or if its window token is null.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A RESULT_OK reply to request code 1 closes this screen as well; other codes or results
        // leave it open.
        case 1:
            if (resultCode == RESULT_OK) {
                try {
                    this.finish();
                } catch (Exception e) {
                }
            }
            break;
        default:
            break;
        }
    }

}
