/*
 * Lists the companies recorded for the current user and lets the user filter them locally or
 * search the server. updateData reads the user's minepublic string from FinalDb and keeps only its
 * all-digit comma-separated ids. It loads the matching CompanyEntity rows into listAll, the full
 * set, and list, the set the adapter shows. Typing filters listAll into list and puts a
 * placeholder entry with id -1 first; tapping it starts a server search. searchCoSuccess opens a
 * detail screen for a single hit and a search list otherwise. Any child started with request code
 * 1 reloads the data when it returns.
 */
package com.id10000.ui.companyno;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.companyno.CompanynoListAdapter;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.AppHttp;
import com.id10000.http.CompanyHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.service.ServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanynoActivity extends BaseActivity {

	/**
	 * Screen density taken from the default display's metrics in onCreate.
	 */
	public float density;
	private ListView listview;
	private EditText searchInput;
	private CompanynoListAdapter adapter;
	private List<CompanyEntity> list = new ArrayList<CompanyEntity>();
	/**
	 * Full loaded set; list is always rebuilt from it and never the other way round.
	 */
	private List<CompanyEntity> listAll = new ArrayList<CompanyEntity>();
	private FinalDb db;
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_companyno;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		initView();
		initListener();
		// The dialog is created before getMinePublic is requested; updateData, fail and the search
		// callbacks dismiss it.
		dialog = UIUtil.createProgressDialogById(this,R.string.finding);
		addHttpHandler(AppHttp.getInstance().getMinePublic(db, this));
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.companyno);
		searchInput = (EditText) findViewById(R.id.searchInput);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new CompanynoListAdapter(list, this, options);
		listview.setAdapter(adapter);
		updateData();
	}

	private void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CompanyEntity tmpCompanyEntity = (CompanyEntity) parent
						.getItemAtPosition(position);
				// id -1 marks the "search for the typed text" entry
				if (tmpCompanyEntity.getId() == -1L) {
					dialog = UIUtil.createProgressDialogById(CompanynoActivity.this,R.string.finding);
					addHttpHandler(CompanyHttp.getInstance().findCompany(
							tmpCompanyEntity.getConame(),0, 20, null,null,CompanynoActivity.this));
				} else {
					Intent intent = new Intent();
					intent.setClass(CompanynoActivity.this, ServiceActivity.class);
					intent.putExtra("cono", true);
					intent.putExtra("coid", tmpCompanyEntity.getCoid());
					intent.putExtra("logo", tmpCompanyEntity.getLogo());
					intent.putExtra("menu", tmpCompanyEntity.getMenu());
					intent.putExtra("coname", tmpCompanyEntity.getConame());
					intent.putExtra("cosign", tmpCompanyEntity.getCosign());
					intent.putExtra("content", R.string.companyno);
					intent.putExtra("contentText", tmpCompanyEntity.getConame());
					// Request code 1 makes onActivityResult reload the list when the service
					// screen returns.
					startActivityForResult(intent, 1);
				}
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A match needs the company name to contain the text, or StringUtils.isNumeric to
				// accept the text and the coid's decimal form to contain it. For example, typing
				// "12" matches coid 3120.
				list.clear();
				String tmp = s.toString();
				if (StringUtils.isNotEmpty(tmp)) {
					for (CompanyEntity tmpEntity : listAll) {
						if (tmpEntity.getConame().indexOf(tmp) != -1
								|| (StringUtils.isNumeric(tmp) && String.valueOf(tmpEntity.getCoid()).indexOf(tmp)!=-1)) {
							list.add(tmpEntity);
							
						}
					}
					// The placeholder is added even when nothing matches, so a non-empty filter
					// always shows at least the search entry.
					CompanyEntity tmpCompanyEntity = new CompanyEntity();
					tmpCompanyEntity.setId(-1L);
					tmpCompanyEntity.setConame(tmp);
					list.add(0, tmpCompanyEntity);
				
				} else {
					// Empty text restores the full set without a placeholder.
					list.addAll(listAll);
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	public void updateData() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Clearing the box fires the watcher once it is attached, which refills list from the old
		// listAll; the clears below discard that. On the first call from initView the watcher is
		// not attached yet.
		searchInput.setText("");
		String minepublic = "";
		List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + StringUtils.getUid() + "'");
		if (ulist != null && ulist.size() > 0) {
			UserEntity tmpEntity = ulist.get(0);
			minepublic = tmpEntity.getMinepublic();
		}

		list.clear();
		listAll.clear();
		// With no usable ids, no query runs and both lists stay empty.
		String coids = StringUtils.isNotEmpty(minepublic) ? numericList(minepublic) : "";
		if (StringUtils.isNotEmpty(coids)) {
			List<CompanyEntity> ll = db.findAllByWhere(CompanyEntity.class, "coid in ("+ coids + ")");
			if (ll != null) {
				list.addAll(ll);
				listAll.addAll(ll);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Splits on commas, trims each piece, and keeps only non-empty pieces made entirely of ASCII
	 * digits, joined by commas. For example, " 12, ab,34 ,," becomes "12,34" and "x,y" becomes "".
	 * The result is placed straight into the coid in (...) clause.
	 */
	private static String numericList(String value) {
		StringBuilder sb = new StringBuilder();
		for (String part : value.split(",")) {
			String item = part.trim();
			boolean digits = item.length() > 0;
			for (int i = 0; digits && i < item.length(); i++) {
				char c = item.charAt(i);
				digits = c >= '0' && c <= '9';
			}
			if (digits) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * The toast appears only if the dialog was still showing; a failure after it is dismissed
	 * shows nothing.
	 */
	public void fail() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			UIUtil.toastById(this,R.string.finding_fail, Toast.LENGTH_SHORT);
		}
	}
	
	public void searchCoSuccess(String id_or_name, List<CompanyEntity> result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Exactly one hit opens the info screen. Zero hits, several hits or a null result go to
		// the search screen.
		if (result != null && result.size() == 1) {
			CompanyEntity entity = result.get(0);
			Intent intent = new Intent();
			intent.setClass(this, CompanynoInfoActivity.class);
			intent.putExtra("coid", entity.getCoid());
			intent.putExtra("logo",entity.getLogo());
			intent.putExtra("coname", entity.getConame());
			intent.putExtra("cosign", entity.getCosign());
			intent.putExtra("menu", entity.getMenu());
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CompanynoSearchActivity.class);
			intent.putExtra("search", id_or_name);
			// The cast needs result to be an ArrayList or null.
			intent.putParcelableArrayListExtra("list",(ArrayList<CompanyEntity>) result);
			startActivityForResult(intent, 1);
		}
	}

	public void searchCoFail() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			UIUtil.toastById(this,R.string.finding_fail, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			updateData();
			break;
		default:
			break;
		}
	}

	@Override
	public  boolean dispatchTouchEvent(MotionEvent ev){ 
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
			View v = getCurrentFocus(); 
			if(isShouldHideInput(v,ev)){ 
				
			} 
		} 
			return super.dispatchTouchEvent(ev); 
	}
	/**
	 * Returns true when nothing has focus, when the focused view is not searchInput, or when the
	 * touch falls outside the focused view's window rectangle. The comparisons are strict, so a
	 * touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event){ 
		boolean res = false;
		if(v==null || !(v.getId()==R.id.searchInput)){ 
			res = true;
		}else{ 
			int[] l = { 0, 0 }; 
			v.getLocationInWindow(l); 
			int left = l[0], 
			top = l[1], 
			bottom = top + v.getHeight(), 
			right = left + v.getWidth(); 
			if (event.getX() > left && event.getX() < right 
			&& event.getY() > top && event.getY() < bottom) { 
			//点击EditText的事件，忽略它。 
			res = false; 
			}else{ 
				res = true; 
			} 
		} 
			return res; 
	} 
}
