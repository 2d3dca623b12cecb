/*
 * First reminder page, shown at index 0 with viewPre "0"; initData requests data through
 * BasePager.loadData and passes the result string straight to processData, without logging it.
 */
package com.id10000.ui.crm.reminder;

import android.view.View;

import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.base.BasePager;

public class CrmAllReminderPager extends BasePager {
    public CrmAllReminderPager(CrmReminderActivity mcontext,String viewPre) {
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
                processData(result);
            }
        });
    }

}
