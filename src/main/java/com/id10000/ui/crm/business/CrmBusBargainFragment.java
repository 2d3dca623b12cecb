/*
 * Shows the contract list on the business screen (adapter type 3), using CrmBaseFragment's filters
 * and paging. The root view is inflated once and reused across view recreation. The first onResume
 * fires one getContractList request; a pull-down restarts from page 1 and load-more asks for the
 * next page, and each first cancels pending requests. updateList takes a page of rows, resets or
 * appends the shared list, and switches the pull mode by page size. Tapping a row with a URL opens
 * it in CrmWebActivity.
 */
package com.id10000.ui.crm.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.id10000.R;
import com.id10000.adapter.crm.CrmCustomAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.base.CrmBaseFragment;
import com.id10000.ui.crm.entity.CrmCustomerEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmBusBargainFragment extends CrmBaseFragment {

    private String name = "";
    /**
     * 商机页的成交合同
     */
    private CrmCustomAdapter adapter;
    List<CrmCustomerEntity> list = new ArrayList<>();
    private View mFragmentView;
    private String uid;
    private long coid;
    /**
     * Set after the first request, so later onResume calls do not reload; after that, data changes
     * only by a pull or a filter change.
     */
    private boolean isHasLoadOne = false;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uid = StringUtils.getUid();
        coid = StringUtils.getCoid();
        // The layout is built only on the first call, so startLoad shows the loading view only
        // then; later calls reuse the same views.
        if (null == mFragmentView) {
            mFragmentView = inflater.inflate(R.layout.fragment_crm_customer, container, false);
            lv_list = (PtrListView) mFragmentView.findViewById(R.id.lv_list);
            view_lodding = mFragmentView.findViewById(R.id.view_lodding);
            view_failloading = mFragmentView.findViewById(R.id.view_failloading);
            startLoad();
        }
        initListener();
        // A new adapter on every call, bound to the same list, so already loaded rows survive view
        // recreation.
        adapter = new CrmCustomAdapter(list, levelEntities, activity, 3);
        lv_list.setAdapter(adapter);
        // Detaches the reused view from its previous parent; returning a view that still has a
        // parent would throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if(parent != null){
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHasLoadOne) {
            // The first request uses the current page (1 at this point) and the base-class
            // filters, and passes the fragment itself along.
            HttpHandler<String> httpHandler = CrmHttp.getInstance().getContractList(uid, "" + coid, view, time_type, "" + start, "" + end, page, "" + num, name, this, new CrmHttp.CrmRequestResultCallBack() {
                @Override
                public void requestResult(String is, JSONArray jsonArray) {
                    // This callback handles failure only: an empty reply, a code other than "0" or
                    // a reply that cannot be parsed shows the failure view.
                    if (TextUtils.isEmpty(is)) {
                        loadFailed();
                    }else{
                        try {
                            String code = new JSONObject(is).getString("code");
                            if(!"0".equals(code)){
                                loadFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadFailed();
                        }
                    }
                }
            });
            addHttpHandler(httpHandler);
            isHasLoadOne = true;
        }

    }

    private void initListener() {
        lv_list.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
            @Override
            public void onRefresh() {
                pullDownToRefresh();
            }

            @Override
            public void onLoadMore() {
                pullUpToRefresh();
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list means there are no data rows to cast, so taps are ignored.
                if (list.size() != 0) {
                    CrmCustomerEntity bean = (CrmCustomerEntity) parent.getItemAtPosition(position);
                    if(StringUtils.isNotEmpty(bean.getUrl())) {
                        Intent intent = new Intent(activity, CrmWebActivity.class);
                        intent.putExtra("url", bean.getUrl());
                        intent.putExtra("contentText", bean.getName());
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 刷新加载
     */
    @Override
    public void pullDownToRefresh() {
        super.pullDownToRefresh();
        // Pending requests are cancelled first so that a late reply for the old page or filter
        // cannot land after this one.
        stopHttpHandler();
        page = 1;
        LogUtils.d("刷新" + "uid=" + uid + "coid=" + coid + "view=" + view + "time_type=" + "level=" + level + time_type + "start=" + start + "end=" + end + "page=" + page + "num=" + num + "name=" + name);
        HttpHandler<String> httpHandler = CrmHttp.getInstance().getContractList(uid, "" + coid, view, time_type, "" + start, "" + end, page, "" + num, name, this, null);
        addHttpHandler(httpHandler);
    }

    public void pullUpToRefresh() {
        stopHttpHandler();
        // The page advances before the request, so page 1 asks for page 2. stopHttpHandler has
        // already cancelled any refresh in progress.
        page++;
        HttpHandler<String> httpHandler = CrmHttp.getInstance().getContractList(uid, "" + coid, view, time_type, "" + start, "" + end, page, "" + num, name, this, null);
        addHttpHandler(httpHandler);
    }


    @Override
    public void updateList(List<CrmCustomerEntity> list2, int page) {
        finishLoad();
        // The page argument, not the field, decides: page 1 replaces the rows, and any other page
        // appends.
        if (page == 1) {
            list.clear();
        }
        // With num 10, a page of 4 rows marks the end and allows only PULL_FROM_START; a full page
        // of 10 enables BOTH, so load-more stays possible.
        if (list2.size() < num) {
            lv_list.setMode(lv_list.PULL_FROM_START);
        } else {
            lv_list.setMode(lv_list.BOTH);
        }
        // Labels and creator text are filled in before the rows join the shown list.
        setListInfo(list2);
        //将获取到的数据添加到列表
        list.addAll(list2);
        adapter.setList(list);
        // Levels and the access flag are handed over on every update, because they may be set
        // after the adapter was created.
        adapter.setLevelEntities(levelEntities);
        adapter.setAccessLookLevel(hasAccessLevel);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void freshComplete() {
        super.freshComplete();
        lv_list.stopRefresh();
    }

}
