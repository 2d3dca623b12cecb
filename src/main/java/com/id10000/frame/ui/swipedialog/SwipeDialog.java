/*
 * Shows a full-width filter panel as a dialog fragment that lists time-range options, and
 * optionally level options, in one ListView with a section title above each group. Selection state
 * lives on the TimeEntity and LevelEntity objects themselves. Setters fill the lists and titles
 * before showing, onCreate supplies a stock time list when none was given, onActivityCreated marks
 * the default time entry, and the inner adapter toggles flags as rows are tapped. Confirm hands
 * the flagged entries to OnSelectListener and reset clears them. A dismissal with neither reports
 * nulls. A selected last time row reveals start and end date fields backed by a picker.
 */
package com.id10000.frame.ui.swipedialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.ui.picktext.PickTextDialogFragment;
import com.id10000.ui.crm.entity.LevelEntity;
import com.id10000.ui.crm.entity.TimeEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Configure it through the setters before it is shown. The adapter reads the list sizes once, when
 * the view is created, so later list changes are not reflected in the row layout.
 */
public class SwipeDialog extends DialogFragment implements View.OnClickListener {

    public static final int SELECT_TIME = 0;//时间筛选
    public static final int SELECT_LEVEL = 1;//等级筛选
    public static final int SELECT_ALL = 2;//全部筛选
    private List<TimeEntity> timeEntities;
    private List<LevelEntity> levelEntities;
    /**
     * Index values passed as the first argument of OnDateSelectListener.dateSelecter, matching its
     * documented 1 and 2.
     */
    public static final int START = 1;
    public static final int END = 2;
    /**
     * Only SelectAdapter.getItem reads this. getView lays out rows the same way whatever the
     * value.
     */
    private int type = SELECT_ALL;
    private Activity activity;
    private LinearLayout rootView;
    private SelectAdapter selectAdapter;
    private OnSelectListener onSelectListener;
    private boolean timeIsSingleSelect = true;
    private boolean levelIsSingleSelect = true;
    /**
     * Set on confirm or reset so that onDismiss does not also report a cancellation. Cleared again
     * each time the activity is created.
     */
    private boolean isFinish;
    private int defaultTimeType = 0;//默认选择全部
    private String defaultStartTime = "2015-1-1";//默认开始时间
    private String defaultEndTime = "2015-1-1";
    /**
     * Guards a caller-supplied end date from being overwritten with today in onAttach.
     */
    private boolean endTimeSet;
    private String timeTitle;//切换筛选标题
    private String levelTitle;//切换筛选标题
    private PickTextDialogFragment pickTextDialogFragment;
    private OnDateSelectListener dateSelectListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // DialogFragment applies the style when it builds its dialog, so it has to be set here,
        // before onCreateDialog runs.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentWindow);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, hence +1. Fields are not zero-padded, so March 7 gives
        // "year-3-7". A value set by setDefaultEndTime is kept.
        if (!endTimeSet) {
            defaultEndTime = year + "-" + (month + 1) + "-" + date;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after attach but before the view exists, so the adapter built in onCreateView
        // always sees a non-null time list unless a caller set one to null.
        initDateSelect();
    }

    private void initDateSelect() {
        // The stock list is used only when setTimeSelector was not called first. Its ids are out
        // of order on purpose: id 0 is the entry chosen by default and by reset, and the id 4
        // entry sits last, which is the row that reveals the date fields.
        if (timeEntities == null) {
            timeEntities = new ArrayList<>();
            TimeEntity timeEntity = new TimeEntity();
            timeEntity.setTitle("最近一周");
            timeEntity.set_id(1);
            timeEntities.add(timeEntity);

            TimeEntity timeEntity2 = new TimeEntity();
            timeEntity2.setTitle("最近一个月");
            timeEntity2.set_id(2);
            timeEntities.add(timeEntity2);

            TimeEntity timeEntity3 = new TimeEntity();
            timeEntity3.setTitle("最近两个月");
            timeEntity3.set_id(3);
            timeEntities.add(timeEntity3);

            TimeEntity timeEntity4 = new TimeEntity();
            timeEntity4.setTitle("全部");
            timeEntity4.set_id(0);
            timeEntities.add(timeEntity4);

            TimeEntity timeEntity5 = new TimeEntity();
            timeEntity5.setTitle("自定义时间筛选");
            timeEntity5.set_id(4);
            timeEntities.add(timeEntity5);
        }
    }

    /**
     * The value is an entity id, not a list position. With the stock list, 4 picks the last entry
     * even though it is at index 4 only by coincidence of order.
     */
    public void setDefaultSelect(int type) {
        defaultTimeType = type;
    }


    /**
     * Only SELECT_ALL makes getItem return anything. SELECT_TIME and SELECT_LEVEL leave it
     * returning null.
     */
    public void setShowType(int type) {
        this.type = type;
    }

    /**
     * Replaces the stock list only if called before onCreate. The two-argument forms keep the
     * current single-select setting.
     */
    public void setTimeSelector(String timeTitle, List<TimeEntity> timeEntities) {
        setTimeTitle(timeTitle);
        this.timeEntities = timeEntities;
    }

    public void setLevelSelector(String levelTitle, List<LevelEntity> levelEntities) {
        setLevelTitle(levelTitle);
        this.levelEntities = levelEntities;
    }

    public void setTimeSelector(String timeTitle, List<TimeEntity> timeEntities, boolean timeIsSingleSelect) {
        setTimeTitle(timeTitle);
        this.timeEntities = timeEntities;
        this.timeIsSingleSelect = timeIsSingleSelect;
    }

    public void setLevelSelector(String levelTitle, List<LevelEntity> levelEntities, boolean levelIsSingleSelect) {
        setLevelTitle(levelTitle);
        this.levelEntities = levelEntities;
        this.levelIsSingleSelect = levelIsSingleSelect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout for this cast to succeed.
        rootView = (LinearLayout) inflater.inflate(R.layout.crm_drawerlayout, container, false);
        findView();
        return rootView;
    }

    private void findView() {
        ListView lv_time_level = (ListView) rootView.findViewById(R.id.lv_time_level);
        Button btn_sure = (Button) rootView.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        // The adapter copies the list sizes in its field initialisers at this point, so the time
        // and level lists must already be set.
        selectAdapter = new SelectAdapter();
        lv_time_level.setAdapter(selectAdapter);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        // Any touch in this area closes the dialog. Returning false leaves the event unconsumed
        // for other handlers.
        rootView.findViewById(R.id.ll_touch_dismiss).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SwipeDialog.this.dismiss();
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset on every show, so a confirm from an earlier showing does not suppress the cancel
        // callback this time.
        isFinish = false;
        //设置默认选择的时间
        if (timeEntities != null) {
            for (TimeEntity timeEntity : timeEntities) {
                // Entries are matched by id, not by position. In multi-select, other entries keep
                // whatever select flag they already had.
                if (timeEntity.get_id() == defaultTimeType) {
                    timeEntity.setSelect(true);
                } else if (timeIsSingleSelect) {
                    timeEntity.setSelect(false);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This reaches the listener only when the dialog closed without confirm or reset, for
        // example by touching outside or pressing back. It passes null lists and isReset false.
        if (!isFinish && onSelectListener != null) {
            onSelectListener.slectItem(null, null, false);
        }
    }

    /**
     * Rebuilt on each confirm. The listener receives these new lists, holding the same entity
     * objects that stay in the source lists.
     */
    ArrayList<TimeEntity> timeArr = null;
    ArrayList<LevelEntity> levelArr = null;

    @Override
    public void onClick(View v) {
        // Collects every flagged entry in list order. For example, with levels A, B, C where only
        // B is selected, levelArr ends up holding just B.
        if (v.getId() == R.id.btn_sure) {
            timeArr = new ArrayList<TimeEntity>();
            levelArr = new ArrayList<LevelEntity>();
            if (levelEntities != null && levelEntities.size() > 0) {
                for (LevelEntity level : levelEntities) {
                    boolean select = level.isSelect();
                    if (select) {
                        levelArr.add(level);
                    }
                }
            }
            // This loop has no null check, so it relies on timeEntities being set, which
            // initDateSelect provides by default.
            for (TimeEntity time : timeEntities) {
                boolean select = time.isSelect();
                if (select) {
                    timeArr.add(time);
                }
            }
            // The flag must be set before dismiss(), because dismiss() leads to onDismiss, which
            // would otherwise send the null cancel callback ahead of the real result.
            isFinish = true;
            this.dismiss();
            if (onSelectListener != null) {
                onSelectListener.slectItem(timeArr, levelArr, false);
            }
        }

        // Reset keeps the dialog open. It clears every level and selects only the time entry with
        // id 0, whatever defaultTimeType was.
        if (v.getId() == R.id.btn_reset) {
            if (levelEntities != null && levelEntities.size() > 0) {
                for (LevelEntity level : levelEntities) {
                    level.setSelect(false);
                }
            }
            for (TimeEntity time : timeEntities) {
                if (time.get_id() == 0) {
                    time.setSelect(true);
                } else {
                    time.setSelect(false);
                }
            }
            // Marks the session as finished, so closing the dialog afterwards sends no null cancel
            // callback. The reset itself is reported through isReset set to true.
            isFinish = true;
            if (onSelectListener != null) {
                onSelectListener.slectItem(null, null, true);
            }
            // Needed to redraw the check marks and hide the date fields, since the flags changed
            // outside the adapter.
            if (selectAdapter != null) {
                selectAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Called from the date pickers each time the start or end date is picked, with START or END as
     * the index.
     */
    public void setOnDateSelector(OnDateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getActivity().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);

        final Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // frame.top is the height of whatever sits above the visible area. frame.bottom is read
        // but not used in the sizing below.
        int statusBarHeight = frame.top;
        int titleHeight = frame.bottom;
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window fills the decor height minus that top inset and a 50dp band. For example, a
        // decor height of 1920, a top of 72 and a band converting to 150 pixels give a height of
        // 1698. The window is shifted down by the same band.
        lp.height = activity.getWindow().getDecorView().getHeight() - statusBarHeight - DensityUtil.dip2px(activity, 50f);
        lp.width = dm.widthPixels;
        lp.x = 0;
        lp.y = DensityUtil.dip2px(activity, 50f);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Receives the confirmed selection, or nulls. isReset is true only from the reset button.
     * Confirm and cancel both pass false, and only confirm passes non-null lists.
     */
    public interface OnSelectListener {
        /**
         * 选择Item监听器
         *
         * @param timeEntities
         * @param levelEntities
         */
        void slectItem(List<TimeEntity> timeEntities, List<LevelEntity> levelEntities, boolean isReset);
    }

    /**
     * Receives each picked date as separate year, month and day strings, with index START or END.
     */
    public interface OnDateSelectListener {
        /**
         * 日期选择监听器
         *
         * @param index 1:开始时间 2:结束时间
         * @param year
         * @param month
         * @param day
         */
        void dateSelecter(int index, String year, String month, String day);
    }

    /**
     * Flattens both groups into one list: a time title, the time entries, then, only if there are
     * levels, a level title and the level entries.
     */
    private class SelectAdapter extends BaseAdapter {
        /**
         * Captured once when the adapter is constructed, so a list swapped in later keeps using
         * the old size here.
         */
        int timeSize = timeEntities == null ? 0 : timeEntities.size();
        int levelSize = levelEntities == null ? 0 : levelEntities.size();

        @Override
        public int getCount() {
            if (levelSize == 0) {
                return timeSize + 1;
            }
            return timeSize + levelSize + 2;
        }

        @Override
        public Object getItem(int position) {
            // Positions map as getCount describes. With 5 times and 3 levels, 0 is the time title,
            // 1 to 5 are time entries, 6 is the level title, and 7 to 9 map to level indices 0 to
            // 2.
            Object obj = null;
            switch (type) {
                case SELECT_TIME:

                    break;
                case SELECT_LEVEL:

                    break;
                case SELECT_ALL:
                    if (position == 0) {
                        obj = getTimeTitle();
                    } else if (position >= 1 && position <= timeSize) {
                        obj = timeEntities.get(position - 1);
                    } else if (position == timeSize + 1) {
                        obj = getLevelTitle();
                    } else if (position > timeSize + 1) {
                        obj = levelEntities.get(position - timeSize - 2);
                    }
                    break;
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            //0:中间Item背景 1:标题行 2:第一个Item背景 3:最后一个Item背景
            int viewType = 0;
            // The checks run in order, so the first match wins. With 5 times and 3 levels, 0 and 6
            // are titles, 1 and 7 are first rows, 5 and 9 are last rows, and the rest are middle
            // rows. With a single time entry, position 1 counts as first rather than last.
            if (position == 0) {
                viewType = 1;
            } else if (position == 1) {
                viewType = 2;
            } else if (position == timeSize) {
                viewType = 3;
            } else if (position == timeSize + 1) {
                viewType = 1;
            } else if (position == timeSize + 2) {
                viewType = 2;
            } else if (position == timeSize + levelSize + 1) {
                viewType = 3;
            }
            return viewType;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.crm_select_dialog_item, null);
                holder = new ViewHolder();
                holder.ll_selecte_item = (LinearLayout) convertView.findViewById(R.id.ll_selecte_item);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.ivSelector = (ImageView) convertView.findViewById(R.id.ivSelector);
                holder.iv_split = (ImageView) convertView.findViewById(R.id.iv_split);
                holder.rl_select_time = (RelativeLayout) convertView.findViewById(R.id.rl_select_time);
                holder.tv_time_start = (TextView) convertView.findViewById(R.id.tv_time_start);
                holder.tv_time_end = (TextView) convertView.findViewById(R.id.tv_time_end);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The recycled row may have come from any position, so the background is reassigned
            // for every type.
            final int viewType = getItemViewType(position);
            // Views are recycled, so the divider and date row visibility are reset on every bind
            // before the row type changes them.
            holder.iv_split.setVisibility(View.VISIBLE);
            holder.rl_select_time.setVisibility(View.GONE);
            switch (viewType) {
                case 0:
                    holder.ll_selecte_item.setBackgroundResource(R.drawable.crm_btn_shape_center);
                    break;
                case 1:
                    holder.iv_split.setVisibility(View.INVISIBLE);
                    holder.ll_selecte_item.setBackgroundResource(R.color.transparent);
                    break;
                case 2:
                    holder.iv_split.setVisibility(View.VISIBLE);
                    holder.ll_selecte_item.setBackgroundResource(R.drawable.crm_btn_shape_top);
                    break;
                case 3:
                    holder.iv_split.setVisibility(View.INVISIBLE);
                    holder.ll_selecte_item.setBackgroundResource(R.drawable.crm_btn_shape_bottom);
                    break;
            }
            // A zero width with weight 1 makes the title fill the space beside the check icon.
            // Entry rows also get a 15dp left indent that title rows do not.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            if (position == 0) {
                holder.tvTitle.setText(getTimeTitle());
                holder.tvTitle.setTextColor(getResources().getColor(R.color.crm_custom_text_gray));
                holder.tvTitle.setLayoutParams(lp);
                holder.ivSelector.setVisibility(View.GONE);
            }
            if (position >= 1 && position <= timeSize) {
                holder.tvTitle.setText(timeEntities.get(position - 1).getTitle());
                holder.tvTitle.setTextColor(getResources().getColor(R.color.BLACK));
                lp.leftMargin = DensityUtil.dip2px(activity, 15f);
                holder.tvTitle.setLayoutParams(lp);
                holder.ivSelector.setVisibility(View.VISIBLE);
            }
            if (position == timeSize + 1) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.crm_custom_text_gray));
                holder.tvTitle.setText(getLevelTitle());
                holder.tvTitle.setLayoutParams(lp);
                holder.ivSelector.setVisibility(View.GONE);
            }
            if (position > timeSize + 1) {
                holder.tvTitle.setText(levelEntities.get(position - timeSize - 2).getTitle());
                holder.tvTitle.setTextColor(getResources().getColor(R.color.BLACK));
                lp.leftMargin = DensityUtil.dip2px(activity, 15f);
                holder.tvTitle.setLayoutParams(lp);
                holder.ivSelector.setVisibility(View.VISIBLE);
            }
            // The check image is set from the entity flag on each bind, because a recycled row may
            // show another row's state.
            if (position >= 1 && position <= timeSize) {
                boolean isSelect = timeEntities.get(position - 1).isSelect();
                if (isSelect) {
                    holder.ivSelector.setImageResource(R.drawable.crm_check_yes);
                } else {
                    holder.ivSelector.setImageResource(R.drawable.crm_check_no);
                }
            }
            // The last time row shows the date range row only while it is selected, filled with
            // the current start and end values.
            if (position == timeSize) {
                if (!timeEntities.get(position - 1).isSelect()) {
                    holder.iv_split.setVisibility(View.GONE);
                    holder.rl_select_time.setVisibility(View.GONE);
                } else {
                    holder.iv_split.setVisibility(View.VISIBLE);
                    holder.rl_select_time.setVisibility(View.VISIBLE);
                    holder.tv_time_start.setText(defaultStartTime);
                    holder.tv_time_end.setText(defaultEndTime);
                }
            }
            if (position > timeSize + 1) {
                boolean isSelect = levelEntities.get(position - timeSize - 2).isSelect();
                if (isSelect) {
                    holder.ivSelector.setImageResource(R.drawable.crm_check_yes);
                } else {
                    holder.ivSelector.setImageResource(R.drawable.crm_check_no);
                }
            }
            // A final copy so the click listeners below can update this row's views directly.
            final ViewHolder finalHolder = holder;
            holder.ll_selecte_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //时间筛选
                    if (position >= 1 && position <= timeSize) {
                        //单选:重置checked
                        if (timeIsSingleSelect) {
                            for (TimeEntity timeEntity : timeEntities) {
                                timeEntity.setSelect(false);
                            }
                        }
                        TimeEntity timeEntity = timeEntities.get(position - 1);
                        boolean isChecked = timeEntity.isSelect();
                        finalHolder.ivSelector.setImageResource(isChecked ? R.drawable.crm_check_no : R.drawable.crm_check_yes);
                        timeEntity.setSelect(!isChecked);
                    }
                    // Reveals the date fields at once. The rebind that follows hides them again if
                    // the tap left the last entry unselected.
                    if (position == timeSize) {
                        finalHolder.iv_split.setVisibility(View.VISIBLE);
                        finalHolder.rl_select_time.setVisibility(View.VISIBLE);
                    }
                    //等级筛选
                    if (position > timeSize + 1) {
                        //单选,重置checked
                        if (levelIsSingleSelect) {
                            for (LevelEntity levelEntity : levelEntities) {
                                levelEntity.setSelect(false);
                            }
                        }
                        LevelEntity levelEntity = levelEntities.get(position - timeSize - 2);
                        boolean isChecked = levelEntity.isSelect();
                        finalHolder.ivSelector.setImageResource(isChecked ? R.drawable.crm_check_no : R.drawable.crm_check_yes);
                        levelEntity.setSelect(!isChecked);
                    }
                    // Rebinds all rows, so entries unchecked by the single-select clear also lose
                    // their check marks.
                    notifyDataSetChanged();
                }
            });
                    //自定义日期
                    finalHolder.tv_time_start.setText(defaultStartTime);
                    // This listener is attached on every bind for every row, but the fields show
                    // only on the last time row. The picker gets the current start date under the
                    // "date" key.
                    finalHolder.tv_time_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            pickTextDialogFragment = new PickTextDialogFragment(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("date", defaultStartTime);
                            pickTextDialogFragment.setArguments(bundle);
                            pickTextDialogFragment.show(ft, "pickTextDialogFragment");
                            pickTextDialogFragment.setOnDateTimeSelector(new PickTextDialogFragment.OnDateTimeSelectListener() {
                                @Override
                                public void dateTimeSelecter(String year, String month, String day) {
                                    // The parts are joined with dashes exactly as the picker
                                    // returns them. The result becomes the new start value, which
                                    // later binds and the next picker reuse.
                                    String date = year + "-" + month + "-" + day;
                                    defaultStartTime = date;
                                    finalHolder.tv_time_start.setText(date);
                                    if (dateSelectListener != null) {
                                        dateSelectListener.dateSelecter(START, year, month, day);
                                    }
                                }
                            });

                        }
                    });
                    finalHolder.tv_time_end.setText(defaultEndTime);
                    // Mirrors the start field, but stores the new end value and reports it as END.
                    finalHolder.tv_time_end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            pickTextDialogFragment = new PickTextDialogFragment(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("date", defaultEndTime);
                            pickTextDialogFragment.setArguments(bundle);
                            pickTextDialogFragment.show(ft, "pickTextDialogFragment");
                            pickTextDialogFragment.setOnDateTimeSelector(new PickTextDialogFragment.OnDateTimeSelectListener() {
                                @Override
                                public void dateTimeSelecter(String year, String month, String day) {
                                    String date = year + "-" + month + "-" + day;
                                    defaultEndTime = date;
                                    finalHolder.tv_time_end.setText(date);
                                    if (dateSelectListener != null) {
                                        dateSelectListener.dateSelecter(END, year, month, day);
                                    }
                                }
                            });

                        }
                    });
            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            public TextView tvTitle;
            public ImageView ivSelector;
            public LinearLayout ll_selecte_item;
            public ImageView iv_split;
            public RelativeLayout rl_select_time;
            public TextView tv_time_start;
            public TextView tv_time_end;

        }
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public void setLevelTitle(String levelTitle) {
        this.levelTitle = levelTitle;
    }

    public String getDefaultStartTime() {
        return defaultStartTime;
    }

    public void setDefaultStartTime(String defaultStartTime) {
        this.defaultStartTime = defaultStartTime;
    }

    public String getDefaultEndTime() {
        return defaultEndTime;
    }

    /**
     * Also raises endTimeSet, so a later onAttach keeps this value instead of replacing it with
     * today's date.
     */
    public void setDefaultEndTime(String defaultEndTime) {
        this.defaultEndTime = defaultEndTime;
        endTimeSet = true;
    }
}
