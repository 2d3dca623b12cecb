/*
 * Searches public accounts by text and shows the results in a paged list that loads 20 more
 * entries when scrolled to the end. The list starts from a search button press or from an intent
 * that carries a preloaded first page. CompanyHttp.findCompany fetches each page with this
 * activity passed along, and searchCoSuccess or searchCoFail then update the list. The shared page
 * counter holds the next page to request, loading blocks overlapping loads, and the footer's
 * visibility marks whether more pages may exist. Tapping a row opens CompanynoInfoActivity, and a
 * RESULT_OK from it closes this screen too.
 */
package com.id10000.ui.companyno;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.companyno.CompanynoListAdapter;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CompanyHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class CompanynoSearchActivity extends BaseActivity{
	private EditText searchInput;
    private Button search_btn;
    private LinearLayout no_content;
    private ListView listview;
    private LinearLayout footer;
    private CompanynoListAdapter adapter;
    private List<CompanyEntity> list = new ArrayList<CompanyEntity>();
    /**
     * Set while a load-more request is pending, and cleared by both result callbacks.
     */
    private boolean loading = false;
    /**
     * page is the next page to fetch and pageCount its size. Page n covers offsets (n-1)*20 to
     * n*20, so page 2 asks for 20 to 40.
     */
    private int page=1,pageCount=20;
    private String searchContent="";
    /**
     * While it is showing, the progress dialog marks the pending request as a fresh search rather
     * than a load-more. Both callbacks use this to pick their branch.
     */
    private AlertDialog dialog;
    private float density; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=this;
		layoutId=R.layout.activity_companyno_search;
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		initView();
		initListener();
		// A "search" extra must come with a "list" extra that holds the first page. page moves to
		// 2, so the first scroll load fetches offsets 20 to 40.
		searchContent=getIntent().getStringExtra("search");
		if (StringUtils.isNotEmpty(searchContent)) {
			List<CompanyEntity> ll=getIntent().getParcelableArrayListExtra("list");
			searchInput.setText(searchContent);
			searchInput.requestFocus();
			searchInput.setSelection(searchContent.length());
			page++;
			loading = false;
			list.addAll(ll);
			adapter.notifyDataSetChanged();
			if (list != null && list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				no_content.setVisibility(View.GONE);
				// A full first page of 20 or more shows the footer, which loadData treats as
				// permission to load more. A shorter page means there are no further pages.
				if (list.size() >= pageCount) {
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.GONE);
				}
			} else {
				listview.setVisibility(View.GONE);
				no_content.setVisibility(View.VISIBLE);
			}
		}
	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.searchcompanyno);
        searchInput=(EditText) findViewById(R.id.searchInput);
        search_btn=(Button) findViewById(R.id.search_btn);
        no_content=(LinearLayout) findViewById(R.id.no_content);
        listview=(ListView) findViewById(R.id.listview);
		// The footer is built in code with density-scaled sizes: at density 2.0 the padding is 20
		// px and the progress bar 24 px square. Both children carry tags so that later code finds
		// them with findViewWithTag.
		footer = new LinearLayout(this);
		footer.setGravity(Gravity.CENTER);
		footer.setBackgroundColor(Color.WHITE);
		footer.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		ProgressBar progressbar = new ProgressBar(this);
		progressbar.setTag("progressbar");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (12 * density), (int) (12 * density));
		progressbar.setLayoutParams(lp);
		progressbar.setIndeterminate(true);
		progressbar.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_round7));
		progressbar.setVisibility(View.GONE);
		TextView tv = new TextView(this);
		tv.setTag("tv");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(getResources().getColor(R.color.dack_gray));
		tv.setPadding((int) (10 * density), 0, 0, 0);
		tv.setText("上拉加载");
		footer.addView(progressbar);
		footer.addView(tv);
		footer.setVisibility(View.GONE);
		listview.addFooterView(footer);
		adapter=new CompanynoListAdapter(list,this,options);
		listview.setAdapter(adapter);
		// The button starts disabled and half transparent because the input is empty.
		// afterTextChanged enables it once text appears and disables it again when the field is
		// cleared.
		search_btn.setFocusable(false);
		search_btn.setClickable(false);
		ViewHelper.setAlpha(search_btn, 0.5f);
	}
	
	private void initListener() {
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					search_btn.setFocusable(false);
					search_btn.setClickable(false);
					ViewHelper.setAlpha(search_btn, 0.5f);
					search_btn.setOnTouchListener(null);
					search_btn.setOnClickListener(null);
				}else {
					search_btn.setFocusable(true);
					search_btn.setClickable(true);
					ViewHelper.setAlpha(search_btn, 1.0f);
					search_btn.setOnTouchListener(new ButtonTouchListener());
					search_btn.setOnClickListener(CompanynoSearchActivity.this);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CompanyEntity entity=(CompanyEntity) parent.getItemAtPosition(position);
				// The footer row has no data item, so a tap on it returns here without opening
				// anything.
				if (entity == null) {
					return;
				}
				Intent intent=new Intent();
				intent.setClass(CompanynoSearchActivity.this, CompanynoInfoActivity.class);
				intent.putExtra("coid", entity.getCoid());
				intent.putExtra("logo", entity.getLogo());
				intent.putExtra("coname", entity.getConame());
				intent.putExtra("cosign", entity.getCosign());
				intent.putExtra("menu", entity.getMenu());
				startActivityForResult(intent, 1);
			}
			});
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						mLastItemVisible = false;
						loadData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the visible range reaches within one row of the end, counting the
				// footer. With 21 rows, first 12 and 8 visible, 20 ≥ 20. The load itself fires
				// only once scrolling stops.
				mLastItemVisible = (totalItemCount > 0)
						&& ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
			}
		});
	}
	private void loadData() {
		// Returns without a request while another is pending or while the footer is hidden, which
		// means no more pages.
		if (loading||footer.getVisibility()!=View.VISIBLE) {
			return;
		} else {
			loading = true;
			ProgressBar progressbar = (ProgressBar) footer.findViewWithTag("progressbar");
			TextView tv = (TextView) footer.findViewWithTag("tv");
			progressbar.setVisibility(View.VISIBLE);
			tv.setText("正在加载...");
			addHttpHandler(CompanyHttp.getInstance().findCompany(searchContent,(page - 1) * pageCount,page * pageCount,null,this,null));
			// page advances at once, so the next load asks for the page after this one.
			// searchCoFail undoes the step on error.
			page++;
		}
	}
	public void searchCoSuccess(List<CompanyEntity> result){
		loading = false;
		try {
			// A fresh search replaces the list and applies the full-page rule to the footer. A
			// load-more appends instead, and an empty load-more hides the footer, which ends
			// paging.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					listview.setVisibility(View.VISIBLE);
					no_content.setVisibility(View.GONE);
					if (list.size() >= pageCount) {
						footer.setVisibility(View.VISIBLE);
					} else {
						footer.setVisibility(View.GONE);
					}
				} else {
					listview.setVisibility(View.GONE);
					no_content.setVisibility(View.VISIBLE);
				}
			} else {
				if (result != null && result.size() > 0) {
					list.addAll(result);
					adapter.notifyDataSetChanged();
					ProgressBar progressbar = (ProgressBar) footer.findViewWithTag("progressbar");
					TextView tv = (TextView) footer.findViewWithTag("tv");
					progressbar.setVisibility(View.GONE);
					tv.setText("上拉加载");
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void searchCoFail(){
		loading = false;
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				UIUtil.toastById(this,R.string.finding_fail,Toast.LENGTH_SHORT);
			} else {
				// Rolls page back so a retry refetches the same range. The footer, still visible,
				// becomes clickable to call loadData again, and the scroll trigger can also retry.
				page--;
				if (list != null && list.size() > 0) {
					ProgressBar progressbar = (ProgressBar) footer.findViewWithTag("progressbar");
					TextView tv = (TextView) footer.findViewWithTag("tv");
					progressbar.setVisibility(View.GONE);
					tv.setText("加载失败");
					footer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							loadData();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_btn:
			searchContent=searchInput.getText().toString();
			if (dialog == null) {
				dialog = UIUtil.createProgressDialogById(activity,R.string.finding);
			}else if (!dialog.isShowing()) {
				dialog.show();
			}
			// A new search restarts at page 1 (offsets 0 to 20) and leaves page at 2 for the first
			// scroll load, reusing searchContent for later pages.
			page=1;
			addHttpHandler(CompanyHttp.getInstance().findCompany(searchContent,(page-1)*pageCount,page*pageCount,null,this,null));
			page++;
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		switch ((requestCode)){
		case 1:
			// The info screen returns RESULT_OK after it opens the service screen, so this screen
			// closes as well.
			if (resultCode==RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	};
	@Override
	protected void leftClick() {
		finish();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each touch-down the keyboard closes, unless the touch lands inside the focused search
		// field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {

				UIUtil.closeSoftKeyboard(this);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns false only when the focused view is searchInput and the touch point lies strictly
	 * inside its window bounds. Any other focus, or no focus, returns true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = false;
		if (v != null &&v.getId() == R.id.searchInput) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left&&event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
				shouldHide = false;
			} else {
				shouldHide = true;
			}
		} else {
			shouldHide = true;
		}
		return shouldHide;
	}
}
