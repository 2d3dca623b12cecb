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
import com.id10000.db.entity.UserEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.List;

/**
 * Adapter for the chat list in SendMsgActivity. Each message type binds through its own doMtype
 * method and holder, kept under a separate view tag key.
 */
public class MsgListAdapter extends BaseAdapter {
    private SendMsgActivity activity;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private FriendEntity friendEntity;
    private UserEntity userEntity;
    private String uid;

    //播放录音位置
    private int voicePosition = -1;
    private String app_url;

    /**
     * Holder for a vote message sent by the user, cached under tag_msg_myself_vote.
     */
    private static class MsgMyselfVotHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private LinearLayout vote_create;
        private LinearLayout vote_item;
        private TextView vote_create_title;
        private TextView vote_title;
        private ImageView vote_create_icon;
        private ImageView vote_icon;
        private TextView vote_create_item1;
        private TextView vote_create_item2;
        private TextView vote_create_item3;
    }

    /**
     * 自己发的音频
     *
     */
    private static class MsgMyselfSavHolder {
        private TextView msg_time;
        private ImageView self_head;
        private LinearLayout msg_self;
        private ImageView sendfail;
        private ProgressBar sendload;
        private ProgressBar msg_self_pg;
        private ImageView msg_self_iv;
        private TextView msg_self_time;
    }


    /**
     * Holder for a file message sent by the user, cached under item_msg_myself_file.
     */
    private static class MsgMyFileHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private LinearLayout msg_self_imgLy;
        private ProgressBar msg_myself__progress2;
        private ImageView iv_filetype;
        private TextView tv_filename;
        private TextView tv_filesize;
        private TextView tv_filestate;
        private TextView msg_self_img_state;

    }

    //自己发的消息
    private View doMtype4(final MsgEntity msgEntity, View convertView) {
        // Binds a file message: its name, size, type icon, upload or download state, preview tap
        // and resend action.
        MsgMyFileHolder msgMyFileHolder;

        // Each row layout stores its holder under its own tag key. A recycled view inflated for
        // another message type has no holder under this key, so a fresh layout is inflated instead
        // of reusing it.
        if (convertView == null || convertView.getTag(R.id.item_msg_myself_file) == null) {

            convertView = inflater.inflate(R.layout.item_msg_myself_file, null);

            msgMyFileHolder = new MsgMyFileHolder();
            msgMyFileHolder.msg_time = (TextView) convertView
                    .findViewById(R.id.msg_time);
            msgMyFileHolder.self_head = (ImageView) convertView
                    .findViewById(R.id.self_head);
            msgMyFileHolder.msg_self_imgLy = (LinearLayout) convertView.findViewById(R.id.msg_self_imgLy);
            msgMyFileHolder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
            msgMyFileHolder.sendfail = (ImageView) convertView
                    .findViewById(R.id.sendfail);
            msgMyFileHolder.sendload = (ProgressBar) convertView
                    .findViewById(R.id.sendload);
            msgMyFileHolder.iv_filetype = (ImageView) convertView
                    .findViewById(R.id.iv_filetype);
            msgMyFileHolder.tv_filename = (TextView) convertView
                    .findViewById(R.id.tv_filename);
            msgMyFileHolder.tv_filesize = (TextView) convertView
                    .findViewById(R.id.tv_filesize);
            msgMyFileHolder.tv_filestate = (TextView) convertView
                    .findViewById(R.id.tv_filestate);
            msgMyFileHolder.msg_self_img_state = (TextView) convertView
                    .findViewById(R.id.msg_self_img_state);

            convertView.setTag(R.id.item_msg_myself_file, msgMyFileHolder);
        } else {

            msgMyFileHolder = (MsgMyFileHolder) convertView
                    .getTag(R.id.item_msg_myself_file);
        }
        // An empty time hides the timestamp header for this row.
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgMyFileHolder.msg_time.setVisibility(View.VISIBLE);
            msgMyFileHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgMyFileHolder.msg_time.setVisibility(View.GONE);
        }
        // When the conversation fid equals the current uid, the head is the fixed phone drawable
        // and its click listener is cleared. A recycled row may still carry a head listener from
        // an earlier bind.
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgMyFileHolder.self_head
                    .setImageResource(R.drawable.head_phone);
            msgMyFileHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), msgMyFileHolder.self_head, options, imageLoader);
            msgMyFileHolder.self_head
                    .setOnClickListener(new MsgHeadClickListener(uid, 2));
        }

        if (msgEntity.getFilesize() != null) {
            // Filesize is stored as text and parsed as an int before FileUtils formats it.
            msgMyFileHolder.tv_filesize.setText(FileUtils.formatFileSize(Integer.valueOf(msgEntity.getFilesize()).intValue()));
        }
        msgMyFileHolder.tv_filename.setText(msgEntity.getFilename());
        FileUtils.getFileType(msgMyFileHolder.iv_filetype,
                msgEntity.getFilename());
        msgMyFileHolder.msg_self_imgLy
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(activity, FilePreviewActivity.class);
                        // Extras for FilePreviewActivity; rows bound here always send type 1.
                        intent.putExtra("leftText", R.string.talk);
                        intent.putExtra("filesize", msgEntity.getFilesize());
                        intent.putExtra("filename", msgEntity.getFilename());
                        intent.putExtra("filepath", msgEntity.getFilepath());
                        intent.putExtra("id", msgEntity.getId());
                        // An empty success value is passed to the preview as "no", so the extra is
                        // never empty.
                        if (StringUtils.isNotEmpty(msgEntity.getSuccess())) {
                            intent.putExtra("success", msgEntity.getSuccess());
                        } else {
                            intent.putExtra("success", "no");
                        }
                        intent.putExtra("type", 1);
                        activity.startActivity(intent);
                    }

                });
        msgMyFileHolder.msg_self_imgLy
                .setOnLongClickListener(new MsgLongClickListener(2, null,
                        msgEntity));
        // Success drives the row state: "load" is uploading, "false" is failed with retry, "true"
        // is sent, and "ok" and "no" are download states. Any other value, or an empty one, hides
        // the spinner, bar and failure icon and clears the state text.
        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2
                        .setVisibility(View.VISIBLE);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.VISIBLE);
                // Upload progress is a percentage below 100. A negative value means the file is
                // still queued, so the spinner and queued text show and no percent is printed. For
                // example, 42 shows "42%" with the sending text. At 100 or above, none of these
                // views are changed here.
                if (msgEntity.getUploadprocess() < 100) {
                    if (msgEntity.getUploadprocess() < 0) {
                        msgMyFileHolder.sendload.setVisibility(View.VISIBLE);
                        msgMyFileHolder.tv_filestate.setText("");
                        msgMyFileHolder.msg_self_img_state
                                .setText(R.string.sendqueuing);
                    } else {
                        msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                        msgMyFileHolder.tv_filestate
                                .setText(msgEntity.getUploadprocess() + "%");
                        msgMyFileHolder.msg_self_img_state
                                .setText(R.string.sending);
                    }
                    msgMyFileHolder.msg_myself__progress2.setProgress(msgEntity
                            .getUploadprocess());
                }
            } else if ("false".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.VISIBLE);
                msgMyFileHolder.tv_filestate.setText(R.string.sendfail);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.VISIBLE);
                msgMyFileHolder.msg_self_img_state
                        .setText(R.string.sendretry);
            } else if ("true".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                // ProgressBar clamps progress to its maximum, so 110 leaves the bar full just
                // before it is hidden.
                msgMyFileHolder.msg_myself__progress2.setProgress(110);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText(R.string.send_success);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            } else if ("ok".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText(R.string.download_success);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            } else if ("no".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText(R.string.not_download);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            } else {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText("");
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            }
        } else {
            msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
            msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
            msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
            msgMyFileHolder.tv_filestate.setText("");
            msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
        }

        // The resend code depends on the conversation: "6" when the friend type is "4", "4" when
        // the conversation fid is the current uid, and "5" otherwise. The message id goes with it.
        if ("4".equals(friendEntity.getType())) {
            msgMyFileHolder.sendfail.setOnClickListener(new ResendMsgListener(
                    "6", msgEntity.getId()));
        } else {
            if (StringUtils.getUid().equals(friendEntity.getFid())) {
                msgMyFileHolder.sendfail.setOnClickListener(new ResendMsgListener(
                        "4", msgEntity.getId()));
            } else {
                msgMyFileHolder.sendfail.setOnClickListener(new ResendMsgListener(
                        "5", msgEntity.getId()));
            }
        }
        return convertView;
    }


    /**
     * Binds a voice message at the given list position; the position is compared with
     * voicePosition and passed to RecordPlayClick.
     */
    private View doMtype5(final MsgEntity msgEntity, final int position,
                          View convertView) {
        final MsgMyselfSavHolder msgMyselfSavHolder;
        if (convertView == null || convertView.getTag(R.id.tag_msg_myself_wav) == null) {
            convertView = inflater.inflate(R.layout.item_msg_myself_wav, null);
            msgMyselfSavHolder = new MsgMyselfSavHolder();
            msgMyselfSavHolder.msg_time = (TextView) convertView
                    .findViewById(R.id.msg_time);
            msgMyselfSavHolder.self_head = (ImageView) convertView
                    .findViewById(R.id.self_head);
            msgMyselfSavHolder.msg_self = (LinearLayout) convertView.findViewById(R.id.msg_self);
            msgMyselfSavHolder.sendfail = (ImageView) convertView
                    .findViewById(R.id.sendfail);
            msgMyselfSavHolder.sendload = (ProgressBar) convertView
                    .findViewById(R.id.sendload);
            msgMyselfSavHolder.msg_self_pg = (ProgressBar) convertView
                    .findViewById(R.id.msg_self_pg);
            msgMyselfSavHolder.msg_self_iv = (ImageView) convertView
                    .findViewById(R.id.msg_self_iv);
            msgMyselfSavHolder.msg_self_time = (TextView) convertView
                    .findViewById(R.id.msg_self_time);
            convertView.setTag(R.id.tag_msg_myself_wav, msgMyselfSavHolder);
        } else {
            msgMyselfSavHolder = (MsgMyselfSavHolder) convertView
                    .getTag(R.id.tag_msg_myself_wav);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgMyselfSavHolder.msg_time.setVisibility(View.VISIBLE);
            msgMyselfSavHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgMyselfSavHolder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                msgMyselfSavHolder.sendfail.setVisibility(View.VISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
            } else if ("true".equals(success)) {
                msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
            } else {
                msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
            }
        } else {
            msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
            msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
        }

        // Voice messages always resend with code "7", whatever the conversation type.
        msgMyselfSavHolder.sendfail.setOnClickListener(new ResendMsgListener(
                "7", msgEntity.getId()));
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgMyselfSavHolder.self_head
                    .setImageResource(R.drawable.head_phone);
            msgMyselfSavHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), msgMyselfSavHolder.self_head, options, imageLoader);
            msgMyselfSavHolder.self_head
                    .setOnClickListener(new MsgHeadClickListener(uid, 2));
        }
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            // voicePosition marks the row whose recording is playing; that row swaps the icon for
            // a progress bar. The initial -1 matches no row.
            if (voicePosition == position) {
                msgMyselfSavHolder.msg_self_iv.setVisibility(View.GONE);
                msgMyselfSavHolder.msg_self_pg.setVisibility(View.VISIBLE);
            } else {
                msgMyselfSavHolder.msg_self_iv.setVisibility(View.VISIBLE);
                msgMyselfSavHolder.msg_self_pg.setVisibility(View.GONE);
            }
            // On voice rows, filesize holds the length shown to the user. "12" is shown as 12 ''
            // and the bubble width comes from get5Width(12). Empty or "0" hides the length and
            // leaves the width as it was.
            if (StringUtils.isNotEmpty(msgEntity.getFilesize()) && !"0".equals(msgEntity.getFilesize())) {
                msgMyselfSavHolder.msg_self_time.setVisibility(View.VISIBLE);
                msgMyselfSavHolder.msg_self.getLayoutParams().width = get5Width(StringUtils.parseInt(msgEntity.getFilesize()));
                msgMyselfSavHolder.msg_self_time.setText(msgEntity.getFilesize() + " ''");
            } else {
                msgMyselfSavHolder.msg_self_time.setVisibility(View.GONE);
            }
            msgMyselfSavHolder.msg_self.setOnClickListener(new RecordPlayClick(position, null, msgEntity));
        } else {
            msgMyselfSavHolder.msg_self_iv.setVisibility(View.VISIBLE);
            msgMyselfSavHolder.msg_self_pg.setVisibility(View.GONE);
            msgMyselfSavHolder.msg_self_time.setVisibility(View.GONE);
            // Without a target, no RecordPlayClick is attached, and a tap only switches the row to
            // the loading text. The listener is set on every bind, so a recycled row never keeps a
            // playback listener.
            msgMyselfSavHolder.msg_self.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgMyselfSavHolder.msg_self_iv.setVisibility(View.GONE);
                    msgMyselfSavHolder.msg_self_time.setVisibility(View.VISIBLE);
                    msgMyselfSavHolder.msg_self_time.setText(R.string.loading);
                }
            });
        }
        // Only messages with a positive id get the long-click menu. Others get null, so a listener
        // left on a recycled row is cleared.
        if (msgEntity.getId() > 0) {
            msgMyselfSavHolder.msg_self
                    .setOnLongClickListener(new MsgLongClickListener(3, null,
                            msgEntity));
        } else {
            msgMyselfSavHolder.msg_self.setOnLongClickListener(null);
        }

        return convertView;
    }

    /**
     * Binds a vote message sent by the user; position is not read here.
     */
    private View doMtype6(final MsgEntity msgEntity, int position, View convertView) {
        MsgMyselfVotHolder holder;
        if (convertView == null || convertView.getTag(R.id.tag_msg_myself_vote) == null) {

            convertView = inflater.inflate(R.layout.item_msg_myself_vote, null);
            holder = new MsgMyselfVotHolder();
            holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            holder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            holder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            holder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
            holder.vote_create = (LinearLayout) convertView.findViewById(R.id.vote_create);
            holder.vote_item = (LinearLayout) convertView.findViewById(R.id.vote_item);
            holder.vote_create_title = (TextView) convertView.findViewById(R.id.vote_create_title);
            holder.vote_title = (TextView) convertView.findViewById(R.id.vote_title);
            holder.vote_create_icon = (ImageView) convertView.findViewById(R.id.vote_create_icon);
            holder.vote_icon = (ImageView) convertView.findViewById(R.id.vote_icon);
            holder.vote_create_item1 = (TextView) convertView.findViewById(R.id.vote_create_item1);
            holder.vote_create_item2 = (TextView) convertView.findViewById(R.id.vote_create_item2);
            holder.vote_create_item3 = (TextView) convertView.findViewById(R.id.vote_create_item3);
            convertView.setTag(R.id.tag_msg_myself_vote, holder);
        } else {
            holder = (MsgMyselfVotHolder) convertView.getTag(R.id.tag_msg_myself_vote);
        }
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            holder.msg_time.setVisibility(View.VISIBLE);
            holder.msg_time.setText(msgEntity.getTime());
        } else {
            holder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                holder.sendfail.setVisibility(View.GONE);
                holder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                holder.sendfail.setVisibility(View.VISIBLE);
                holder.sendload.setVisibility(View.GONE);
            } else if ("true".equals(success)) {
                holder.sendfail.setVisibility(View.GONE);
                holder.sendload.setVisibility(View.GONE);
            } else {
                holder.sendfail.setVisibility(View.GONE);
                holder.sendload.setVisibility(View.GONE);
            }
        } else {
            // An empty success value hides both icons with INVISIBLE, keeping their space, while
            // every branch above uses GONE.
            holder.sendfail.setVisibility(View.INVISIBLE);
            holder.sendload.setVisibility(View.INVISIBLE);
        }

        // Vote messages always resend with code "8", whatever the conversation type.
        holder.sendfail.setOnClickListener(new ResendMsgListener("8", msgEntity.getId()));
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            holder.self_head
                    .setImageResource(R.drawable.head_phone);
            holder.self_head.setOnClickListener(null);
        } else {
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), holder.self_head, options, imageLoader);
            holder.self_head
                    .setOnClickListener(new MsgHeadClickListener(uid, 2));
        }
        // Target is preferred as the title; content is the fallback when target is empty.
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            holder.vote_title.setText(msgEntity.getTarget());
        } else {
            holder.vote_title.setText(msgEntity.getContent());
        }
        // Filetype "1" shows the vote_create card with its option list. Any other value, including
        // empty, shows the compact vote_item row.
        if (StringUtils.isNotEmpty(msgEntity.getFiletype())
                && "1".equals(msgEntity.getFiletype())) {
            holder.vote_create.setVisibility(View.VISIBLE);
            holder.vote_item.setVisibility(View.GONE);
            holder.vote_create_icon.setImageResource(R.drawable.icon_vote2);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                holder.vote_create_title.setText(msgEntity.getTarget());
            } else {
                holder.vote_create_title.setText(msgEntity.getContent());
            }

            // At most the first three options are shown, each prefixed with a space. Slots without
            // an option are hidden, so two options hide vote_create_item3.
            List<VoteEntity> voteList = msgEntity.getVoteList();
            if (voteList != null && voteList.size() > 0) {
                VoteEntity voteEntity1 = null, voteEntity2 = null, voteEntity3 = null;
                if (voteList.size() >= 1) {
                    voteEntity1 = voteList.get(0);
                }
                if (voteList.size() >= 2) {
                    voteEntity2 = voteList.get(1);
                }
                if (voteList.size() >= 3) {
                    voteEntity3 = voteList.get(2);
                }
                if (voteEntity1 != null) {
                    holder.vote_create_item1.setVisibility(View.VISIBLE);
                    holder.vote_create_item1.setText(" " + voteEntity1.getName());
                } else {
                    holder.vote_create_item1.setVisibility(View.GONE);
                }
                if (voteEntity2 != null) {
                    holder.vote_create_item2.setVisibility(View.VISIBLE);
                    holder.vote_create_item2.setText(" " + voteEntity2.getName());
                } else {
                    holder.vote_create_item2.setVisibility(View.GONE);
                }
                if (voteEntity3 != null) {
                    holder.vote_create_item3.setVisibility(View.VISIBLE);
                    holder.vote_create_item3.setText(" " + voteEntity3.getName());
                } else {
                    holder.vote_create_item3.setVisibility(View.GONE);
                }

            } else {
                holder.vote_create_item1.setVisibility(View.GONE);
                holder.vote_create_item2.setVisibility(View.GONE);
                holder.vote_create_item3.setVisibility(View.GONE);
            }
            if (msgEntity.getId() > 0) {
                holder.vote_create.setOnLongClickListener(new MsgLongClickListener(3, null,
                        msgEntity));
            } else {
                holder.vote_create.setOnLongClickListener(null);
            }
            // Tapping the card opens the poll page for this vote in TrendsDetailActivity.
            holder.vote_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    // Both URLs build on app_url with the conversation fid as discussion_id. Vote
                    // id 7 in conversation 300 gives app_url +
                    // "/poll?vote_id=7&discussion_id=300".
                    intent.putExtra("url", app_url + "/poll?vote_id=" + msgEntity.getVoteid() + "&discussion_id=" + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id=" + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.vote_create.setVisibility(View.GONE);
            holder.vote_item.setVisibility(View.VISIBLE);
            holder.vote_icon.setImageResource(R.drawable.icon_vote1);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                holder.vote_title.setText(msgEntity.getTarget());
            } else {
                holder.vote_title.setText(msgEntity.getContent());
            }
            if (msgEntity.getId() > 0) {
                holder.vote_item.setOnLongClickListener(new MsgLongClickListener(3, null,
                        msgEntity));
            } else {
                holder.vote_item.setOnLongClickListener(null);
            }
            holder.vote_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    // Same targets as the vote_create card, so both layouts open the same poll.
                    intent.putExtra("url", app_url + "/poll?vote_id=" + msgEntity.getVoteid() + "&discussion_id=" + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id=" + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
