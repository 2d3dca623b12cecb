/*
 * Shows the user's favorite emoticons in a four-column grid, with an extra add tile in view mode
 * that opens a photo picker, and an edit mode for choosing entries to delete. GridAdapter holds
 * the mode, and its setMode also shows or hides the info bar, divider, delete count and delete
 * button. checkList is shared between the click listener, the adapter and DelListener, one flag
 * per favorite indexed by grid position. Adds and deletes go through XemojiUtils, and the
 * registered observer refreshes the total and the grid.
 */
package com.id10000.ui.xemoji;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.xemoji.FavoriteXemojiPage;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.photo.PhotoUploadActivity;

import java.util.ArrayList;

public class XemojiManagerActivity extends BaseActivity {
    private GridView gvXemojis;
    private GridAdapter adapter;
    private LinearLayout llDel;

    private RelativeLayout rlInfo;
    private TextView tvNum;
    private TextView tvDelNum;
    private View vDivider;

    private XemojiSetEntity favoriteXemojis;

    /**
     * One selection flag per favorite, indexed like favoriteXemojis.xemojis; the adapter
     * reallocates it (all false) whenever the favorites count no longer matches its length.
     */
    public boolean[] checkList;

    private DataSetObserver xemojiObserver;
    private int xemojiSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_xemojimanager;
        activity = this;
        super.onCreate(savedInstanceState);
        // Order matters: initData reads the views found here, and initListener uses the adapter
        // that initData creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        gvXemojis = (GridView) findViewById(R.id.gv_xemojis);
        rlInfo = (RelativeLayout) findViewById(R.id.rl_info);
        tvNum = (TextView) findViewById(R.id.tv_num);
        llDel = (LinearLayout) findViewById(R.id.ll_delete);
        tvDelNum = (TextView) findViewById(R.id.tv_deleteNum);
        vDivider = findViewById(R.id.v_divider);

        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.my_favorite_emoticon);

        top_rightLy.setVisibility(View.VISIBLE);
        top_rightText.setText(R.string.edit);
        top_rightButton.setVisibility(View.GONE);
    }

    private void initData() {
        // Cell edge is a quarter of the screen width, e.g. 1080 px wide gives 270 px square cells.
        xemojiSize = getResources().getDisplayMetrics().widthPixels / 4;
        favoriteXemojis = XemojiUtils.getFavoriteSet();
        checkList = new boolean[favoriteXemojis.xemojis.size()];
        gvXemojis.setAdapter(adapter = new GridAdapter());
        adapter.setMode(GridAdapter.MODE_VIEW);
        // Registered with XemojiUtils' shared observer list and removed again in onDestroy;
        // onChanged is called once directly so the total is shown at start.
        XemojiUtils.xemojiSetsObserver.add(xemojiObserver = new XemojiObserver());
        xemojiObserver.onChanged();
    }

    private class XemojiObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            tvNum.setText("共" + favoriteXemojis.xemojis.size() + "个表情");
            adapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        gvXemojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In view mode the last position holds the add item from getAddXemoji; an item
                // whose id is -2 launches the photo picker with request code 1 instead of toggling
                // a check.
                if (adapter.getItem(position).getId() == -2) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PhotoUploadActivity.class);
                    intent.putExtra("leftText", "最近图片");
                    activity.startActivityForResult(intent, 1);
                } else if (adapter.getMode() == GridAdapter.MODE_EDIT) {
                    // Toggling goes through notifyDataSetChanged so the delete count and button
                    // state are recomputed.
                    checkList[position] = !checkList[position];
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only returns to view mode and restores the Edit label instead of
        // finishing.
        if (adapter.getMode() == GridAdapter.MODE_EDIT) {
            adapter.setMode(GridAdapter.MODE_VIEW);
            top_rightText.setText(R.string.edit);
        } else {
            finish();
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {
        // The right button cycles on mode and label: view → edit (label Select all); Select all
        // marks every flag, and once all are checked the adapter relabels it Cancel; pressing it
        // then returns to view mode.
        if (adapter.getMode() == GridAdapter.MODE_VIEW) {
            top_rightText.setText(R.string.allselect);
            adapter.setMode(GridAdapter.MODE_EDIT);
        } else if (top_rightText.getText().equals(getResources()
                .getString(R.string.allselect))) {
            for (int i = 0; i < checkList.length; i++) {
                checkList[i] = true;
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setMode(GridAdapter.MODE_VIEW);
            top_rightText.setText(R.string.edit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // The picker's returned paths and their count are handed to XemojiUtils to add to the
            // local favorites; requestCode is not checked.
            String[] imageList = data.getStringArrayExtra("imageList");
            XemojiUtils.addFavoriteXemojisLocal(activity, imageList.length, imageList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XemojiUtils.xemojiSetsObserver.remove(xemojiObserver);
    }

    private class GridAdapter extends BaseAdapter {

        /**
         * In view mode the grid has one more cell than there are favorites, for the add tile; in
         * edit mode it has exactly one per favorite.
         */
        public static final int MODE_VIEW = 0;
        public static final int MODE_EDIT = 1;
        private int mode;
        private DelListener delListener = new DelListener();

        public void setMode(int mode) {
            if (mode == MODE_VIEW) {
                this.mode = MODE_VIEW;
                rlInfo.setVisibility(View.GONE);
                vDivider.setVisibility(View.GONE);
                tvDelNum.setVisibility(View.GONE);
                llDel.setEnabled(false);
                llDel.setOnClickListener(null);
            } else {
                this.mode = MODE_EDIT;
                rlInfo.setVisibility(View.VISIBLE);
                vDivider.setVisibility(View.VISIBLE);
                tvDelNum.setVisibility(View.VISIBLE);
                tvDelNum.setText("0");
                // Entering edit mode starts with a fresh all-false selection, so earlier checks
                // are dropped.
                checkList = new boolean[favoriteXemojis.xemojis.size()];
                llDel.setOnClickListener(delListener);
            }
            notifyDataSetChanged();
        }

        public int getMode() {
            return mode;
        }

        @Override
        public int getCount() {
            // E.g. 5 favorites: view mode shows 6 cells (position 5 is the add tile), edit mode
            // shows 5.
            return getMode() == MODE_VIEW ? favoriteXemojis.xemojis.size() + 1 : favoriteXemojis.xemojis
                    .size();
        }

        @Override
        public XemojiEntity getItem(int position) {
            // The add tile is returned only for position == size in view mode; every other
            // position indexes the favorites list directly.
            return getMode() == MODE_VIEW && position == favoriteXemojis.xemojis.size() ? FavoriteXemojiPage
                    .getAddXemoji() : favoriteXemojis.xemojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells already have their size and background set, so only new ones are
            // configured.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_xemoji, null);

                AbsListView.LayoutParams al = new AbsListView.LayoutParams(xemojiSize, xemojiSize);
                convertView.setLayoutParams(al);
                convertView.setBackgroundResource(R.drawable.iv_face);
            }
            ImageView ivXemoji = (ImageView) convertView.findViewById(R.id.iv_xemoji),
                    cbXemoji = (ImageView) convertView.findViewById(R.id.cb_xemoji);

            XemojiUtils.displayXemoji(ivXemoji, position, getItem(position));

            // This position only exists in view mode, so the add tile never shows a checkbox.
            if (position == favoriteXemojis.xemojis.size()) {//最后一个Xemoji 添加表情
                cbXemoji.setVisibility(View.GONE);
            } else {
                if (mode == GridAdapter.MODE_EDIT) {
                    cbXemoji.setVisibility(View.VISIBLE);
                    if (checkList[position]) {
                        cbXemoji.setBackgroundResource(R.drawable.checkbox_click);
                    } else {
                        cbXemoji.setBackgroundResource(R.drawable.checkbox);
                    }
                } else {
                    cbXemoji.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // If the favorites list grew or shrank (e.g. after an add or delete), the selection
            // array is rebuilt at the new size and every check is cleared.
            if (checkList.length != favoriteXemojis.xemojis.size()) {
                checkList = new boolean[favoriteXemojis.xemojis.size()];
            }
            int sum = 0;
            for (int i = 0; i < checkList.length; i++) {
                sum += checkList[i] ? 1 : 0;
            }
            if (sum > 0) {
                llDel.setEnabled(true);
                // Example: 3 favorites, all checked, gives sum 3 == length, so the label becomes
                // Cancel; with an empty list sum stays 0 and the delete button stays disabled.
                if (sum == checkList.length) {
                    top_rightText.setText(R.string.cancel);
                }
            } else {
                llDel.setEnabled(false);
            }

            tvDelNum.setText(sum + "");

            super.notifyDataSetChanged();
        }

        private class DelListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                ArrayList<XemojiEntity> delXemojis=new ArrayList<XemojiEntity>();
                // Collects the checked favorites in list order and passes them to XemojiUtils; the
                // list shrink is then picked up by the observer and notifyDataSetChanged resizes
                // checkList.
                for (int i = 0; i < checkList.length; i++) {
                    if (checkList[i]) {
                        delXemojis.add(favoriteXemojis.xemojis.get(i));
                    }
                }
                XemojiUtils.delFavoriteXemojis(activity,delXemojis);
            }
        }
    }

}
