/*
 * Shows the result of one attendance record (state, sort position, record time and next time)
 * above a grid of shortcut tiles to work pages, and sends three WorkHttp requests once the screen
 * is built. onCreate reads the record from Intent extras, builds the header and a tile grid whose
 * layout depends on StringUtils.hasThisAccess(2048), then fills texts from the extras and the
 * local FinalDb. Tiles carry integer tags BaseTag + index and optional count badges tagged
 * BaseTipTag + index, and setTip and onClick find them by these tags. The index numbering in
 * setButtonBoss and setButtonWorker, setTip and onClick must therefore stay in step. Apply types
 * cached in atList drive createDialog, which opens one apply page directly or lets the user pick
 * from a list.
 */
package com.id10000.ui.attendance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.work.ApplyTypeAdapter;
import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.db.entity.CompanyTrendsEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.WorkHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.companynotice.CompanyNoticeAddActivity;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class AttendanceResultActivity extends BaseActivity {

    /**
     * Local database opened in init; initData reads cached apply types and trends from it, and it
     * is handed to the first two WorkHttp requests.
     */
    private FinalDb db;
    /**
     * Display density used to turn dp into pixels, e.g. 5 dp at density 2.0 gives a 10 px padding
     * and the 18 dp badge offset becomes -36 px.
     */
    private float density;

    /**
     * Extras read in init, each 0 when absent. dk_sort is the position shown in the sort text and
     * dk_type picks which of three sentences carries it.
     */
    private int dk_sort, dk_type;
    /**
     * Next time in the same units as dk_time; 0 hides the ll_two row instead of showing a date.
     */
    private long next_dk_time;
    /**
     * Only the value 7 selects the positive state display; every other value, including the
     * default 0, selects the orange one.
     */
    private int dk_state;
    private long dk_time;

    /**
     * Rows of the tile grid; setButtonBoss hides thirdLine and uses two rows, setButtonWorker uses
     * all three.
     */
    private LinearLayout firstLine, secondLine, thirdLine;
    private LinearLayout ll_two, ll_bottom;
    private LinearLayout top_rightLy2;
    private TextView soulsoup;
    private ImageView iv_state;
    private TextView tv_state_title, tv_state, tv_sort, tv_next_dk_time, tv_broadcast;
    private ImageView top_rightButton2;

    /**
     * Tile tags are BaseTag + index (10001 to 10009) and badge tags BaseTipTag + index (100001 to
     * 100009); the ranges never overlap, so findViewWithTag and the onClick switch never confuse a
     * tile with a badge.
     */
    private final int BaseTag = 10000;
    private final int BaseTipTag = 100000;

    /**
     * Last counts passed to setTip; null until setTip receives an array, and only arrays of length
     * 6 are shown.
     */
    private int[] tip;
    /**
     * Base address read from resources; onClick appends fixed paths to it to build page urls.
     */
    private String oa_url;

    /**
     * Apply types that createDialog filters by mid; loaded from the database in initData and
     * replaceable through setAtList.
     */
    private List<ApplyTypeEntity> atList;

    /**
     * Order matters: init sets db and the extras, initView builds the tiles from the access flags,
     * initData fills views created by initView using db from init, and only then are the three
     * requests sent. The base-class fields activity, layoutId and STATUS_COLOR are assigned before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_attendance_result;
        STATUS_COLOR = true;
        super.onCreate(savedInstanceState);
        UIUtil.updateTranslucentStateResource(this, R.drawable.attendance_status);
        density = getResources().getDisplayMetrics().density;
        init();
        initView();
        initData();
        WorkHttp.getInstance().getUserApplyType(db, null, this, null);
        WorkHttp.getInstance().workbench(db, null, null, this);

        WorkHttp.getInstance().getBossWorkBench(null, null, this);
    }

    /**
     * Opens the database and copies the Intent extras into fields; missing extras read as 0.
     */
    private void init() {
        db = FinalDb.create(this);

        oa_url = getResources().getString(R.string.oa_url);

        dk_sort = getIntent().getIntExtra("dk_sort", 0);
        dk_type = getIntent().getIntExtra("dk_type", 0);
        next_dk_time = getIntent().getLongExtra("next_dk_time", 0);
        dk_state = getIntent().getIntExtra("dk_state", 0);
        dk_time = getIntent().getLongExtra("dk_time", 0);
    }

    /**
     * Shows the header buttons with cleared backgrounds, looks up the result views, then builds
     * one of two grids. onClick and setTip test the same access flag 2048, so the grid and its
     * handlers always agree.
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.attendance);
        rl_top.setBackgroundResource(0);
        top_leftLy.setBackgroundResource(0);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setBackgroundResource(R.drawable.gongneng_btn);
        top_rightLy2 = (LinearLayout) findViewById(R.id.top_rightLy2);
        top_rightButton2 = (ImageView) findViewById(R.id.top_rightButton2);
        top_rightLy2.setVisibility(View.VISIBLE);
        top_rightButton2.setBackgroundResource(R.drawable.attendance_remind_btn);

        soulsoup = (TextView) findViewById(R.id.soulsoup);
        firstLine = (LinearLayout) findViewById(R.id.firstLine);
        secondLine = (LinearLayout) findViewById(R.id.secondLine);
        thirdLine = (LinearLayout) findViewById(R.id.thirdLine);

        iv_state = (ImageView) findViewById(R.id.iv_state);
        tv_state_title = (TextView) findViewById(R.id.tv_state_title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        tv_next_dk_time = (TextView) findViewById(R.id.tv_next_dk_time);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_broadcast = (TextView) findViewById(R.id.tv_broadcast);

        if (StringUtils.hasThisAccess(2048)) {
            setButtonBoss();
        } else {
            setButtonWorker();
        }
    }

    private void initData() {
        // Cached apply types for the current uid and coid; if none are stored, createDialog shows
        // the noapplytype toast for every apply tile.
        setAtList(db.findAllByWhere(ApplyTypeEntity.class, "uid='" + StringUtils.getUid() + "' and coid="+StringUtils.getCoid()));
        // Only dk_state 7 gets the attendance_xiaolian drawable and text_selected title color;
        // anything else gets attendance_kulian and orange text.
        if (dk_state == 7) {
            iv_state.setBackgroundResource(R.drawable.attendance_xiaolian);
            tv_state_title.setText("恭喜你!");
            tv_state_title.setTextColor(getResources().getColor(R.color.text_selected));
            tv_state.setTextColor(getResources().getColor(R.color.attendance_last_left));
            tv_state.setText("正常");
        } else {
            iv_state.setBackgroundResource(R.drawable.attendance_kulian);
            tv_state_title.setText("很抱歉!");
            tv_state_title.setTextColor(getResources().getColor(R.color.attendance_text_orange));
            tv_state.setTextColor(getResources().getColor(R.color.attendance_text_orange));
            tv_state.setText("异常");
        }

        tv_sort.setText("恭喜你!");
        // dk_time is treated as seconds and scaled to milliseconds for the formatter. dk_type 0, 1
        // and 2 give three wordings; any other value keeps the text set just above.
        if (dk_type == 0) {
            tv_sort.setText("本次考勤时间" + DateUtil.longToString("HH:mm", dk_time * 1000) + "  您是第" + dk_sort + "位考勤的!");
        } else if (dk_type == 1) {
            tv_sort.setText("本次考勤时间" + DateUtil.longToString("HH:mm", dk_time * 1000) + "  您是第" + dk_sort + "位到公司的!");
        } else if (dk_type == 2) {
            tv_sort.setText("本次考勤时间" + DateUtil.longToString("HH:mm", dk_time * 1000) + "  您是第" + dk_sort + "位离开公司的!");
        }
        // next_dk_time is 0 when the extra is missing, which hides the whole ll_two row, so its
        // click listener below can only fire while a date is shown.
        if (next_dk_time == 0) {
            ll_two.setVisibility(View.GONE);
        } else {
            tv_next_dk_time.setText(DateUtil.longToString("MM月dd日  HH:mm", next_dk_time * 1000));
        }
        // Newest stored trend of type '1' for the current uid (order by createtime desc, limit
        // 0,1), so the list holds at most one entry.
        final List<CompanyTrendsEntity> clist = db.findAllByWhere(CompanyTrendsEntity.class, "uid='" + StringUtils.getUid() + "' and trend_type='1' order by createtime desc limit 0,1");
        if (clist.size() > 0) {
            final CompanyTrendsEntity entity = clist.get(0);
            // The title is preferred; the content is the fallback when the title is empty.
            if (StringUtils.isNotEmpty(entity.getTitle())) {
                tv_broadcast.setText(entity.getTitle());
            } else {
                tv_broadcast.setText(entity.getContent());
            }
            // A tap opens the captured entity's url in TrendsDetailActivity; with no stored trend
            // the bar is hidden and no listener is set.
            ll_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    intent.putExtra("url", entity.getUrl());
                    activity.startActivity(intent);
                }
            });
        } else {
            ll_bottom.setVisibility(View.GONE);
        }

        // Both the second header button and the ll_two row open AttendanceRemindActivity with the
        // current uid; the row also passes leftText.
        top_rightLy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AttendanceResultActivity.this, AttendanceRemindActivity.class);
                intent.putExtra("uid", StringUtils.getUid());
                startActivity(intent);
            }
        });

        ll_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AttendanceResultActivity.this, AttendanceRemindActivity.class);
                intent.putExtra("leftText", R.string.tab_app);
                intent.putExtra("uid", StringUtils.getUid());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds up to eight tiles over two rows of four. Tile 4 is skipped without access 4096 and
     * tile 5 without access 8; tiles 1, 2, 4 and 6 get a badge wrapper.
     */
    private void setButtonBoss() {
        thirdLine.setVisibility(View.GONE);

        // In lp, width 0 with weight 1 gives every cell in a row an equal
        // share. The same lp instance is shared by many views.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // lp2 centers the icon and label inside a tile without stretching them.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        // Counts skipped tiles; after the loop that many empty cells are appended to secondLine so
        // it still has four equal columns.
        int continuecount = 0;
        for (int i = 1; i < 9; i++) {
            if ((i == 4 && !StringUtils.hasThisAccess(4096)) ||
                    (i == 5 && !StringUtils.hasThisAccess(8))) {
                continuecount++;
                continue;
            }
            final LinearLayout line = new LinearLayout(this);
            // onClick switches on this tag. It uses the loop index, so a skipped index leaves a
            // gap in the tag sequence rather than shifting later tiles.
            line.setTag(BaseTag + i);
            line.setLayoutParams(lp);
            line.setPadding(0, (int) (5 * density), 0, 0);
            line.setOrientation(LinearLayout.VERTICAL);
            line.setGravity(Gravity.CENTER);
            // Focusable and clickable so the plain LinearLayout takes taps and reaches onClick.
            line.setFocusable(true);
            line.setClickable(true);

            ImageView icon = new ImageView(this);
            icon.setLayoutParams(lp2);

            TextView icondes = new TextView(this);
            icondes.setLayoutParams(lp2);
            icondes.setPadding(0, (int) (5 * density), 0, 0);
            icondes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            icondes.setTextColor(getResources().getColor(R.color.WHITE));

            // The index order differs from setButtonWorker, so the same label can sit under
            // different tags, e.g. work4 is BaseTag + 2 here and BaseTag + 4 there; onClick
            // mirrors both orders.
            if (i == 1) {
                icon.setImageResource(R.drawable.idapp_toexamine_normal2);
                icondes.setText(R.string.work1);
            } else if (i == 2) {
                icon.setImageResource(R.drawable.idapp_todotask_normal2);
                icondes.setText(R.string.work4);
            } else if (i == 3) {
                icon.setImageResource(R.drawable.idapp_assigntask_normal2);
                icondes.setText(R.string.work5);
            } else if (i == 4) {
                icon.setImageResource(R.drawable.idapp_attendancestatistics_normal2);
                icondes.setText(R.string.work3);
            } else if (i == 5) {
                icon.setImageResource(R.drawable.idapp_publishnotice_normal);
                icondes.setText(R.string.work9);
            } else if (i == 6) {
                icon.setImageResource(R.drawable.idapp_myapply_normal2);
                icondes.setText(R.string.work2);
            } else if (i == 7) {
                icon.setImageResource(R.drawable.idapp_organizemeeting_normal2);
                icondes.setText(R.string.work8);
            } else if (i == 8) {
                icon.setImageResource(R.drawable.idapp_sendapply_normal2);
                icondes.setText(R.string.work11);
            }
            line.addView(icon);
            line.addView(icondes);
            // ButtonTouchListener handles touch feedback; clicks go to this activity's onClick,
            // which dispatches on the tag.
            line.setOnTouchListener(new ButtonTouchListener());
            line.setOnClickListener(this);

            // iconLy is created for every tile but only filled for indices 1, 2, 4 and 6; for the
            // others it stays empty and the bare tile is placed instead.
            LinearLayout iconLy = new LinearLayout(this);
            if (i == 1 || i == 2 || i == 4 || i == 6) {
                line.setPadding((int) (5 * density), (int) (5 * density), 0, 0);
                iconLy.setLayoutParams(lp);
                iconLy.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp3.gravity = Gravity.RIGHT | Gravity.TOP;
                // The negative margin pulls the badge 18 dp left so it overlaps the tile's
                // top-right corner, e.g. -36 px at density 2.0.
                lp3.leftMargin = -(int) (18 * density);
                final TextView tipv = new TextView(this);
                // setTip finds the badge by this tag.
                tipv.setTag(BaseTipTag + i);
                tipv.setLayoutParams(lp3);
                tipv.setGravity(Gravity.CENTER);
                tipv.setBackgroundResource(R.drawable.msg_tip);
                tipv.setTextColor(getResources().getColor(R.color.WHITE));
                tipv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp4.gravity = Gravity.CENTER;
                lp4.leftMargin = (int) (5 * density);
                // lp4 replaces the shared weight-1 lp on the wrapped tile so it only wraps its
                // content; the wrapper iconLy takes the equal column share instead.
                line.setLayoutParams(lp4);
                iconLy.addView(line);
                iconLy.addView(tipv);
            }

            // The first four tiles that survive the skips fill firstLine, the rest go to
            // secondLine. With all access: 1, 2, 3, 4 then 5, 6, 7, 8. Without 4096 and 8: 1, 2,
            // 3, 6 then 7, 8 and two fillers, which is why setTip also looks for badge 6 in
            // firstLine.
            if (firstLine.getChildCount() < 4) {
                if (iconLy.getChildCount() > 0) {
                    firstLine.addView(iconLy);
                } else {
                    firstLine.addView(line);
                }
            } else {
                // Only tile 6 can reach this row with a filled wrapper, since tiles 1, 2 and 4
                // always land in firstLine.
                if (i == 6) {
                    secondLine.addView(iconLy);
                } else {
                    secondLine.addView(line);
                }
            }
        }
        // Example: without access 4096 only, secondLine holds 6, 7, 8 and one empty cell.
        if (continuecount > 0) {
            for (int i = 0; i < continuecount; i++) {
                LinearLayout line = new LinearLayout(this);
                line.setLayoutParams(lp);
                secondLine.addView(line);
            }
        }
        // tip is assigned only in setTip, and onCreate sends the WorkHttp requests after initView,
        // so this passes null and sets every badge just built to INVISIBLE.
        setTip(tip);
    }

    /**
     * Builds up to nine tiles over three rows of four; tile 3 is skipped without access 4096, the
     * same flag that drops the work3 tile in setButtonBoss.
     */
    private void setButtonWorker() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        for (int i = 1; i < 10; i++) {
            if (i == 3 && !StringUtils.hasThisAccess(4096)) {
                continue;
            }
            final LinearLayout line = new LinearLayout(this);
            line.setTag(BaseTag+ i);
            line.setLayoutParams(lp);
            line.setPadding(0, (int) (5 * density), 0, 0);
            line.setOrientation(LinearLayout.VERTICAL);
            line.setGravity(Gravity.CENTER);
            line.setFocusable(true);
            line.setClickable(true);
            line.setPadding(0, (int) (5 * density), 0, 0);

            ImageView icon = new ImageView(this);
            icon.setLayoutParams(lp2);

            TextView icondes = new TextView(this);
            icondes.setLayoutParams(lp2);
            icondes.setPadding(0, (int) (5 * density), 0, 0);
            icondes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            icondes.setTextColor(getResources().getColor(R.color.WHITE));

            if (i == 1) {
                icon.setImageResource(R.drawable.idapp_toexamine_normal2);
                icondes.setText(R.string.work1);
            } else if (i == 2) {
                icon.setImageResource(R.drawable.idapp_myapply_normal2);
                icondes.setText(R.string.work2);
            } else if (i == 3) {
                icon.setImageResource(R.drawable.idapp_attendancestatistics_normal2);
                icondes.setText(R.string.work3);
            } else if (i == 4) {
                icon.setImageResource(R.drawable.idapp_todotask_normal2);
                icondes.setText(R.string.work4);
            } else if (i == 5) {
                icon.setImageResource(R.drawable.idapp_assigntask_normal2);
                icondes.setText(R.string.work5);
            } else if (i == 6) {
                icon.setImageResource(R.drawable.idapp_wantreimbursement_normal2);
                icondes.setText(R.string.work6);
            } else if (i == 7) {
                icon.setImageResource(R.drawable.idapp_wantdayoff_normal2);
                icondes.setText(R.string.work7);
            } else if (i == 8) {
                icon.setImageResource(R.drawable.idapp_organizemeeting_normal2);
                icondes.setText(R.string.work8);
            } else if (i == 9) {
                icon.setImageResource(R.drawable.idapp_sendapply_normal2);
                icondes.setText(R.string.work11);
            }
            line.addView(icon);
            line.addView(icondes);
            line.setOnTouchListener(new ButtonTouchListener());
            line.setOnClickListener(this);

            // Fills firstLine, then secondLine, then thirdLine, four cells each, and wraps indices
            // 1 to 4 with a badge only when they land in firstLine. With access: 1 to 4 wrapped, 5
            // to 8, then 9. Without 4096: 1, 2, 4 wrapped and 5 plain, then 6 to 9, and thirdLine
            // stays empty.
            if (firstLine.getChildCount() < 4) {
                if (i == 1 || i == 2 || i == 3 || i == 4) {
                    LinearLayout iconLy = new LinearLayout(this);
                    iconLy.setLayoutParams(lp);
                    iconLy.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp3.gravity = Gravity.RIGHT | Gravity.TOP;
                    lp3.leftMargin = -(int) (18 * density);
                    final TextView tipv = new TextView(this);
                    tipv.setTag(BaseTipTag + i);
                    tipv.setLayoutParams(lp3);
                    tipv.setGravity(Gravity.CENTER);
                    tipv.setBackgroundResource(R.drawable.msg_tip);
                    tipv.setTextColor(getResources().getColor(R.color.WHITE));
                    tipv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp4.gravity = Gravity.CENTER;
                    lp4.leftMargin = (int) (5 * density);
                    line.setLayoutParams(lp4);
                    iconLy.addView(line);
                    iconLy.addView(tipv);

                    firstLine.addView(iconLy);
                } else {
                    firstLine.addView(line);
                }
            } else if (secondLine.getChildCount() < 4) {
                secondLine.addView(line);
            } else {
                thirdLine.addView(line);
            }
        }
        // Pads thirdLine to four cells so a lone tile keeps a quarter width: one tile gets three
        // fillers, an empty row gets four.
        int thirdCount = thirdLine.getChildCount();
        for (int i = 0; i < 4 - thirdCount; i++) {
            final LinearLayout line = new LinearLayout(this);
            line.setLayoutParams(lp);
            thirdLine.addView(line);
        }
        setTip(tip);
    }

    /**
     * Shows the soulsoup text of the given entity; null leaves the current text in place.
     */
    public void setSoulsoup(WorkEntity wEntity) {
        if (wEntity != null) {
            soulsoup.setText(wEntity.getSoulsoup());
        }
    }

    /**
     * Stores the counts and updates the badges found by tag. Slots map differently per grid: boss
     * tiles 1, 2, 4 and 6 read tip[0], tip[1], tip[3] and tip[4]; worker tiles 1, 2, 3 and 4 read
     * tip[0], tip[4], tip[3] and tip[5].
     */
    public void setTip(int[] tip) {
        this.tip = tip;
        if (StringUtils.hasThisAccess(2048)) {
            // Badges are looked up by tag. A tile that was never built gives null and is skipped;
            // badge 6 may sit in either row.
            TextView tipv1 = (TextView) firstLine.findViewWithTag(BaseTipTag + 1);
            TextView tipv2 = (TextView) firstLine.findViewWithTag(BaseTipTag + 2);
            TextView tipv4 = (TextView) firstLine.findViewWithTag(BaseTipTag + 4);
            TextView tipv6 = (TextView) secondLine.findViewWithTag(BaseTipTag + 6);
            if (tipv6 == null) {
                tipv6 = (TextView) firstLine.findViewWithTag(BaseTipTag + 6);
            }
            // Exactly six entries are required even though only some are read; null or any other
            // length goes to the else branch.
            if (tip != null && tip.length == 6) {
                if (null != tipv1) {
                    if (tip[0] > 0) {
                        tipv1.setVisibility(View.VISIBLE);
                        // Counts above 99 show as 99, e.g. 150 shows 99. Zero or negative counts
                        // make the badge INVISIBLE, which keeps its space in the row.
                        if (tip[0] > 99) {
                            tipv1.setText("99");
                        } else {
                            tipv1.setText("" + tip[0]);
                        }
                    } else {
                        tipv1.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != tipv2) {
                    if (tip[1] > 0) {
                        tipv2.setVisibility(View.VISIBLE);
                        if (tip[1] > 99) {
                            tipv2.setText("99");
                        } else {
                            tipv2.setText("" + tip[1]);
                        }
                    } else {
                        tipv2.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != tipv4) {
                    if (tip[3] > 0) {
                        tipv4.setVisibility(View.VISIBLE);
                        if (tip[3] > 99) {
                            tipv4.setText("99");
                        } else {
                            tipv4.setText("" + tip[3]);
                        }
                    } else {
                        tipv4.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != tipv6) {
                    if (tip[4] > 0) {
                        tipv6.setVisibility(View.VISIBLE);
                        if (tip[4] > 99) {
                            tipv6.setText("99");
                        } else {
                            tipv6.setText("" + tip[4]);
                        }
                    } else {
                        tipv6.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // No usable array: every badge that exists is hidden.
                if (null != tipv1) {
                    tipv1.setVisibility(View.INVISIBLE);
                }
                if (null != tipv2) {
                    tipv2.setVisibility(View.INVISIBLE);
                }
                if (null != tipv4) {
                    tipv4.setVisibility(View.INVISIBLE);
                }
                if (null != tipv6) {
                    tipv6.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // The worker grid only wraps tiles in firstLine, so all four badges are searched
            // there; a tile 3 skipped for access 4096 leaves tipv3 null and is passed over.
            TextView tipv1 = (TextView) firstLine.findViewWithTag(BaseTipTag + 1);
            TextView tipv2 = (TextView) firstLine.findViewWithTag(BaseTipTag + 2);
            TextView tipv3 = (TextView) firstLine.findViewWithTag(BaseTipTag + 3);
            TextView tipv4 = (TextView) firstLine.findViewWithTag(BaseTipTag + 4);
            if (tip != null && tip.length == 6) {
                if (null != tipv1) {
                    if (tip[0] > 0) {
                        tipv1.setVisibility(View.VISIBLE);
                        if (tip[0] > 99) {
                            tipv1.setText("99");
                        } else {
                            tipv1.setText("" + tip[0]);
                        }
                    } else {
                        tipv1.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != tipv2) {
                    // Tile 2 reads tip[4] here, the slot boss tile 6 uses; both tiles carry the
                    // work2 label.
                    if (tip[4] > 0) {
                        tipv2.setVisibility(View.VISIBLE);
                        if (tip[4] > 99) {
                            tipv2.setText("99");
                        } else {
                            tipv2.setText("" + tip[4]);
                        }
                    } else {
                        tipv2.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != tipv3) {
                    if (tip[3] > 0) {
                        tipv3.setVisibility(View.VISIBLE);
                        if (tip[3] > 99) {
                            tipv3.setText("99");
                        } else {
                            tipv3.setText("" + tip[3]);
                        }
                    } else {
                        tipv3.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != tipv4) {
                    if (tip[5] > 0) {
                        tipv4.setVisibility(View.VISIBLE);
                        if (tip[5] > 99) {
                            tipv4.setText("99");
                        } else {
                            tipv4.setText("" + tip[5]);
                        }
                    } else {
                        tipv4.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (null != tipv1) {
                    tipv1.setVisibility(View.INVISIBLE);
                }
                if (null != tipv2) {
                    tipv2.setVisibility(View.INVISIBLE);
                }
                if (null != tipv3) {
                    tipv3.setVisibility(View.INVISIBLE);
                }
                if (null != tipv4) {
                    tipv4.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * On each ACTION_UP anywhere in the window, tiles whose alpha is not 1 are set back to 1
     * before normal dispatch, so no tile keeps a lowered alpha after the gesture ends, wherever
     * the finger was lifted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < firstLine.getChildCount(); i++) {
                    // Every firstLine child is a LinearLayout (tile or wrapper), so the cast
                    // holds. If the child is already at 1, its first child is checked: the inner
                    // tile of a wrapper, or the icon of a plain tile.
                    ViewGroup view = (ViewGroup) firstLine.getChildAt(i);
                    if (ViewHelper.getAlpha(view) != 1) {
                        ViewHelper.setAlpha(view, 1);
                    } else if (view.getChildCount() > 0) {
                        View viewChild = view.getChildAt(0);
                        if (ViewHelper.getAlpha(viewChild) != 1) {
                            ViewHelper.setAlpha(viewChild, 1);
                        }
                    }
                }
                // secondLine and thirdLine children are checked one level deep only.
                for (int i = 0; i < secondLine.getChildCount(); i++) {
                    View view = secondLine.getChildAt(i);
                    if (ViewHelper.getAlpha(view) != 1) {
                        ViewHelper.setAlpha(view, 1);
                    }
                }

                for (int i = 0; i < thirdLine.getChildCount(); i++) {
                    View view = thirdLine.getChildAt(i);
                    if (ViewHelper.getAlpha(view) != 1) {
                        ViewHelper.setAlpha(view, 1);
                    }
                }
                break;
        }
        // The event always continues to normal dispatch; this override never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * super.onClick runs first; views without a tag stop after it. The tag is the boxed BaseTag +
     * index from the grid builders, and each branch below uses the index order of the grid built
     * for the same access flag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() != null) {
            // Boss grid. Pages are oa_url plus a fixed path. Screens started for result use
            // request code 1 so onActivityResult refreshes; tile 5 uses startActivity, so
            // returning from it triggers no refresh.
            if (StringUtils.hasThisAccess(2048)) {
                Intent intent = new Intent();
                switch ((Integer) v.getTag()) {
                    case BaseTag + 1:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.notice);
                        intent.putExtra("url", oa_url + "/my/apply");
                        intent.putExtra("contentText", R.string.work1);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 2:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/my/task/?type=1&page=1");
                        intent.putExtra("contentText", R.string.work4);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 3:
                        intent.setClass(AttendanceResultActivity.this, TaskLaunchActivity.class);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 4:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.notice);
                        intent.putExtra("url", oa_url + "/report/index");
                        intent.putExtra("contentText", R.string.work3);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 5:
                        intent.setClass(AttendanceResultActivity.this, CompanyNoticeAddActivity.class);
                        startActivity(intent);
                        break;
                    case BaseTag + 6:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/apply");
                        intent.putExtra("contentText", R.string.work2);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 7:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/meeting/mt_launch");
                        intent.putExtra("contentText", R.string.work8);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 8:
                        // Tile 8 offers the apply types with mid -1.
                        createDialog(-1);
                        break;
                }
            } else {
                // Worker grid: tiles 6, 7 and 9 go through createDialog with mid 8, 1 and -1; the
                // others open fixed pages.
                Intent intent = new Intent();
                switch ((Integer) v.getTag()) {
                    case BaseTag + 1:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/my/apply");
                        intent.putExtra("contentText", R.string.work1);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 2:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/apply");
                        intent.putExtra("contentText", R.string.work2);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 3:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/report/index");
                        intent.putExtra("contentText", R.string.work3);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 4:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/my/task/?type=1&page=1");
                        intent.putExtra("contentText", R.string.work4);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 5:
                        intent.setClass(AttendanceResultActivity.this, TaskLaunchActivity.class);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 6:
                        createDialog(8);
                        break;
                    case BaseTag + 7:
                        createDialog(1);
                        break;
                    case BaseTag + 8:
                        intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                        intent.putExtra("leftText", R.string.work);
                        intent.putExtra("url", oa_url + "/meeting/mt_launch");
                        intent.putExtra("contentText", R.string.work8);
                        startActivityForResult(intent, 1);
                        break;
                    case BaseTag + 9:
                        createDialog(-1);
                        break;
                }
            }
        }
    }

    /**
     * Keeps the atList entries whose getMid equals mid. One match opens its url at once, several
     * open a picker dialog, none shows the noapplytype toast; a null or empty atList counts as no
     * match.
     */
    private void createDialog(int mid) {
        List<ApplyTypeEntity> atList2 = new ArrayList<ApplyTypeEntity>();
        if (atList != null && atList.size() > 0) {
            for (ApplyTypeEntity at : atList) {
                if (mid == at.getMid()) {
                    atList2.add(at);
                }
            }
        }
        if (atList2.size() == 1) {
            Intent intent = new Intent();
            intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
            intent.putExtra("leftText", R.string.work);
            intent.putExtra("url", atList2.get(0).getUrl());
            intent.putExtra("content", atList2.get(0).getName());
            startActivityForResult(intent, 1);
        } else if (atList2.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog = builder.create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            ListView listview = (ListView) view.findViewById(R.id.listview);
            ApplyTypeAdapter adapter = new ApplyTypeAdapter(atList2, this);
            listview.setAdapter(adapter);
            final Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
            // Titles exist only for the three mid values onClick passes; any other mid keeps the
            // layout's title.
            if (mid == -1) {
                title.setText("请选择申请类型");
            } else if (mid == 1) {
                title.setText("请选择请假类型");
            } else if (mid == 8) {
                title.setText("请选择报销类型");
            }
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The dialog is dismissed before navigating so it is not left open behind the
                    // new screen.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ApplyTypeEntity entity = (ApplyTypeEntity) arg0.getItemAtPosition(arg2);
                    Intent intent = new Intent();
                    intent.setClass(AttendanceResultActivity.this, TrendsDetailActivity.class);
                    intent.putExtra("leftText", R.string.work);
                    intent.putExtra("url", entity.getUrl());
                    intent.putExtra("content", entity.getName());
                    startActivityForResult(intent, 1);
                }
            });

            cancelBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Tapping outside, Back or cancelBT all dismiss the dialog.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            // The custom view is set after show because AlertDialog builds its own content when
            // first shown; set earlier, it would be replaced.
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } else {
            UIUtil.toastById(R.string.noapplytype, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns the field's list itself, the one createDialog filters.
     */
    public List<ApplyTypeEntity> getAtList() {
        return atList;
    }

    /**
     * Replaces the list createDialog filters; later taps use the new list.
     */
    public void setAtList(List<ApplyTypeEntity> atList) {
        this.atList = atList;
    }

    /**
     * Closes with finish() directly, without calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void leftClick() {
        finish();
    }

    /**
     * Opens AttendanceRecordActivity for the current uid.
     */
    @Override
    protected void rightClick() {
        Intent intent = new Intent();
        intent.setClass(activity, AttendanceRecordActivity.class);
        intent.putExtra("leftText", R.string.tab_app);
        intent.putExtra("uid", StringUtils.getUid());
        startActivity(intent);
    }

    /**
     * Every startActivityForResult here uses request code 1, so returning from any of those
     * screens sends getBossWorkBench again, whatever the result code or data; other request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        switch (arg0) {
            case 1:
                WorkHttp.getInstance().getBossWorkBench(null, null, this);
                break;
        }
    }
}
