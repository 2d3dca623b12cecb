/*
 * Shows a list of CRM customers that the launching screen has already searched for. The results
 * arrive in the intent as a JSON array string, along with a type flag, a level list and an access
 * object. onCreate looks up the ListView first. initData then decodes the array into customer
 * entities and hands them, with the extras, to a CrmCustomAdapter. Tapping a row that has a URL
 * opens CrmWebActivity for that customer, and the title-bar left button closes the screen.
 */
package com.id10000.ui.crm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.crm.CrmCustomAdapter;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.entity.CrmAccessEntity;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.entity.LevelEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 搜索结果页面
 */
public class CrmSearchResultActivity extends BaseActivity{
	
	
	private ListView lv_search_result;
	private ArrayList<LevelEntity> levels;
	private int type;
	private CrmAccessEntity access;
	private List<CrmCustomerEntity> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_crm_searchresult;
		super.onCreate(savedInstanceState);
		// initView has to run first, because initData attaches the adapter to the ListView that
		// initView looks up.
		initView();
		initData();
	}
	
	@Override
	protected void leftClick() {
		super.leftClick();
		finish();
	}
	
	private void initData() {
		// 读取启动参数
		Intent intent = getIntent();
		String results = intent.getExtras().getString("searchresult");
		type = intent.getExtras().getInt("type");
		levels = (ArrayList<LevelEntity>) intent.getSerializableExtra("levels");
		access = (CrmAccessEntity) intent.getSerializableExtra("access");
		try {
			// If the text is not a JSON array, the exception is only logged and list stays null
			// when it is passed to the adapter. If a later element fails, list keeps the entries
			// decoded before it.
			JSONArray listJa = new JSONArray(results);
			list = new ArrayList<CrmCustomerEntity>();
			for (int i = 0; i < listJa.length(); i++) {
				// Each element is turned back into JSON text so that GsonUtils can map it onto
				// CrmCustomerEntity.
				CrmCustomerEntity entity = GsonUtils.jsonTobean(listJa.getJSONObject(i)
						.toString(), CrmCustomerEntity.class);
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CrmCustomAdapter adapter = new CrmCustomAdapter(list, levels, activity, type);
		adapter.setAccess(access);
		adapter.setViewStyle(1);
		lv_search_result.setAdapter(adapter);
		adapter.notifyDatasetChanged();
		
	}
	
	private void initView() {
		
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.search);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result);
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CrmCustomerEntity entity = (CrmCustomerEntity) parent.getItemAtPosition(position);
				// Rows whose URL fails StringUtils.isNotEmpty do nothing when tapped.
				if(!StringUtils.isNotEmpty(entity.getUrl())){
					return;
				}
				Intent intent_detail = new Intent(activity, CrmWebActivity.class);
				intent_detail.putExtra("url", entity.getUrl());
				// The name is sent as a String extra. CrmWebActivity reads contentText with
				// getIntExtra, gets its default resource id back, and so uses this string as its
				// title.
				intent_detail.putExtra("contentText", entity.getName());
				activity.startActivity(intent_detail);
			}
		});
	}
	
}
