/*
 * Callback that receives a map from integer keys to string values.
 */
package com.id10000.ui.crm.base;

import java.util.Map;

public interface CrmCustBusRequestCallBack {
    void crmRequestCallBack(Map<Integer, String> levelMap);
}
