/*
 * Reminder page shown at index 1 with viewPre "1". initData requests data through
 * BasePager.loadData, logs the raw result string, then hands it to processData.
 */
package com.id10000.ui.crm.reminder;

import android.view.View;

import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.base.BasePager;

public class CrmTaskReminderPager extends BasePager {
    public CrmTaskReminderPager(CrmReminderActivity mcontext, String viewPre) {
        super(mcontext, viewPre);
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public void initData() {
        loadData(new CrmHttp.CrmRequestCallBack() {
            @Override
            public void requestResult(String result) {
                LogUtils.d("提醒：result"+result);
                processData(result);
            }
        });

    }
}
