/*
 * Shared base for CRM list fragments. It keeps the paging values (rows per page and the current
 * page) and the filter values (view, level, time_type, start, end) that subclasses send with their
 * requests. As an Observer of SelectConditionEntity, it copies any changed filter and calls
 * pullDownToRefresh, which subclasses override to reload. Level entities are cached in a
 * SparseArray so that setListInfo can label customers. Request handles registered through
 * addHttpHandler are cancelled by stopHttpHandler, which also runs in onDestroy. The view toggles
 * need lv_list, view_lodding and view_failloading assigned by the subclass first.
 */
package com.id10000.ui.crm.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.id10000.frame.common.DateUtil;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.entity.LevelEntity;
import com.id10000.ui.crm.entity.SelectConditionEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CrmBaseFragment extends Fragment implements Observer {
    protected PtrListView lv_list;
    protected View view_lodding;
    protected View view_failloading;
    protected boolean hasAccessLevel;
    protected LevelEntity levelEntity;
    protected CrmMainActivity activity;
    /**
     * Rows asked for per request; page counts from 1.
     */
    protected int num = 10;
    protected int page = 1;
    protected String search = "0";
    protected String view = "1";
    protected int level = 0;     //客户等级
    protected String time_type = "0";
    protected long start;   //起始时间,时间戳
    protected long end = 0;     //截止时间 时间戳
    protected String select_flg = "1";
    protected int searchFlag = 0;
    protected List<HttpHandler<String>> httpHandlerList = new ArrayList<>();

    public ArrayList<LevelEntity> levelEntities = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CrmMainActivity or this cast throws; setListInfo relies on it to
        // resolve creator names.
        this.activity = (CrmMainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Maps a level id to its title. It is filled by setLevelEntities and never cleared, so ids
     * from an earlier list stay until overwritten.
     */
    SparseArray<String> sparseArray = new SparseArray<>();  //存放客户等级


    public void freshComplete() {
    }

    public void updateList(List<CrmCustomerEntity> list, int page) {

    }

    public void setAccessLookLevel(boolean hasAccessLevel) {
        this.hasAccessLevel = hasAccessLevel;
    }

    public void addHttpHandler(HttpHandler<String> httpHandler) {
        httpHandlerList.add(httpHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHttpHandler();
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException and leaves the list
     * empty. Handles that are null or already cancelled are just dropped.
     */
    public void stopHttpHandler() {
        Iterator<HttpHandler<String>> iterator = httpHandlerList.iterator();
        while (iterator.hasNext()) {
            HttpHandler<String> httpHandler = iterator.next();
            if (httpHandler != null && !httpHandler.isCancelled()) {
                httpHandler.cancel();
            }
            iterator.remove();
        }
    }

    /**
     * 获取客户等级
     */
    public ArrayList<LevelEntity> getLevelEntities() {
        return levelEntities;
    }

    public void setSearchFlag(int search_flg) {
        this.searchFlag = search_flg;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    /**
     * Expects a non-null list; when ids repeat, the later title wins in the map.
     */
    public void setLevelEntities(ArrayList<LevelEntity> levelEntities) {
        this.levelEntities = levelEntities;
        // 缓存客户等级
        for (LevelEntity levelEntity : levelEntities) {
            sparseArray.put(levelEntity.getId(), levelEntity.getTitle());
        }
    }

    /**
     * 获取客户等级与客户等级名称的对应关系
     */
    public SparseArray<String> getLevelMap() {
        return sparseArray;
    }

    /**
     * Changes the given entries in place. create_time is in seconds and is multiplied by 1000L
     * into milliseconds, so 60 becomes 60000 ms. A level missing from the map gives a null title.
     */
    public void setListInfo(List<CrmCustomerEntity> lists) {
        for (CrmCustomerEntity bean : lists) {
            bean.setLevelTitle(sparseArray.get(bean.getLevel()));
            bean.setCreaterName(activity.getName(bean.getCreate_uid()));
            bean.setContent(bean.getCreaterName() + "于 "+ DateUtil.longToString("yyyy-MM-dd HH:mm", bean.getCreate_time() * 1000L) + " 创建");
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        SelectConditionEntity condition = (SelectConditionEntity) observable;
        LogUtils.d("条件变化: view=" + condition.getView() + "getLevel" + condition.getLevel() + "getStartTime" + condition.getStartTime() + "getEntTime" + condition.getEndTime());
        //如果有条件变化,就下拉刷新数据
        //view
        int viewtemp = condition.getView();
        // view is stored as a String, so the new int is compared in string form: 2 against "1"
        // counts as a change and view becomes "2".
        boolean is_view = view.equals(String.valueOf(viewtemp));
        //level
        Integer leveltemp = condition.getLevel();
        boolean is_level = level == leveltemp;
        //time_type
        int time_type_temp = condition.getTime_type();
        boolean is_time_type = time_type.equals(String.valueOf(time_type_temp));
        //start
        long starttemp = condition.getStartTime();
        boolean is_start = starttemp == start;
        //end
        long endtemp = condition.getEndTime();
        boolean is_end = endtemp == end;

        // When all five values match, nothing reloads, so a repeated notice with the same filter
        // costs no request.
        if (!(is_view && is_level && is_start && is_end && is_time_type)) {
            if (!is_view) {
                view = String.valueOf(viewtemp);
            }
            if (!is_level) {
                level = leveltemp;
            }
            if (!is_time_type) {
                time_type = String.valueOf(time_type_temp);
            }
            if (!is_start) {
                start = starttemp;
            }
            if (!is_end) {
                end = endtemp;
            }
            pullDownToRefresh();
        }
    }

    /**
     * Does nothing here; subclasses override it to restart from page 1 with the current filters.
     */
    public void pullDownToRefresh() {

    }

    protected void startLoad() {
        lv_list.setVisibility(View.GONE);
        view_lodding.setVisibility(View.VISIBLE);
        view_failloading.setVisibility(View.GONE);
    }

    /**
     * Only views not already in the target state are touched; the end state matches startLoad's
     * opposite.
     */
    protected void finishLoad() {//请求成功时执行
        if (lv_list.getVisibility() == View.GONE) {
            lv_list.setVisibility(View.VISIBLE);
        }
        if (view_lodding.getVisibility() == View.VISIBLE) {
            view_lodding.setVisibility(View.GONE);
        }
        if (view_failloading.getVisibility() == View.VISIBLE) {
            view_failloading.setVisibility(View.GONE);
        }
    }

    protected void loadFailed() {
        lv_list.setVisibility(View.GONE);
        view_lodding.setVisibility(View.GONE);
        view_failloading.setVisibility(View.VISIBLE);
    }

}
