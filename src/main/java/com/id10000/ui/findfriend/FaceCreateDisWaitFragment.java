/*
 * Shows the waiting screen of face-to-face group creation: the four digits of the shared number, a
 * grid of everyone who has entered it, and one button that either creates the group or joins an
 * existing one. The arguments supply the number and the first member list, and initData picks the
 * button mode from that list, then starts a timer that polls the server every three seconds. Each
 * poll response is parsed on a background task and refills the shared list in place, which can
 * switch the button into create or join mode. A press either creates a discussion and then binds
 * its id to the number, or applies to join the known discussion; both paths end by finishing the
 * host activity and opening the chat screen. The timer, the latest parse task and the tracked
 * requests are cancelled in onDestroy.
 */
package com.id10000.ui.findfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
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
import com.id10000.http.FaceDiscussionHttp;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.findfriend.entity.FaceDiscEntity;
import com.id10000.ui.findfriend.entity.FaceDiscInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FaceCreateDisWaitFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity kept from onAttach; used for the progress dialog, the button animation and to
     * finish the host in jumpMsgPage.
     */
    Activity activity;
    private GridView gv_join_main;
    private Button btn_go_creater;
    private View rootView;
    private FaceDiscussionHttp discussionHttp;
    private String localUid;
    /**
     * Shared number from the arguments; findView reads its first four characters, so it must be at
     * least four long.
     */
    private String discus_num;
    private HttpHandler<String> httphandler;
    private TimerTask task;
    private Timer timer;
    /**
     * Set in onDestroy; each timer run checks it before polling.
     */
    private boolean isExit;
    private FinalDb db;
    /**
     * Discussion id of the group to join; initData and each poll overwrite it, and the join branch
     * of onClick passes it to applyDisc and the chat screen.
     */
    private String discId;
    /**
     * Member list shown in the grid; the adapter holds this same list object, so it is only ever
     * cleared and refilled, never reassigned.
     */
    private ArrayList<FaceDiscEntity> faceDiscEntities = new ArrayList<FaceDiscEntity>();
    private HeaderAdapter headerAdapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private AsyncTask<Void, Void, FaceDiscInfo> asyncTask2;
    /**
     * 0 means join or wait mode, 1 means create mode; it becomes 1 when the local user is listed
     * as admin with no discussion id yet and is never set back to 0.
     */
    private int createOrjoin = 0;
    /**
     * True once the deciding entry carries a non-empty discussion id; together with createOrjoin
     * it picks which request the button sends.
     */
    private boolean canJoinDiscs;
    /**
     * Requests still in flight; touched from the timer thread and from request callbacks, so every
     * access holds this list's monitor.
     */
    private ArrayList<HttpHandler<String>> handlers = new ArrayList<HttpHandler<String>>();
    private TextView tv_num1;
    private TextView tv_num2;
    private TextView tv_num3;
    private TextView tv_num4;
    /**
     * Name sent as the discussion topic and used as the chat title; refreshed by initParam on each
     * click and may be null.
     */
    private String topic;
    private String uidArr;
    private AlertDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        db = FinalDb.create(getActivity());
        discussionHttp = FaceDiscussionHttp.getInstance();
        Bundle arguments = getArguments();
        if (arguments != null) {
            discus_num = arguments.getString("disc_num");
            // When arguments exist they must hold "disc_list", since addAll of a null list throws;
            // copying into the field keeps faceDiscEntities as the single list the adapter later
            // shares.
            ArrayList<FaceDiscEntity> faceDiscEntitie = arguments.getParcelableArrayList("disc_list");
            faceDiscEntities.clear();
            faceDiscEntities.addAll(faceDiscEntitie);
        }
        localUid = StringUtils.getUid();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_face_wait_disc, container, false);
        findView();
        initData();
        return rootView;
    }

    /**
     * Each entry overwrites discId and canJoinDiscs, so both come from the last entry visited; the
     * loop stops early at an entry where the local user is admin "1" with an empty discussion id,
     * switching to create mode. For example [{disc_id "", admin "1", uid local}] gives
     * createOrjoin 1 and the create label, while [{disc_id "88", admin "0"}] gives canJoinDiscs
     * true and the join label; with no id and no such admin entry the button stays invisible until
     * a poll changes the state.
     */
    private void initData() {
        if (faceDiscEntities != null && faceDiscEntities.size() > 0) {
            for (FaceDiscEntity faceDiscEntity : faceDiscEntities) {
                discId = faceDiscEntity.disc_id;
                canJoinDiscs =! TextUtils.isEmpty(discId);
                if("1".equals(faceDiscEntity.admin) && faceDiscEntity.uid.equals(localUid) && TextUtils.isEmpty(faceDiscEntity.disc_id)){
                    createOrjoin = 1;
                    break;
                }
            }

        }

        if(createOrjoin == 0){
            if(canJoinDiscs){
                btn_go_creater.setVisibility(View.VISIBLE);
                btn_go_creater.setText("进入该群");
            }else{
                btn_go_creater.setVisibility(View.INVISIBLE);
            }
        }else{
            btn_go_creater.setVisibility(View.VISIBLE);
            btn_go_creater.setText("创建群组");
        }

        headerAdapter = new HeaderAdapter(faceDiscEntities);
        gv_join_main.setAdapter(headerAdapter);
        startRequest();
    }

    /**
     * Runs on the Timer's own thread, first after 3000 ms and then every 3000 ms until onDestroy
     * cancels it, so getNumAroundFriends is called off the main thread.
     */
    private void startRequest() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (!isExit) {
                    getNumAroundFriends(discus_num);
                }
            }
        };
        timer.schedule(task, 3000, 3000);
    }

    /**
     * Needs discus_num of length four or more; a shorter or null number throws while splitting the
     * digits across the four text views.
     */
    private void findView() {
        tv_num1 = (TextView) rootView.findViewById(R.id.tv_num1);
        tv_num2 = (TextView) rootView.findViewById(R.id.tv_num2);
        tv_num3 = (TextView) rootView.findViewById(R.id.tv_num3);
        tv_num4 = (TextView) rootView.findViewById(R.id.tv_num4);
        tv_num1.setText(String.valueOf(discus_num.charAt(0)));
        tv_num2.setText(String.valueOf(discus_num.charAt(1)));
        tv_num3.setText(String.valueOf(discus_num.charAt(2)));
        tv_num4.setText(String.valueOf(discus_num.charAt(3)));
        gv_join_main = (GridView) rootView.findViewById(R.id.gv_join_man);
        btn_go_creater = (Button) rootView.findViewById(R.id.btn_go_creater);
        btn_go_creater.setOnClickListener(this);
    }

    private void initParam() {
        topic = getFriendName(localUid);
    }


    @Override
    public void onClick(View v) {
        // topic is looked up on every press, so both requests and the chat title use the local
        // user's current name from friendTB.
        initParam();
        switch (v.getId()) {
            case R.id.btn_go_creater:
                // Create mode, or no joinable discussion yet: create a discussion through
                // setDiscussion with the local uid and topic, and on success setNumDisc links the
                // new id to the shared number; the progress dialog is dismissed by whichever
                // callback ends that chain.
                if(createOrjoin == 1 || !canJoinDiscs){
                    dialog = UIUtil.createProgressDialogById(activity, R.string.createdicussion);
                    HttpHandler<String> handler  = discussionHttp.setDiscussion("", localUid, topic, localUid, "", getActivity(), db, new FaceDiscussionHttp.FaceDisCussionCallBack() {
                        @Override
                        public void faceDiscussionSuccess(String discid) {
                            setNumDisc(localUid, discus_num, topic, discid);
                        }

                        @Override
                        public void faceDiscussionFail() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    synchronized (handlers) {
                        handlers.add(handler);
                    }
                }else{
                    // Join mode: apply to discId and open the chat whether the application
                    // succeeds or fails.
                    HttpHandler<String> applyDisc = discussionHttp.applyDisc(discId, localUid, "", getActivity(), new FaceDiscussionHttp.FaceDisCussionCallBack() {
                        @Override
                        public void faceDiscussionSuccess(String discid) {
                            jumpMsgPage(discId);
                        }

                        @Override
                        public void faceDiscussionFail() {
                            jumpMsgPage(discId);
                        }
                    });
                    synchronized (handlers) {
                        handlers.add(applyDisc);
                    }
                }
                break;
        }
    }

    /**
     * Reports RESULT_OK and finishes the host before opening the chat screen for discId, with
     * topic as title and conversation type "4".
     */
    private void jumpMsgPage(String discId) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        //跳转到消息页面进行群聊
        Intent intent = new Intent();
        intent.setClass(activity,
                SendMsgActivity.class);
        intent.putExtra("fid", discId);
        intent.putExtra("fname", topic);
        intent.putExtra("ftype", "4");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The flag is set first so a timer run that fires before cancel takes effect skips its
        // poll; then the timer, the latest parse task and every tracked request are cancelled.
        isExit = true;
        if (timer != null) {
            timer.cancel();
        }
        if (asyncTask2 != null) {
            asyncTask2.cancel(true);
        }
        synchronized (handlers) {
            for (HttpHandler<String> httpH : handlers) {
                httpH.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called from request callbacks to drop a finished handler; removing one that is already gone
     * leaves the list unchanged.
     */
    private void releaseHandler(Object handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Asks the server who has entered the same number, sending the common parameters plus uid, num
     * and dataType json; a successful body goes to processFaceDiscData, and failures are ignored
     * so the next tick simply asks again.
     */
    private void getNumAroundFriends(String num) {
        String url = URI.getRequestUrl(URI.Address.GETNUMDISC);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        String uid = StringUtils.getUid();
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("num", num);
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        // One-slot holder so the callbacks can refer to the handler that send returns.
        final Object[] sent = new Object[1];
        // The lock is held across send and add: a callback's releaseHandler waits on the same
        // monitor, so it cannot remove the handler before sent[0] is set and the handler is in the
        // list.
        synchronized (handlers) {
        httphandler = http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        releaseHandler(sent[0]);
                        processFaceDiscData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        releaseHandler(sent[0]);
                    }
                });
        sent[0] = httphandler;

        // Every poll adds its handler here so onDestroy can cancel whatever is still in flight;
        // the callbacks remove it once it finishes.
        handlers.add(httphandler);
        }
    }

    @SuppressLint("NewApi")
    protected void processFaceDiscData(final String result) {
        // asyncTask2 is replaced on every response, so onDestroy cancels only the most recent
        // parse task.
        asyncTask2 = new AsyncTask<Void, Void, FaceDiscInfo>() {
            @Override
            protected FaceDiscInfo doInBackground(Void... params) {
                FaceDiscInfo faceToFaceInfo = null;
                try {
                    // Parse errors are swallowed and leave null, which onPostExecute treats like a
                    // failed response.
                    faceToFaceInfo = GsonUtils.jsonTobean(result, FaceDiscInfo.class);
                } catch (Exception e) {
                }
                return faceToFaceInfo;
            }

            @Override
            protected void onPostExecute(FaceDiscInfo faceInfo) {
                // Only code 0 with a non-empty list changes anything; an empty list keeps the
                // previous members and button state.
                if (faceInfo != null && faceInfo.code == 0) {
                    ArrayList<FaceDiscEntity> list = faceInfo.data.list;
                    if (list != null && list.size() > 0) {
                        faceDiscEntities.clear();
                        faceDiscEntities.addAll(list);
                        headerAdapter.notifyDataSetChanged();
                        // The first entry's discussion id decides the mode: empty means nobody has
                        // created the group yet, so look for the local user as admin; non-empty
                        // means a group exists and can be joined.
                        discId = faceDiscEntities.get(0).disc_id;
                        boolean b = TextUtils.isEmpty(discId);
                        if(b){
                            for (FaceDiscEntity faceDiscEntity : list) {
                                if("1".equals(faceDiscEntity.admin) && faceDiscEntity.uid.equals(localUid) && TextUtils.isEmpty(faceDiscEntity.disc_id)){
                                    createOrjoin = 1;
                                    // Text and animation change only while the button is
                                    // invisible, so once shown it keeps the label it first
                                    // received.
                                    if(btn_go_creater.getVisibility() == View.INVISIBLE){
                                        btn_go_creater.setVisibility(View.VISIBLE);
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
                                        btn_go_creater.setAnimation(animation);
                                        btn_go_creater.setText("创建群组");
                                    }
                                    break;
                                }
                            }
                        }else{
                            canJoinDiscs = true;
                            if(btn_go_creater.getVisibility() == View.INVISIBLE){
                                btn_go_creater.setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
                                btn_go_creater.setAnimation(animation);
                                btn_go_creater.setText("进入该群");
                            }
                        }
                    }
                }
            }
        };
        // 设置线程池
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Runs on the application's executor on Honeycomb and later, and on the default
            // AsyncTask executor before that.
            asyncTask2.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            asyncTask2.execute();
        }
    }

    /**
     * Second step of creation: tells the server that discid now belongs to the shared number. On
     * success the dialog is dismissed, the chat screen opens and a toast confirms; on failure only
     * the dialog is dismissed, leaving the user on this screen.
     */
    public HttpHandler<String> setNumDisc(String uid, String num, String topic, final String discid) {
        String url = URI.getRequestUrl(URI.Address.SETNUMDISC);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("num", num);
        params.addQueryStringParameter("disc_id", discid);
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> httphandler = http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        jumpMsgPage(discid);
                        UIUtil.toastById(R.string.discussion_create_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        return httphandler;
    }

    /**
     * Grid adapter over the same list object as faceDiscEntities, so notifyDataSetChanged after
     * refilling that list redraws the members.
     */
    private class HeaderAdapter extends BaseAdapter {
        private ArrayList<FaceDiscEntity> entities;

        public HeaderAdapter(ArrayList<FaceDiscEntity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates an item only when no recycled view is offered; the child views are looked
            // up again on every call.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_face_disc_header, null);
            }
            FaceDiscEntity discEntity = entities.get(position);
            ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            StringUtils.getIsNotUrl(discEntity.hdurl, discEntity.header, iv_head, options, imageLoader);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(discEntity.name);
            return convertView;
        }
    }

    /**
     * Finds the local friend row whose fid is the given uid, limited to types 1, 2, 3 and 5, and
     * returns the display name built from its first row, or null when nothing matches.
     */
    public String getFriendName(String friend_uid) {
        String name = null;
        String uid = StringUtils.getUid();
        String sql = "select description,markname,nickname from friendTB where  uid = '" + uid
                + "' and fid='" + friend_uid + "' and type in ('1','2','3','5')";
        List<FriendEntity> flist = db.findAllBySql(FriendEntity.class, sql);
        if (flist != null && flist.size() > 0) {
            FriendEntity friendEntity = flist.get(0);
            name = StringUtils.getUsername(friendEntity);
        }
        return name;
    }
}
