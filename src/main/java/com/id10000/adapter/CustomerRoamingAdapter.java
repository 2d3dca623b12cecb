/*
 * Renders a customer's roaming chat history as list rows, picking one of four row layouts from
 * each RecordMsgEntity's type string: text, image, location and file. getView dispatches to a
 * per-type builder. Each builder inflates or reuses a layout, caches its child views in a holder
 * stored under a layout-specific tag key, then fills in the sender name, time and content. Clicks
 * on image, file and location rows open the matching viewer activity through the hosting
 * CustomerRoamingActivity. Long-pressing a text row opens a copy/forward popup.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseMapActivtiy;
import com.id10000.ui.customer.CustomerRoamingActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CustomerRoamingAdapter extends BaseAdapter

{
    private List<RecordMsgEntity> list;
    private FinalDb db;

    private CustomerRoamingActivity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * uid decides the name shown on each row: a message whose idto equals uid is labelled
     * fnickname, and any other message is labelled unickname.
     */
    private String uid, fnickname, unickname;
    /**
     * Screen width in pixels, read only by the image row to size the requested thumbnail.
     */
    private int widthPixels;
    private float density;

    /**
     * Stores its arguments as given. The inflater is taken from the activity, so inflated rows use
     * that activity's context.
     */
    public CustomerRoamingAdapter(List<RecordMsgEntity> list, String uid, String unickname, String fnickname,
                                  int widthPixels, float density, FinalDb db, CustomerRoamingActivity activity, DisplayImageOptions options)
    {
        super();
        this.list = list;
        this.activity = activity;
        this.options = options;
        this.uid = uid;
        this.fnickname = fnickname;
        this.unickname = unickname;
        this.widthPixels = widthPixels;
        this.density = density;
        this.db = db;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public RecordMsgEntity getItem(int position)
    {
        // Guards only the upper end: positions at or past the list size yield null, which getView
        // turns into a null row.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // An out-of-range position returns no view at all.
        RecordMsgEntity r = getItem(position);
        if (r == null)
        {
            return null;
        }
        // Types "0", "3", "4" and "6" map to text, image, location and file rows. Any other type,
        // including null, is drawn as text, because each equals check fails and the chain falls
        // through to doType0.
        return "0".equals(r.getType()) ? doType0(r, convertView) : "3".equals(r.getType()) ? doType3(r, convertView)
                : "4".equals(r.getType()) ? doType4(r, convertView)
                : "6".equals(r.getType()) ? doType6(r, convertView) : doType0(r, convertView);

    }

    // 普通文字
    private View doType0(RecordMsgEntity idata, View convertView)
    {
        TvHolder holder;
        // Each row kind stores its holder under its own layout id as the tag key. A recycled view
        // built for another kind has no tag under this key, so a fresh text layout is inflated
        // instead of reusing mismatched children.
        if ((convertView == null) || (convertView.getTag(R.id.item_friend_roaming_tv) == null))
        {
            convertView = inflater.inflate(R.layout.item_friend_roaming_tv, null);
            holder = new TvHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(R.id.item_friend_roaming_tv, holder);
        }
        else
        {
            holder = (TvHolder) convertView.getTag(R.id.item_friend_roaming_tv);
        }

        // Rows whose recipient id equals uid show fnickname in the blue tone, and all other rows
        // show unickname in the green tone; every row builder repeats this rule.
        if (uid.equals(idata.getIdto()))
        {
            holder.tv_name.setText(fnickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
        }
        else
        {
            holder.tv_name.setText(unickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
        }

        holder.tv_content.setText(idata.getSpannableContent());
        holder.tv_time.setText(idata.getTime());

        // A new listener is attached on each bind, so the popup carries this row's content; 5 is
        // passed through to the popup builder as its type.
        holder.tv_content.setOnLongClickListener(new MsgLongClickListener(idata.getIdolf(), 5, idata
                .getSpannableContent()));
        return convertView;
    }

    // 图片
    private View doType3(RecordMsgEntity idata, View convertView)
    {
        IvHolder holder;
        if ((convertView == null) || (convertView.getTag(R.id.item_friend_roaming_iv) == null))
        {
            convertView = inflater.inflate(R.layout.item_friend_roaming_iv, null);
            holder = new IvHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.msg_friend_imgLy = (FrameLayout) convertView.findViewById(R.id.msg_friend_imgLy);
            holder.msg_friend_img = (ImageView) convertView.findViewById(R.id.im_msg_friend);
            holder.msg_friend__progress = (ProgressBar) convertView.findViewById(R.id.msg_friend__progress);

            convertView.setTag(R.id.item_friend_roaming_iv, holder);
        }
        else
        {
            holder = (IvHolder) convertView.getTag(R.id.item_friend_roaming_iv);
        }
        if (uid.equals(idata.getIdto()))
        {
            holder.tv_name.setText(fnickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
        }
        else
        {
            holder.tv_name.setText(unickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
        }

        holder.tv_time.setText(idata.getTime());
        // Clears the failure background and the click listener left over from an earlier bind of
        // this recycled row. The row's image only becomes clickable again once the new load
        // succeeds.
        holder.msg_friend_img.setBackgroundResource(0);
        holder.msg_friend_imgLy.setOnClickListener(null);
        String pUrl = idata.getUrl() == null ? "" : idata.getUrl();
        int dot = pUrl.lastIndexOf(".");
        // Requests a square variant one third of the screen width, using integer division. For
        // example, "a/b.jpg" with widthPixels 1080 becomes "a/b.jpg_360x360.jpg". A null url counts
        // as empty, whose load fails; the suffix is everything from the last dot, and empty when it
        // has none.
        imageLoader.displayImage(pUrl + "_" + widthPixels / 3 + "x" + widthPixels / 3
                        + (dot < 0 ? "" : pUrl.substring(dot)), holder.msg_friend_img, options,
                new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1)
                    {
                        // The spinner shows while the thumbnail loads; the failure and success
                        // callbacks both hide it again.
                        holder.msg_friend__progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View container, FailReason arg2)
                    {
                        holder.msg_friend__progress.setVisibility(View.GONE);
                        // The failure drawable goes on the view's background, which the next bind
                        // of this row clears.
                        container.setBackgroundResource(R.drawable.img_fail);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View container, Bitmap bitmap)
                    {
                        holder.msg_friend__progress.setVisibility(View.GONE);
                        // Copies the loaded bitmap into a same-sized ARGB_8888 bitmap with 5-pixel
                        // rounded corners, then shows the copy instead of the original.
                        if (container instanceof ImageView)
                        {
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(output);

                            final int color = 0xff424242;
                            final Paint paint = new Paint();
                            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            final RectF rectF = new RectF(rect);
                            final float roundPx = 5;

                            paint.setAntiAlias(true);
                            canvas.drawARGB(0, 0, 0, 0);
                            paint.setColor(color);
                            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                            // SRC_IN keeps the photo's pixels only where the opaque round rect was
                            // painted, so the four corners outside it stay transparent.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(bitmap, rect, rect, paint);

                            ((ImageView) container).setImageBitmap(output);

                        }
                        // The viewer opens the entity's url without the size suffix, not the
                        // thumbnail url that was loaded; "fid" is fixed at "15".
                        holder.msg_friend_imgLy.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent();
                                intent.setClass(activity, ImageTouchActivity.class);
                                intent.putExtra("fid", "15");
                                intent.putExtra("filepath", idata.getUrl());
                                activity.startActivity(intent);
                            }
                        });

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1)
                    {

                    }
                });

        return convertView;
    }

    // 文件
    private View doType6(RecordMsgEntity idata, View convertView)
    {
        FileHolder holder;
        if ((convertView == null) || (convertView.getTag(R.id.item_friend_roaming_file) == null))
        {
            convertView = inflater.inflate(R.layout.item_friend_roaming_file, null);
            holder = new FileHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_filetype = (ImageView) convertView.findViewById(R.id.iv_filetype);
            holder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
            holder.ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);

            convertView.setTag(R.id.item_friend_roaming_file, holder);
        }
        else
        {
            holder = (FileHolder) convertView.getTag(R.id.item_friend_roaming_file);
        }

        if (uid.equals(idata.getIdto()))
        {
            holder.tv_name.setText(fnickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
        }
        else
        {
            holder.tv_name.setText(unickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
        }
        holder.tv_time.setText(idata.getTime());
        FileUtils.getFileType(holder.iv_filetype, idata.getFilename());
        holder.tv_filename.setText(idata.getFilename());
        // A null or non-numeric size clears the size text.
        if (idata.getFilesize() != null && StringUtils.isNumeric(idata.getFilesize()))
        {
            // Long.valueOf needs an integral string, which the isNumeric check guarantees before
            // FileUtils.formatFileSize turns the number into display text.
            holder.tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(idata.getFilesize())));
        }
        else
        {
            holder.tv_filesize.setText("");
        }
        // The preview receives the size as the raw string, which may be null or non-numeric, plus
        // the name and stored path; id and type are fixed at 0.
        holder.ll_file.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.setClass(activity, FilePreviewActivity.class);
                intent.putExtra("id", 0);
                intent.putExtra("filesize", idata.getFilesize());
                intent.putExtra("filename", idata.getFilename());
                intent.putExtra("filepath", idata.getFilepath());
                intent.putExtra("type", 0);
                activity.startActivity(intent);

            }
        });

        return convertView;
    }

    // 位置
    private View doType4(final RecordMsgEntity idata, View convertView)
    {
        AddressHolder holder;
        if ((convertView == null) || (convertView.getTag(R.id.item_friend_roaming_address) == null))
        {
            convertView = inflater.inflate(R.layout.item_friend_roaming_address, null);
            holder = new AddressHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);

            convertView.setTag(R.id.item_friend_roaming_address, holder);
        }
        else
        {
            holder = (AddressHolder) convertView.getTag(R.id.item_friend_roaming_address);
        }

        if (uid.equals(idata.getIdto()))
        {
            holder.tv_name.setText(fnickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
        }
        else
        {
            holder.tv_name.setText(unickname);
            holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
        }
        holder.tv_time.setText(idata.getTime());
        holder.tv_label.setText(idata.getLabel());

        // Opens the map screen with the stored location data and label. leftText copies the
        // activity's top bar text as it is at click time, not at bind time.
        holder.ll_address.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent2 = new Intent();
                intent2.setClass(activity, BaseMapActivtiy.class);
                intent2.putExtra("leftText", activity.getTop_content().getText().toString());
                intent2.putExtra("viewData", idata.getLocation());
                intent2.putExtra("address", idata.getLabel());
                activity.startActivity(intent2);
            }
        });

        return convertView;
    }

    /**
     * Holders cache each layout's child views, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    private static class TvHolder
    {
        private TextView tv_name, tv_time, tv_content;
    }

    private static class IvHolder
    {
        private TextView tv_name, tv_time;
        private ProgressBar msg_friend__progress;
        private ImageView msg_friend_img;
        private FrameLayout msg_friend_imgLy;
    }

    private static class FileHolder
    {
        private TextView tv_name, tv_time, tv_filename, tv_filesize;
        private ImageView iv_filetype;
        private LinearLayout ll_file;
    }

    private static class AddressHolder
    {
        private TextView tv_name, tv_time, tv_label;
        private LinearLayout ll_address;
    }

    public List<RecordMsgEntity> getList()
    {
        return list;
    }

    /**
     * Replaces the backing list by reference; the ListView only reflects the change after
     * notifyDataSetChanged.
     */
    public void setList(List<RecordMsgEntity> list)
    {
        this.list = list;
    }

    // 长按弹出复制、转发菜单
    private class MsgLongClickListener implements View.OnLongClickListener
    {
        private int type;
        private CharSequence content;
        private String idolf;
        private TextView textview;

        /**
         * Captures the row's content at bind time, and both copy and forward use this captured
         * value rather than the view's current text.
         */
        public MsgLongClickListener(String idolf, int type, CharSequence content)
        {
            this.type = type;
            this.content = content;
            this.idolf = idolf;
        }

        @Override
        public boolean onLongClick(View v)
        {
            // The popup's content view must hold views tagged "l_content1" and "l_content2"; the
            // first copies the content and the second forwards it.
            final PopupWindow popWindow = UIUtil.createLongPop(activity, v, type, 1);
            LinearLayout l_content1 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content1");
            LinearLayout l_content2 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content2");

            l_content1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View arg0)
                {
                    popWindow.dismiss();
                    // API 11 and up use the ClipData clipboard; older devices fall back to the
                    // text clipboard, which takes the content through setText.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cd = ClipData.newPlainText("label", content);
                        cmb.setPrimaryClip(cd);
                    }
                    else
                    {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(content);
                    }
                    UIUtil.toastById(R.string.hascopy, Toast.LENGTH_SHORT);
                }
            });

            l_content2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popWindow.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(activity, FriendRedirectActivity.class);
                    // Forwards the text through Intent.EXTRA_TEXT; toString drops any spans
                    // carried by the content.
                    intent.putExtra(Intent.EXTRA_TEXT, content.toString());
                    activity.startActivity(intent);
                }
            });

            // Injects a synthetic ACTION_UP at (0,0) through Instrumentation. This runs on a new
            // thread because sendPointerSync waits for the event to be handled and cannot be
            // called from the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Instrumentation inst = new Instrumentation();
                    inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0f, 0f, 0));
                }
            }).start();

            // Returning true consumes the long press, so no click follows on this view.
            return true;
        }

    }

}
