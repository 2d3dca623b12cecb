/*
 * Shows one page of a month-by-month attendance calendar, built from a month index passed through
 * create. onCreateView lays out a 42-cell grid for that month with no server states, plus a record
 * list seeded with one placeholder entry. For months not after the current one, it calls
 * getUserDkLog, whose response is parsed into a day-to-state map and fed back into getCells to
 * rebuild the grid. Tapping a selectable day marks only that cell as selected and asks
 * AttendanceHttp for that day's log, passing the same record list adapter. The host activity's
 * first flag is shared across pages, so only one page makes the first-time request.
 */
package com.id10000.adapter.attendance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.AttendanceRecordListAdapter;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.http.AttendanceHttp;
import com.id10000.ui.attendance.AttendanceRecordActivity;
import com.id10000.ui.attendance.entity.AttendanceRecordEntity;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 日历月份页面
 */
public class CalendarPagerFragment extends Fragment {

    public static final String MONTH_INDEX = "month_index";
    private int monthIndex;
    private CustomDate mShowDate;    // 自定义的日期（包括年月日）

    Map<String, Integer> map = new HashMap<>();
    /**
     * Captured when the fragment is created and used by getCells to find today's cell, so "today"
     * means the date of creation, not the date of each rebuild.
     */
    Calendar calendar = Calendar.getInstance();
    AttendanceRecordActivity activity;

    /**
     * Stores the month index in the arguments. onCreate reads it back from there, and a fragment
     * built without this method would have no arguments.
     */
    public static CalendarPagerFragment create(int index) {
        CalendarPagerFragment fragment = new CalendarPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MONTH_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monthIndex = getArguments().getInt(MONTH_INDEX);
        // The host must be an AttendanceRecordActivity, or this cast fails. The page uses the
        // host's first flag and freshComplete, and passes the host to the list adapters.
        activity = (AttendanceRecordActivity) getActivity();
        mShowDate = new CustomDate(monthIndex);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_view_calendar, null);
        GridView gv_selection = (GridView) view.findViewById(R.id.gv_selection);
        ListView lv_list = (ListView) view.findViewById(R.id.lv_list);

        // An empty map here means the first grid has no server states: every day of the month is
        // state 3 except today, which is state 5.
        Map<String, Integer> map = new HashMap<>();
        List<Cell> list = getCells(mShowDate, map, false);
        CalendarSelectionAdapter adapter = new CalendarSelectionAdapter(list, getActivity());
        gv_selection.setAdapter(adapter);

        // Year and month are read before the calendar is moved to the shown month, so they hold
        // the current date for the check below.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // Calendar months are zero-based, hence the minus one. The time is fixed at 12:12:00, and
        // the timestamp is sent in seconds.
        calendar.set(mShowDate.getYear(), mShowDate.getMonth() - 1, mShowDate.getDay(), 12, 12, 0);

        // 记录列表
        List<AttendanceRecordEntity> list2 = new ArrayList<>();
        // The record list starts with one entry whose id is "-2"; a type 1 response replaces the
        // whole list.
        AttendanceRecordEntity entity = new AttendanceRecordEntity();
        entity.setId("-2");
        list2.add(entity);

        final AttendanceRecordListAdapter adapter2 = new AttendanceRecordListAdapter(list2, activity);
        lv_list.setAdapter(adapter2);

        // Requests are sent only for months up to the current one: an earlier year, or the same
        // year with a zero-based month no later than now. For example, if the current zero-based
        // month is 5, a shown month of 6 gives 5 and is fetched, while 7 gives 6 and keeps its
        // state-free grid.
        if (mShowDate.getYear() < year || (mShowDate.getMonth() - 1 <= month && mShowDate.getYear() == year)) {
            // The flag is cleared before the request, so only one page sends type 1 with the
            // current time: today's month, which the pager opens on (it builds the month before
            // it first). Only type 1 also fills the record list. The other pages send type 0
            // with the shown month's timestamp.
            if (activity.isFirst() && monthIndex == DateTimeUtils.getTodayMonthIndex()) {
                activity.setFirst(false);
                getUserDkLog(StringUtils.getUid(), StringUtils.getCoid() + "", System.currentTimeMillis() / 1000, 1, mShowDate, adapter, adapter2);
            } else {
                getUserDkLog(StringUtils.getUid(), StringUtils.getCoid() + "", calendar.getTimeInMillis() / 1000, 0, mShowDate, adapter, adapter2);
            }
        }

        gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarSelectionAdapter adapter = (CalendarSelectionAdapter) parent.getAdapter();
                List<Cell> list = adapter.getList();
                // Cells in state 4 (outside this month) and state 3 (no server state) cannot be
                // selected, so tapping them changes nothing.
                if (list.get(position).getState() != 4 && list.get(position).getState() != 3) {
                    // Exactly one cell ends up selected. The tapped cell also sends a day request
                    // for 12:12:00 on its date, in seconds, with adapter2 as the target.
                    for (int i = 0; i < list.size(); i++) {
                        Cell entity = list.get(i);
                        if (i == position) {
                            entity.setSelect(true);
                            list.set(i, entity);
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(entity.getDate().getYear(), entity.getDate().getMonth() - 1, entity.getDate().getDay(), 12, 12, 0);
                            AttendanceHttp.getInstance().GETDAYLOGLIST(StringUtils.getUid(), StringUtils.getCoid() + "", calendar.getTimeInMillis() / 1000, activity, adapter2);
                        } else {
                            entity.setSelect(false);
                            list.set(i, entity);
                        }
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    /**
     * @param showDate
     * @param isFirst  是否选中今天
     * @description 生成日历单元格
     */
    private List<Cell> getCells(CustomDate showDate, Map<String, Integer> map, boolean isFirst) {
        // Builds 42 cells, six rows of seven: gray fillers for the previous month, one cell per
        // day of the shown month, and gray fillers after it. Weeks start on Monday, because a
        // Sunday value of 0 is turned into 7 below.
        int lastMonthDays = DateTimeUtils.getMonthDays(showDate.year, showDate.month - 1); //上一个月的总天数
        int currentMonthDays = DateTimeUtils.getMonthDays(showDate.year, showDate.month);   //当前月的总天数
        int firstDayWeek = DateTimeUtils.getWeekDayFromDate(showDate.year,
                showDate.month);
        if (firstDayWeek == 0) { //周日返回0，国外是把周日为一个星期的第一天的
            firstDayWeek = 7;
        }
        List<Cell> list = new ArrayList<Cell>();
        // firstDayWeek - 1 filler cells show the last days of the previous month. With
        // firstDayWeek 3 and a 30-day previous month, i=1 gives 30-3+1+1=29 and i=2 gives 30.
        for (int i = 1; i < firstDayWeek; i++) {     //日历显示灰色
            Cell cell = new Cell(null, 4, lastMonthDays - firstDayWeek + i + 1, false);
            list.add(cell);
        }
        for (int i = 1; i <= currentMonthDays; i++) {
            int state = 3;
            // Keys carry literal quotes, e.g. "\"12\"" for day 12, because getUserDkLog keeps the
            // JSON quotes when it splits month_data. Days without an entry stay in state 3.
            if (map.get("\"" + i + "\"") != null) {
                state = map.get("\"" + i + "\"");
            }
            Cell cell;
            CustomDate customDate = CustomDate.modifiDayForObject(showDate, i);
            // Today's cell always gets state 5, overriding any server state; isFirst only decides
            // whether it starts out selected.
            if (customDate.getYear() == calendar.get(Calendar.YEAR) && customDate.getMonth() == calendar.get(Calendar.MONTH) + 1 && customDate.getDay() == calendar.get(Calendar.DAY_OF_MONTH)) {
                if (isFirst) {
                    cell = new Cell(CustomDate.modifiDayForObject(showDate, i), 5, i, true);
                } else {
                    cell = new Cell(CustomDate.modifiDayForObject(showDate, i), 5, i, false);
                }
            } else {
                cell = new Cell(CustomDate.modifiDayForObject(showDate, i), state, i, false);
            }
            list.add(cell);
        }
        // Pads the list to 42 with cells numbered from 1. With 2 leading cells and 30 days the
        // list holds 32, so size is 11 and the loop adds days 1 to 10.
        int size = 42 - list.size() + 1;
        for (int i = 1; i < size; i++) {        //日历显示灰色
            Cell cell = new Cell(null, 4, i, false);
            list.add(cell);
        }
        return list;
    }


    /**
     * Fetches one month of attendance states for uid and coid at the given time in seconds. Type 1
     * also fills the record list from the response's day_log, while type 0 only rebuilds the grid.
     * The returned handler can cancel the request, and so does cancelling the progress dialog.
     */
    public HttpHandler<String> getUserDkLog(String uid, String coid, long times, final int type, final CustomDate showDate, final CalendarSelectionAdapter adapter, final AttendanceRecordListAdapter adapter2) {
        // The dialog is dismissed on every path: after success or an error code, after a parse
        // exception, and on failure.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.requesting);
        String url = URI.getRequestUrl(URI.Address.GETUSERDKLOG);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("coid", coid);
        params.addQueryStringParameter("times", times + "");
        params.addQueryStringParameter("type", type + "");
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        // Sets this client's cache expiry to 60000 ms, one minute.
        http.configCurrentHttpCacheExpiry(1000 * 60);
        final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        JSONObject dataJs = jsonObject.getJSONObject("data");

                        // month_data is read as text and parsed by hand. For {"5":1,"6":2} the
                        // pieces are "5":1 and "6":2, giving the keys "\"5\"" and "\"6\"" with
                        // values 1 and 2. A value that is not an integer throws into the catch
                        // below.
                        String monthDataJs = dataJs.getString("month_data");

                        Map<String, Integer> map = new HashMap<String, Integer>();
                        // Strips the braces, then splits on commas and colons. An empty object
                        // leaves one empty piece, which is skipped and leaves the map empty.
                        String[] months = monthDataJs.replace("{", "").replace("}", "").split(",");
                        for (String month : months) {
                            if (month.trim().isEmpty()) {
                                continue;
                            }
                            String[] days = month.split(":");
                            map.put(days[0], Integer.parseInt(days[1]));
                        }
                        // Type 1 rebuilds the grid with today selected and replaces the record
                        // list with the entries of day_log.dk_log_data, each converted by
                        // StringUtils.fromJsonToJava.
                        if (type == 1) { // 如果是首次请求
                            adapter.setList(getCells(showDate, map, true));
                            adapter.notifyDataSetChanged();

                            // 记录列表
                            JSONObject day_log = dataJs.getJSONObject("day_log");

                            List<AttendanceRecordEntity> list = new ArrayList<>();
                            JSONArray dk_log_data = day_log.getJSONArray("dk_log_data");
                            for (int i = 0; i < dk_log_data.length(); i++) {
                                JSONObject jo2 = (JSONObject) dk_log_data.get(i);
                                AttendanceRecordEntity entity = new AttendanceRecordEntity();
                                entity = (AttendanceRecordEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());
                                list.add(entity);
                            }
                            adapter2.setList(list);
                            adapter2.notifyDataSetChanged();

                        } else {
                            adapter.setList(getCells(showDate, map, false));
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A non-zero code shows the server's msg and tells the activity that its
                        // refresh is complete.
                        String msg = jsonObject.getString("msg");
                        activity.freshComplete();
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // Any JSON or number error lands here and shows the network error toast; the
                    // dialog is still dismissed afterwards.
                    e.printStackTrace();

                    activity.freshComplete();
                    UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                }

                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                activity.freshComplete();
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
            }
        });
        // Cancelling the progress dialog cancels the request through the handler.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                handler.cancel();
            }
        });
        return handler;
    }
}
