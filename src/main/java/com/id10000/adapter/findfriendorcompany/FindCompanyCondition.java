/*
 * Holds a serializable company-search condition: either a numeric id or a name, a selected trade
 * and a region tree. The constructor loads every CompanyTrades row from the local database,
 * defaults the trade to the first one, and defaults the region to a province node built in code
 * with one city child.
 */
package com.id10000.adapter.findfriendorcompany;

import android.text.TextUtils;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.entity.RegionsEntity;
import com.id10000.frame.afinal.FinalDb;

import java.io.Serializable;
import java.util.ArrayList;

public class FindCompanyCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public CompanyTrades trade;
	public RegionsEntity cocity;

	public ArrayList<CompanyTrades> companyTrades = new ArrayList<CompanyTrades>();

	public FindCompanyCondition() {
		FinalDb db = FinalDb.create(PhoneApplication.getInstance());
		companyTrades.addAll(db.findAll(CompanyTrades.class));
		RegionsEntity anhwi = new RegionsEntity();
		anhwi.setRegion("安徽");
		anhwi.setCode1(17039360L);
		anhwi.setCode("0x01040000");
		RegionsEntity hefei = new RegionsEntity();
		hefei.setRegion("合肥");
		hefei.setCode1(17039616L);
		hefei.setCode("0x01040100");
		anhwi.regions.add(hefei);
		// Requires at least one trade row in the database; an empty table makes get(0) throw
		// IndexOutOfBoundsException.
		this.trade = companyTrades.get(0);
		cocity = anhwi;
	}

	// 这个ID或者智能名字搜索查询
	public void setSearchString(String str) {
		// Digits-only input is treated as an id and anything else as a name, so exactly one field
		// is set. For example "10086" sets id and "abc1" sets name; an empty string counts as
		// digits-only and lands in id.
		if (TextUtils.isDigitsOnly(str)) {
			id = str;
			name = null;
		} else {
			id = null;
			name = str;
		}
	}

}
