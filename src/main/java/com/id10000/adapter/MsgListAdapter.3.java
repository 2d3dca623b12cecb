package com.id10000.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.List;
import java.util.Map;

/**
 * List adapter for the conversation shown in SendMsgActivity. Each doFtypeN method binds one
 * message kind into its own layout and caches a view holder on the row under a per-kind tag id.
 */
public class MsgListAdapter extends BaseAdapter {

    private FriendEntity friendEntity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private SendMsgActivity activity;

    private int widthPixels;
    private float density;// 屏幕密度
    /**
     * Position of the voice row currently in progress. -1 matches no row, since list positions
     * start at 0.
     */
    private int voicePosition = -1;
    /**
     * The three discussion maps are keyed by a message's discussion uid and read only in type "4"
     * conversations.
     */
    private Map<String, String> discussionHeadMap;
    private Map<String, String> discussionNameMap;
    private Map<String, String> discussionHdurlMap;

    private String app_url;

    /**
     * Cached child views of a voice message row.
     */
    private static class MsgFriendWavHolder {
        private TextView msg_time;
        private ImageView friend_head;
        private TextView msg_friend_name;
        private LinearLayout msg_friend;
        private ProgressBar msg_friend_pg;
        private ImageView msg_friend_iv;
        private TextView msg_friend_time;
        private ImageView sendUnview;
    }

    /**
     * Cached child views of a vote message row. It holds both the large vote card and the compact
     * vote row, and only one of them is visible at a time.
     */
    private static class MsgFriendVotHolder {
        private TextView msg_time;
        private ImageView friend_head;
        private TextView msg_friend_name;

        private LinearLayout vote_create;
        private LinearLayout vote_item;

        private TextView vote_create_title;//title
        private TextView vote_title;

        private ImageView vote_create_icon;//icon_vote2
        private ImageView vote_icon;//icon_vote1

        private TextView vote_create_item1;
        private TextView vote_create_item2;
        private TextView vote_create_item3;
    }

    /**
     * Cached child views of a wallet message row.
     */
    private static class MsgFriendWalletHolder {
        private TextView msg_time;
        private ImageView friend_head;
        private TextView msg_friend_name;
        private TextView wallet_tv;
        private LinearLayout wallet_ly;
    }

    /*语音消息*/
    private View doFtype5(final MsgEntity msgEntity, final int position, View convertView) {
        MsgFriendWavHolder msgFriendHolder = null;
        // Each row type stores its holder under its own tag id. A recycled view of another type
        // has no holder under this key, so it is inflated again instead of being cast to the wrong
        // holder class.
        if (convertView != null && convertView.getTag(R.id.tag_msg_friend_wav) != null) {
            msgFriendHolder = (MsgFriendWavHolder) convertView.getTag(R.id.tag_msg_friend_wav);
        } else {
            convertView = inflater.inflate(R.layout.item_msg_friend_wav, null);
            msgFriendHolder = new MsgFriendWavHolder();
            msgFriendHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            msgFriendHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
            msgFriendHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
            msgFriendHolder.msg_friend = (LinearLayout) convertView.findViewById(R.id.msg_friend);
            msgFriendHolder.msg_friend_pg = (ProgressBar) convertView.findViewById(R.id.msg_friend_pg);
            msgFriendHolder.msg_friend_iv = (ImageView) convertView.findViewById(R.id.msg_friend_iv);
            msgFriendHolder.msg_friend_time = (TextView) convertView.findViewById(R.id.msg_friend_time);
            msgFriendHolder.sendUnview = (ImageView) convertView.findViewById(R.id.sendUnview);
            convertView.setTag(R.id.tag_msg_friend_wav, msgFriendHolder);
        }
        // The final copy is needed because msgFriendHolder is reassigned above, so the anonymous
        // click listener below could not capture it.
        final MsgFriendWavHolder wavHolder = msgFriendHolder;
        // An empty time hides the timestamp header so that consecutive messages can share one.
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            wavHolder.msg_time.setVisibility(View.VISIBLE);
            wavHolder.msg_time.setText(msgEntity.getTime());
        } else {
            wavHolder.msg_time.setVisibility(View.GONE);
        }
        /*************布局_对方中间头像*************/
        if ("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
            wavHolder.msg_friend_name.setVisibility(View.VISIBLE);
            StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
                    discussionHeadMap.get(msgEntity.getDiscussionUid()), wavHolder.friend_head, options,
                    imageLoader);
            // The head is clickable only when the sender differs from the conversation's fid.
            if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
                wavHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
            } else {
                wavHolder.friend_head.setOnClickListener(null);
            }
            if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
                wavHolder.msg_friend_name.setText(discussionNameMap
                        .get(msgEntity.getDiscussionUid()));
            } else {
                wavHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
            }
        } else if (StringUtils.getUid().equals(friendEntity.getFid())) {
            wavHolder.friend_head.setImageResource(R.drawable.pc_on);
            wavHolder.friend_head.setOnClickListener(null);
        } else {
            wavHolder.msg_friend_name.setVisibility(View.GONE);
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), wavHolder.friend_head,
                    options, imageLoader);
            wavHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(), 2));
        }
        /*************布局_中间语音区域*************/
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            // The unsent marker shows only when success is exactly "no". INVISIBLE keeps its space
            // so the bubble does not shift.
            if (StringUtils.isNotEmpty(msgEntity.getSuccess())
                    && "no".equals(msgEntity.getSuccess())) {
                wavHolder.sendUnview.setVisibility(View.VISIBLE);
            } else {
                wavHolder.sendUnview.setVisibility(View.INVISIBLE);
            }
            // Only the row whose position equals voicePosition shows the progress bar in place of
            // the voice icon. Both views are set on every bind because rows are recycled.
            if (voicePosition == position) {
                wavHolder.msg_friend_iv.setVisibility(View.GONE);
                wavHolder.msg_friend_pg.setVisibility(View.VISIBLE);
            } else {
                wavHolder.msg_friend_iv.setVisibility(View.VISIBLE);
                wavHolder.msg_friend_pg.setVisibility(View.GONE);
            }
            // An empty or "0" filesize hides the seconds label; otherwise the value is shown in
            // seconds and also drives the bubble width.
            if (StringUtils.isNotEmpty(msgEntity.getFilesize())
                    && !"0".equals(msgEntity.getFilesize())) {
                wavHolder.msg_friend_time.setVisibility(View.VISIBLE);
                wavHolder.msg_friend.getLayoutParams().width = get5Width(StringUtils
                        .parseInt(msgEntity.getFilesize()));
                wavHolder.msg_friend_time.setText(msgEntity.getFilesize() + " ''");
            } else {
                wavHolder.msg_friend_time.setVisibility(View.GONE);
            }
            wavHolder.msg_friend.setOnClickListener(new RecordPlayClick(position,
                    wavHolder.sendUnview, msgEntity));
        } else {
            // With no target the row gets no RecordPlayClick; tapping it only swaps the icon for
            // the loading text.
            wavHolder.msg_friend_iv.setVisibility(View.VISIBLE);
            wavHolder.msg_friend_pg.setVisibility(View.GONE);
            wavHolder.msg_friend_time.setVisibility(View.GONE);
            wavHolder.msg_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    wavHolder.msg_friend_iv.setVisibility(View.GONE);
                    wavHolder.msg_friend_time.setVisibility(View.VISIBLE);
                    wavHolder.msg_friend_time.setText(R.string.loading);
                }
            });
        }
        /************布局_对方语音长按**************/
        if (msgEntity.getId() > 0) {
            wavHolder.msg_friend.setOnLongClickListener(new MsgLongClickListener(3, null,
                    msgEntity));
        } else {
            wavHolder.msg_friend.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * 计算语音对话框的宽度
     */
    private int get5Width(int voiceTime) {
        // Base bubble width in dp for a zero-length clip; at 60 seconds the bubble reaches the
        // screen width minus 150 dp.
        float voice_w = 90;
        // The px width is turned into dp first, the bubble grows linearly over 60 seconds, and the
        // result goes back to px. Example: 1080 px at density 3 is 360 dp, so each second adds
        // (360 - 150 - 90) / 60 = 2 dp. A 10-second clip gives w5 = 20 and returns (90 + 20) * 3 =
        // 330 px. The int cast drops the fractional dp before scaling.
        double w5 = (int) ((widthPixels / density - 150.0 - voice_w) / 60.0 * voiceTime);
        return (int) ((voice_w + w5) * density);
    }

    /*投票消息*/
    private View doFtype6(final MsgEntity msgEntity, final int position, View convertView) {
        MsgFriendVotHolder msgFriendHolder = null;
        if (convertView != null && convertView.getTag(R.id.tag_msg_friend_vote) != null) {
            msgFriendHolder = (MsgFriendVotHolder) convertView.getTag(R.id.tag_msg_friend_vote);
        } else {
            convertView = inflater.inflate(R.layout.item_msg_friend_vote, null);
            msgFriendHolder = new MsgFriendVotHolder();
            msgFriendHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            msgFriendHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
            msgFriendHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
            msgFriendHolder.vote_create = (LinearLayout) convertView.findViewById(R.id.vote_create);
            msgFriendHolder.vote_item = (LinearLayout) convertView.findViewById(R.id.vote_item);
            msgFriendHolder.vote_create_title = (TextView) convertView.findViewById(R.id.vote_create_title);
            msgFriendHolder.vote_title = (TextView) convertView.findViewById(R.id.vote_title);
            msgFriendHolder.vote_create_icon = (ImageView) convertView.findViewById(R.id.vote_create_icon);
            msgFriendHolder.vote_icon = (ImageView) convertView.findViewById(R.id.vote_icon);
            msgFriendHolder.vote_create_item1 = (TextView) convertView.findViewById(R.id.vote_create_item1);
            msgFriendHolder.vote_create_item2 = (TextView) convertView.findViewById(R.id.vote_create_item2);
            msgFriendHolder.vote_create_item3 = (TextView) convertView.findViewById(R.id.vote_create_item3);
            convertView.setTag(R.id.tag_msg_friend_vote, msgFriendHolder);
        }
        /****************布局_时间*********************/
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgFriendHolder.msg_time.setVisibility(View.VISIBLE);
            msgFriendHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgFriendHolder.msg_time.setVisibility(View.GONE);
        }
        /*************布局_对方中间头像*************/
        if ("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
            msgFriendHolder.msg_friend_name.setVisibility(View.VISIBLE);
            StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
                    discussionHeadMap.get(msgEntity.getDiscussionUid()), msgFriendHolder.friend_head, options,
                    imageLoader);
            if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
                msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
            } else {
                msgFriendHolder.friend_head.setOnClickListener(null);
            }
            if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
                msgFriendHolder.msg_friend_name.setText(discussionNameMap
                        .get(msgEntity.getDiscussionUid()));
            } else {
                msgFriendHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
            }
        } else if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgFriendHolder.friend_head.setImageResource(R.drawable.pc_on);
            msgFriendHolder.friend_head.setOnClickListener(null);
        } else {
            msgFriendHolder.msg_friend_name.setVisibility(View.GONE);
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), msgFriendHolder.friend_head,
                    options, imageLoader);
            msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(), 2));
        }
        // Target takes precedence over content as the vote title; the same rule is applied to the
        // card title below.
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            msgFriendHolder.vote_title.setText(msgEntity.getTarget());
        } else {
            msgFriendHolder.vote_title.setText(msgEntity.getContent());
        }
        // Filetype "1" shows the larger vote card with up to three options; any other value shows
        // the compact vote row. Each branch hides the other view because the holder is reused.
        if (StringUtils.isNotEmpty(msgEntity.getFiletype()) && "1".equals(msgEntity.getFiletype())) {
            msgFriendHolder.vote_create.setVisibility(View.VISIBLE);
            msgFriendHolder.vote_item.setVisibility(View.GONE);
            msgFriendHolder.vote_create_icon.setImageResource(R.drawable.icon_vote2);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                msgFriendHolder.vote_create_title.setText(msgEntity.getTarget());
            } else {
                msgFriendHolder.vote_create_title.setText(msgEntity.getContent());
            }
            List<VoteEntity> voteEntities = msgEntity.getVoteList();
            // Only the first three options are shown, and any beyond that are ignored. Missing
            // slots, or an empty or null list, hide their rows so recycled text does not linger.
            if (voteEntities != null && voteEntities.size() > 0) {
                VoteEntity voteEntity1 = null;
                if (voteEntities.size() >= 1) {
                    voteEntity1 = voteEntities.get(0);
                }
                VoteEntity voteEntity2 = null;
                if (voteEntities.size() >= 2) {
                    voteEntity2 = voteEntities.get(1);
                }
                VoteEntity voteEntity3 = null;
                if (voteEntities.size() >= 3) {
                    voteEntity3 = voteEntities.get(2);
                }
                if (voteEntity1 != null) {
                    msgFriendHolder.vote_create_item1.setVisibility(View.VISIBLE);
                    // The leading space separates the option name from whatever precedes it in the
                    // layout.
                    msgFriendHolder.vote_create_item1.setText(" " + voteEntity1.getName());
                } else {
                    msgFriendHolder.vote_create_item1.setVisibility(View.GONE);
                }
                if (voteEntity2 != null) {
                    msgFriendHolder.vote_create_item2.setVisibility(View.VISIBLE);
                    msgFriendHolder.vote_create_item2.setText(" " + voteEntity2.getName());
                } else {
                    msgFriendHolder.vote_create_item2.setVisibility(View.GONE);
                }
                if (voteEntity3 != null) {
                    msgFriendHolder.vote_create_item3.setVisibility(View.VISIBLE);
                    msgFriendHolder.vote_create_item3.setText(" " + voteEntity3.getName());
                } else {
                    msgFriendHolder.vote_create_item3.setVisibility(View.GONE);
                }
            } else {
                msgFriendHolder.vote_create_item1.setVisibility(View.GONE);
                msgFriendHolder.vote_create_item2.setVisibility(View.GONE);
                msgFriendHolder.vote_create_item3.setVisibility(View.GONE);
            }
            if (msgEntity.getId() > 0) {
                msgFriendHolder.vote_create.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            } else {
                msgFriendHolder.vote_create.setOnLongClickListener(null);
            }
            msgFriendHolder.vote_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 跳转到投票详情
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    // Both vote forms open the same detail page. The "url" extra carries the vote
                    // id and the conversation fid as discussion id; "url2" carries only the
                    // discussion id.
                    intent.putExtra("url", app_url + "/poll?vote_id="
                            + msgEntity.getVoteid() + "&discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id="
                            + friendEntity.getFid());
                    // String resource ids are passed as ints, not resolved text.
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        } else {
            msgFriendHolder.vote_create.setVisibility(View.GONE);
            msgFriendHolder.vote_item.setVisibility(View.VISIBLE);
            msgFriendHolder.vote_icon.setImageResource(R.drawable.icon_vote1);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                msgFriendHolder.vote_title.setText(msgEntity.getTarget());
            } else {
                msgFriendHolder.vote_title.setText(msgEntity.getContent());
            }
            if (msgEntity.getId() > 0) {
                msgFriendHolder.vote_item.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            } else {
                msgFriendHolder.vote_item.setOnLongClickListener(null);
            }
            msgFriendHolder.vote_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 跳转到投票详情
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    intent.putExtra("url", app_url + "/poll?vote_id="
                            + msgEntity.getVoteid() + "&discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /*钱包消息*/
    private View doFtype7(final MsgEntity msgEntity, int position, View convertView) {
        MsgFriendWalletHolder msgFriendHolder = null;
        if (convertView != null && convertView.getTag(R.id.tag_msg_friend_wallet) != null) {
            msgFriendHolder = (MsgFriendWalletHolder) convertView.getTag(R.id.tag_msg_friend_wallet);
        } else {
            convertView = inflater.inflate(R.layout.item_msg_friend_wallet, null);
            msgFriendHolder = new MsgFriendWalletHolder();
            msgFriendHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            msgFriendHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
            msgFriendHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
            msgFriendHolder.wallet_tv = (TextView) convertView.findViewById(R.id.wallet_tv);
            msgFriendHolder.wallet_ly = (LinearLayout) convertView.findViewById(R.id.wallet_ly);
            convertView.setTag(R.id.tag_msg_friend_wallet, msgFriendHolder);
        }
        /****************布局_时间*********************/
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgFriendHolder.msg_time.setVisibility(View.VISIBLE);
            msgFriendHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgFriendHolder.msg_time.setVisibility(View.GONE);
        }
        /*************布局_对方中间头像*************/
        if ("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
            msgFriendHolder.msg_friend_name.setVisibility(View.VISIBLE);
            StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
                    discussionHeadMap.get(msgEntity.getDiscussionUid()), msgFriendHolder.friend_head, options,
                    imageLoader);
            if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
                msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
            } else {
                msgFriendHolder.friend_head.setOnClickListener(null);
            }
            if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
                msgFriendHolder.msg_friend_name.setText(discussionNameMap
                        .get(msgEntity.getDiscussionUid()));
            } else {
                msgFriendHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
            }
        } else if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgFriendHolder.friend_head.setImageResource(R.drawable.pc_on);
            msgFriendHolder.friend_head.setOnClickListener(null);
        } else {
            msgFriendHolder.msg_friend_name.setVisibility(View.GONE);
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), msgFriendHolder.friend_head,
                    options, imageLoader);
            msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(), 2));
        }
        // The wallet text is set from target unconditionally, so an empty target shows as blank
        // text.
        msgFriendHolder.wallet_tv.setText(msgEntity.getTarget());
        // The wallet row passes the message's voteid field to the click listener as its
        // identifier.
        msgFriendHolder.wallet_ly.setOnClickListener(new WalletClickListener(msgEntity.getVoteid()));
        if (msgEntity.getId() > 0) {
            msgFriendHolder.wallet_ly.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
        } else {
            msgFriendHolder.wallet_ly.setOnLongClickListener(null);
        }
        return convertView;
    }

}
