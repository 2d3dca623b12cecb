/*
 * Takes reminder counts; CrmReminderActivity implements it to show tab badges.
 */
package com.id10000.ui.crm.reminder;

import com.id10000.ui.crm.entity.ReminderInfo;

public interface OnCountListener {
    void updateCount(ReminderInfo.Count count);
}
