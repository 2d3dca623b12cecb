/*
 * Shows one week of a calendar as a seven-cell grid page and lets the user pick a day from it.
 * create packs the index and a calendar time into the fragment arguments, and onCreate reads them
 * back and binds the host LocusUserActivity. onCreateView builds the week's cells from the
 * activity's selected year, gives a new FootprintsCalendarSelectionAdapter to the grid, and
 * registers that adapter with the activity under the same index. A tap on a selectable cell writes
 * the chosen day into both the activity and the adapter.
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

public class FootprintsWeekPagerFragment extends Fragment {

    public static final String MONTH_INDEX = "month_index";
    private Calendar cal_select = Calendar.getInstance(); //查询日历
    private int monthIndex;

    LocusUserActivity activity;

    /**
     * Use this factory rather than the constructor, because onCreate reads both argument keys from
     * the Bundle set here.
     */
    public static FootprintsWeekPagerFragment create(int monthIndex, Calendar cal_select) {
        FootprintsWeekPagerFragment fragment = new FootprintsWeekPagerFragment();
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
        long time = getArguments().getLong("time", 0);
        cal_select.setTimeInMillis(time);

        // The host must be a LocusUserActivity; the cast throws ClassCastException otherwise, and
        // getCells and the click handler both depend on it.
        activity = (LocusUserActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewHolder holder = null;
        // A container that already carries the holder tag is reused and returned as the page
        // itself; otherwise the week layout is inflated and its GridView is cached in a holder
        // under that tag.
        if (container == null || container.getTag(R.id.item_footprints_calendar_week) == null) {
            container = (ViewGroup) inflater.inflate(R.layout.item_footprints_calendar_week, null);
            holder = new ViewHolder();

            holder.gv_selection = (GridView) container.findViewById(R.id.gv_selection);
            container.setTag(R.id.item_footprints_calendar_week, holder);
        } else {
            holder = (ViewHolder) container.getTag(R.id.item_footprints_calendar_week);
        }

        List<Cell> list = getCells(monthIndex, false);
        FootprintsCalendarSelectionAdapter adapter = new FootprintsCalendarSelectionAdapter(list, activity.getCal_select(), getActivity());
        holder.gv_selection.setAdapter(adapter);
        // Registers this page's adapter with the activity under monthIndex, so the activity can
        // reach this week's grid later.
        activity.setAdapterWeek(adapter, monthIndex);
        holder.gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FootprintsCalendarSelectionAdapter ada = (FootprintsCalendarSelectionAdapter) parent.getAdapter();
                List<Cell> list = ada.getList();
                // Cells in state 3 or 4 ignore taps; cells built by getCells all start in state 2.
                if (list.get(position).getState() == 4 || list.get(position).getState() == 3) {
                } else {
                    Cell cell = list.get(position);
                    Calendar cal = Calendar.getInstance();
                    // CustomDate holds a 1-based month, so 1 is subtracted to get Calendar's
                    // 0-based month; the time is fixed at 12:12:00, and the milliseconds keep the
                    // current time's value.
                    cal.set(cell.getDate().getYear(), cell.getDate().getMonth() - 1, cell.getDate().getDay(), 12,
                            12, 0);
                    // The activity is updated first, then the adapter gets the same Calendar
                    // object and redraws so the new day shows as selected.
                    activity.setCal_select(cal, true);
                    ada.setCal_select(cal);
                    ada.notifyDataSetChanged();
                }
            }
        });

        return container;
    }

    private static class ViewHolder {
        private GridView gv_selection;
    }

    private List<Cell> getCells(int monthIndex, boolean isFirst) {
        List<Cell> list = new ArrayList<Cell>();

        Calendar cal = activity.getCal_select();
        int year = cal.get(Calendar.YEAR);
        // Only the year of the activity's selected calendar is used; the first day comes from
        // DateTimeUtils.getStartDayOfWeekNo with that year and monthIndex.
        Calendar today = DateTimeUtils.getStartDayOfWeekNo(year, monthIndex);
        for (int i = 0; i < 7; i++) {
            // Each cell stores a 1-based month (Calendar.MONTH + 1) and starts in state 2.
            Cell cell = new Cell(new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), 2, today.get(Calendar.DATE), false);
            // Calendar is lenient by default, so stepping past a month's last day rolls over: a
            // week starting Jan 29 yields Jan 29, 30 and 31, then Feb 1 to Feb 4.
            today.set(Calendar.DATE, today.get(Calendar.DATE) + 1);
            list.add(cell);
        }
        return list;
    }
}
