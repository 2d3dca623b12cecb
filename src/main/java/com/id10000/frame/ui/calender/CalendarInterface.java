/*
 * Contract for a calendar holder: it reads and sets the selected date and registers selection
 * adapters for week and month pages by index.
 */
package com.id10000.frame.ui.calender;

import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarSelectionAdapter;

import java.util.Calendar;

public interface CalendarInterface {
    Calendar getCal_select();
    void setCal_select(Calendar cal_select, boolean isMouthOrWeek);

    void setAdapterWeek(CrmFootprintsCalendarSelectionAdapter adapterWeek, int week);
    void setAdapterMonth(CrmFootprintsCalendarSelectionAdapter adapterMonth, int mouth);

    Calendar getCalendarWeek();
}
