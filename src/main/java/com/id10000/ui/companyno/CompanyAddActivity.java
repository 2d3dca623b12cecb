/*
 * Lets the user look up companies to add. onCreate requests nearby companies, and the search
 * button either searches by the typed text or requests nearby companies again when the box is
 * empty. searchCoSuccess replaces the adapter's list with the results. searchCoFail shows a toast
 * and sets the adapter's empty-state flag when nothing is listed. A child screen returning
 * RESULT_OK for request code 1 closes this screen too.
 */
package com.id10000.ui.companyno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.CompanyAddListAdapter;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CompanyHttp;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyAddActivity extends BaseActivity{

	private ImageView findBT;
	private EditText searchInput;
	private ListView company_list;
	/**
	 * The adapter is built on this list, so results replace its contents in place with clear and
	 * addAll rather than by reassigning it.
	 */
	private List<CompanyEntity> company_l = new ArrayList<CompanyEntity>();
	private CompanyAddListAdapter company_adapter;
	/**
	 * Progress dialog shared by the search button, searchCoSuccess and searchCoFail. It is null
	 * until the first click.
	 */
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_company_add;
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		addHttpHandler(CompanyHttp.getInstance().getNearCompany(this));
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.add_company);
		searchInput = (EditText) findViewById(R.id.searchInput);
		findBT = (ImageView) findViewById(R.id.findBT);
		company_list = (ListView) findViewById(R.id.company_list);
		company_adapter = new CompanyAddListAdapter(company_l, activity,options);
		company_list.setAdapter(company_adapter);
	}

	private void initListener() {
		findBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dialog that exists but is hidden is shown again. On the first click, or while
				// one is still showing, a new dialog is created instead.
				if(dialog!=null&&!dialog.isShowing()){
					dialog.show();
				}else{
					dialog = UIUtil.createProgressDialogById(activity,R.string.finding);
				}
				String search = searchInput.getText().toString();
				if(StringUtils.isNotEmpty(search)){
					// A non-empty search is sent with 0 and 20 and with this activity in the first
					// callback slot.
					addHttpHandler(CompanyHttp.getInstance().findCompany(
							search,0, 20, CompanyAddActivity.this,null,null));
				}else{
					addHttpHandler(CompanyHttp.getInstance().getNearCompany(CompanyAddActivity.this));
				}
				
			}
		});
	}

	
	public void searchCoSuccess(List<CompanyEntity> list) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		company_l.clear();
		company_l.addAll(list);
		
		if (company_l.size() < 1) {
				// An empty success sets isNullView to 1 before the refresh.
				company_adapter.isNullView = 1;
		}
		company_adapter.notifyDataSetChanged();
	}

	public void searchCoFail() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		UIUtil.toastById(this, R.string.finding_fail, Toast.LENGTH_SHORT);
		// The failure value 2 is set only when the list is already empty; otherwise the earlier
		// results stay on screen.
		if (company_l.size() < 1) {
				company_adapter.isNullView = 2;
				company_adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void leftClick() {
		hideSystemKeyBoard();
		finish();
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) { 
			if (this.getCurrentFocus().getWindowToken() != null) { 
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			} 
		} 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Any other result code leaves this screen open.
			if(resultCode==RESULT_OK){
				finish();
			}
			break;
		default:
			break;
		}
	}
}
