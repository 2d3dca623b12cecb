package com.id10000.adapter;

import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.CircleProgressBar;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.http.FileHttp;
import com.id10000.http.MsgHttp;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.SendMsgActivity;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the message list of a SendMsgActivity. Taps on a head open the matching chat or
 * profile, and taps on a failed message resend it through the inner listeners.
 */
public class MsgListAdapter extends BaseAdapter {
    /**
     * These three maps are keyed by fid and are read only when a head listener was built with type
     * 1.
     */
    private Map<String, String> discussionHeadMap;
    private Map<String, String> discussionHdurlMap;
    private Map<String, String> discussionNameMap;
    private SendMsgActivity activity;
    private String uid;
    private FriendEntity friendEntity;
    private FinalDb db;

    /**
     * Built per row with the fid of the sender shown and a type. Only type 1 pulls extra fields
     * from the discussion maps.
     */
    private class MsgHeadClickListener implements View.OnClickListener {
        private String fid;
        private int type;

        public MsgHeadClickListener(String fid, int type) {
            this.fid = fid;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // fid must not be null here. A tap on the current chat partner's own head opens the
            // head popup instead of navigating.
            if (fid.equals(friendEntity.getFid())) {
                activity.openHeadPopWin();
            } else {
                // quotes are doubled so the ids cannot break out of the SQL literals
                List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='"
                        + String.valueOf(uid).replace("'", "''") + "' and " +
                        "fid='" + fid.replace("'", "''") + "' and type in ('1','2','3')");
                // Only rows with friend type 1, 2 or 3 match. Any other type, or no row at all,
                // falls through to the profile screen.
                if (flist != null && flist.size() > 0) {
                    // If several rows match, only the first is used.
                    FriendEntity f = flist.get(0);
                    // The current chat is finished before the new one starts, so switching between
                    // chats replaces it rather than stacking another SendMsgActivity.
                    activity.finish();
                    Intent intent = new Intent();
                    intent.setClass(activity, SendMsgActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("fid", fid);
                    intent.putExtra("ftype", f.getType());
                    intent.putExtra("fname", StringUtils.getUsername(f));
                    // This passes the resource id as an int, not the resolved text.
                    intent.putExtra("leftText", R.string.talk);
                    activity.startActivity(intent);
                } else {
                    // This entity is not saved. It only carries uid and fid, plus the discussion
                    // fields for type 1, to MyinfoActivity.
                    FriendEntity fEntity = new FriendEntity();
                    fEntity.setUid(uid);
                    fEntity.setFid(fid);
                    // Map lookups give null for an fid that was never put in, so the profile may
                    // open with no header, hdurl or nickname.
                    if (type == 1) {
                        fEntity.setHdurl(discussionHdurlMap.get(fid));
                        fEntity.setHeader(discussionHeadMap.get(fid));
                        fEntity.setNickname(discussionNameMap.get(fid));
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, MyinfoActivity.class);
                    intent.putExtra("fEntity", fEntity);
                    activity.startActivity(intent);
                }
            }
        }
    }


    /**
     * type is the message kind as a string code. id is the row id handed to the resend call. Codes
     * "1" to "7" each trigger a resend. "8" and any unknown code do nothing.
     */
    private class ResendMsgListener implements View.OnClickListener {
        private String type;
        private long id;

        public ResendMsgListener(String type, long id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // "1" and "2" are tested as separate ifs ahead of the else-if chain. Since type holds
            // one value, at most one branch still runs.
            if ("1".equals(type)) {
                MsgHttp.getInstance().reSendMsg(friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            }
            if ("2".equals(type)) {
                boolean isDis = false;
                // isDis is true only when the chat's friend type is exactly "4". A null or empty
                // type leaves it false.
                if (StringUtils.isNotEmpty(friendEntity.getType())) {
                    if ("4".equals(friendEntity.getType())) {
                        isDis = true;
                    }
                }
                MsgHttp.getInstance().reSendImgMsg(isDis, friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            }
            if ("3".equals(type)) {
                MsgHttp.getInstance().reSendLocationMsg(friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            } else if ("4".equals(type)) {
                // This call takes neither isDis nor the friend type, unlike the other resend
                // calls.
                FileHttp.getInstance().reSendMyFile(friendEntity.getUid(), friendEntity
                        .getFid(), id, db, activity);
            } else if ("5".equals(type)) {
                boolean isDis = false;
                if (StringUtils.isNotEmpty(friendEntity.getType())) {
                    if ("4".equals(friendEntity.getType())) {
                        isDis = true;
                    }
                }
                FileHttp.getInstance().reSendHeFile(friendEntity.getUid(), friendEntity
                        .getFid(), isDis, id, db, activity);
            } else if ("6".equals(type)) {
                // Code "6" makes the same reSendHeFile call as "5", with isDis worked out the same
                // way.
                boolean isDis = false;
                if (StringUtils.isNotEmpty(friendEntity.getType())) {
                    if ("4".equals(friendEntity.getType())) {
                        isDis = true;
                    }
                }
                FileHttp.getInstance().reSendHeFile(friendEntity.getUid(), friendEntity
                        .getFid(), isDis, id, db, activity);
            } else if ("7".equals(type)) {
                MsgHttp.getInstance().reSendRecordMsg(friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            } else if ("8".equals(type)) {
            }
        }
    }

    /**
     * 自己发的红包
     */
    private static class MsgMyselfWalletHolder {
        /**
         * Own-side holders for messages that can fail to send carry sendfail and sendload. The
         * wallet and transfer holders have neither.
         */
        private TextView msg_time;
        private LinearLayout wallet_ly;
        private TextView wallet_tv;
        private ImageView self_head;
    }

    /**
     * 自己发的文本
     */
    private static class MsgMyselfTVHolder {
        private MyTextViewEx msg_self;
        private TextView msg_time;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * 自己的位置
     */
    private static class MsgMyselfAddHolder {
        private TextView msg_time;
        private ImageView msg_self_addressLy;
        private TextView msg_self_address_text;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * 自己的视频
     */
    private static class MsgMyselfVideoHolder {
        private TextView msg_time;
        private ImageView msg_self_img;
        private ImageView msg_self_img_bg;
        private ImageView msg_self_imgLy;
        private TextView msg_self_img_state;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private ProgressBar msg_myself_gif_progress2;
        private TextView msg_self_processText;
        private TextureView ttv_video;
    }

    /**
     * 自己的图片
     */
    private static class MsgMyselfIVHolder {
        private TextView msg_time;
        private ImageView msg_self_img;
        private ImageView msg_self_img_bg;
        private ImageView msg_self_imgLy;
        private TextView msg_self_img_state;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private ProgressBar msg_myself__progress2;
        private ProgressBar msg_myself_gif_progress2;
        private TextView msg_self_processText;
    }

    /**
     * 自己的文件
     */
    private static class MsgMyFileHolder {
        private TextView msg_time;
        private LinearLayout msg_self_imgLy;
        private TextView msg_self_img_state;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private ProgressBar msg_myself__progress2;
        private ImageView iv_filetype;
        private TextView tv_filename;
        private TextView tv_filesize;
        private TextView tv_filestate;
    }

    private static class MsgMyselfSavHolder {
        private TextView msg_time;
        private ProgressBar msg_self_pg;
        private LinearLayout msg_self;
        private TextView msg_self_time;
        private ImageView msg_self_iv;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * 自己投票
     */
    private static class MsgMyselfVotHolder {
        private TextView msg_time;
        private LinearLayout vote_create;
        private TextView vote_create_title;
        private ImageView vote_create_icon;
        private TextView vote_create_item1;
        private TextView vote_create_item2;
        private TextView vote_create_item3;
        private LinearLayout vote_item;
        private ImageView vote_icon;
        private TextView vote_title;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * 自己转账
     */
    private static class MsgMyselfTransferHolder {
        private TextView msg_time;
        private RelativeLayout transfer_ly;
        private TextView transfer_tv;
        private ImageView self_head;
        private TextView transfer_desc;
        private TextView transfer_money;
    }

    /**
     * 自己声音
     */
    private static class MsgMyselfVoiceHolder {
        private TextView msg_time;
        private ImageView iv_voice;
        private MyTextViewEx msg_self;
        private ImageView self_head;
        private LinearLayout ll_content;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * 他人发红包
     */
    private static class MsgFriendWalletHolder {
        /**
         * Friend-side holders carry msg_friend_name and friend_head where own-side holders carry
         * self_head, and they have no send state views.
         */
        private TextView msg_time;
        private TextView msg_friend_name;
        private LinearLayout wallet_ly;
        private TextView wallet_tv;
        private ImageView friend_head;
    }

    /**
     * 他人的视频
     */
    private static class MsgFriendVideoHolder {
        private TextView msg_time;
        private TextView msg_friend_name;

        private ImageView msg_friend_img;
        private ImageView msg_friend_imgLy;
        private CircleProgressBar cp_progress;
        private ImageView iv_play;
        private ImageView friend_head;
        private TextureView ttv_video;
    }

    /**
     * 他人发送文件
     */
    private static class MsgFriendFileHolder {
        private TextView msg_time;
        private ImageView iv_filetype;
        private TextView tv_filename;
        private TextView tv_filesize;
        private TextView tv_filestate;
        private TextView msg_friend_name;
        private LinearLayout msg_self_imgLy;
        private ImageView friend_head;
        private ProgressBar msg_myself__progress2;
    }

    /**
     * 他人图片
     */
    private static class MsgFriendIVHolder {
        private TextView msg_time;
        private TextView msg_friend_name;
        private ImageView msg_friend_img;
        private ImageView msg_friend_imgLy;
        private ProgressBar msg_friend__progress;
        private ProgressBar msg_friend_gif_progress;
        private ImageView friend_head;
    }

    /**
     * 他人投票
     */
    private static class MsgFriendVotHolder {
        private TextView msg_time;
        private TextView msg_friend_name;
        private LinearLayout vote_create;
        private TextView vote_create_title;
        private ImageView vote_create_icon;
        private TextView vote_create_item1;
        private TextView vote_create_item2;
        private TextView vote_create_item3;
        private LinearLayout vote_item;
        private ImageView vote_icon;
        private TextView vote_title;
        private ImageView friend_head;
    }

    /**
     * 他人发转账
     */
    private static class MsgFriendTransferHolder {
        private TextView msg_time;
        private TextView msg_friend_name;
        private RelativeLayout transfer_ly;
        private TextView transfer_tv;
        private TextView transfer_desc;
        private TextView transfer_money;
        private ImageView friend_head;
    }

    /**
     * 他人声音
     */
    private static class MsgFriendVoiceHolder {
        private TextView msg_time;
        private TextView msg_friend_name;
        private ImageView iv_voice;
        private MyTextViewEx msg_friend;
        private ImageView friend_head;
        private LinearLayout ll_content;
    }

    /**
     * 他人文本
     */
    private static class MsgFriendTVHolder {
        private TextView msg_time;
        private TextView msg_friend_name;
        private MyTextViewEx msg_friend;
        private ImageView friend_head;
    }


    /**
     * 他人的位置
     */
    private static class MsgFriendAddHolder {
        private TextView msg_time;
        private ImageView msg_friend_addressLy;
        private TextView msg_friend_address_text;
        private ImageView friend_head;
        private TextView msg_friend_name;
    }

    private static class MsgFriendWavHolder {
        private TextView msg_time;
        private TextView msg_friend_name;
        private LinearLayout msg_friend;
        private ImageView msg_friend_iv;
        private ProgressBar msg_friend_pg;
        private ImageView friend_head;
        private TextView msg_friend_time;
        /**
         * Among the friend-side holders, only this one has a sendUnview view.
         */
        private ImageView sendUnview;
    }

    /**
     * 红包提示
     */
    private static class WalletTipHolder {
        private TextView msg_tip;
    }

    /**
     * 提示
     */
    private static class TipHolder {
        private TextView msg_tip;
    }
}
