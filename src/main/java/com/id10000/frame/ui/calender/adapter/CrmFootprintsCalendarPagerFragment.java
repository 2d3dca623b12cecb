/*
 * Shows one month as a fixed 42-cell grid and marks the days the server reports as having records.
 * onCreate turns the month index argument into mShowDate and casts the host activity to
 * CalendarInterface. onCreateView builds the grid from getCells, then getData picks an invite or
 * visit request by the host's concrete class. Each successful reply refills the shared daysList
 * and rebuilds the cells, so marks appear only after the reply arrives. Tapping an in-month cell
 * pushes that date to the host and the adapter, and update can re-run the request only after
 * onCreateView has set holder and adapter.
 */
package com.id10000.frame.ui.calender.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.id10000.R;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.ui.calender.CalendarInterface;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;
import com.id10000.ui.crm.invitedate.CrmInviteDateActivity;
import com.id10000.ui.crm.invitedate.CrmInviteDateStaffActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordStaffActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 万年历
 */
public class CrmFootprintsCalendarPagerFragment extends Fragment {
	/**
	 * Bundle key for the page's month index, written by both create methods and read in onCreate.
	 */
	public static final String MONTH_INDEX = "month_index";
	/**
	 * Per instance: set from this page's month index in onCreate and update, and read by
	 * onCreateView and getData.
	 */
	private CustomDate mShowDate;// 自定义日期控件，封装用于构建日期数据
	/**
	 * Host activity, cast in onCreate, so a host that does not implement CalendarInterface fails
	 * there with ClassCastException; getData and the request methods further test it against four
	 * concrete activity classes.
	 */
	CalendarInterface activity;
	private int monthIndex;
	/**
	 * Created in onCreateView; update checks it for null before fetching.
	 */
	private CrmFootprintsCalendarSelectionAdapter adapter;// 适配器对象
	/**
	 * Holds the page's grid; it is non-null only after onCreateView, which update relies on.
	 */
	private ViewHolder holder;
	/**
	 * Loaded from the "time" argument in onCreate; the grid's highlight is taken from
	 * activity.getCal_select() instead.
	 */
	private Calendar cal_select = Calendar.getInstance();
	/**
	 * Progress dialog of the most recent request; both callbacks dismiss whatever this field holds
	 * when the reply arrives.
	 */
	AlertDialog dialog;
	/**
	 * Day numbers of the shown month that have records, starting empty; each successful reply
	 * clears and refills it, and getCells marks a cell when its day number is in it.
	 */
	ArrayList<Integer> daysList = new ArrayList<Integer>();
	
	
	/**
	 * Packs the month index and the selected time in milliseconds into the arguments, storing null
	 * under "days".
	 */
	public static CrmFootprintsCalendarPagerFragment create(int index,Calendar cal_select) {
		
		CrmFootprintsCalendarPagerFragment fragment = new CrmFootprintsCalendarPagerFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(MONTH_INDEX, index);
		arguments.putLong("time", cal_select.getTimeInMillis());
		arguments.putIntegerArrayList("days",null);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	/**
	 * Same as the two-argument create but stores the given day list under "days".
	 */
	public static CrmFootprintsCalendarPagerFragment create(int index,Calendar cal_select,ArrayList<Integer> daysLists) {
		
		CrmFootprintsCalendarPagerFragment fragment = new CrmFootprintsCalendarPagerFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(MONTH_INDEX, index);
		arguments.putLong("time", cal_select.getTimeInMillis());
		arguments.putIntegerArrayList("days",daysLists);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set, as both create methods do; without them getArguments
		// returns null and this call throws.
		this.monthIndex = getArguments().getInt(MONTH_INDEX);

		this.activity = (CalendarInterface) getActivity();
		// Falls back to 0 when the key is missing, which puts cal_select at the epoch.
		long time = getArguments().getLong("time", 0);
		cal_select.setTimeInMillis(time);
		mShowDate = new CustomDate(this.monthIndex);
	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume"+"year="+mShowDate.year+",month="+mShowDate.month);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A container that already carries a holder under this tag reuses that holder and is
		// itself returned; otherwise the layout is inflated without a parent and its new holder is
		// stored on it under the same tag.
		if (container != null && container.getTag(R.id.item_footprints_calendar_week) != null) {
			holder = (ViewHolder) container.getTag(R.id.item_footprints_calendar_week);
		} else {
			container = (ViewGroup) inflater.inflate(R.layout.item_footprints_calendar_week, null);
			holder = new ViewHolder();
			holder.gv_selection = (GridView) container.findViewById(R.id.gv_selection);
			container.setTag(R.id.item_footprints_calendar_week, holder);
		}
		// Built from whatever daysList holds now, which is empty on first creation, so no dots
		// show until getData's reply rebuilds the list.
		List<Cell> list = getCells(mShowDate,false);
		// The highlight comes from the host's selected date, so every page reads the same
		// selection source.
		adapter = new CrmFootprintsCalendarSelectionAdapter(list,activity.getCal_select(),getActivity());
		holder.gv_selection.setAdapter(adapter);
		// Today's year and 0-based month, passed to getData for its range test.
		Calendar calendar= Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// CustomDate months are 1-based (the adapter compares them to Calendar.MONTH + 1), so one
		// is subtracted: month 3 becomes Calendar index 2, March; the time of day is fixed at
		// 12:12:00.
		calendar.set(mShowDate.getYear(), mShowDate.getMonth()-1, mShowDate.getDay(),12,12,0);
		getData(calendar, year, month, holder,adapter);
		holder.gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CrmFootprintsCalendarSelectionAdapter adapter = (CrmFootprintsCalendarSelectionAdapter) parent.getAdapter();
				List<Cell> list = adapter.getList();
				// State 4, which getCells gives to the neighbouring-month filler cells, and state
				// 3 are not selectable.
				if(list.get(position).getState() != 4 && list.get(position).getState() != 3){
					Cell cell = list.get(position);
					Calendar calendar= Calendar.getInstance();
					// Rebuilds the tapped date as a Calendar, turning the cell's 1-based month
					// back into Calendar's 0-based index.
					calendar.set(cell.getDate().getYear(), cell.getDate().getMonth()-1, cell.getDate().getDay(),12,12,0);
					// The host is told of the new date first; only this page's adapter is then
					// updated and redrawn.
					activity.setCal_select(calendar, true);
					adapter.setCal_select(calendar);
					adapter.notifyDataSetChanged();
					
				}
			}
		});
		return container;
	}


	
	/**
	 * 刷新
	 */
	public void update() {
		// All three are set only after onCreate and onCreateView, so a call before the view exists
		// does nothing.
		if(mShowDate != null && holder != null && adapter != null){
			// mShowDate is rebuilt from the stored index before the fetch.
			mShowDate = new CustomDate(this.monthIndex);
			Calendar calendar= Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			calendar.set(mShowDate.getYear(), mShowDate.getMonth()-1, mShowDate.getDay(),12,12,0);
			getData(calendar, year, month, holder,adapter);
		}
	}
	
	/**
	 * 加载当月数据
	 * @param calendar
	 * @param year
	 * @param month
	 * @param holder
	 * @param adapter
	 */
	private void getData(Calendar calendar,int year,int month,ViewHolder holder,CrmFootprintsCalendarSelectionAdapter adapter){
		// Dispatches on the host's concrete class: invite hosts call getInviteList, visit hosts
		// call getVisitList, and any other host sends nothing. For the two non-staff hosts the
		// first call, flagged by isFirst, clears the flag and sends the current time; later calls
		// send this page's date. Times go out as seconds since the epoch.
		if(activity instanceof CrmInviteDateActivity){
			// This test holds for every page: a different year passes the first two checks, and in
			// the same year a 1-based month m fails m-1 <= month only when m > month+1, where m+1
			// > month holds; e.g. m=12, month=0 fails 11 <= 0 but passes 13 > 0.
			if(mShowDate.getYear() < year || mShowDate.getYear() > year || (mShowDate.getMonth()-1 <= month && mShowDate.getYear() == year) || (mShowDate.getMonth()+1 > month && mShowDate.getYear() == year)){
				if(((CrmInviteDateActivity)activity).isFirst()){
					((CrmInviteDateActivity)activity).setFirst(false);
					getInviteList(StringUtils.getUid(), StringUtils.getCoid()+"", ((CrmInviteDateActivity)activity).getView()+"", System.currentTimeMillis()/1000+"", ((CrmInviteDateActivity)activity).getBranchid(), activity,true,holder,adapter,mShowDate);
				}else{
					// Sends this page's noon date instead of the current time and passes first as
					// false.
					getInviteList(StringUtils.getUid(), StringUtils.getCoid()+"", ((CrmInviteDateActivity)activity).getView()+"", calendar.getTimeInMillis()/1000+"", ((CrmInviteDateActivity)activity).getBranchid(), activity,false,holder,adapter,mShowDate);
				}
			}
		}else if(activity instanceof CrmInviteDateStaffActivity){
			// Staff invite host: uid, coid, view and branch come from the activity rather than
			// StringUtils, and the page's date is sent on both branches.
			if(mShowDate.getYear() < year || mShowDate.getYear() > year || (mShowDate.getMonth()-1 <= month && mShowDate.getYear() == year) || (mShowDate.getMonth()+1 > month && mShowDate.getYear() == year)){
				if(((CrmInviteDateStaffActivity)activity).isFirst()){
					((CrmInviteDateStaffActivity)activity).setFirst(false);
					getInviteList(((CrmInviteDateStaffActivity)activity).getUid(), ((CrmInviteDateStaffActivity)activity).getCoid()+"", ((CrmInviteDateStaffActivity)activity).getView()+"", calendar.getTimeInMillis()/1000+"", 
						((CrmInviteDateStaffActivity)activity).getBranchid(), activity,true,holder,adapter,mShowDate);
				}else{
					getInviteList(((CrmInviteDateStaffActivity)activity).getUid(), ((CrmInviteDateStaffActivity)activity).getCoid()+"", ((CrmInviteDateStaffActivity)activity).getView()+"", calendar.getTimeInMillis()/1000+"",
						((CrmInviteDateStaffActivity)activity).getBranchid(), activity,false,holder,adapter,mShowDate);
				}
			}
		}else if(activity instanceof CrmVisitRecordActivity){
			// Visit hosts pass times as a long and view as an int, and always pass first as true.
			if(mShowDate.getYear() < year || mShowDate.getYear() > year || (mShowDate.getMonth()-1 <= month && mShowDate.getYear() == year) || (mShowDate.getMonth()+1 > month && mShowDate.getYear() == year)){
				if(((CrmVisitRecordActivity)activity).isFirst()){
					((CrmVisitRecordActivity)activity).setFirst(false);
					getVisitList(StringUtils.getUid(), StringUtils.getCoid()+"", System.currentTimeMillis()/1000, ((CrmVisitRecordActivity)activity).getView(), activity,true,holder,adapter,mShowDate);
				}else{
					getVisitList(StringUtils.getUid(), StringUtils.getCoid()+"", calendar.getTimeInMillis()/1000, ((CrmVisitRecordActivity)activity).getView(), activity,true,holder,adapter,mShowDate);
				}
			}
		}else if(activity instanceof CrmVisitRecordStaffActivity){
			// Staff visit host takes uid and coid from the activity and sends the page's date
			// whether or not this is the first call.
			if(mShowDate.getYear() < year || mShowDate.getYear() > year || (mShowDate.getMonth()-1 <= month && mShowDate.getYear() == year) || (mShowDate.getMonth()+1 > month && mShowDate.getYear() == year)){
				if(((CrmVisitRecordStaffActivity)activity).isFirst()){
					((CrmVisitRecordStaffActivity)activity).setFirst(false);
					getVisitList(((CrmVisitRecordStaffActivity)activity).getUid(), ((CrmVisitRecordStaffActivity)activity).getCoid()+"", calendar.getTimeInMillis()/1000, ((CrmVisitRecordStaffActivity)activity).getView(), activity,true,holder,adapter,mShowDate);
				}else{
					getVisitList(((CrmVisitRecordStaffActivity)activity).getUid(), ((CrmVisitRecordStaffActivity)activity).getCoid()+"", calendar.getTimeInMillis()/1000, ((CrmVisitRecordStaffActivity)activity).getView(), activity,true,holder,adapter,mShowDate);
				}
			}
		}
	}

	/**
	 * Keeps the page's GridView so update can reuse it without another lookup.
	 */
	private static class ViewHolder {
		private GridView gv_selection;
	}
	
	/**
	 * 获取数据源
	 * 
	 * @param date
	 * @return
	 */
	private List<Cell> getCells(CustomDate date,boolean isFirst) {
		// 调用Calendar中的方法
		int lastMonthDays = DateTimeUtils.getMonthDays(date.year, date.month - 1);// 上个月天数
		// Day counts of the previous and current month and the weekday slot of the 1st, all from
		// DateTimeUtils.
		int currentMonthDays = DateTimeUtils.getMonthDays(date.year, date.month);// 本月天数
		int firstDayWeek = DateTimeUtils.getWeekDayFromDate(date.year, date.month);// 本月1日的星期位置

		// A weekday value of 0 is moved to 7, so the grid gets firstDayWeek - 1 leading cells: 0
		// gives six, 1 gives none.
		if (firstDayWeek == 0) {
			firstDayWeek = 7;
		}
		Cell cell = null;

		List<Cell> list = new ArrayList<Cell>();

		// Leading fillers carry state 4, no date, and the last days of the previous month: with 30
		// days and firstDayWeek 3, i=1 gives 30-3+1+1=29 and i=2 gives 30.
		for (int i = 1; i < firstDayWeek; i++) {
			cell = new Cell(null, 4, lastMonthDays - firstDayWeek + i + 1, false);
			list.add(cell);
		}
		System.out.println("daysList=="+this.daysList);
		for (int i = 1; i <= currentMonthDays; i++) {
			// Each in-month cell gets state 2 and the CustomDate for day i; it is marked when
			// daysList contains that day number, and left unmarked when daysList is null.
			CustomDate day = CustomDate.modifiDayForObject(date, i);
			cell = new Cell(CustomDate.modifiDayForObject(date, i), 2, i, false);
			if(this.daysList != null){
				if(this.daysList.contains(day.day)){
					cell.setHasData(true);
				}else{
					cell.setHasData(false);
				}
			}else{
				cell.setHasData(false);
			}
			
			list.add(cell);
		}

		// Pads to exactly 42 cells: the loop adds 42 - size trailing fillers numbered from 1, e.g.
		// 2 leading + 30 days = 32 cells gives surplusDay 11 and ten fillers numbered 1 to 10.
		int surplusDay = 42 - list.size() + 1;
		for (int i = 1; i < surplusDay; i++) {
			cell = new Cell(null, 4, i, false);
			list.add(cell);
		}
		
		return list;
	}
	
	/**
	 * 获取邀约列表
	 * @param uid
	 * @param coid
	 * @param view
	 * @param times
	 * @param branchid
	 */
	public HttpHandler<String> getInviteList(String uid,String coid,String view,String times,long branchid,final CalendarInterface activity,final boolean first,final ViewHolder holder,final CrmFootprintsCalendarSelectionAdapter adapter,final CustomDate showDate){
		// Sends a GET for one month's invite days and, on a reply with code 0, replaces daysList
		// with data.days_list and rebuilds showDate's cells into adapter. The dialog is created
		// only for the two invite host types; any other host leaves the field unchanged, and the
		// callbacks dismiss whatever it then holds.
		if (activity instanceof CrmInviteDateActivity) {
			dialog = UIUtil.createProgressDialogByText((CrmInviteDateActivity) activity, "正在加载...");
		}else  if (activity instanceof CrmInviteDateStaffActivity) {
			dialog = UIUtil.createProgressDialogByText((Activity) activity, "正在加载...");
		}
		String url = URI.getRequestUrl(URI.Address.GETINVITELIST);
		final RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("view", view);
		// times is seconds since the epoch as a string, as getData builds it.
		params.addQueryStringParameter("times", times);
		params.addQueryStringParameter("branchid", branchid+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		// The handle is returned, but getData does not keep it.
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed before parsing, so it closes even when parsing throws.
				dialog.dismiss();
				LogUtils.d("GETCONTRACTLIST====" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					// A non-zero code leaves daysList and the grid unchanged.
					if(code == 0){
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray daysJa = data.getJSONArray("days_list");
						int len = daysJa.length();
						
						// Cleared only after days_list has been read, so a reply without that
						// array throws first and the old days stay in place.
						daysList.clear();
						for(int i=0;i<len;i++){
							int day = daysJa.getInt(i);
							daysList.add(day);
						}
						// Cells are rebuilt for showDate as captured when the request was made,
						// not for mShowDate at reply time.
						List<Cell> list = getCells(showDate,first);
						// Replaces the adapter's cells and redraws; the adapter's selected date is
						// left as it was.
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any JSON error is printed and swallowed, and the grid keeps its previous
					// cells.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure only closes the dialog; daysList and the grid stay as they were.
				dialog.dismiss();
			}
		});
		return handler;
	}
	
	/**
	 * 获取拜访记录
	 * @param uid
	 * @param coid
	 * @param times
	 * @param view
	 * @param activity
	 */
	public HttpHandler<String> getVisitList(String uid,String coid,long times,int view,final CalendarInterface activity,final boolean first,final ViewHolder holder,final CrmFootprintsCalendarSelectionAdapter adapter,final CustomDate showDate) {
		// Same flow as getInviteList for visit records: the dialog is created only for the two
		// visit host types, times and view are sent as decimal strings, and a code-0 reply's
		// days_list replaces daysList before showDate's cells are rebuilt.
		if (activity instanceof CrmVisitRecordActivity) {
			dialog = UIUtil.createProgressDialogByText((CrmVisitRecordActivity) activity, "正在加载...");
		}else  if (activity instanceof CrmVisitRecordStaffActivity) {
			dialog = UIUtil.createProgressDialogByText((Activity) activity, "正在加载...");
		}
		String url = URI.getRequestUrl(URI.Address.GETVISITLIST);
		final RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("times", times+"");
		params.addQueryStringParameter("view", view+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				LogUtils.d("getVisitList====" + responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int code = obj.getInt("code");
					if(code == 0){
						JSONObject data = obj.getJSONObject("data");
						JSONArray daysJa = data.getJSONArray("days_list");
						int len = daysJa.length();
						// Cleared after days_list is read, so a reply lacking that array keeps the
						// previous days.
						daysList.clear();
						
						for(int i=0;i<len;i++){
							int day = daysJa.getInt(i);
							daysList.add(day);
						}
						// As in getInviteList, the cells follow the showDate captured when the
						// request was sent.
						List<Cell> list = getCells(showDate,first);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Errors are printed and the grid is left unchanged.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
			}
		});
		return handler;
	}
	
}
