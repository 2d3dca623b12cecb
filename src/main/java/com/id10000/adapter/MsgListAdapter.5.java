package com.id10000.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.ui.BaseMapActivtiy;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description: 消息聊天Adapter
 */
public class MsgListAdapter extends BaseAdapter {

    private SendMsgActivity activity;
    private UserEntity userEntity;
    private FriendEntity friendEntity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String uid;

    private DisplayImageOptions options;

    /**
     * Screen width and density, used to size image bubbles in pixels.
     */
    private int widthPixels;
    private float density;

    /**
     * Cached views for a text row, stored under tag_msg_myself_tv.
     */
    private static class MsgMyselfTVHolder {
        private TextView msg_time;
        private ImageView self_head;
        private MyTextViewEx msg_self;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * Cached views for an image row, stored under tag_msg_myself_iv.
     */
    private static class MsgMyselfIVHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView msg_self_imgLy;
        private ImageView msg_self_img;
        private ImageView msg_self_img_bg;
        private TextView msg_self_img_state;
        private TextView msg_self_processText;
        private ProgressBar msg_myself__progress2;
        private ProgressBar msg_myself_gif_progress2;

        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * Cached views for a location row, stored under tag_msg_myself_add.
     */
    private static class MsgMyselfAddHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView msg_self_addressLy;
        private TextView msg_self_address_text;

        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * Binds a text message sent by the current user, reusing convertView only if it already holds
     * this layout's holder.
     */
    private View doMtype0(final MsgEntity msgEntity, int position, View convertView) {

        final MsgMyselfTVHolder mtvHolder;
        // Rows of different message types share recycled views. A convertView without this
        // layout's own tag key came from another type and must be inflated fresh, not cast.
        if ((convertView == null || convertView.getTag(R.id.tag_msg_myself_tv) == null)) {
            convertView = inflater.inflate(R.layout.item_msg_myself_tv, null);

            mtvHolder = new MsgMyselfTVHolder();

            mtvHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            mtvHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            mtvHolder.msg_self = (MyTextViewEx) convertView.findViewById(R.id.msg_self);

            mtvHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            mtvHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);

            convertView.setTag(R.id.tag_msg_myself_tv, mtvHolder);
        } else {
            mtvHolder = (MsgMyselfTVHolder) convertView.getTag(R.id.tag_msg_myself_tv);
        }

        // Time is shown only when present. The GONE branch is needed so recycled rows do not show
        // a stale time.
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            mtvHolder.msg_time.setVisibility(View.VISIBLE);
            mtvHolder.msg_time.setText(msgEntity.getTime());
        } else {
            mtvHolder.msg_time.setVisibility(View.GONE);
        }

        // Every branch sets both indicators because the view may be recycled from a row in another
        // state. INVISIBLE rather than GONE keeps the bubble's position stable.
        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                mtvHolder.sendfail.setVisibility(View.INVISIBLE);
                mtvHolder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                mtvHolder.sendfail.setVisibility(View.VISIBLE);
                mtvHolder.sendload.setVisibility(View.INVISIBLE);
            } else if ("true".equals(success)) {
                mtvHolder.sendfail.setVisibility(View.INVISIBLE);
                mtvHolder.sendload.setVisibility(View.INVISIBLE);
            } else {
                mtvHolder.sendfail.setVisibility(View.INVISIBLE);
                mtvHolder.sendload.setVisibility(View.INVISIBLE);
            }

        } else {
            mtvHolder.sendfail.setVisibility(View.INVISIBLE);
            mtvHolder.sendload.setVisibility(View.INVISIBLE);
        }

        // The resend listener is attached in every state; it can only be tapped while sendfail is
        // visible.
        mtvHolder.sendfail.setOnClickListener(new ResendMsgListener("1",
                msgEntity.getId()));

        // When the chat's fid equals the current uid, a fixed head image is shown. The click
        // listener must be cleared because a recycled row may still hold one.
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            mtvHolder.self_head.setImageResource(R.drawable.head_phone);
            mtvHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils
                    .getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(),
                            mtvHolder.self_head, options, imageLoader);
            mtvHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid,
                    2));
        }

        String content = msgEntity.getContent();
        if (StringUtils.isNotEmpty(content)) {

            // Short messages (under 10 characters, e.g. "hello" at 5) are centred; longer ones
            // align only vertically.
            if (content.length() < 10) {
                mtvHolder.msg_self.setGravity(Gravity.CENTER);
            } else {
                mtvHolder.msg_self.setGravity(Gravity.CENTER_VERTICAL);
            }
            // A spannable content calls start() after setText. Plain text calls stop() before
            // setText so a recycled view does not keep running on the old content.
            SpannableString contentSpan = msgEntity.getSpannableContent();
            if (contentSpan != null) {
                mtvHolder.msg_self.setText(contentSpan);
                mtvHolder.msg_self.start();
            } else {
                mtvHolder.msg_self.stop();
                mtvHolder.msg_self.setText(content);
            }
        }
        //消息长按监听
        mtvHolder.msg_self.setOnLongClickListener(new MsgLongClickListener(1, mtvHolder.msg_self,
                msgEntity));
        return convertView;
    }

    /**
     * Binds an image message sent by the current user: upload state, sizing, then loading and
     * click handling.
     */
    private View doMtype1(final MsgEntity msgEntity, View convertView, final int position) {

        final MsgMyselfIVHolder mivHolder;
        if ((convertView == null || convertView.getTag(R.id.tag_msg_myself_iv) == null)) {
            convertView = inflater.inflate(R.layout.item_msg_myself_iv, null);

            mivHolder = new MsgMyselfIVHolder();

            mivHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            mivHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            mivHolder.msg_self_imgLy = (ImageView) convertView.findViewById(R.id.msg_self_imgLy);
            mivHolder.msg_self_img = (ImageView) convertView.findViewById(R.id.msg_self_img);
            mivHolder.msg_self_img_bg = (ImageView) convertView.findViewById(R.id.msg_self_img_bg);
            mivHolder.msg_self_processText = (TextView) convertView.findViewById(R.id.msg_self_processText);
            mivHolder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
            mivHolder.msg_myself_gif_progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself_gif_progress2);

            mivHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            mivHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
            mivHolder.msg_self_img_state = (TextView) convertView.findViewById(R.id.msg_self_img_state);

            convertView.setTag(R.id.tag_msg_myself_iv, mivHolder);
        } else {
            mivHolder = (MsgMyselfIVHolder) convertView.getTag(R.id.tag_msg_myself_iv);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            mivHolder.msg_time.setVisibility(View.VISIBLE);
            mivHolder.msg_time.setText(msgEntity.getTime());
        } else {
            mivHolder.msg_time.setVisibility(View.GONE);
        }

        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            mivHolder.self_head.setImageResource(R.drawable.head_phone);
            mivHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils
                    .getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(),
                            mivHolder.self_head, options, imageLoader);
            mivHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid, 2));
        }

        String success = msgEntity.getSuccess();
        // Each branch sets every indicator view, since a recycled row may carry another state's
        // visibility.
        if (StringUtils.isNotEmpty(success) && "true".equals(success)) {
            mivHolder.sendfail.setVisibility(View.GONE);
            mivHolder.sendload.setVisibility(View.GONE);
            mivHolder.msg_self_processText.setVisibility(View.GONE);
            mivHolder.msg_self_img_bg.setVisibility(View.GONE);
            mivHolder.msg_self_img_state.setVisibility(View.GONE);
        } else if (StringUtils.isNotEmpty(success) && "false".equals(success)) {
            mivHolder.sendfail.setVisibility(View.VISIBLE);
            mivHolder.sendfail.setOnClickListener(new ResendMsgListener("2",
                    msgEntity.getId()));
            mivHolder.sendload.setVisibility(View.GONE);
            mivHolder.msg_self_processText.setVisibility(View.GONE);
            mivHolder.msg_self_img_bg.setVisibility(View.GONE);
            mivHolder.msg_self_img_state.setVisibility(View.VISIBLE);
            mivHolder.msg_self_img_state.setText(R.string.sendretry);

        } else if (StringUtils.isNotEmpty(success) && "load".equals(success)) {
            mivHolder.sendfail.setVisibility(View.GONE);
            // Progress below 0 means the image is queued; 0 to 99 means it is sending. At 100 or
            // more, every upload indicator is hidden even though the state is still "load".
            if (msgEntity.getUploadprocess() < 100) {
                mivHolder.msg_self_img_state.setVisibility(View.VISIBLE);
                if (msgEntity.getUploadprocess() < 0) {
                    mivHolder.sendload.setVisibility(View.VISIBLE);
                    mivHolder.msg_self_img_state.setText(R.string.sendqueuing);
                } else {
                    mivHolder.sendload.setVisibility(View.GONE);
                    mivHolder.msg_self_img_state.setText(R.string.sending);
                }

                // GIFs show the state text but no progress overlay or percentage.
                if (StringUtils.isNotEmpty(msgEntity.getFilepath())
                        && msgEntity.getFilepath().endsWith(".gif")) {
                    mivHolder.msg_self_img_bg.setVisibility(View.GONE);
                    mivHolder.msg_self_processText.setVisibility(View.GONE);
                } else {
                    int progress;
                    if (msgEntity.getUploadprocess() < 0) {
                        mivHolder.msg_self_processText.setVisibility(View.GONE);
                        progress = 0;
                    } else {
                        mivHolder.msg_self_processText.setVisibility(View.VISIBLE);
                        progress = msgEntity.getUploadprocess();
                    }
                    mivHolder.msg_self_img_bg.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = mivHolder.msg_self_img_bg.getLayoutParams();
                    // Overlay height shrinks as upload progress grows. For example, progress 30 on
                    // a 200 px image gives (1 - 0.30) * 200 = 140 px still covered. The clamp
                    // keeps a negative layout height, such as WRAP_CONTENT (-2), from reaching
                    // lp.height.
                    int heightt = (int) ((1 - (progress / 100f)) * mivHolder.msg_self_img.getLayoutParams().height);
                    lp.width = mivHolder.msg_self_img.getLayoutParams().width;
                    if (heightt < 0) {
                        heightt = 0;
                    }
                    lp.height = heightt;
                    mivHolder.msg_self_processText.setText(progress + "%");
                }
            } else {
                mivHolder.sendload.setVisibility(View.GONE);
                mivHolder.msg_self_processText.setVisibility(View.GONE);
                mivHolder.msg_self_img_bg.setVisibility(View.GONE);
                mivHolder.msg_self_img_state.setVisibility(View.GONE);
            }
        } else {
            mivHolder.sendfail.setVisibility(View.GONE);
            mivHolder.sendload.setVisibility(View.GONE);
            mivHolder.msg_self_processText.setVisibility(View.GONE);
            mivHolder.msg_self_img_bg.setVisibility(View.GONE);
            mivHolder.msg_self_img_state.setVisibility(View.GONE);
        }

        // The click listener is cleared first so a recycled row never keeps the previous message's
        // viewer. loadImageMT sets a new one for this message.
        if (StringUtils.isNotEmpty(msgEntity.getFilepath())) {
            mivHolder.msg_self_imgLy.setOnClickListener(null);
            int[] wh;
            // GIFs get no bubble background. Other images get one, and their container is 6 dp
            // taller than the image: with density 2.0 that is wh[1] + 12 px.
            if (msgEntity.getFilepath().endsWith(".gif")) {
                mivHolder.msg_self_imgLy.setBackgroundResource(0);
                // wh holds {width, height} in pixels, sized from the image's own dimensions, the
                // screen width and the density.
                wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(), msgEntity.getImaHeght(), widthPixels, density);
            } else {
                mivHolder.msg_self_imgLy
                        .setBackgroundResource(R.drawable.msg_self_bg_top_btn);
                wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(), msgEntity.getImaHeght(), widthPixels, density);

                ViewGroup.LayoutParams paramsLoad = mivHolder.msg_self_imgLy.getLayoutParams();

                paramsLoad.width = wh[0];
                paramsLoad.height = (int) (wh[1] + 6 * density);
            }

            ViewGroup.LayoutParams params = mivHolder.msg_self_img.getLayoutParams();
            params.width = wh[0];
            params.height = wh[1];

            loadImageMT(msgEntity, mivHolder, wh[0], wh[1], position);

        } else {
            // Without a file path the fail image is shown and no loading is started.
            mivHolder.msg_self_img.setImageResource(R.drawable.img_fail);
        }

        return convertView;
    }

    /**
     * Loads a remote or local image into the holder and sets the click and long-click listeners
     * that depend on the result.
     */
    private void loadImageMT(final MsgEntity msgEntity, final MsgMyselfIVHolder mivHolder, int width,
                             int height,
                             int position) {
        // Drives the GIF progress bar. On success or failure it sets the long-click code (2 or 3)
        // for the loaded image.
        BitmapCallBack callback1 = new BitmapCallBack() {
            @Override
            public void onSuccess(String data) {
                mivHolder.msg_myself_gif_progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));
            }

            @Override
            public void onProgress(String data, long current, long total) {
                if (mivHolder.msg_myself_gif_progress2.getVisibility() != View.VISIBLE) {
                    mivHolder.msg_myself_gif_progress2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String data) {
                mivHolder.msg_myself_gif_progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            }
        };

        // Drives the plain image progress bar; it is also passed to the GIF call alongside
        // callback1.
        BitmapCallBack callback2 = new BitmapCallBack() {
            @Override
            public void onSuccess(String data) {
                mivHolder.msg_myself__progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));
            }

            @Override
            public void onProgress(String data, long current, long total) {
                if (mivHolder.msg_myself__progress2.getVisibility() == View.GONE)
                    mivHolder.msg_myself__progress2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String data) {
                mivHolder.msg_myself__progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            }
        };

        String uri = msgEntity.getFilepath();

        // Only paths starting with "http" are fetched remotely with progress callbacks. Anything
        // else is treated as a local file.
        if (uri.startsWith("http")) {
            // Two URLs are derived for the requested display size, and urls[0] and urls[1] are
            // passed on as given.
            String[] urls = UIUtil.getTempImageUrl(
                    uri, width, height);

            if (uri.endsWith(".gif")) {
                // GIFs load automatically when hasMonekey matches the URL. On nettype 1 or 4 the
                // limit is under 500 * 1024 = 512000 bytes, and otherwise under 68 * 1024 = 69632
                // bytes. A missing or non-numeric size never allows it, and the isNumeric check
                // keeps parseLong from getting non-digit input.
                boolean canDowloadGif = false;
                String size = msgEntity.getFilesize();

                if (XemojiUtils.hasMonekey(uri)) {
                    canDowloadGif = true;
                } else if (PhoneApplication.getInstance().nettype == 1
                        || PhoneApplication.getInstance().nettype == 4) {
                    if (StringUtils.isNumeric(size) && Long.parseLong(size) < 500 * 1024) {
                        canDowloadGif = true;
                    }
                } else {
                    if (StringUtils.isNumeric(size) && Long.parseLong(size) < 68 * 1024) {
                        canDowloadGif = true;
                    }
                }

                BitmapLoader.getInstance().displayGifDrawable(mivHolder.msg_self_img, position, uri, urls[0], urls[1],
                        R.drawable.image_gif_load, R.drawable.image_gif_fail, true, true, canDowloadGif, callback1,
                        callback2);
            } else {
                BitmapLoader.getInstance().displayHttpBitmap(mivHolder.msg_self_img, position, urls[0], urls[1],
                        R.drawable.img_load, R.drawable.img_fail, true, callback2);
            }

            mivHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageTouchActivity.class);
                    intent.putExtra("fid", friendEntity.getFid());
                    intent.putExtra("ftype", friendEntity.getType());
                    intent.putExtra("filepath", msgEntity.getFilepath());
                    intent.putExtra("imageW", msgEntity.getImaWidth());
                    intent.putExtra("imageH", msgEntity.getImaHeght());
                    // The remote viewer is started for a result with request code 0x000f and also
                    // gets the image dimensions. The local branch starts it without either.
                    activity.startActivityForResult(intent, 0x000f);
                }
            });

        } else {
            BitmapLoader.getInstance().displayLocalBitmap(mivHolder.msg_self_img, position, uri, width, height,
                    0, R.drawable.img_fail, true);

            // Local bitmaps get no callbacks, so the download bar is hidden here directly. The
            // long-click listener is set straight away with code 2.
            mivHolder.msg_myself__progress2.setVisibility(View.GONE);

            mivHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageTouchActivity.class);
                    intent.putExtra("fid", friendEntity.getFid());
                    intent.putExtra("ftype", friendEntity.getType());
                    intent.putExtra("filepath", msgEntity.getFilepath());
                    activity.startActivity(intent);
                }
            });

            mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));

        }

    }

    /**
     * Binds a location message sent by the current user; a tap opens the map with the stored file
     * name and address.
     */
    private View doMtype3(final MsgEntity msgEntity, View convertView) {

        final MsgMyselfAddHolder maddHolder;
        if ((convertView == null || convertView.getTag(R.id.tag_msg_myself_add) == null)) {
            convertView = inflater.inflate(R.layout.item_msg_myself_add, null);

            maddHolder = new MsgMyselfAddHolder();

            maddHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            maddHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            maddHolder.msg_self_addressLy = (ImageView) convertView.findViewById(R.id.msg_self_addressLy);
            maddHolder.msg_self_address_text = (TextView) convertView.findViewById(R.id.msg_self_address_text);

            maddHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            maddHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);

            convertView.setTag(R.id.tag_msg_myself_add, maddHolder);
        } else {
            maddHolder = (MsgMyselfAddHolder) convertView.getTag(R.id.tag_msg_myself_add);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            maddHolder.msg_time.setVisibility(View.VISIBLE);
            maddHolder.msg_time.setText(msgEntity.getTime());
        } else {
            maddHolder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                maddHolder.sendfail.setVisibility(View.INVISIBLE);
                maddHolder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                maddHolder.sendfail.setVisibility(View.VISIBLE);
                maddHolder.sendload.setVisibility(View.INVISIBLE);
            } else if ("true".equals(success)) {
                maddHolder.sendfail.setVisibility(View.INVISIBLE);
                maddHolder.sendload.setVisibility(View.INVISIBLE);
            } else {
                maddHolder.sendfail.setVisibility(View.INVISIBLE);
                maddHolder.sendload.setVisibility(View.INVISIBLE);
            }

        } else {
            maddHolder.sendfail.setVisibility(View.INVISIBLE);
            maddHolder.sendload.setVisibility(View.INVISIBLE);
        }

        maddHolder.sendfail.setOnClickListener(new ResendMsgListener("3",
                msgEntity.getId()));

        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            maddHolder.self_head.setImageResource(R.drawable.head_phone);
            maddHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils
                    .getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(),
                            maddHolder.self_head, options, imageLoader);
            maddHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid,
                    2));
        }

        // Captured as finals because the click listener reads them after this method returns.
        // filename is sent to the map screen as "viewData".
        final String filename = msgEntity.getFilename();
        final String address = msgEntity.getContent();

        // Content equal to this fixed string, ignoring case, hides the address text just as empty
        // content does.
        if (StringUtils.isNotEmpty(address) && !"\u4f4d\u7f6e\u4fe1\u606f".equalsIgnoreCase(address)) {
            maddHolder.msg_self_address_text.setVisibility(View.VISIBLE);
            maddHolder.msg_self_address_text.setText(msgEntity.getContent());
        } else {
            maddHolder.msg_self_address_text.setVisibility(View.GONE);
        }

        maddHolder.msg_self_addressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BaseMapActivtiy.class);
                // The map screen's left text comes from the activity's current top title at the
                // moment of the click.
                intent.putExtra("leftText", activity.getTop_content().getText().toString());
                intent.putExtra("viewData", filename);
                intent.putExtra("address", address);

                activity.startActivity(intent);
            }
        });

        // Long-click is offered only for messages with a positive id. Otherwise it is cleared so a
        // recycled row cannot act on another message.
        if (msgEntity.getId() > 0) {
            maddHolder.msg_self_addressLy.setOnLongClickListener(new MsgLongClickListener(3, null,
                    msgEntity));
        } else {
            maddHolder.msg_self_addressLy.setOnLongClickListener(null);
        }
        return convertView;

    }
}
