/*
 * Binds the comment list of a post detail screen, one row per top-level comment, with that
 * comment's child replies nested under it as generated text views. Author names, avatars and
 * anonymity come from infoMap keyed by uid; anonymous authors get a gray placeholder and no
 * profile link. Reply taps post a message carrying a row position and pixel measures to the
 * optional handler, then pass the reply target to the activity's replyWeibo. Long presses, and
 * taps on one's own child reply, open a copy popup paired with delete or report. Deletes go
 * through the server call and are reported back through updateCallback.
 */
package com.id10000.adapter.privatecircle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.link.LinkBuilder;
import com.id10000.frame.ui.multiclicktextview.InputObject;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextViewUtil;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextviewClickListener;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.CircleActionPopu;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.PrivatecircleHttp;
import com.id10000.ui.privatecircle.CircleTrendDetailActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.privatecircle.entity.ChildsInfo;
import com.id10000.ui.privatecircle.entity.DetailCommentInfo;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.entity.WeiboInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CircleDetailReplyAdapter extends BaseAdapter {
    /**
     * Image loader instance handed to StringUtils.getIsNotUrl to fill in avatars.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    private CircleTrendDetailActivity detailActivity;
    private List<DetailCommentInfo> comments;
    /**
     * Profile lookup keyed by uid; every comment uid, child uid and non-"0" child fid needs an
     * entry, since the looked-up values are dereferenced without a null check.
     */
    private HashMap<String, InfoEntity> infoMap;
    private DisplayImageOptions options;
    WeiboInfo detailWeiboInfo;
    private ListView listView;
    private Handler handler;
    /**
     * Read once in the constructor; compared with comment and child uids to choose between the
     * reply and delete actions and to pick the popup label.
     */
    private String localUid;

    public CircleDetailReplyAdapter(WeiboInfo info, List<DetailCommentInfo> comments, HashMap<String, InfoEntity> infoMap, DisplayImageOptions options, CircleTrendDetailActivity detailActivity, ListView listView, Handler handler) {
        this.comments = comments;
        this.infoMap = infoMap;
        this.detailActivity = detailActivity;
        this.options = options;
        this.detailWeiboInfo = info;
        this.listView = listView;
        this.handler = handler;
        localUid = StringUtils.getUid();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not stay with a comment if the list changes
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A holder is created only for a freshly inflated row; recycled rows reuse the tagged one,
        // so every view in it has to be set again on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(detailActivity, R.layout.circle_detail_item, null);

            viewHolder.ll_circle_detail_root = (LinearLayout) convertView.findViewById(R.id.ll_circle_detail_root);
            viewHolder.iv_circle_detail_reply_headImage = (ImageView) convertView.findViewById(R.id.iv_circle_detail_reply_headImage);
            viewHolder.iv_detail_reply = (ImageView) convertView.findViewById(R.id.iv_detail_reply);
            viewHolder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);

            viewHolder.tv_circle_detail_replyer_name = (TextView) convertView.findViewById(R.id.tv_circle_detail_replyer_name);
            viewHolder.tv_circle_detail_reply_date = (TextView) convertView.findViewById(R.id.tv_circle_detail_reply_date);
            viewHolder.tv_circle_detail_reply_content = (TextView) convertView.findViewById(R.id.tv_circle_detail_reply_content);

            viewHolder.ll_circle_detail_reply_to = (LinearLayout) convertView.findViewById(R.id.ll_circle_detail_replyto);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DetailCommentInfo commentInfo = comments.get(position);
        final View cv = convertView;
        // Comments whose isCache is 2 keep their space but are drawn invisible, and none of the
        // row's text or listeners is rebound for them.
        if (commentInfo.getIsCache() == 2) {
            viewHolder.ll_circle_detail_root.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ll_circle_detail_root.setVisibility(View.VISIBLE);
            final String comment_uid = commentInfo.getUid();
            final InfoEntity info = infoMap.get(comment_uid);

            // 匿名图片和所有人头像的处理
            if (info.getAnon() == 1) {
                // Anonymous authors (anon 1) get the gray head, and the avatar is made
                // non-clickable so no profile opens.
                viewHolder.iv_circle_detail_reply_headImage.setImageResource(R.drawable.head_gray);
                viewHolder.iv_circle_detail_reply_headImage.setClickable(false);
            } else {
                StringUtils.getIsNotUrl(info.getHdurl(), info.getHeader(), viewHolder.iv_circle_detail_reply_headImage, options, imageLoader);
                viewHolder.iv_circle_detail_reply_headImage.setClickable(true);
                // Opens the author's profile screen with uid, hdurl, header and nickname as
                // extras.
                viewHolder.iv_circle_detail_reply_headImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(detailActivity, MyTrendActivity.class);
                        intent.putExtra("uid", info.getUid());
                        intent.putExtra("hdurl", info.getHdurl());
                        intent.putExtra("header", info.getHeader());
                        intent.putExtra("nickname", info.getNickname());
                        detailActivity.startActivity(intent);
                    }
                });
            }

            // 显示名字
            viewHolder.tv_circle_detail_replyer_name.setText(info.getNickname());
            viewHolder.tv_circle_detail_reply_content.setText(commentInfo.getSpannableContent());
            // Web URL links are added after the content text is set. The date set next multiplies
            // the stored seconds by 1000L, so the product is computed as a long: 3,000,000 s
            // becomes 3,000,000,000 ms, which is past the int limit of 2,147,483,647.
            LinkBuilder.on(viewHolder.tv_circle_detail_reply_content).addWebUrlLink().build();
            // 显示评论时间
            viewHolder.tv_circle_detail_reply_date.setText(DateUtil.getTime(commentInfo.getTime() * 1000L));

            // 判断所有人
            if (!localUid.equals(commentInfo.getUid())) {
                // The reply button is shown only on other users' comments; on one's own comment it
                // is hidden with GONE.
                viewHolder.iv_detail_reply.setVisibility(View.VISIBLE);
                viewHolder.iv_detail_reply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtils.d("详情回复评论=========" + position);
                        if (handler != null) {
                            // Message 200 carries position + 2 as arg1 (2 for the first row) and
                            // the row's measured height as arg2; nothing is sent when no handler
                            // was given.
                            handler.obtainMessage(200, position + 2, cv.getMeasuredHeight()).sendToTarget();
                        }
                        // The comment id, the author's uid and the author's nickname name the
                        // reply target; the position and the comment object are passed along with
                        // them.
                        detailActivity.replyWeibo("", commentInfo.get_id(), commentInfo.getUid(), info.getNickname(), position, commentInfo);
                    }
                });
            } else {
                viewHolder.iv_detail_reply.setVisibility(View.GONE);
            }
            // 长按复制
            viewHolder.tv_circle_detail_reply_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CircleActionPopu circleActionPopu = new CircleActionPopu(detailActivity);
                    String s;
                    // Own comments pair copy with the delete label, others' comments with the
                    // report label; the same label s goes to the listener, which acts on it.
                    if (localUid.equals(commentInfo.getUid())) {
                        s = "删除";
                    } else {
                        s = "举报";
                    }
                    circleActionPopu.showBarPupu(v, "复制", s);
                    circleActionPopu.setItemOnClickListener(new PopuDetailReplyItemOnClickListener(commentInfo, null, s));
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // 对回复添加子项
            List<ChildsInfo> childs = commentInfo.getChilds();
            // Child rows are rebuilt on every bind; removeAllViews here and in the else branch
            // clears the text views a recycled row added for some other comment.
            if (childs != null && childs.size() > 0) {
                viewHolder.ll_circle_detail_reply_to.removeAllViews();
                for (final ChildsInfo child : childs) {
                    final TextView textView = new TextView(detailActivity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins of 6 are raw pixels, while the text size set below is given in
                    // dip.
                    layoutParams.setMargins(0, 6, 0, 6);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setBackgroundResource(R.drawable.circle_text_bg);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    viewHolder.ll_circle_detail_reply_to.addView(textView);
                    final String uid = child.getUid();
                    final InfoEntity info1 = infoMap.get(uid);
                    final String fid = child.getFid();
                    // A fid of "0" marks a child aimed at the comment itself, shown as name, "：",
                    // then the content, with one clickable name.
                    if ("0".equals(fid)) {
                        //对评论的评论
                        MultiActionTextViewUtil.setTextViewClickString(textView, info1.getNickname(), info1.getUid(), "：",
                                "", "", child.getSpannableContent(), new MultiActionTextviewClickListener() {

                                    @Override
                                    public void onTextClick(InputObject inputObject) {
                                        if (info1.getAnon() != 1) {
                                            Intent intent = new Intent(detailActivity, MyTrendActivity.class);
                                            intent.putExtra("uid", info1.getUid());
                                            intent.putExtra("hdurl", info1.getHdurl());
                                            intent.putExtra("header", info1.getHeader());
                                            intent.putExtra("nickname", info1.getNickname());
                                            detailActivity.startActivity(intent);
                                        }
                                    }
                                });
                    } else {
                        //对回复的评论
                        final InfoEntity info2 = infoMap.get(fid);
                        // Any other fid is the uid of the user being answered, so the line reads
                        // name, "回复", that user's name plus "：", then the content, with both names
                        // clickable.
                        MultiActionTextViewUtil.setTextViewClickString(textView, info1.getNickname(), info1.getUid(), "回复", info2.getNickname() + "：",
                                info2.getUid(), child.getSpannableContent(), new MultiActionTextviewClickListener() {

                                    @Override
                                    public void onTextClick(InputObject inputObject) {
                                        LogUtils.d("评论人1" + inputObject.getUid() + "评论人2" + inputObject.getUid());
                                        // The clicked name is found by matching the uid in
                                        // inputObject against each of the two users; an anonymous
                                        // user's name opens nothing.
                                        if (inputObject.getUid().equals(info1.getUid())) {
                                            if (info1.getAnon() != 1) {
                                                Intent intent = new Intent(detailActivity, MyTrendActivity.class);
                                                intent.putExtra("uid", info1.getUid());
                                                intent.putExtra("hdurl", info1.getHdurl());
                                                intent.putExtra("header", info1.getHeader());
                                                intent.putExtra("nickname", info1.getNickname());
                                                detailActivity.startActivity(intent);
                                            }
                                        } else if (inputObject.getUid().equals(info2.getUid())) {
                                            if (info2.getAnon() != 1) {
                                                Intent intent = new Intent(detailActivity, MyTrendActivity.class);
                                                intent.putExtra("uid", info2.getUid());
                                                intent.putExtra("hdurl", info2.getHdurl());
                                                intent.putExtra("header", info2.getHeader());
                                                intent.putExtra("nickname", info2.getNickname());
                                                detailActivity.startActivity(intent);
                                            }
                                        }
                                    }
                                });
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping another user's child reply starts a reply to that user's uid
                            // under the same comment; tapping one's own child reply opens a copy
                            // and delete popup bound to that child.
                            if (!localUid.equals(info1.getUid())) {
                                // pos is position + 1 here and sendMsg adds 1 more, so message 300
                                // gets position + 2 as arg1, the same arg1 that message 200 uses.
                                sendMsg(cv, textView, position + 1);
                                detailActivity.replyWeibo("", commentInfo.get_id(), uid, info1.getNickname(), position, commentInfo);
                            } else {
                                CircleActionPopu circleActionPopu = new CircleActionPopu(detailActivity);
                                circleActionPopu.showBarPupu(v, "复制", "删除");
                                circleActionPopu.setItemOnClickListener(new PopuDetailReplyItemOnClickListener(commentInfo, child, "删除"));
                            }
                        }
                    });
                }
            } else {
                viewHolder.ll_circle_detail_reply_to.removeAllViews();
            }
        }
        return convertView;
    }

    /**
     * Measures the tapped child against its row on screen: arg2 of message 300 is the vertical gap
     * plus the child's height. For example, a row top at y 400, a child top at y 520 and a child
     * height of 60 give 180.
     */
    protected void sendMsg(View cv, View v, int pos) {

        int[] location = new int[2];
        cv.getLocationOnScreen(location);
        int[] location2 = new int[2];
        v.getLocationOnScreen(location2);

        // Only index 1, the vertical coordinate, is used; horizontal offsets play no part.
        int pandding = location2[1] - location[1];
        if (handler != null) {
            handler.obtainMessage(300, pos + 1, pandding + v.getMeasuredHeight()).sendToTarget();
        }

    }

    class ViewHolder {
        LinearLayout ll_circle_detail_root;
        ImageView iv_circle_detail_reply_headImage;
        ImageView iv_detail_reply;
        ImageView layerImage;

        TextView tv_circle_detail_replyer_name;
        TextView tv_circle_detail_reply_date;
        TextView tv_circle_detail_reply_content;

        LinearLayout ll_circle_detail_reply_to;
    }

    /**
     * Has to be set before a delete finishes, since both delete callbacks call it without a null
     * check.
     */
    public UpdateCallback updateCallback;

    public void setUpdateDataListener(UpdateCallback weiboCallback) {
        updateCallback = weiboCallback;
    }

    public interface UpdateCallback {
        /**
         * Type 1 reports a deleted top-level comment and type 2 a deleted child reply; child is
         * null for type 1.
         */
        void updateData(DetailCommentInfo commentInfo, ChildsInfo child, int type);
    }

    /**
     * Bound to one comment and, for a child reply, that child; action holds the second popup
     * label, which picks delete or report.
     */
    class PopuDetailReplyItemOnClickListener implements CircleActionPopu.OnItemOnClickListener {
        DetailCommentInfo commentInfo;
        ChildsInfo child;
        String action;

        public PopuDetailReplyItemOnClickListener(DetailCommentInfo commentInfo, ChildsInfo child, String action) {

            this.child = child;
            this.commentInfo = commentInfo;
            this.action = action;
        }

        @Override
        public void onItemClick(ActionItem item, int position) {

            // Index 0 copies text; index 2 runs the delete or report action held in action.
            switch (position) {
                case 0:
                    String content;
                    // Copies the child reply's text when a child is bound, otherwise the
                    // comment's, trimmed of leading and trailing whitespace.
                    if (child != null) {
                        content = child.getContent();
                    } else {
                        content = commentInfo.getContent();
                    }
                    ClipboardManager cmb = (ClipboardManager) detailActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content.trim());
                    UIUtil.toastByText(detailActivity, "已放入粘贴板", Toast.LENGTH_SHORT);
                    break;
                case 2:
                    if ("删除".equals(action)) {
                        if (child != null) {
                            // A child delete sends the child's own id as the fourth argument; a
                            // top-level delete sends null there.
                            PrivatecircleHttp.getInstance().removeWeiboComment(localUid, detailWeiboInfo.get_id(), commentInfo.get_id(), child.get_id().get$id(), detailActivity, new PrivatecircleHttp.WeiboCallback() {

                                @Override
                                public void weiboFinish(boolean finish) {
                                    // The list is updated only when the server call reports
                                    // success; on failure the row stays as it was.
                                    if (finish) {
                                        updateCallback.updateData(commentInfo, child, 2);
                                    }
                                }
                            });
                        } else {
                            PrivatecircleHttp.getInstance().removeWeiboComment(localUid, detailWeiboInfo.get_id(), commentInfo.get_id(), null, detailActivity, new PrivatecircleHttp.WeiboCallback() {

                                @Override
                                public void weiboFinish(boolean finish) {
                                    if (finish) {
                                        updateCallback.updateData(commentInfo, child, 1);
                                    }
                                }
                            });
                        }
                    } else {
                        // Any action other than the delete label opens the activity's report
                        // dialog.
                        detailActivity.showReportDialog();
                    }
                    break;
            }
        }
    }

}
