/*
 * Renders one month of the footprints calendar as a grid of day cells. create packs the month
 * index and the selected time into arguments; onCreate unpacks them and builds the month, and
 * onCreateView lays out the cells, registers the grid adapter with LocusUserActivity and handles
 * day taps by pushing the chosen date to the activity and repainting.
 */
package com.id10000.adapter.locus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.id10000.R;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;
import com.id10000.ui.locus.LocusUserActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FootprintsCalendarPagerFragment extends Fragment {
    public static final String MONTH_INDEX = "month_index";
    private int monthIndex;
    LocusUserActivity activity;
    private Calendar cal_select = Calendar.getInstance();
    /**
     * Each page keeps its own month, set in onCreate.
     */
    private CustomDate mShowDate;

    /**
     * Values go into the fragment arguments, so they are restored when the pager recreates the
     * fragment.
     */
    public static FootprintsCalendarPagerFragment create(int monthIndex, Calendar cal_select) {
        FootprintsCalendarPagerFragment fragment = new FootprintsCalendarPagerFragment();

        Bundle args = new Bundle();
        args.putInt(MONTH_INDEX, monthIndex);
        args.putLong("time", cal_select.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        monthIndex = getArguments().getInt(MONTH_INDEX);
        activity = (LocusUserActivity) getActivity();
        // A missing "time" argument falls back to 0.
        long time = getArguments().getLong("time", 0);
        cal_select.setTimeInMillis(time);
        // The month shown is derived from monthIndex alone by CustomDate.
        mShowDate = new CustomDate(monthIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewHolder vh;
        // The container is reused only if it already holds a ViewHolder under this tag; otherwise
        // a new layout is inflated without a parent and returned as the page.
        if (container == null || container.getTag(R.id.item_footprints_calendar_week) == null) {
            container = (ViewGroup) inflater.inflate(
                    R.layout.item_footprints_calendar_week, null);
            vh = new ViewHolder();
            vh.gv_selection = (GridView) container.findViewById(R.id.gv_selection);
            container.setTag(R.id.item_footprints_calendar_week, vh);
        } else {
            vh = (ViewHolder) container.getTag(R.id.item_footprints_calendar_week);
        }
        final List<Cell> list = getCells(mShowDate, false);
        // The grid highlights the activity's current selection, not the fragment's own cal_select,
        // and setAdapterMonth lets the activity reach this month's adapter by index.
        final FootprintsCalendarSelectionAdapter adapter = new FootprintsCalendarSelectionAdapter(list, activity.getCal_select(), getActivity());
        vh.gv_selection.setAdapter(adapter);
        activity.setAdapterMonth(adapter, monthIndex);
        vh.gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                FootprintsCalendarSelectionAdapter adapter = (FootprintsCalendarSelectionAdapter) arg0
                        .getAdapter();
                List<Cell> list = adapter.getList();
                // Cells in state 3 or 4 ignore taps; getCells uses state 4 for the filler days
                // from the months before and after.
                if (list.get(arg2).getState() == 4
                        || list.get(arg2).getState() == 3) {
                    return;
                }
                Cell entity = list.get(arg2);
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based while CustomDate months are one-based, hence the
                // -1; the time is fixed at 12:12:00.
                calendar.set(entity.getDate().getYear(), entity.getDate()
                                .getMonth() - 1, entity.getDate().getDay(), 12,
                        12, 0);
                // The activity is updated first, then this grid's adapter gets the same date and
                // is redrawn to move the highlight.
                activity.setCal_select(calendar, true);
                adapter.setCal_select(calendar);
                adapter.notifyDataSetChanged();
            }
        });
        return container;
    }

    private static class ViewHolder {
        private GridView gv_selection;
    }

    /**
     * Builds a 42-cell grid of six weeks starting on Monday: leading cells with state 4, then one
     * cell per day with state 2, then trailing cells with state 4. A firstDayWeek of 0 is treated
     * as 7. For example, with firstDayWeek 3 there are two leading cells, numbered lastMonthDays -
     * 1 and lastMonthDays. After 2 + 30 cells, size is 42 - 32 + 1 = 11, and the loop adds 10
     * trailing cells numbered 1 to 10.
     */
    private List<Cell> getCells(CustomDate showDate, boolean isFirst) {
        int i = 0;
        int lastMonthDays = DateTimeUtils.getMonthDays(showDate.year, showDate.month - 1);
        int currentMonthDays = DateTimeUtils.getMonthDays(showDate.year, showDate.month);
        int firstDayWeek = DateTimeUtils.getWeekDayFromDate(showDate.year, showDate.month);
        if (firstDayWeek == 0) {
            firstDayWeek = 7;
        }
        Cell cell;
        List<Cell> list = new ArrayList<Cell>();

        for (i = 1; i < firstDayWeek; i++) {
            cell = new Cell(null, 4, lastMonthDays - firstDayWeek + i + 1, false);
            list.add(cell);
        }
        activity.getCal_select();
        for (i = 1; i <= currentMonthDays; i++) {
            CustomDate.modifiDayForObject(showDate, i);
            cell = new Cell(CustomDate.modifiDayForObject(showDate, i), 2, i, false);
            list.add(cell);
        }

        int size = 7 * 6 - list.size() + 1;

        for (i = 1; i < size; i++) {
            cell = new Cell(null, 4, i, false);
            list.add(cell);
        }
        return list;
    }
}
