package com.id10000.adapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.wallet.RecieveWalletActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the message list of SendMsgActivity. It also holds the red-packet dialog logic and
 * the single shared voice player.
 */
public class MsgListAdapter extends BaseAdapter {

    private List<MsgEntity> list;

    private SendMsgActivity activity;

    private Map<String, String> discussionNameMap;

    private FriendEntity friendEntity;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private String uid;

    private MediaPlayer mPlayer;

    /**
     * -1 means no voice message is playing. Otherwise it is the adapter position of the message
     * being played.
     */
    private int voicePosition = -1;

    private FinalDb db;

    private float density;

    private DisplayImageOptions options;

    /**
     * Click handler for one red packet, keyed by hbid. A click only requests the packet info, and
     * the dialog is built in callback().
     */
    public class WalletClickListener implements View.OnClickListener {

        private List<AlertDialog> dialogs = new ArrayList<AlertDialog>();

        private int hbid;

        public WalletClickListener(int hbid) {
            this.hbid = hbid;
        }

        @Override
        public void onClick(View v) {
            WalletHttp.getInstance().getHongBaoInfo(hbid, activity, this);
        }

        /**
         * Called with the packet info and the record list. Any exception is printed and the dialog
         * step is skipped.
         */
        public void callback(WalletInfo info, ArrayList<WalletRecord> list) {

            try {
                updateWalletName(info, list);// 更新红包显示名字 
                // The receive screen opens directly when state is 2 or when a type 1 packet was
                // sent by the current user. state is set to 2 in success() after a successful
                // grab, so the next tap on the same packet skips the dialog.
                if (info.state == 2 || (info.type == 1 && StringUtils.getUid().equals(info.uid))) {

                    Intent intent = new Intent();
                    intent.setClass(activity, RecieveWalletActivity.class);
                    intent.putExtra("fid", friendEntity.getFid());
                    intent.putExtra("ftype", friendEntity.getType());
                    intent.putExtra("info", info);
                    intent.putParcelableArrayListExtra("list", list);
                    // Request code 16 is used for every launch of RecieveWalletActivity from this
                    // listener.
                    activity.startActivityForResult(intent, 16);
                }
                else {
                    AlertDialog dialog;
                    // Only the last dialog in the list is reused. A new one is built only when the
                    // list is empty, and closeAllDialog empties it, so this listener holds at most
                    // one dialog at a time.
                    if (dialogs != null && dialogs.size() > 0) {
                        dialog = dialogs.get(dialogs.size() - 1);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                    else {
                        dialog = new AlertDialog.Builder(activity).create();
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View v = inflater.inflate(R.layout.dialog_wallet, null);

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                        // The custom view is set after show(). The view v must be installed after
                        // the dialog has been shown, or the content the AlertDialog sets up while
                        // showing would replace it.
                        dialog.setContentView(v);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation); //修改动画  
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.dimAmount = 0.5f;
                        dialog.getWindow().setAttributes(params);
                        dialogs.add(dialog);
                    }
                    ImageView close = (ImageView) dialog.findViewById(R.id.close);
                    RelativeLayout wallet_bg = (RelativeLayout) dialog.findViewById(R.id.wallet_bg);
                    ImageView headImage = (ImageView) dialog.findViewById(R.id.headImage);
                    TextView name = (TextView) dialog.findViewById(R.id.name);
                    TextView desc = (TextView) dialog.findViewById(R.id.desc);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    ImageView wallet_grab = (ImageView) dialog.findViewById(R.id.wallet_grab);
                    ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                    final TextView wallet_record = (TextView) dialog.findViewById(R.id.wallet_record);
                    wallet_record.setOnTouchListener(new ButtonTouchListener());
                    StringUtils.getIsNotUrl(info.hdurl, info.header, headImage, options, imageLoader);
                    name.setText(info.name);
                    if (info.type == 1) {
                        desc.setText("给你发了一个红包");
                    }
                    else if (info.type == 2) {
                        desc.setText("发了一个红包，金额随机");
                    }
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            closeAllDialog();
                        }
                    });

                    //设置背景图等等
                    if (info.hb_state == 1) {
                        wallet_bg.setBackgroundResource(R.drawable.wallet_dialog_bg);
                        // Padding is given in dp and scaled to pixels. With density 2.0 the top
                        // padding is 208 px here and 282 px for the second background. The top
                        // value depends on which background image is used.
                        wallet_bg.setPadding((int) (8 * density), (int) (104 * density), (int) (8 * density), (int) (15 * density));
                        if (info.type == 2) {
                            Drawable pin = activity.getResources().getDrawable(R.drawable.wallet_pin);
                            pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin.getIntrinsicHeight());
                            title.setCompoundDrawablesWithIntrinsicBounds(null, null, pin, null);
                            title.setCompoundDrawablePadding((int) (3 * density));
                        }
                    }
                    else {
                        wallet_bg.setBackgroundResource(R.drawable.wallet_dialog_bg2);
                        wallet_bg.setPadding((int) (8 * density), (int) (141 * density), (int) (8 * density), (int) (15 * density));
                        RelativeLayout wallet_dialog = (RelativeLayout) dialog.findViewById(R.id.wallet_dialog);
                        // Only the second background closes the dialog on a touch. Returning false
                        // lets the touch still reach child views such as wallet_record.
                        wallet_dialog.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                closeAllDialog();
                                return false;
                            }
                        });
                    }

                    if (info.hb_state == 1) {//没抢过
                        title.setText(info.title);
                        wallet_grab.setVisibility(View.VISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.INVISIBLE);
                        wallet_grab.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The grab button works on the newest dialog in the list, not on
                                // the one captured when the listener was attached. Nothing happens
                                // if that dialog has already been dismissed.
                                if (dialogs != null && dialogs.size() > 0) {
                                    AlertDialog dialog = dialogs.get(dialogs.size() - 1);
                                    if (dialog != null && dialog.isShowing()) {
                                        ImageView wallet_grab = (ImageView) dialog.findViewById(R.id.wallet_grab);
                                        final ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                                        wallet_grab.setVisibility(View.INVISIBLE);
                                        wallet_grab_mark.setVisibility(View.VISIBLE);
                                        // The size is read at click time, when the mark is already
                                        // laid out. Read earlier, it would be 0 and the spin would
                                        // pivot on the corner.
                                        final int width = wallet_grab_mark.getWidth();
                                        final int height = wallet_grab_mark.getHeight();
                                        Animation rotate = new Animation() {

                                            @Override
                                            protected void applyTransformation(float interpolatedTime, Transformation t) {

                                                Matrix matrix = t.getMatrix();
                                                Camera camera = new Camera();
                                                camera.save();
                                                camera.rotateY(-360 * interpolatedTime);
                                                camera.getMatrix(matrix);
                                                camera.restore();
                                                // These two translations make the Y rotation turn
                                                // about the mark's centre. For example, with width
                                                // 80 the matrix shifts by -40, rotates, then shifts
                                                // back by 40.
                                                matrix.preTranslate(-width / 2, -height / 2);
                                                matrix.postTranslate(width / 2, height / 2);
                                            }
                                        };
                                        // One full turn takes 600 ms and repeats until
                                        // clearAnimation is called in success() or
                                        // closeAllDialog().
                                        rotate.setDuration(600);
                                        rotate.setRepeatMode(Animation.RESTART);
                                        rotate.setRepeatCount(Animation.INFINITE);
                                        rotate.setInterpolator(new LinearInterpolator());//线性 
                                        wallet_grab_mark.setAnimation(rotate);
                                        rotate.startNow();
                                        // WalletHttp reports back to this listener through
                                        // success() or fail(). The spinner keeps turning until one
                                        // of them runs.
                                        WalletHttp.getInstance().getHongBao(info, WalletClickListener.this);
                                    }
                                }
                            }
                        });

                    }

                    else if (info.hb_state == 2) {//红包已经抢完
                        title.setText("手慢了，红包派完了");
                        wallet_record.setText("看看大家的手气");
                        wallet_grab.setVisibility(View.INVISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.VISIBLE);
                    }
                    else if (info.hb_state == 3) {//红包过期
                        // otime is formatted as month-day hour:minute. The record link stays
                        // hidden for expired packets.
                        title.setText("该红包已于" + DateUtil.longToString("MM-dd HH:mm", info.otime) + "过期");
                        wallet_record.setText("看看大家的手气");
                        wallet_grab.setVisibility(View.INVISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.INVISIBLE);
                    }
                    else {//已经抢过
                        title.setText(info.title);
                        wallet_record.setText("看看大家的手气");
                        wallet_grab.setVisibility(View.INVISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.VISIBLE);
                    }
                    wallet_record.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            closeAllDialog();
                            Intent intent = new Intent();
                            intent.setClass(activity, RecieveWalletActivity.class);
                            intent.putExtra("fid", friendEntity.getFid());
                            intent.putExtra("ftype", friendEntity.getType());
                            intent.putExtra("info", info);
                            activity.startActivityForResult(intent, 16);
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * result 0 means grabbed, 1 means all taken and 2 means already grabbed. Any other value
         * changes no text, but the spinner is still stopped and the background is still switched.
         */
        public void success(int result, WalletInfo info, ArrayList<WalletRecord> list) {

            try {
                updateWalletName(info, list);// 更新红包显示名字
                if (dialogs != null && dialogs.size() > 0) {
                    for (AlertDialog dialog : dialogs) {

                        if (dialog != null) {
                            RelativeLayout wallet_bg = (RelativeLayout) dialog.findViewById(R.id.wallet_bg);
                            TextView title = (TextView) dialog.findViewById(R.id.title);
                            ImageView wallet_grab = (ImageView) dialog.findViewById(R.id.wallet_grab);
                            ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                            TextView wallet_record = (TextView) dialog.findViewById(R.id.wallet_record);

                            //设置背景图等等
                            wallet_bg.setBackgroundResource(R.drawable.wallet_dialog_bg2);
                            // Every result switches each dialog to the second background and its
                            // padding.
                            wallet_bg.setPadding((int) (8 * density), (int) (141 * density), (int) (8 * density), (int) (15 * density));

                            wallet_grab_mark.clearAnimation();

                            switch (result) {
                            case 0:
                                // The dialog is dismissed but stays in dialogs, so the next
                                // callback reuses it rather than building a new one.
                                dialog.dismiss();

                                info.state = 2;
                                // A local "you received" message is written only when the sender
                                // is someone other than the current user.
                                if (StringUtils.isNotEmpty(info.uid) && !info.uid.equals(StringUtils.getUid())) {
                                    MsgEntity msgEntity = new MsgEntity();
                                    msgEntity.setUid(StringUtils.getUid());
                                    msgEntity.setSrcid(StringUtils.getUid());
                                    msgEntity.setDstid(friendEntity.getFid());
                                    msgEntity.setFid(friendEntity.getFid());
                                    msgEntity.setCreatetime(System.currentTimeMillis());
                                    msgEntity.setContent("你领取了" + info.name + "发的 红包");
                                    // Type "4" friends get code 207 and all others get 203,
                                    // matching the discussion-name handling in updateWalletName.
                                    if ("4".equals(friendEntity.getType())) {
                                        msgEntity.setCode("207");
                                    }
                                    else {
                                        msgEntity.setCode("203");
                                    }
                                    msgEntity.setType("-3");
                                    msgEntity.setHasView("1");
                                    msgEntity.setLastRecord("true");
                                    msgEntity.setSuccess("true");
                                    msgEntity.setMsgid(0);
                                    // The packet id is kept in voteid and the sender name in
                                    // phototype.
                                    msgEntity.setVoteid(hbid);
                                    msgEntity.setPhototype(info.name);

                                    // The message is saved before the broadcast, so the entity
                                    // sent with "add2" carries the id bound by saveBindId.
                                    db.saveBindId(msgEntity);
                                    Intent bd = new Intent();
                                    bd.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                                    bd.putExtra("type", "add2");
                                    bd.putExtra("msgEntity", msgEntity);
                                    activity.sendBroadcast(bd);
                                }

                                Intent intent = new Intent();
                                intent.setClass(activity, RecieveWalletActivity.class);
                                intent.putExtra("fid", friendEntity.getFid());
                                intent.putExtra("ftype", friendEntity.getType());
                                intent.putExtra("info", info);
                                intent.putExtra("list", list);
                                activity.startActivityForResult(intent, 16);
                                break;
                            case 1:
                                wallet_grab.setVisibility(View.INVISIBLE);
                                wallet_grab_mark.setVisibility(View.INVISIBLE);
                                wallet_record.setVisibility(View.VISIBLE);
                                wallet_record.setText("看看大家的手气");
                                title.setText("手慢了，红包派完了");
                                break;
                            case 2:
                                wallet_grab.setVisibility(View.INVISIBLE);
                                wallet_grab_mark.setVisibility(View.INVISIBLE);
                                wallet_record.setVisibility(View.VISIBLE);
                                wallet_record.setText("看看大家的手气");
                                title.setText("你已经抢过了");
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing every dialog also stops the spinner started by the grab button.
         */
        public void fail() {

            closeAllDialog();
        }

        /**
         * The animation is cleared before dismissing. Every entry, null ones included, is removed
         * through the iterator, so the list ends empty without a ConcurrentModificationException.
         */
        public void closeAllDialog() {

            if (dialogs != null && dialogs.size() > 0) {
                Iterator<AlertDialog> it = dialogs.iterator();
                while (it.hasNext()) {
                    AlertDialog dialog = it.next();
                    if (dialog != null) {
                        ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                        if (wallet_grab_mark != null) {
                            wallet_grab_mark.clearAnimation();
                        }
                        dialog.dismiss();
                    }
                    it.remove();
                }
            }
        }

        /** 更新红包名字：讨论组时从discussionNameMap 里面取，存在就替换，不存在就不替换；不是讨论组时，发送者是当前好友则取好友的显示名字*/
        private void updateWalletName(WalletInfo info, ArrayList<WalletRecord> list) {

            // Type "4" is the discussion-group case. Names come from discussionNameMap, and uids
            // missing from the map keep their server name.
            if ("4".equals(friendEntity.getType())) {
                if (discussionNameMap.containsKey(info.uid)) {
                    info.name = discussionNameMap.get(info.uid);
                }

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        WalletRecord wr = list.get(i);
                        if (discussionNameMap.containsKey(wr.uid)) {
                            wr.name = discussionNameMap.get(wr.uid);
                        }
                    }
                }
            }
            else {
                // For a single friend, only entries whose uid equals the friend's fid are renamed.
                if (info.uid.equals(friendEntity.getFid())) {
                    info.name = StringUtils.getUsername(friendEntity);
                }

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        WalletRecord wr = list.get(i);
                        if (wr.uid.equals(friendEntity.getFid())) {
                            wr.name = StringUtils.getUsername(friendEntity);
                        }
                    }
                }
            }

        }

    }

    /**
     * Plays or stops the voice file of one message row. Only one position plays at a time, tracked
     * by voicePosition.
     */
    private class RecordPlayClick implements View.OnClickListener {

        private int position;

        private MsgEntity msgEntity;

        private ImageView sendUnview;

        public RecordPlayClick(int position, ImageView sendUnview, MsgEntity msgEntity) {
            this.position = position;
            this.sendUnview = sendUnview;
            this.msgEntity = msgEntity;
        }

        @Override
        public void onClick(View v) {

            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                try {
                    // A tap on the row that is already playing falls to the else branch and stops
                    // playback.
                    if (voicePosition != position) {
                        // The message is marked "ok" both in memory and in the database, but only
                        // when the row has been saved (id > 0) and the unheard marker view exists.
                        if (sendUnview != null && msgEntity.getId() > 0) {
                            msgEntity.setSuccess("ok");
                            SqlInfo sqlInfo = new SqlInfo();
                            sqlInfo.setSql(MsgSql.getInstance().updateSuccessMsg("ok", msgEntity.getId()));
                            db.exeSqlInfo(sqlInfo);
                            sendUnview.setVisibility(View.INVISIBLE);
                        }

                        activity.showSpeakonTip();
                        voicePosition = position;
                        // The list is redrawn so each row can show whether it is the one playing.
                        notifyDataSetChanged();

                        // reset() returns the shared player to its idle state, which setDataSource
                        // requires even if another file was playing. prepare() runs synchronously
                        // before start().
                        mPlayer.reset();
                        mPlayer.setDataSource(msgEntity.getTarget());
                        mPlayer.prepare();
                        mPlayer.start();

                        // When playback ends on its own, the same cleanup runs as for a manual
                        // stop, and voicePosition returns to -1.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mPlayer.stop();
                                activity.hideSpeakon();
                                voicePosition = -1;
                                notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        mPlayer.stop();
                        activity.hideSpeakon();
                        voicePosition = -1;
                        notifyDataSetChanged();
                    }
                }
                catch (IOException e) {
                    mPlayer.stop();
                    activity.hideSpeakon();
                    voicePosition = -1;
                    notifyDataSetChanged();
                    UIUtil.toastById(R.string.play_fail, Toast.LENGTH_SHORT);
                }
            }
        }
    }

}
