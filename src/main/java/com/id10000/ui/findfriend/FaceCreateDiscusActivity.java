/*
 * Hosts the face-to-face group flow in one container: it opens with the number-entry fragment and,
 * when switchFragment is called with the number and member list, swaps in the waiting fragment on
 * the back stack. Leaving from the waiting screen first sends a request telling the server the
 * user has left that number, then runs the normal back handling. That request is cancelled in
 * onDestroy if it is still pending.
 */
package com.id10000.ui.findfriend;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.id10000.R;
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
import com.id10000.ui.BaseActivity;

/**
 * 面对面加群的主页面
 */
public class FaceCreateDiscusActivity extends BaseActivity {
    private FriendNumberFragment numberFragment;
    private FaceCreateDisWaitFragment disWaitFragment;
    private String num;
    private HttpHandler<String> httphandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        this.activity = this;
        this.layoutId = R.layout.activity_face_create_disc;
        super.onCreate(savedInstanceState);
        UIUtil.updateTranslucentStateResource(this,R.drawable.lock_status);
        getWindow().setBackgroundDrawable(null);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        numberFragment = new FriendNumberFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",1);
        numberFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_face_container,numberFragment).commit();
    }

    /**
     * The bundle must carry "disc_num" and becomes the waiting fragment's arguments, so it also
     * needs "disc_list"; the number is kept for the leave request. Nothing is committed if the
     * number fragment is null, and adding to the back stack makes Back return to the number
     * fragment.
     */
    public void switchFragment(Bundle bundle){
        num = bundle.getString("disc_num");
        disWaitFragment = new FaceCreateDisWaitFragment();
        disWaitFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (numberFragment != null) {
            fragmentTransaction.hide(numberFragment).replace(R.id.fl_face_container, disWaitFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A back stack count of exactly one means the waiting fragment is showing, so the server
        // is told the user is leaving the stored num; the response is only logged.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            String url = URI.getRequestUrl(URI.Address.BACKNUMDISC);
            RequestParams params = new RequestParams();
            ParamCommon.getInstance().setCommonParam2(params);
            String uid = StringUtils.getUid();
            params.addQueryStringParameter("uid", uid);
            params.addQueryStringParameter("num",num);
            params.addQueryStringParameter("dataType", "json");
            HttpUtils http = new HttpUtils();
            httphandler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("退出面对面加群" + responseInfo.result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the leave request if it has not finished.
        if (httphandler != null) {
            httphandler.cancel();
        }
    }
}
