/*
 * Lets the user key in a four-digit number on an on-screen keypad and, once the fourth digit is
 * in, looks that number up on the server. Digit taps fill the four cells in order, and the delete
 * key clears the most recent one. Filling the fourth cell calls getNumAroundFriends, which picks
 * the endpoint by type. The JSON reply is parsed on an AsyncTask: with type 0 the digits and raw
 * reply go to a FaceNumAddDialogFragment, and with type 1 the parsed list and number go to the
 * hosting FaceCreateDiscusActivity. The cells are emptied when that dialog finishes or the request
 * fails, and onDestroy cancels whatever is still pending.
 */
package com.id10000.ui.findfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.GsonUtils;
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
import com.id10000.ui.findfriend.entity.FaceDiscInfo;
import com.id10000.ui.findfriend.entity.FaceToFaceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FriendNumberFragment extends Fragment implements View.OnClickListener {

    private int type = 0;// 0表示面邻，1表示面聊，默认为0
    private TextView tv_1, tv_2;
    private View root;
    private TextView editText1;
    private TextView editText2;
    private TextView editText3;
    private TextView editText4;
    /**
     * Latest dialog built by requestRoomFriend; onActivityResult passes results on to it.
     */
    private FaceNumAddDialogFragment faceNumAddDialogFragment;
    /**
     * The four digit cells in fill order; getEmptyTextview walks this list, so its order decides
     * which cell takes the next digit.
     */
    private ArrayList<TextView> textViews;
    /**
     * The request handle and both parse tasks are kept so that onDestroy can cancel them.
     */
    private HttpHandler<String> httphandler;
    private AlertDialog dialog;
    private AsyncTask<Void, Void, FaceToFaceInfo> asyncTask1;
    private AsyncTask<Void, Void, FaceDiscInfo> asyncTask2;
    /**
     * Number sent with the last request, kept so the type 1 result can pass it on as disc_num.
     */
    private String roomNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without a type key, the fragment stays in type 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type", 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_friendnumber, container,
                false);
        // Every touch on the background is passed to the activity's onTouchEvent; returning false
        // leaves the event unconsumed, so the view's own handling still runs.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getActivity().onTouchEvent(event);
                return false;
            }
        });
        findView();
        return root;
    }

    /**
     * Looks up the cells and wires the keypad: the ten digit buttons go to this fragment's
     * onClick, and the delete button goes to its own listener.
     */
    private void findView() {
        tv_1 = (TextView) root.findViewById(R.id.tv_1);
        tv_2 = (TextView) root.findViewById(R.id.tv_2);
        // Type 1 replaces the prompt with the group-joining wording; type 0 keeps the layout's
        // text.
        if (type == 1) {
            tv_1.setText("和身边的朋友输入同样的四个数字");
            tv_2.setText("进入同一个群");
        }
        editText1 = (TextView) root.findViewById(R.id.et_num_1);
        editText2 = (TextView) root.findViewById(R.id.et_num_2);
        editText3 = (TextView) root.findViewById(R.id.et_num_3);
        editText4 = (TextView) root.findViewById(R.id.et_num_4);
        textViews = new ArrayList<TextView>();
        textViews.add(editText1);
        textViews.add(editText2);
        textViews.add(editText3);
        textViews.add(editText4);
        // Starts with all four cells empty so that the first digit lands in the first cell.
        initEditState();
        // 0 -9
        root.findViewById(R.id.btn_num0).setOnClickListener(this);
        root.findViewById(R.id.btn_num1).setOnClickListener(this);
        root.findViewById(R.id.btn_num2).setOnClickListener(this);
        root.findViewById(R.id.btn_num3).setOnClickListener(this);
        root.findViewById(R.id.btn_num4).setOnClickListener(this);
        root.findViewById(R.id.btn_num5).setOnClickListener(this);
        root.findViewById(R.id.btn_num6).setOnClickListener(this);
        root.findViewById(R.id.btn_num7).setOnClickListener(this);
        root.findViewById(R.id.btn_num8).setOnClickListener(this);
        root.findViewById(R.id.btn_num9).setOnClickListener(this);
        // 删除
        root.findViewById(R.id.iv_num_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // e1Str holds the fourth cell and e4Str the first. The chain clears the
                        // highest non-empty cell, which holds the most recent digit because digits
                        // fill in order. For example, with 1, 2, 3 entered it clears the third
                        // cell. With all cells empty nothing changes.
                        String e1Str = editText4.getText().toString();
                        String e2Str = editText3.getText().toString();
                        String e3Str = editText2.getText().toString();
                        String e4Str = editText1.getText().toString();
                        if (TextUtils.isEmpty(e4Str) && TextUtils.isEmpty(e3Str)
                                && TextUtils.isEmpty(e2Str)
                                && TextUtils.isEmpty(e1Str)) {

                        } else if (!TextUtils.isEmpty(e1Str)) {
                            editText4.setText("");
                        } else if (!TextUtils.isEmpty(e2Str)
                                && TextUtils.isEmpty(e1Str)) {
                            editText3.setText("");
                        } else if (!TextUtils.isEmpty(e3Str)
                                && TextUtils.isEmpty(e2Str)
                                && TextUtils.isEmpty(e1Str)) {
                            editText2.setText("");
                        } else if (!TextUtils.isEmpty(e4Str)
                                && TextUtils.isEmpty(e3Str)
                                && TextUtils.isEmpty(e2Str)
                                && TextUtils.isEmpty(e1Str)) {
                            editText1.setText("");
                        }
                    }
                });
    }

    /**
     * Returns the first empty cell in list order, or null once all four hold a digit.
     */
    private TextView getEmptyTextview() {
        Iterator<TextView> iterator = textViews.iterator();
        while (iterator.hasNext()) {
            TextView next = iterator.next();
            String content = next.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return next;
            }
        }
        return null;
    }

    private void initEditState() {
        editText1.setText("");
        editText2.setText("");
        editText3.setText("");
        editText4.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach this fragment are handed to the latest add dialog, if one has been
        // created.
        if (faceNumAddDialogFragment != null) {
            faceNumAddDialogFragment.onActivityResult(requestCode, resultCode,
                    data);
        }
    }

    @Override
    public void onClick(View v) {
        // While all four cells are full, key taps are ignored until something empties the cells.
        TextView emptyTextview = getEmptyTextview();
        if (emptyTextview == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_num1:
                emptyTextview.setText("1");
                break;
            case R.id.btn_num2:
                emptyTextview.setText("2");
                break;
            case R.id.btn_num3:
                emptyTextview.setText("3");
                break;
            case R.id.btn_num4:
                emptyTextview.setText("4");
                break;
            case R.id.btn_num5:
                emptyTextview.setText("5");
                break;
            case R.id.btn_num6:
                emptyTextview.setText("6");
                break;
            case R.id.btn_num7:
                emptyTextview.setText("7");
                break;
            case R.id.btn_num8:
                emptyTextview.setText("8");
                break;
            case R.id.btn_num9:
                emptyTextview.setText("9");
                break;
            case R.id.btn_num0:
                emptyTextview.setText("0");
                break;
            default:
                break;
        }
        // Only the tap that fills the fourth cell sends a request. For example, taps 1, 2, 3, 4
        // send "1234". After that the full cells block further input, so only one number is in
        // flight at a time.
        if (emptyTextview.getId() == R.id.et_num_4) {
            StringBuilder sb = new StringBuilder();
            sb.append(editText1.getText().toString())
                    .append(editText2.getText().toString())
                    .append(editText3.getText().toString())
                    .append(editText4.getText().toString());
            getNumAroundFriends(sb.toString());
        }
    }

    /**
     * Opens the add dialog with the four digits and the server reply, which is null when the
     * request failed or the reply could not be parsed. It returns without doing anything if any
     * cell is empty, so callers must run it before the cells are emptied.
     */
    protected void requestRoomFriend(String result) {
        String number1 = editText1.getText().toString();
        String number2 = editText2.getText().toString();
        String number3 = editText3.getText().toString();
        String number4 = editText4.getText().toString();
        if (TextUtils.isEmpty(number1) || TextUtils.isEmpty(number2)
                || TextUtils.isEmpty(number3) || TextUtils.isEmpty(number4)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("number1", number1);
        bundle.putString("number2", number2);
        bundle.putString("number3", number3);
        bundle.putString("number4", number4);
        bundle.putString("result", result);
        faceNumAddDialogFragment = new FaceNumAddDialogFragment();
        faceNumAddDialogFragment.setArguments(bundle);

        // The animations are set on the transaction before show commits it.
        FragmentManager childFragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_dialog_enter,
                R.anim.fragment_dialog_exit);
        faceNumAddDialogFragment.show(fragmentTransaction,
                "faceNumAddDialogFragment");
        // Whatever the user chose in the dialog, finishing it empties the cells for a new number.
        faceNumAddDialogFragment
                .setOnDialogClickListener(new FaceNumAddDialogFragment.OnDialogClickListener() {
                    @Override
                    public void onDialogDone(boolean addFriend) {
                        initEditState();
                    }
                });
    }

    private void getNumAroundFriends(String value) {
        // Saved for processFaceDiscData, which runs later and needs the number that was sent.
        roomNum = value;
        // Type 0 queries GETNUMAROUND; any other type queries GETNUMDISC.
        String requestUrl = URI
                .getRequestUrl((type == 0) ? URI.Address.GETNUMAROUND
                        : URI.Address.GETNUMDISC);
        RequestParams params = new RequestParams();
        // Common parameters go in first, then uid, the four-digit num and dataType=json as query
        // string parameters.
        ParamCommon.getInstance().setCommonParam2(params);
        String uid = StringUtils.getUid();
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("num", value);
        params.addQueryStringParameter("dataType", "json");
        HttpUtils httpUtils = new HttpUtils();
        // The progress dialog is dismissed in both callbacks below.
        dialog = UIUtil.createProgressDialogById(getActivity(),
                R.string.finding);
        httphandler = httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (type == 0) {
                            processData(responseInfo.result);
                        } else {
                            processFaceDiscData(responseInfo.result);
                        }
                        // The dialog is dismissed as soon as the parse task has been started, not
                        // after the task finishes.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        System.out.println(msg);
                        if (type == 0) {
                            // On failure, type 0 still opens the add dialog, with a null result.
                            // This call must come before initEditState, because requestRoomFriend
                            // returns early once the cells are empty.
                            requestRoomFriend(null);
                        }
                        initEditState();
                    }
                });
    }

    // 处理房间号码的JSON数据
    @SuppressLint("NewApi")
    protected void processFaceDiscData(final String result) {
        // Parses the reply off the UI thread; a parse exception is swallowed and yields null.
        asyncTask2 = new AsyncTask<Void, Void, FaceDiscInfo>() {

            @Override
            protected FaceDiscInfo doInBackground(Void... params) {
                FaceDiscInfo faceToFaceInfo = null;
                try {
                    faceToFaceInfo = GsonUtils.jsonTobean(result,
                            FaceDiscInfo.class);
                } catch (Exception e) {
                }
                return faceToFaceInfo;
            }

            @Override
            protected void onPostExecute(FaceDiscInfo faceInfo) {
                // Only a parsed reply with code 0 goes further; in any other case nothing is shown
                // here and the cells keep their digits.
                if (faceInfo != null && faceInfo.code == 0) {
                    // The cast requires that, in type 1, this fragment is hosted by
                    // FaceCreateDiscusActivity; any other host throws ClassCastException here.
                    FaceCreateDiscusActivity discusActivity = (FaceCreateDiscusActivity) getActivity();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("disc_list", faceInfo.data.list);
                    bundle.putString("disc_num",roomNum);
                    discusActivity.switchFragment(bundle);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 如果版本号大于等于11使用这个方法
            asyncTask2.executeOnExecutor(PhoneApplication.executorMian,
                    new Void[]{});
        } else {
            asyncTask2.execute();
        }
    }

    // 处理房间号码的JSON数据
    @SuppressLint("NewApi")
    protected void processData(final String result) {
        // Parses the reply as FaceToFaceInfo in the background, turning any parse exception into
        // null.
        asyncTask1 = new AsyncTask<Void, Void, FaceToFaceInfo>() {
            @Override
            protected FaceToFaceInfo doInBackground(Void... params) {
                FaceToFaceInfo faceToFaceInfo = null;
                try {
                    faceToFaceInfo = GsonUtils.jsonTobean(result,
                            FaceToFaceInfo.class);
                } catch (Exception e) {
                }
                return faceToFaceInfo;
            }

            @Override
            protected void onPostExecute(FaceToFaceInfo faceInfo) {
                // An unparseable reply still opens the dialog, with a null result. Code 0 passes
                // the raw JSON string on, and any other code does nothing.
                if (faceInfo == null) {
                    requestRoomFriend(null);
                } else if (faceInfo.code == 0) {
                    requestRoomFriend(result);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 如果版本号大于等于11使用这个方法
            asyncTask1.executeOnExecutor(PhoneApplication.executorMian,
                    new Void[]{});
        } else {
            asyncTask1.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and the parse tasks. cancel(true) interrupts the background
        // thread, and onPostExecute does not run for a cancelled task.
        if (httphandler != null) {
            httphandler.cancel();
        }
        if (asyncTask1 != null && !asyncTask1.isCancelled()) {
            asyncTask1.cancel(true);
        }
        if (asyncTask2 != null && !asyncTask2.isCancelled()) {
            asyncTask2.cancel(true);
        }
    }
}
