/*
 * Listener for new filter values: view, level, time type, start, end.
 */
package com.id10000.ui.crm.base;

//改变筛选条件

public interface CrmCustBusinessInterface {
    void selectConditionChangeListener(int view, int level, int time_type, String start, String end);
}
