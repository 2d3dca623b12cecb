/*
 * Builds one page of a week calendar: a grid of seven consecutive days, chosen by a week number
 * (monthIndex) and by the year of the host's selected date. The factory methods store the week
 * index, a time in milliseconds and an optional list of day-of-month numbers in the arguments, and
 * onCreate reads them back. onCreateView builds the cells, gives the new adapter to the activity
 * through setAdapterWeek, and a tap sends the chosen date to both the activity and the adapter.
 * The host activity must implement CalendarInterface.
 */
package com.id10000.frame.ui.calender.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.id10000.R;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.ui.calender.CalendarInterface;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * this is a fragment that displays a grid view of the seven days of a
 * specified week
 */
public class CrmFootprintsWeekPagerFragment extends Fragment {

    public static final String MONTH_INDEX = "month_index";
    private int monthIndex;
    private Calendar cal_select = Calendar.getInstance();
    CalendarInterface activity;

    public static CrmFootprintsWeekPagerFragment create(int monthIndex, Calendar cal) {
        CrmFootprintsWeekPagerFragment pagerFragment = new CrmFootprintsWeekPagerFragment();

        Bundle args = new Bundle();
        args.putInt(MONTH_INDEX, monthIndex);
        args.putLong("time", cal.getTimeInMillis());
        // A null day list means getCells marks no cell as having data.
        args.putIntegerArrayList("days", null);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    /**
     * daysLists holds day-of-month numbers whose cells getCells flags as having data.
     */
    public static Fragment create(int monthIndex, Calendar cal, ArrayList<Integer> daysLists) {
        CrmFootprintsWeekPagerFragment pagerFragment = new CrmFootprintsWeekPagerFragment();

        Bundle args = new Bundle();
        args.putInt(MONTH_INDEX, monthIndex);
        args.putLong("time", cal.getTimeInMillis());
        args.putIntegerArrayList("days", daysLists);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monthIndex = getArguments().getInt(MONTH_INDEX);
        long time = getArguments().getLong("time", 0);
        cal_select.setTimeInMillis(time);
        // This is done in onCreate so that activity is set before onCreateView and getCells use
        // it; a host without CalendarInterface throws ClassCastException here.
        activity = (CalendarInterface) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup convertView,
                             Bundle savedInstanceState) {
        ViewHolder holder = null;
        // A new layout is inflated unless the passed group already carries a ViewHolder under the
        // layout id tag, in which case that holder's grid is reused.
        if (convertView == null || convertView.getTag(R.id.item_footprints_calendar_week) == null) {
            convertView = (ViewGroup) inflater.inflate(R.layout.item_footprints_calendar_week, null);
            holder = new ViewHolder();
            holder.gv_selection = (GridView) convertView.findViewById(R.id.gv_selection);
            convertView.setTag(R.id.item_footprints_calendar_week, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.item_footprints_calendar_week);
        }
        List<Cell> list = getCells(monthIndex, false);

        CrmFootprintsCalendarSelectionAdapter crmFootprintsCalendarSelectionAdapter = new CrmFootprintsCalendarSelectionAdapter(list, activity.getCal_select(), getActivity());
        holder.gv_selection.setAdapter(crmFootprintsCalendarSelectionAdapter);
        // Registers the adapter under its week index so the activity can reach the adapter of each
        // page.
        activity.setAdapterWeek(crmFootprintsCalendarSelectionAdapter, monthIndex);
        holder.gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                CrmFootprintsCalendarSelectionAdapter mAdapter = (CrmFootprintsCalendarSelectionAdapter) arg0.getAdapter();
                List<Cell> list = mAdapter.getList();
                // Cells in state 3 or 4 ignore taps, so they cannot become the selection.
                if (list.get(arg2).getState() == 4 || list.get(arg2).getState() == 3) {
                    return;
                }
                Cell cell = list.get(arg2);
                Calendar cal = Calendar.getInstance();
                // CustomDate months are 1-based and Calendar months are 0-based, so month 3
                // becomes Calendar month 2; the time is fixed at 12:12:00.
                cal.set(cell.getDate().getYear(), cell.getDate().getMonth() - 1, cell.getDate().getDay(), 12, 12, 0);

                // The activity is updated first, then the adapter's own selection is changed and
                // redrawn.
                activity.setCal_select(cal, true);
                mAdapter.setCal_select(cal);
                mAdapter.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Walks seven days forward from the start of the week; currentDate is the same object as
     * firstDayOfWeek, so each cell's date is read before that calendar is moved on by one day.
     */
    private List<Cell> getCells(int monthIndex, boolean changecolor) {
        Calendar currentDate;
        Calendar wdayCalendar = activity.getCalendarWeek();
        List<Cell> cells = new ArrayList<Cell>();
        // Field 1 is Calendar.YEAR, so the week number is resolved within the selected date's
        // year.
        Calendar firstDayOfWeek = DateTimeUtils.getStartDayOfWeekNo(activity.getCal_select().get(1), monthIndex);
        ArrayList<Integer> daysLists = getArguments().getIntegerArrayList("days");

        for (int i = 0; i < 7; i++) {
            int state = 2;
            currentDate = firstDayOfWeek;
            CustomDate date = new CustomDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1,
                    currentDate.get(Calendar.DATE));
            Cell cell = new Cell(date, state, currentDate.get(Calendar.DATE), false);
            if (daysLists != null) {
                // A matching day number counts only when the cell's year and month equal those of
                // the activity's week calendar, so in a week that spans two months the same number
                // in the other month is not flagged. When that calendar is null, a day match alone
                // is enough.
                if (wdayCalendar != null && daysLists.contains(date.getDay()) && wdayCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && wdayCalendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                    cell.setHasData(true);
                } else if ((wdayCalendar == null && daysLists.contains(date.getDay()))) {
                    cell.setHasData(true);
                } else {
                    cell.setHasData(false);

                }
            } else {
                cell.setHasData(false);
            }
            // Setting DATE past the month's end rolls over on a lenient Calendar: day 31 plus one
            // becomes the 1st of the next month.
            firstDayOfWeek.set(Calendar.DATE, firstDayOfWeek.get(Calendar.DATE) + 1);

            cells.add(cell);
        }
        return cells;
    }


    /**
     * Caches the grid that is stored as the tag of the inflated layout.
     */
    private static class ViewHolder {
        private GridView gv_selection;
    }

}
