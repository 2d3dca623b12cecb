/*
 * Response shape pairing an int code with a list of CustomSimpleEntity records in data.
 */
package com.id10000.ui.crm.entity;

import java.util.List;

public class CustomerListInfo {
    public int code;
    public List<CustomSimpleEntity> data;
}
