/*
 * Shows a paged, pull-to-refresh list of customer entries and opens an entry's url in a web
 * activity when it is tapped. The view is inflated once and reused. The first resume fires a
 * request with its own result callback, pull-down reloads page 1 and pull-up asks for the next
 * page. updateList then merges each page into the list shared with the adapter. Paging and filter
 * values come from inherited fields of the base fragment; this fragment only adds a fixed invite
 * of "0" and an empty name.
 */
package com.id10000.ui.crm.customer;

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
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.base.CrmBaseFragment;
import com.id10000.ui.crm.entity.CrmCustomerEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmCustPotentialFragment extends CrmBaseFragment {
    private View mFragmentView;
    private CrmCustomAdapter adapter;
    private CrmMainActivity activity;
    private String uid;
    private long coid;
    /**
     * Sent unchanged as the invite argument of every list request made here.
     */
    private String invite = "0";
    private String name = "";
    /**
     * Shared with the adapter; this class empties it only when a page-1 result reaches updateList.
     */
    List<CrmCustomerEntity> list = new ArrayList<>();
    /**
     * Guards onResume so the initial request runs once per fragment instance, even when the
     * fragment resumes again.
     */
    private boolean isHasLoadOne = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // uid and coid are read again on every view creation, so later requests use the current
        // values.
        activity = (CrmMainActivity) getActivity();
        uid = StringUtils.getUid();
        coid = StringUtils.getCoid();
        // The inflated view is cached in a field, so inflation and startLoad run only on the first
        // call and later calls reuse the same widgets.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_crm_customer, container, false);
            lv_list = (PtrListView) mFragmentView.findViewById(R.id.lv_list);
            view_lodding = mFragmentView.findViewById(R.id.view_lodding);
            view_failloading = mFragmentView.findViewById(R.id.view_failloading);
            startLoad();
        }
        // Listeners and a new adapter over the same list are attached on every call, so a
        // recreated view keeps the rows already loaded.
        initListener();
        adapter = new CrmCustomAdapter(list, levelEntities, activity, 1);
        lv_list.setAdapter(adapter);

        // The cached view may still be attached to the container from an earlier creation, and
        // Android refuses to add a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHasLoadOne) {
            // The fragment itself is passed as a listener argument along with this callback; the
            // refresh calls below pass null for the callback.
            addHttpHandler(CrmHttp.getInstance().getCustomList(uid, coid + "", view, search, invite, select_flg, level + "", time_type, start + "", end + "", page, num + "", name, this, new CrmHttp.CrmRequestResultCallBack() {
                @Override
                public void requestResult(String result, JSONArray customerEntities) {
                    // An empty result shows the failure view. Code "0" returns without touching
                    // the views, any other code shows the failure view, and a JSON parse error is
                    // logged and shows the failure view.
                    if (TextUtils.isEmpty(result)) {
                        loadFailed();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        if ("0".equals(code)) {
                            return;
                        }
                        loadFailed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadFailed();
                    }
                }
            }));
            // Set right after the request is added rather than when it completes, so a failed
            // first load is not retried on the next resume.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // With no rows loaded, taps are ignored before any item is read.
                if (list.size() == 0) {
                    return;
                }

                CrmCustomerEntity entity = (CrmCustomerEntity) arg0.getItemAtPosition(arg2);
                // Entries without a url do nothing; otherwise the url and the entry name go to
                // CrmWebActivity as the "url" and "contentText" extras.
                if (StringUtils.isNotEmpty(entity.getUrl())) {
                    Intent intent = new Intent(activity, CrmWebActivity.class);
                    intent.putExtra("url", entity.getUrl());
                    intent.putExtra("contentText", entity.getName());
                    activity.startActivity(intent);
                }
            }
        });
    }


    @Override
    public void pullDownToRefresh() {
        super.pullDownToRefresh();
        // The pending request is stopped before page is reset to 1; updateList clears the list for
        // page 1, so old rows are replaced rather than appended.
        stopHttpHandler();
        page = 1;
        LogUtils.d("潜在资源刷新：uid=" + uid + "coid=" + coid + "view=" + view + "search=" + search +
                "invite=" + invite + "time_type=" + time_type + "level=" + level +
                "start=" + start + "end=" + end + "page=" + page + "num=" + num + "name=" + name
        );
        addHttpHandler(CrmHttp.getInstance().getCustomList(uid, coid + "", view, search, invite, select_flg, level + "", time_type, start + "", end + "", page, num + "", name, this, null));
    }

    public void pullUpToRefresh() {
        // page is advanced before the request, for example from 2 to 3, and because that page is
        // not 1, updateList appends its rows.
        stopHttpHandler();
        page++;
        addHttpHandler(CrmHttp.getInstance().getCustomList(uid, coid + "", view, search, invite, select_flg, level + "", time_type, start + "", end + "", page, num + "", name, this, null));
    }

    @Override
    public void updateList(List<CrmCustomerEntity> entities, int page) {
        finishLoad();
        // A page-1 result replaces the whole list; any other page is added after the current rows.
        if (1 == page) {
            list.clear();
        }

        // A short page means no more data. With num 20, a 13-row page leaves only pull-down
        // enabled, while a full 20-row page keeps load-more, and an empty next page then turns it
        // off.
        if (entities.size() < num) {
            lv_list.setMode(lv_list.PULL_FROM_START);
        } else {
            lv_list.setMode(lv_list.BOTH);
        }
        // setListInfo sees only the newly received entities, before they join the list.
        setListInfo(entities);
        list.addAll(entities);
        // The adapter gets the list plus the current level entries and access flag before
        // redrawing, so rows follow the latest values.
        adapter.setList(list);
        adapter.setLevelEntities(levelEntities);
        adapter.setAccessLookLevel(hasAccessLevel);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void freshComplete() {
        super.freshComplete();
        // Ends the pull-down indicator after the base class has done its own handling.
        lv_list.stopRefresh();
    }
}
