/*
 * Hosts a WebView page and gives its script a bridge object for native features: file, photo,
 * camera and member pickers, date, time and list dialogs, voice recording and playback, wallet
 * payment, and jumps to other screens. Most bridge calls either open an activity with a request
 * code, whose result onActivityResult checks and then uploads or sends back, or show a dialog that
 * reports its choice. Replies reach the page as javascript: URLs loaded on webview, addressed with
 * the module name and id that the bridge call first stored in modelmodule and modelid. The
 * isRepeat flag blocks a second action while one is still open.
 */
package com.id10000.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.Pay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.frame.ui.picktext.PickItem;
import com.id10000.frame.ui.picktext.PickTextDialogFragment;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.util.IOUtils;
import com.id10000.http.FileHttp;
import com.id10000.http.MsgHttp;
import com.id10000.http.WalletHttp;
import com.id10000.ui.crm.CrmCountryActivity;
import com.id10000.ui.crm.CrmConstant;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.CustomerListActivity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.photo.PhotoSelectActivity;
import com.id10000.ui.photo.PhotoUploadActivity;
import com.id10000.ui.service.MemberActivity;
import com.id10000.ui.service.MemberSelectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.id10000.ui.wallet.listener.ReadyToPayListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity rather than Activity because the pick-list bridge calls need
 * getSupportFragmentManager to show PickTextDialogFragment. The webview field is read throughout
 * but never assigned in this class, so each path that touches it has to cope with it being null or
 * not yet loaded.
 */
public class WebActivity extends FragmentActivity {
    /**
     * Opened in onCreate and used only by sendMsg to look up the friend row for a uid before
     * opening a chat.
     */
    protected FinalDb db;
    protected WebView webview;
    /**
     * Guards against a second bridge action, such as a double tap in the page opening two pickers.
     * A bridge method sets it before it launches an activity or dialog. It is cleared in onResume
     * when control comes back from a launched activity, in a dialog's dismiss listener, in the
     * pick-list callbacks, and on each early return inside upload and photoupload.
     */
    protected boolean isRepeat = false;

    /**
     * Per-file size limit in bytes, checked with >= in onActivityResult. A value of 0 or less
     * turns the check off. Bridge calls overwrite it only when their limit string is numeric, so a
     * value left by an earlier call stays in force for later pickers.
     */
    protected long limitI = 0;
    /**
     * Limit in bytes on the summed size of all chosen files or images. As with limitI, 0 or less
     * turns the check off and a non-numeric bridge argument keeps the old value.
     */
    protected long alllimitI = 0;
    /**
     * Count passed by the page's upload and photoupload calls. When it is 0 or less the picker is
     * not opened at all and a "full" toast is shown.
     */
    protected int sumI = 0;
    /**
     * 支持类型
     */
    protected String[] filetype = {"gif", "jpg", "jpeg", "png",//图片
            "rar", "zip",//压缩
            "doc", "docx", "txt", "xls", "xlsx", "ppt", "pptx", "wps", "pdf",//文档
            "mp4", "3gp", "avi", "mpg", "mpeg", "asf", "flv", "mkv", "mov", "wmv", "swf", "rmvb", //视频
            "rm", "amr",//音频
    };
    /**
     * Extensions accepted from the photo picker, compared ignoring case against the text after the
     * last dot of the file name. filetype above is the wider list used for the file picker, and it
     * includes these same four image types.
     */
    protected String[] imagetype = {"gif", "jpg", "jpeg", "png"};//图片


    /**
     * Set by the bridge call that opens a picker or the recorder, then read when the result comes
     * back. modelmodule is the name of the page-side script object whose photo or record function
     * gets called, and modelid is passed back so the page can tell which field the result is for.
     * A null modelid is sent as an empty string.
     */
    protected String modelid, modelmodule;

    // 时间控件当前选择的时间
    protected Calendar mDate;

    /**
     * Request codes passed to startActivityForResult, one for each branch of onActivityResult.
     * MEMBER_RESULTCODE is shared by member and member2, and PHOTOCHOOSER_RESULTCODE is shared by
     * photoupload and the picture choice in selectImgsView, so both routes go through the same
     * checks.
     */
    protected static final int FILECHOOSER_RESULTCODE = 1;
    protected static final int MEMBER_RESULTCODE = 2;
    protected static final int PHOTOCHOOSER_RESULTCODE = 3;
    protected static final int CAMERA_RESULTCODE = 4;
    protected static final int COUNTRY = 5;// 选择地区的code
    protected static final int SELECTCUSTOMER = 6;// 选择客户的code

    /**
     * The db handle has to exist before any bridge call arrives, because sendMsg queries it with
     * no null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
    }

    /**
     * Steps back through the page's own history first. The activity closes only when the WebView
     * has nothing left to go back to, or when there is no WebView.
     */
    @Override
    public void onBackPressed() {
        if (null != webview && webview.canGoBack()) {
            webview.goBack();
        } else {
            UIUtil.closeSoftKeyboard(this);
            finish();
        }
    }


    /**
     * Tears down in this order: destroy the WebView, cancel every pending upload handler, then
     * swap the content for the nullcontent layout so the old view tree is no longer attached to
     * the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webview) {
            webview.destroy();
        }
        stopFileuplaod();

        setContentView(R.layout.nullcontent);

    }

    /**
     * Clearing isRepeat here is what unlocks bridge actions that launched another activity. Coming
     * back from that activity, whether or not a result came back, always passes through onResume.
     */
    @Override
    protected void onResume() {
        isRepeat = false;
        super.onResume();
        if (null != webview) {
            // pauseTimers and resumeTimers act on every WebView in the process, not just this one,
            // so the pair must stay balanced with onPause.
            webview.resumeTimers();
        }

    }

    /**
     * Pauses JavaScript timers and layout work while the activity is in the background. onResume
     * starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != webview) {
            webview.pauseTimers();
        }
    }

    /**
     * Dispatches on requestCode. Only the COUNTRY and SELECTCUSTOMER branches check resultCode for
     * RESULT_OK. The file, photo, camera and member branches act whenever an intent came back, so
     * a picker that is backed out of must return no intent, or that branch will run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != intent) {


                // A single pick comes back as the onechoicePath string and is wrapped in a
                // one-element array. Otherwise the list is read from pathList, so both shapes go
                // through the same loop.
                String[] filelist = null;
                if (StringUtils.isNotEmpty(intent.getStringExtra("onechoicePath"))) {
                    filelist = new String[]{intent.getStringExtra("onechoicePath")};
                } else {
                    filelist = intent.getStringArrayExtra("pathList");
                }


                // Each file is checked in turn and the loop stops at the first failure, with one
                // toast per reason. Any failure leaves canUpload false, so nothing is uploaded
                // even if other files were fine.
                boolean canUpload = true;

                int fileAlllimit = 0;
                for (int i = 0; i < filelist.length; i++) {
                    File file = new File(filelist[i]);
                    long length = file.length();
                    // 文件名称
                    String name = file.getName();
                    // 判断是否是属于办公的文件格式
                    boolean hastype = false;
                    // The extension is the text after the last dot. For example, "report.DOCX"
                    // gives "DOCX", which matches "docx" ignoring case. "archive.tar.gz" gives
                    // "gz", which is not listed, and a name with no dot such as "README" is
                    // rejected too.
                    if (name.lastIndexOf(".") != -1) {
                        String type = name.substring(name.lastIndexOf(".") + 1, name.length());
                        for (int j = 0; j < filetype.length; j++) {
                            if (filetype[j].equalsIgnoreCase(type)) {
                                hastype = true;
                                break;
                            }
                        }
                    }

                    if (!hastype) {
                        UIUtil.toastByText(name + " 不支持的文件类型", Toast.LENGTH_SHORT);
                        canUpload = false;
                        break;
                    }

                    // The comparison uses >=, so a file exactly at the limit is refused. With
                    // limitI = 1048576, a 1048576-byte file fails and the toast reads "<name>
                    // 大小不能超过1.0M".
                    if (limitI > 0 && length >= limitI) {
                        String limitdesc = getSizeString(limitI);
                        if (StringUtils.isNotEmpty(limitdesc)) {
                            UIUtil.toastByText(name + " 大小不能超过" + limitdesc, Toast.LENGTH_SHORT);
                        }
                        canUpload = false;
                        break;
                    }

                    // Running total of accepted file sizes, checked against alllimitI after the
                    // loop.
                    fileAlllimit += file.length();

                }

                // The total check also uses >=. With alllimitI = 10485760, two files of 5242880
                // bytes each sum to exactly that and are refused as a set, with the limit shown as
                // "10.0M".
                if (alllimitI > 0 && fileAlllimit >= alllimitI) {
                    String limitdesc = getSizeString(alllimitI);
                    if (StringUtils.isNotEmpty(limitdesc)) {
                        UIUtil.toastByText("选择文件的总大小不能超过" + limitdesc, Toast.LENGTH_SHORT);
                    }
                    canUpload = false;
                }

                // uploadIndex is reset to 0 before handing the whole array to FileHttp along with
                // this activity.
                if (canUpload) {
                    uploadIndex = 0;
                    FileHttp.getInstance().upload(filelist, this);
                }


            }
        } else if (requestCode == PHOTOCHOOSER_RESULTCODE) {
            if (null != intent) {


                String[] imageList = null;
                if (StringUtils.isNotEmpty(intent.getStringExtra("onechoicePath"))) {
                    imageList = new String[]{intent.getStringExtra("onechoicePath")};
                } else {
                    imageList = intent.getStringArrayExtra("imageList");
                }
                // The type flag chosen in the photo picker is passed on to the upload unchanged,
                // and it also decides below which file's size gets checked.
                String phototypeValue = intent.getStringExtra("phototypeValue");

                boolean canUpload = true;
                int fileAlllimit = 0;
                for (int i = 0; i < imageList.length; i++) {
                    File tempFile = null;
                    // For type "3" and for GIFs, the file's own size is measured. Otherwise a
                    // sibling file with "_temp" before the extension is preferred when it exists:
                    // "/x/pic.jpg" is measured through "/x/pic_temp.jpg". If there is no such
                    // sibling, the code falls back to the original.
                    if ("3".equals(phototypeValue) || imageList[i].endsWith(".gif")) {
                        tempFile = new File(imageList[i]);
                    } else {
                        tempFile = new File(imageList[i].substring(0, imageList[i].lastIndexOf("."))
                                + "_temp" + imageList[i].substring(imageList[i].lastIndexOf("."), imageList[i].length()));
                        if (!tempFile.isFile()) {
                            tempFile = new File(imageList[i]);
                        }
                    }
                    // The type check uses the original file's name, not the _temp sibling's, so
                    // the toast names the file the user picked.
                    File file = new File(imageList[i]);
                    String name = file.getName();
                    // 判断是否是属于办公的文件格式
                    boolean hastype = false;
                    if (name.lastIndexOf(".") != -1) {
                        String type = name.substring(name.lastIndexOf(".") + 1, name.length());
                        for (int j = 0; j < imagetype.length; j++) {
                            if (imagetype[j].equalsIgnoreCase(type)) {
                                hastype = true;
                                break;
                            }
                        }
                    }
                    if (!hastype) {
                        UIUtil.toastByText(name + " 不支持的图片类型", Toast.LENGTH_SHORT);
                        canUpload = false;
                        break;
                    }

                    // The size limits here apply to tempFile, so when a _temp copy exists its
                    // size, not the original's, decides whether the image fits within limitI and
                    // alllimitI.
                    if (limitI > 0 && tempFile.length() >= limitI) {
                        String limitdesc = getSizeString(limitI);
                        if (StringUtils.isNotEmpty(limitdesc)) {
                            UIUtil.toastByText(name + " 大小不能超过" + limitdesc, Toast.LENGTH_SHORT);
                        }
                        canUpload = false;
                        break;
                    }

                    fileAlllimit += tempFile.length();

                }

                if (alllimitI > 0 && fileAlllimit >= alllimitI) {
                    String limitdesc = getSizeString(alllimitI);
                    if (StringUtils.isNotEmpty(limitdesc)) {
                        UIUtil.toastByText("选择图片的总大小不能超过" + limitdesc, Toast.LENGTH_SHORT);
                    }
                    canUpload = false;
                }

                // MsgHttp receives the type flag and the original paths, not the _temp paths that
                // were measured.
                if (canUpload) {
                    uploadIndex = 0;
                    MsgHttp.getInstance().photoupload(phototypeValue,
                            imageList, this);
                }

            }
        } else if (requestCode == CAMERA_RESULTCODE) {
            // Photos from the camera are not checked for type or size. The list is read only from
            // imageList, and the upload type starts as "3".
            String[] imageList = null != intent ? intent.getStringArrayExtra("imageList") : null;
            String phototypeValue = "3";

            if (null != imageList && imageList.length > 0) {
                File tempFile = null;

                // Only the first image decides the type flag, though the whole list is uploaded. A
                // non-GIF whose "_temp" sibling exists switches the flag to "1". For example,
                // "/x/p.jpg" with "/x/p_temp.jpg" present uploads as type "1".
                String iamge = imageList[0];
                // 存在 _temp 文件时按类型 1 上传
                if (iamge.endsWith(".gif")) {
                    tempFile = new File(iamge);
                } else {
                    tempFile = new File(iamge.substring(0, iamge.lastIndexOf("."))
                            + "_temp" + iamge.substring(iamge.lastIndexOf("."), iamge.length()));
                    if (tempFile.isFile()) {
                        phototypeValue = "1";
                    }
                }

                uploadIndex = 0;
                MsgHttp.getInstance().photoupload(phototypeValue,
                        imageList, this);

            }
        } else if (requestCode == MEMBER_RESULTCODE) {
            // The chosen member text and the request id both pass through escapeJs before being
            // placed inside the single-quoted arguments of oa_module.member.
            if (null != intent) {
                final String id = intent.getStringExtra("id");
                final String member = intent.getStringExtra("member");

                if (null != webview) {
                    // The call is queued on the WebView's message queue instead of running inline,
                    // and webview is checked again inside the Runnable because the activity may
                    // have been torn down before it runs.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != webview) {
                                webview.loadUrl("javascript:oa_module.member('"
                                        + escapeJs(member) + "','" + escapeJs(id) + "')");
                            }
                        }
                    });
                }

            }
        } else if (requestCode == COUNTRY) {
            // Passes the region code and id from the region picker to oa_module.select_city.
            // Nothing is sent when the picker was cancelled or returned no data.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // 地区
                String code = intent.getStringExtra("code");
                String id = intent.getStringExtra("id");
                webview.loadUrl("javascript:oa_module.select_city('" + code
                        + "','" + id + "')");
            }
        } else if (requestCode == SELECTCUSTOMER) {
            // The customer's name and id are joined as "name;id" into one escaped argument, with
            // flagid as the second. For example, name "N" and id "12" give
            // oa_module.select('N;12','<flagid>'). The call is skipped when either the name or the
            // id is empty.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // 客户
                String selectid = intent.getStringExtra("id");
                String name = intent.getStringExtra("name");
                String flagid = intent.getStringExtra("flagid");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(selectid)) {
                    webview.loadUrl("javascript:oa_module.select('" + escapeJs(name
                            + ";" + selectid) + "','" + escapeJs(flagid) + "')");
                }
            }
        }

    }

    /**
     * Public callback that reports an upload result to the page through oa_module.file, with
     * modelid as the second argument. It resets uploadIndex and queues the script on the WebView.
     */
    public void upload(final String result) {
        uploadIndex = 0;
        if (null != webview) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webview) {
                        webview.loadUrl("javascript:oa_module.file('" + escapeJs(result)
                                + "','" + (modelid == null ? "" : modelid)
                                + "')");
                    }
                }
            });
        }
    }

    /**
     * Same as upload(String), but it calls the photo function of whichever module the last bridge
     * call stored in modelmodule. The arguments here are double-quoted, which escapeJs also covers
     * because it escapes both quote characters.
     */
    public void uploadphoto(final String result) {
        uploadIndex = 0;
        if (null != webview) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webview) {
                        webview.loadUrl("javascript:" + modelmodule
                                + ".photo(\"" + escapeJs(result) + "\",\""
                                + (modelid == null ? "" : modelid) + "\")");
                    }
                }
            });
        }
    }

    /**
     * 转换为页面脚本引号字符串中的内容：引号、反斜杠、百分号和换行类字符写成 Unicode 转义
     */
    protected static String escapeJs(String value) {
        // String.valueOf turns a null argument into the text "null" instead of throwing, so
        // callers may pass Intent extras that may be absent.
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c < ' ' || c == '\u2028' || c == '\u2029') {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * 文件大小格式化
     *
     * @param size
     * @return
     */
    private String getSizeString(long size) {
        // Picks the largest unit the size reaches and formats it to one decimal place. For
        // example, 500 gives "500.0B", 1536 gives 1536/1024 = "1.5K", 6291456 gives "6.0M" and
        // 1073741824 gives "1.0G". Zero or a negative size gives "0.0B".
        DecimalFormat df = new DecimalFormat("0.0");
        String sizeString = "0.0B";
        if (size <= 0) {
            sizeString = "0.0B";
        } else if (size < 1024) {
            sizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            sizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            sizeString = df.format((double) size / 1048576) + "M";
        } else {
            sizeString = df.format((double) size / 1073741824) + "G";
        }
        return sizeString;
    }

    /**
     * Pending HTTP handlers that stopFileuplaod cancels when the activity is destroyed.
     */
    protected List<HttpHandler<String>> httpHandlerList = new ArrayList<HttpHandler<String>>();
    /**
     * Reset to 0 before every file or photo upload and in the upload and uploadphoto callbacks. It
     * is public, so code outside this class can read or change it.
     */
    public int uploadIndex = 0;

    /**
     * 停止一切后台上传之类的动作。
     */
    public void stopFileuplaod() {
        // Removing through the Iterator avoids a ConcurrentModificationException while the list is
        // emptied. Null entries are simply removed, and handlers already cancelled are dropped
        // without a second cancel call.
        Iterator<HttpHandler<String>> iterator = httpHandlerList.iterator();
        while (iterator.hasNext()) {
            HttpHandler<String> httpHandler = iterator.next();
            if (null != httpHandler) {
                if (!httpHandler.isCancelled()) {
                    httpHandler.cancel();
                }
            }
            iterator.remove();
        }
    }

    //是否直接关闭activity
    protected boolean isclose = false;

    public class JavascriptInterface {

        /**
         * 设置是否直接关闭：1-关闭，其他-返回
         *
         * @param closeorback
         */
        @android.webkit.JavascriptInterface
        @Deprecated
        public void setCloseOrBack(int closeorback) {
            // Only the value 1 sets isclose to true. Any other value sets it back to false.
            isclose = closeorback == 1 ? true : false;
        }

        /**
         * 关闭窗口
         */
        @android.webkit.JavascriptInterface
        public void closeWindow() {
            // Hides the soft keyboard before finishing so it does not stay open over the screen
            // underneath.
            UIUtil.closeSoftKeyboard(WebActivity.this);
            WebActivity.this.finish();
        }

        /**
         * 返回上一页
         */
        @android.webkit.JavascriptInterface
        public void backWindow() {
            // canGoBack and goBack must run on the UI thread, so the same back-or-close logic as
            // onBackPressed is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != webview && webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        UIUtil.closeSoftKeyboard(WebActivity.this);
                        WebActivity.this.finish();
                    }
                }
            });
        }

        /**
         * 去发消息
         */
        @android.webkit.JavascriptInterface
        public void sendMsg(String uid) {
            // Opens a chat only for a uid that is stored as a friend of the current user. When no
            // matching row exists nothing opens, and isRepeat stays set until the next onResume.
            if (!isRepeat) {
                if (StringUtils.isNotEmpty(uid)) {
                    isRepeat = true;

                    // Limits the match to friend types 1, 2, 3 and 5. Each single quote in the uid
                    // is doubled so it stays a literal inside the quoted SQL value.
                    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + uid.replace("'", "''") + "' and type in ('1','2','3','5')");
                    if (null != flist && flist.size() > 0) {
                        // When several rows match, the first one supplies the display name and
                        // friend type sent to SendMsgActivity.
                        FriendEntity f = flist.get(0);

                        Intent intent = new Intent();
                        intent.setClass(WebActivity.this, SendMsgActivity.class);
                        intent.putExtra("uid", StringUtils.getUid());
                        intent.putExtra("fid", uid);
                        intent.putExtra("fname", StringUtils.getUsername(f));
                        intent.putExtra("ftype", f.getType());
                        startActivity(intent);
                    }

                }
            }

        }

        @android.webkit.JavascriptInterface
        public void member(String uids, int max, String id) {
            // Opens MemberActivity with the already-selected uids, the most that may be chosen,
            // and the page's id. Its result comes back under MEMBER_RESULTCODE and is passed to
            // oa_module.member.
            if (!isRepeat) {
                isRepeat = true;
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, MemberActivity.class);
                intent.putExtra("uids", uids);
                intent.putExtra("id", id);
                intent.putExtra("max", max);
                startActivityForResult(intent, MEMBER_RESULTCODE);
            }
        }

        /**
         * 地址本筛选，功能同 member，使用 MemberSelectActivity 选择
         *
         * @param uids
         * @param max
         * @param id
         */
        @android.webkit.JavascriptInterface
        public void member2(String uids, int max, String id) {
            // Takes the same arguments and uses the same request code as member, so only the
            // selection screen differs. The reply to the page is the same.
            if (!isRepeat) {
                isRepeat = true;
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, MemberSelectActivity.class);
                intent.putExtra("uids", uids);
                intent.putExtra("id", id);
                intent.putExtra("max", max);
                startActivityForResult(intent, MEMBER_RESULTCODE);
            }
        }

        /**
         * 下载文件并预览
         *
         * @param filename
         * @param filepath
         * @param filesize
         */
        @android.webkit.JavascriptInterface
        public void filepreview(String filename, String filepath, String filesize) {
            // The file name, remote path and size string are handed to FilePreviewActivity as
            // given, with type 0. isRepeat is cleared again when the user comes back.
            if (!isRepeat) {
                isRepeat = true;
                // 跳转到文件预览
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, FilePreviewActivity.class);
                intent.putExtra("filename", filename);
                intent.putExtra("filepath", filepath);
                intent.putExtra("filesize", filesize);
                intent.putExtra("type", 0);

                startActivity(intent);
            }
        }

        /**
         * 浏览文件进行上传
         *
         * @param type
         * @param limit
         * @param alllimit
         * @param sum
         * @param id
         */
        @android.webkit.JavascriptInterface
        public void upload(String type, String limit, String alllimit,
                           String sum, String id) {
            // Stores the callback id and the limits, then opens the file list picker. The selected
            // paths come back under FILECHOOSER_RESULTCODE, where limitI and alllimitI decide
            // whether they upload.
            if (!isRepeat) {
                isRepeat = true;

                modelid = id;

                // Each limit changes only when its string is numeric. An empty or non-numeric
                // argument keeps whatever value an earlier call left in the field.
                if (StringUtils.isNumeric(limit)) {
                    limitI = Long.parseLong(limit);
                }
                if (StringUtils.isNumeric(alllimit)) {
                    alllimitI = Long.parseLong(alllimit);
                }
                if (StringUtils.isNumeric(sum)) {
                    sumI = Integer.parseInt(sum);
                }

                // Refuses when sumI is 0 or less, which includes a page that never sent a numeric
                // sum. Clearing isRepeat here is required because no activity is launched, so
                // onResume will not clear it.
                if (sumI <= 0) {
                    UIUtil.toastByText("上传文件已满", Toast.LENGTH_SHORT);
                    isRepeat = false;
                    return;
                }

                // The picker is opened only while external storage is mounted, and isRepeat is
                // cleared on refusal for the same reason as above.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    UIUtil.toastById(WebActivity.this, R.string.sdcardnouser, Toast.LENGTH_SHORT);
                    isRepeat = false;
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(WebActivity.this, FileListActivity.class);
                // type "1" asks the picker for a single file, which then comes back as
                // onechoicePath. Any other value allows several files.
                if ("1".equals(type)) {
                    intent.putExtra("onechoice", true);
                } else {
                    intent.putExtra("onechoice", false);
                }
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            }
        }

        /**
         * 选择图片进行上传
         *
         * @param type
         * @param limit
         * @param alllimit
         * @param sum
         * @param id
         */
        @android.webkit.JavascriptInterface
        public void photoupload(String type, String limit, String alllimit,
                                String sum, String id) {
            // Older form without a module name. It delegates with "oa_module", so the result
            // arrives through oa_module.photo.
            photoupload(type, limit, alllimit, sum, "oa_module", id);
        }

        /**
         * 选择图片进行上传
         *
         * @param type
         * @param limit    :单个文件的限制
         * @param alllimit ：总个文件的限制
         * @param sum      ：总个数限制
         * @param id
         */
        @android.webkit.JavascriptInterface
        public void photoupload(String type, String limit, String alllimit,
                                String sum, String module, String id) {
            // Like upload, but it also stores the module name that uploadphoto will call, and it
            // opens PhotoUploadActivity. The chosen images come back under
            // PHOTOCHOOSER_RESULTCODE.
            if (!isRepeat) {
                isRepeat = true;
                modelmodule = module;
                modelid = id;

                if (StringUtils.isNumeric(limit)) {
                    limitI = Long.parseLong(limit);
                }
                if (StringUtils.isNumeric(alllimit)) {
                    alllimitI = Long.parseLong(alllimit);
                }
                if (StringUtils.isNumeric(sum)) {
                    sumI = Integer.parseInt(sum);
                }

                if (sumI <= 0) {
                    UIUtil.toastByText("上传图片已满", Toast.LENGTH_SHORT);
                    isRepeat = false;
                    return;
                }
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    UIUtil.toastById(WebActivity.this, R.string.sdcardnouser, Toast.LENGTH_SHORT);
                    isRepeat = false;
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(WebActivity.this, PhotoUploadActivity.class);
                intent.putExtra("leftText", "最近图片");
                if ("1".equals(type)) {
                    intent.putExtra("onechoice", true);
                } else {
                    intent.putExtra("onechoice", false);
                }
                // With type "1" the picker returns one path as onechoicePath. Otherwise it returns
                // the imageList array.
                startActivityForResult(intent, PHOTOCHOOSER_RESULTCODE);
            }
        }

        // 创建时间控件
        @android.webkit.JavascriptInterface
        public void createTimeView(String title1, String title2, String type,
                                   String id) {
            // Older form without a module name, which delegates with "oa_module".
            createTimeView(title1, title2, type, "oa_module", id);
        }

        /**
         * 创建时间控件
         *
         * @param title1 日期标题，1-日期
         * @param title2 时间标题，2-时间；3-日期-时间
         * @param type   :1-日期；2-时间；3-日期-时间
         * @param id
         * @param module
         */
        @android.webkit.JavascriptInterface
        public void createTimeView(final String title1, final String title2, final String type,
                                   final String module, final String id) {
            // Builds the dialog on the UI thread. The isRepeat check happens inside the Runnable,
            // so two quick calls are serialized on that thread and only the first shows a dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isRepeat) {
                        isRepeat = true;
                        // mDate starts at the current moment and is changed only by the picker
                        // listeners below. The finish button reads it back, so the date and time
                        // steps share one Calendar.
                        mDate = Calendar.getInstance();

                        final AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);// 创建最基本的对话框
                        final AlertDialog dialog = builder.create();
                        LayoutInflater inflater = LayoutInflater.from(WebActivity.this);

                        final View view = inflater.inflate(
                                R.layout.diglog_timepicker2, null);
                        final TextView tv_title = (TextView) view
                                .findViewById(R.id.tv_title);
                        TextView tv_finish = (TextView) view
                                .findViewById(R.id.tv_finish);
                        final DatePicker dp_datepicker = (DatePicker) view
                                .findViewById(R.id.dp_datepicker);
                        final TimePicker dp_timepicker = (TimePicker) view
                                .findViewById(R.id.dp_timepicker);

                        // type "1" shows only the date picker, type "2" only the time picker, and
                        // type "3" starts on the date picker under title1 and switches later. Any
                        // other type keeps title1 and leaves both pickers as the layout defines
                        // them.
                        tv_title.setText(title1);
                        if ("1".equals(type)) {
                            tv_title.setText(title1);
                            dp_datepicker.setVisibility(View.VISIBLE);
                            dp_timepicker.setVisibility(View.GONE);
                        } else if ("2".equals(type)) {
                            tv_title.setText(title2);
                            dp_datepicker.setVisibility(View.GONE);
                            dp_timepicker.setVisibility(View.VISIBLE);
                        } else if ("3".equals(type)) {
                            tv_title.setText(title1);
                            dp_datepicker.setVisibility(View.VISIBLE);
                            dp_timepicker.setVisibility(View.GONE);
                        }
                        // shoudDis belongs to this one listener object. For type "3" the first tap
                        // only moves from the date step to the time step, and the second tap sends
                        // the combined value and closes the dialog.
                        tv_finish.setOnClickListener(new View.OnClickListener() {
                            boolean shoudDis = false;

                            @Override
                            public void onClick(View arg0) {
                                String myear = "";
                                String mmonth = "";
                                String mday = "";
                                String mhour = "";
                                String mmin = "";
                                // Month is stored from 0, so 1 is added before padding. Month
                                // index 2 gives "03", day 5 gives "05", hour 9 gives "09" and
                                // minute 7 gives "07". A value of 10 or more is used as is.
                                myear = mDate.get(Calendar.YEAR) + "";
                                mmonth = (mDate.get(Calendar.MONTH) + 1) >= 10 ? (mDate
                                        .get(Calendar.MONTH) + 1)
                                        + ""
                                        : ("0" + (mDate.get(Calendar.MONTH) + 1));
                                mday = mDate.get(Calendar.DATE) >= 10 ? mDate
                                        .get(Calendar.DATE) + "" : ("0" + mDate
                                        .get(Calendar.DATE));
                                mhour = mDate.get(Calendar.HOUR_OF_DAY) >= 10 ? mDate
                                        .get(Calendar.HOUR_OF_DAY) + "" : ("0" + mDate
                                        .get(Calendar.HOUR_OF_DAY));
                                mmin = mDate.get(Calendar.MINUTE) >= 10 ? mDate
                                        .get(Calendar.MINUTE) + "" : ("0" + mDate
                                        .get(Calendar.MINUTE));

                                // This branch is reached only on the second tap of a type "3"
                                // dialog, because only that path sets shoudDis. The checks for "1"
                                // and "2" inside it are never true there.
                                if (shoudDis) {
                                    if (null != webview) {
                                        final String myear_m = myear;
                                        final String mmonth_m = mmonth;
                                        final String mday_m = mday;
                                        final String mhour_m = mhour;
                                        final String mmin_m = mmin;
                                        webview.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != webview) {
                                                    if ("1".equals(type)) {
                                                        webview.loadUrl("javascript:"
                                                                + module
                                                                + ".time('"
                                                                + myear_m
                                                                + "-"
                                                                + mmonth_m
                                                                + "-"
                                                                + mday_m
                                                                + "','" + id + "')");
                                                    } else if ("2".equals(type)) {
                                                        webview.loadUrl("javascript:"
                                                                + module
                                                                + ".time('"
                                                                + mhour_m
                                                                + ":"
                                                                + mmin_m
                                                                + "','" + id + "')");
                                                    } else if ("3".equals(type)) {
                                                        // Sends date and time as "yyyy-MM-dd HH:mm", for
                                                        // example "…-03-05 09:07", to the module's time
                                                        // function, with the id as the second argument.
                                                        webview.loadUrl("javascript:"
                                                                + module
                                                                + ".time('"
                                                                + myear_m
                                                                + "-"
                                                                + mmonth_m
                                                                + "-"
                                                                + mday_m
                                                                + " "
                                                                + mhour_m
                                                                + ":"
                                                                + mmin_m
                                                                + "','" + id + "')");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    dialog.dismiss();
                                } else if ("3".equals(type)) {
                                    // First tap of a type "3" dialog: the date is already in
                                    // mDate, so the view swaps to the time picker and its title
                                    // while the dialog stays open.
                                    shoudDis = true;
                                    tv_title.setText(title2);
                                    dp_datepicker.setVisibility(View.GONE);
                                    dp_timepicker.setVisibility(View.VISIBLE);
                                } else {
                                    // Single-step dialogs send "yyyy-MM-dd" for type "1" or
                                    // "HH:mm" for type "2" and then close. For any other type
                                    // nothing is sent and the dialog just closes.
                                    if (null != webview) {
                                        final String myear_m = myear;
                                        final String mmonth_m = mmonth;
                                        final String mday_m = mday;
                                        final String mhour_m = mhour;
                                        final String mmin_m = mmin;
                                        webview.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != webview) {
                                                    if ("1".equals(type)) {
                                                        webview.loadUrl("javascript:"
                                                                + module
                                                                + ".time('"
                                                                + myear_m
                                                                + "-"
                                                                + mmonth_m
                                                                + "-"
                                                                + mday_m
                                                                + "','" + id + "')");
                                                    } else if ("2".equals(type)) {
                                                        webview.loadUrl("javascript:"
                                                                + module
                                                                + ".time('"
                                                                + mhour_m
                                                                + ":"
                                                                + mmin_m
                                                                + "','" + id + "')");
                                                    }
                                                }

                                            }
                                        });
                                    }
                                    dialog.dismiss();
                                }
                            }
                        });

                        // Sets the picker to today's date and writes every change straight into
                        // mDate. The hour and minute that mDate already holds stay as they are.
                        dp_datepicker.init(mDate.get(Calendar.YEAR),
                                mDate.get(Calendar.MONTH), mDate.get(Calendar.DATE),
                                new DatePicker.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(DatePicker oview,
                                                              int oyear, int omonthOfYear, int odayOfMonth) {
                                        mDate.set(Calendar.YEAR, oyear);
                                        mDate.set(Calendar.MONTH, omonthOfYear);
                                        mDate.set(Calendar.DATE, odayOfMonth);
                                    }
                                });
                        // The listener is attached before the picker is set to the current hour
                        // and minute, so those two setter calls write the same values back into
                        // mDate.
                        dp_timepicker
                                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                                    @Override
                                    public void onTimeChanged(TimePicker oview,
                                                              int ohourOfDay, int ominute) {
                                        mDate.set(Calendar.HOUR_OF_DAY, ohourOfDay);
                                        mDate.set(Calendar.MINUTE, ominute);

                                    }
                                });
                        // 24-hour mode matches the HH padding used when the result is built, so
                        // hours run from 00 to 23.
                        dp_timepicker.setIs24HourView(true);
                        dp_timepicker.setCurrentHour(mDate.get(Calendar.HOUR_OF_DAY));
                        dp_timepicker.setCurrentMinute(mDate.get(Calendar.MINUTE));

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        // The content view is set after show(), so the inflated layout replaces
                        // the dialog's default content. The window is then placed at the bottom at
                        // full width.
                        dialog.show();
                        dialog.setContentView(view);
                        dialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画

                        // Every way the dialog closes, whether the finish button, a tap outside or
                        // the back key, goes through dismiss, so isRepeat is always cleared here.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                isRepeat = false;
                            }
                        });
                    }
                }
            });
        }

        /**
         * 图片预览
         *
         * @param params
         */
        @android.webkit.JavascriptInterface
        public void photopreview(String params) {
            // Expects JSON such as {"select":1,"urls":["a","b"]}. All urls are passed on, and the
            // one at index select opens first, here "b". If select is outside the list the
            // first-shown path is left empty. An empty or missing urls array opens nothing.
            if (!isRepeat) {
                isRepeat = true;
                try {
                    JSONObject object = new JSONObject(params);
                    int select = object.optInt("select");
                    JSONArray data = object.optJSONArray("urls");
                    if (null != data && data.length() > 0) {
                        String[] filepaths = new String[data.length()];
                        String filepath = "";
                        for (int i = 0; i < data.length(); i++) {
                            filepaths[i] = data.optString(i);
                            if (select == i) {
                                filepath = filepaths[i];
                            }
                        }
                        Intent intent = new Intent();
                        intent.setClass(WebActivity.this,
                                ImageTouchActivity.class);
                        intent.putExtra("filepath", filepath);
                        intent.putExtra("filepaths", filepaths);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // A parse error is only printed. isRepeat stays set until the next onResume.
                    e.printStackTrace();
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void selectImgsView(String id) {
            // Older form without a module name. It delegates with "oa_module", so later photo
            // results go to oa_module.photo.
            selectImgsView("oa_module", id);
        }

        /**
         * 拍摄或是图库选择图片创建对话框
         *
         * @param id
         */
        @android.webkit.JavascriptInterface
        public void selectImgsView(final String module, final String id) {
            // Shows a bottom sheet with three choices: take a photo, pick from the gallery, or
            // cancel. Each choice dismisses the sheet, and the dismiss listener clears isRepeat.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isRepeat) {
                        isRepeat = true;
                        try {
                            // The module and id are stored before any choice is made, so the later
                            // photo result is reported to them no matter which route the user
                            // takes.
                            modelmodule = module;
                            modelid = id;
                            final AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);// 创建最基本的对话框
                            final AlertDialog dialog = builder.create();
                            final View view = LayoutInflater.from(WebActivity.this)
                                    .inflate(R.layout.item_selectpic, null);
                            // 直接拍照
                            RelativeLayout camera = (RelativeLayout) view
                                    .findViewById(R.id.camera);
                            // 选择图片
                            RelativeLayout select_picture = (RelativeLayout) view
                                    .findViewById(R.id.select_picture);
                            Button cancel = (Button) view.findViewById(R.id.cancel);

                            // 直接拍照
                            camera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Opens CameraPreviewActivity when storage is mounted. Its
                                    // result comes back under CAMERA_RESULTCODE, which uploads
                                    // without any type or size check.
                                    if (!Environment.MEDIA_MOUNTED
                                            .equals(Environment.getExternalStorageState())) {
                                        UIUtil.toastById(WebActivity.this,
                                                R.string.sdcardnouser, Toast.LENGTH_SHORT);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(WebActivity.this,
                                                CameraPreviewActivity.class);
                                        startActivityForResult(intent, CAMERA_RESULTCODE);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            select_picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // 图片 6M
                                    limitI = 6 * 1024 * 1024;
                                    // At this point limitI has just been set to 6 * 1024 * 1024 =
                                    // 6291456 bytes, so the photo branch refuses any image of 6.0M
                                    // or more. alllimitI keeps whatever value an earlier call
                                    // left.
                                    if (!Environment.MEDIA_MOUNTED
                                            .equals(Environment.getExternalStorageState())) {
                                        UIUtil.toastById(WebActivity.this,
                                                R.string.sdcardnouser, Toast.LENGTH_SHORT);
                                    } else {
                                        // An empty list is passed as imgsPathList, so the picker
                                        // opens with nothing preselected.
                                        List<CharSequence> imagsPathList = new ArrayList<CharSequence>();
                                        Intent intent = new Intent();
                                        intent.setClass(WebActivity.this,
                                                PhotoSelectActivity.class);
                                        intent.putExtra("leftText", "最近图片");

                                        intent.putCharSequenceArrayListExtra("imgsPathList",
                                                (ArrayList<CharSequence>) imagsPathList);
                                        startActivityForResult(intent, PHOTOCHOOSER_RESULTCODE);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            // 取消
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCanceledOnTouchOutside(true);// 点击对话框外部也能取消对话框
                            dialog.setCancelable(true);// 点击返回键，对话框能取消
                            dialog.show();
                            dialog.setContentView(view);
                            dialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                            dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画

                            // Placed after show() like the other dialogs. Any exception while
                            // building the sheet is only printed.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    isRepeat = false;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }


        /**
         * True from the moment the recorder starts until stopVoice first runs. It gates both the
         * polling Runnable and stopVoice, so a tap and a cancel cannot stop the same recording
         * twice.
         */
        boolean isRunning = false;
        //录音
        MediaRecorder mRecorder = null;

        /**
         * Both live on the bridge object and outlive any single recording. recordHandler is
         * created once, on the UI thread, and recordRunnable is cleared back to null by stopVoice.
         */
        RecordRunnable recordRunnable;
        Handler recordHandler;

        @android.webkit.JavascriptInterface
        public void record(String id) {
            // Older form without a module name. It delegates with "oa_module", so the uploaded
            // recording is reported through oa_module.record.
            record("oa_module", id);
        }

        /**
         * 语音
         */
        @android.webkit.JavascriptInterface
        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        public void record(final String module, final String id) {
            // Starts recording at once into a timestamped AMR file and shows a dialog with a level
            // meter and a timer. Tapping the dialog stops and sends the recording, the back key
            // stops and discards it, and it stops by itself after about 60 seconds.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        modelmodule = module;
                        modelid = id;

                        final AlertDialog dialog = new AlertDialog.Builder(WebActivity.this)
                                .create();
                        View view = LayoutInflater.from(WebActivity.this).inflate(
                                R.layout.item_web_record, null);

                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {

                            // When FileUtils reports less than 526 free, a toast is shown and the
                            // method returns before the dialog is shown, so no recording starts.
                            if (FileUtils.getSDFreeSize() < 526) {
                                UIUtil.toastById(WebActivity.this, R.string.sdfull, Toast.LENGTH_SHORT);
                                return;
                            }

                            // A recorder left from an earlier call is reused. Each failure or stop
                            // path releases it and sets it to null, so the next call makes a fresh
                            // one.
                            if (null == mRecorder) {
                                mRecorder = new MediaRecorder();
                            }
                            AudioManager audioManager = (AudioManager) getSystemService(
                                    Context.AUDIO_SERVICE);
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(true);

                            // The file goes under ContentValue.PATH, then the user's uid, then
                            // "record", named with the current milliseconds and ".amr", so each
                            // recording gets its own file.
                            String mFileDirName = ContentValue.PATH
                                    + StringUtils.getUid() + File.separator + "record";
                            final String mFileName = mFileDirName + File.separator
                                    + System.currentTimeMillis() + ".amr";

                            // 判断文件目录是否存在，不存在就创建文件目录
                            File mFileDir = new File(mFileDirName);
                            if (!mFileDir.exists()) {
                                if (!mFileDir.mkdirs()) {
                                    Log.d("startVoice", "failed to create directory");
                                }
                            }

                            try {
                                // 60 * 1000 + 500 = 60500 ms, the same limit that RecordRunnable
                                // checks when it stops the recording by itself.
                                mRecorder.setMaxDuration(60 * 1000 + 500);
                                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                // AMR_NB as the output format needs API level 10
                                // (GINGERBREAD_MR1). Older systems fall back to DEFAULT, while the
                                // encoder is AMR_NB in both cases.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    mRecorder
                                            .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                                } else {
                                    mRecorder
                                            .setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                                }
                                mRecorder
                                        .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                                mRecorder.setOutputFile(mFileName);
                                // 通过 mRecorder.start(); 的调用结果来判断是否有麦克风权限
                                mRecorder.prepare();
                                // When microphone access is denied, prepare or start throws, and
                                // the catch below releases the recorder and shows the
                                // no-permission toast.
                                mRecorder.start();


                                // Created inside the UI-thread Runnable, so the Handler is bound
                                // to the main looper and the level meter updates run where views
                                // may be touched.
                                if (recordHandler == null) {
                                    recordHandler = new Handler();
                                }

                                // 语音录制的背景图标
                                isRunning = true;
                                // The start time is taken after start() succeeds and drives both
                                // the timer text and the 1.5-second and 60.5-second checks. The
                                // first meter update runs 200 ms later.
                                recordRunnable = new RecordRunnable(dialog, mFileName, System.currentTimeMillis());
                                recordHandler.postDelayed(recordRunnable, 200);

                                // A tap anywhere on the dialog's layout means "send".
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        if (null != recordRunnable) {
                                            recordRunnable.stopVoice(true);
                                        }
                                    }
                                });

                                // Only a cancel, from the back key because tapping outside is
                                // turned off below, means "discard". dismiss() inside stopVoice
                                // does not fire this listener.
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface arg0) {
                                        if (null != recordRunnable) {
                                            recordRunnable.stopVoice(false);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // The recorder is released and set to null so that the next record
                                // call builds a new one instead of reusing one in a bad state.
                                if (null != mRecorder) {
                                    mRecorder.release();
                                    mRecorder = null;
                                }
                                UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);

                            }

                        }
                        // Tapping outside cannot close the dialog. Otherwise the dialog could
                        // close without going through either stopVoice path.
                        dialog.setCanceledOnTouchOutside(false);// 点击对话框外部不能取消对话框
                        dialog.setCancelable(true);// 点击返回键，对话框能取消
                        dialog.show();
                        dialog.setContentView(view);
                        dialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
                        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                                android.view.WindowManager.LayoutParams.WRAP_CONTENT);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        /**
         * One instance per recording. It updates the level icon and timer every 200 ms and owns
         * the stop logic that decides whether the file is uploaded or deleted.
         */
        class RecordRunnable implements Runnable {

            AlertDialog dialog;
            MediaPlayer mPlayer;
            String mFileName;
            long recordtime;

            public RecordRunnable(AlertDialog dialog, String mFileName, long recordtime) {
                super();
                this.dialog = dialog;
                this.mFileName = mFileName;
                this.recordtime = recordtime;
                // This player is used only in stopVoice, to read the recorded file's real
                // duration.
                this.mPlayer = new MediaPlayer();
            }

            @Override
            public void run() {
                // Keeps rescheduling itself only while isRunning is true, so once stopVoice clears
                // the flag, a callback already in the queue does nothing.
                if (isRunning) {
                    if (null != mRecorder && dialog != null) {
                        // getMaxAmplitude gives the peak since the previous call, from 0 to 32767,
                        // and is scaled into steps. For example, 20000 * 5 / 32768 = 3, which
                        // shows web_record3, while 6000 gives 0 and hides the icon.
                        int level = mRecorder.getMaxAmplitude() * 5 / 32768;
                        ImageView web_record = (ImageView) dialog.findViewById(R.id.web_record);
                        TextView web_record_time = (TextView) dialog.findViewById(R.id.web_record_time);
                        if (level < 1) {
                            web_record.setVisibility(View.INVISIBLE);
                        } else if (level == 1) {
                            web_record.setVisibility(View.VISIBLE);
                            web_record.setImageResource(R.drawable.web_record1);
                        } else if (level == 2) {
                            web_record.setVisibility(View.VISIBLE);
                            web_record.setImageResource(R.drawable.web_record2);
                        } else if (level == 3) {
                            web_record.setVisibility(View.VISIBLE);
                            web_record.setImageResource(R.drawable.web_record3);
                        } else if (level == 4) {
                            web_record.setVisibility(View.VISIBLE);
                            web_record.setImageResource(R.drawable.web_record4);
                        } else if (level >= 5) {
                            web_record.setVisibility(View.VISIBLE);
                            web_record.setImageResource(R.drawable.web_record5);
                        }

                        // 时间判断
                        int recordtimeInt = (int) ((System.currentTimeMillis() - recordtime) / 1000);
                        // Whole seconds since the start: 7 shows "0:07", 42 shows "0:42", and 60
                        // or more shows "1:00".
                        if (recordtimeInt < 60) {
                            if (recordtimeInt < 10) {
                                web_record_time.setText("0:" + "0" + recordtimeInt);
                            } else {
                                web_record_time.setText("0:" + recordtimeInt);
                            }
                        } else {
                            web_record_time.setText("1:00");
                        }

                        // Past 60500 ms the recording is stopped and sent automatically. Otherwise
                        // the next poll is queued 200 ms later.
                        if (System.currentTimeMillis() - recordtime > 60 * 1000 + 500) {
                            stopVoice(true);

                        } else {
                            recordHandler.postDelayed(this, 200);
                        }
                    }
                }
            }

            /**
             * 停止录音
             *
             * @param send :true-发送；false-不发送
             */
            public void stopVoice(boolean send) {
                // The first caller clears isRunning, so a later tap, cancel or timeout does
                // nothing.
                if (isRunning) {

                    isRunning = false;
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    // Removes any queued poll and drops the shared recordRunnable reference, so
                    // the tap and cancel listeners skip their stopVoice call.
                    if (null != recordHandler && null != recordRunnable) {
                        recordHandler.removeCallbacks(recordRunnable);
                        recordRunnable = null;
                    }

                    if (null != mRecorder) {

                        try {
                            // stop() throws if nothing was captured. The catch below then deletes
                            // the file and releases the recorder.
                            mRecorder.stop();
                            mRecorder.release();
                            mRecorder = null;

                            if (StringUtils.isNotEmpty(mFileName)) {
                                if (send) {
                                    // A recording of 1500 ms or less by wall clock is not sent,
                                    // and a "too short" toast is shown. The file is kept on disk
                                    // in that case.
                                    if (System.currentTimeMillis() - recordtime > 1500) {
                                        // 判断该文件时长是否大于1s
                                        mPlayer.reset();
                                        mPlayer.setDataSource(mFileName);
                                        mPlayer.prepare();
                                        final int duration = mPlayer.getDuration();
                                        // The file must also play for more than 1000 ms by its own
                                        // duration. A shorter file is taken as a sign that the
                                        // microphone gave no audio, so the no-permission toast is
                                        // shown and nothing is uploaded.
                                        if (duration > 1000) {
                                            File file = new File(mFileName);

                                            final AlertDialog dd = UIUtil.createProgressDialogById2(WebActivity.this,
                                                    R.string.uploading);
                                            // The progress dialog is dismissed in both the success
                                            // and failure callbacks before any toast is shown.
                                            UrlConnectionUtil.uploadFile(file.getPath(), new FileUploadListener() {
                                                @Override
                                                public void onLoading(long current, long total) {

                                                }

                                                @Override
                                                public void onSuccess(String rpath) {
                                                    if (null != dd) {
                                                        dd.dismiss();
                                                    }
                                                    try {
                                                        // The upload counts as failed when the returned path
                                                        // is empty or the literal text "null".
                                                        if (StringUtils.isNotEmpty(rpath)
                                                                && !rpath.equals("null")) {
                                                            UIUtil.toastById(R.string.upload_success, Toast.LENGTH_SHORT);

                                                            File file = new File(mFileName);

                                                            // Builds "remote path,file name,size in bytes,whole
                                                            // seconds". A 4300 ms clip gives 4300 / 1000 = 4
                                                            // seconds. The line is passed double-quoted to the
                                                            // record function of modelmodule, with modelid as
                                                            // the second argument.
                                                            final StringBuffer sb = new StringBuffer();
                                                            sb.append(rpath).append(",").append(file.getName())
                                                                    .append(",").append(file.length()).append(",")
                                                                    .append(duration / 1000);

                                                            webview.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (null != webview) {
                                                                        webview.loadUrl("javascript:" + modelmodule + ".record(\""
                                                                                + sb.toString()
                                                                                + "\",\"" + (modelid == null ? "" : modelid)
                                                                                + "\")");
                                                                    }
                                                                }
                                                            });

                                                        } else {
                                                            UIUtil.toastById(
                                                                    R.string.upload_fail, Toast.LENGTH_SHORT);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        UIUtil.toastById(R.string.upload_fail, Toast.LENGTH_SHORT);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String msg) {
                                                    if (null != dd) {
                                                        dd.dismiss();
                                                    }
                                                    // On failure the recording stays on disk and the
                                                    // page is not told.
                                                    UIUtil.toastById(R.string.upload_fail, Toast.LENGTH_SHORT);
                                                }
                                            });

                                        } else {
                                            UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        UIUtil.toastById(
                                                R.string.onclick_short, Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    // On discard the local file is deleted if it was created.
                                    File file = new File(mFileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On any error while stopping or measuring, the partly written file is
                            // deleted and the recorder released, so no broken recording is left
                            // behind.
                            File file = new File(mFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            if (null != mRecorder) {
                                mRecorder.release();
                            }
                            mRecorder = null;
                        }

                    }
                }
            }
        }

        /**
         * 语音播放
         */
        @android.webkit.JavascriptInterface
        public void playAudio(final String path) {
            // Plays a recording through MemoHeadPopupWindow. A path starting with "http" is first
            // fetched into the user's record folder, and any other path is played as it is. An
            // empty path does nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotEmpty(path)) {
                        if (path.startsWith("http")) {
                            // 网络录音先下载到本地录音目录
                            String mFileDirName = ContentValue.PATH
                                    + StringUtils.getUid() + File.separator + "record";
                            // The local name is the URL's tail from its last slash, placed inside
                            // the same record folder that record() writes to, so a remote file and
                            // its cached copy share a name.
                            final String fileName = mFileDirName + File.separator
                                    + (path.lastIndexOf("/") != -1 ? path
                                    .substring(path.lastIndexOf("/"))
                                    : path);

                            // 判断文件目录是否存在，不存在就创建文件目录
                            File mFileDir = new File(mFileDirName);
                            if (!mFileDir.exists()) {
                                mFileDir.mkdirs();
                            }
                            final File file = new File(fileName);
                            // A file that already exists with data is treated as cached and played
                            // without downloading again.
                            if (!file.exists() || file.length() <= 0) {
                                final AlertDialog dialog = UIUtil.createProgressDialogByText2(WebActivity.this, "正在下载录音文件");
                                // The download runs on the shared PhoneApplication executor so
                                // network I/O stays off the UI thread. The progress dialog is
                                // shown first, on the UI thread.
                                PhoneApplication.executorMian.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BufferedInputStream bis = null;
                                        BufferedOutputStream out = null;
                                        try {
                                            URL url = new URL(path);
                                            URLConnection urlConnection = url.openConnection();
                                            // Connecting and each read give up after 10 seconds,
                                            // which leads to the catch block.
                                            urlConnection.setConnectTimeout(10 * 1000);
                                            urlConnection.setReadTimeout(10 * 1000);
                                            bis = new BufferedInputStream(urlConnection.getInputStream());

                                            byte[] buffer = new byte[4096];
                                            OutputStream outputStream = new FileOutputStream(file);
                                            out = new BufferedOutputStream(outputStream);
                                            int len = 0;
                                            // Copies the body in 4096-byte chunks until read
                                            // returns -1, then flushes before playback starts so
                                            // the whole file is on disk.
                                            while ((len = bis.read(buffer)) != -1) {
                                                out.write(buffer, 0, len);
                                            }
                                            out.flush();


                                            // Dismissing the dialog and starting playback go back
                                            // to the UI thread because this code runs on the
                                            // executor.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (null != dialog) {
                                                        dialog.dismiss();
                                                    }
                                                    MemoHeadPopupWindow popupWindow = new MemoHeadPopupWindow();
                                                    popupWindow.recorPlay(fileName, WebActivity.this);
                                                }
                                            });
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                            // Deletes any partial file so that the next call
                                            // downloads again instead of treating a broken file as
                                            // cached.
                                            if (null != file && file.exists()) {
                                                file.delete();
                                            }
                                            if (null != dialog) {
                                                dialog.dismiss();
                                            }
                                            UIUtil.toastById(R.string.downloadFail, Toast.LENGTH_SHORT);
                                        } finally {
                                            // Both streams are closed in all cases. closeQuietly
                                            // copes with either one still being null after an
                                            // early failure.
                                            IOUtils.closeQuietly(bis);
                                            IOUtils.closeQuietly(out);
                                        }
                                    }
                                });
                            } else {
                                MemoHeadPopupWindow popupWindow = new MemoHeadPopupWindow();
                                popupWindow.recorPlay(fileName, WebActivity.this);
                            }
                        } else {
                            MemoHeadPopupWindow popupWindow = new MemoHeadPopupWindow();
                            popupWindow.recorPlay(path, WebActivity.this);
                        }
                    }

                }
            });
        }


        /**
         * 网页端支付
         *
         * @param orderno
         */
        @android.webkit.JavascriptInterface
        public void pay(final String orderno) {
            // Two steps: WalletHttp first fetches the order's payment details under a progress
            // dialog. On success a Pay object runs the payment, and a successful payment reloads
            // the page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 准备支付的回调
                    ReadyToPayListener listener = new ReadyToPayListener() {
                        @Override
                        public void onSuccess(String type, String orderno, String paySum, String quick_pwd,
                                              String idwallet, String notify_url, String name,
                                              String info, String seller_name) {
                            // Both result listeners do the same on success: a toast, hide the
                            // keyboard, and reload the page on the WebView's queue so it shows the
                            // paid state.
                            PayResultListener listener = new PayResultListener() {
                                @Override
                                public void success() {
                                    UIUtil.toastByText("支付成功", Toast.LENGTH_SHORT);
                                    UIUtil.closeSoftKeyboard(WebActivity.this);

                                    if (null != webview) {
                                        webview.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != webview) {
                                                    webview.reload();
                                                }
                                            }
                                        });
                                    }

                                }
                            };
                            // Only this second listener has a fail callback, which shows the
                            // message it gets when that message is non-empty.
                            AliPayResultListener listener2 = new AliPayResultListener() {
                                @Override
                                public void success() {
                                    UIUtil.toastByText("支付成功", Toast.LENGTH_SHORT);
                                    UIUtil.closeSoftKeyboard(WebActivity.this);
                                    if (null != webview) {
                                        webview.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != webview) {
                                                    webview.reload();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void fail(String param) {
                                    if (StringUtils.isNotEmpty(param)) {
                                        UIUtil.toastByText(param, Toast.LENGTH_SHORT);
                                    }
                                }
                            };
                            // Uses the order number, amount, wallet id, quick password and notify
                            // URL returned by ready_to_pay, not the page's orderno, because the
                            // callback parameter shadows it.
                            Pay pay = new Pay(paySum, orderno, "手机网页端支付",
                                    "手机网页端支付", idwallet, quick_pwd, WebActivity.this, listener, listener2,
                                    URI.Address.MOBILE_BALANCE_PAY, notify_url);
                            pay.pay();
                        }

                        @Override
                        public void onFailure(String msg) {
                            if (StringUtils.isNotEmpty(msg)) {
                                UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                            }
                        }
                    };
                    AlertDialog progressbar = UIUtil.createProgressDialogById2(
                            WebActivity.this, R.string.operaing);
                    // The progress dialog is handed to WalletHttp, which is left to dismiss it.
                    WalletHttp.getInstance().ready_to_pay("手机网页端支付", orderno, progressbar,
                            listener);
                }
            });
        }


        /**
         * 地址选择控件
         *
         * @param params
         */
        @android.webkit.JavascriptInterface
        public void createAddressView(String params) {
            if (!isRepeat) {
                isRepeat = true;
            }
        }

        /**
         * 选择控件
         *
         * @param params 选择控件的数据
         * @param title  选择内容的标题
         * @param id     回调的id
         */
        @android.webkit.JavascriptInterface
        public void createPickTextView(String params, String paramsId, String title, final String id) {
            // Expects a JSON array of objects with "id" and "title", such as
            // [{"id":"7","title":"Open"}]. paramsId is passed with the items to the one-column
            // picker.
            if (!isRepeat) {
                System.out.println(params);
                ArrayList<PickItem> arrayList = new ArrayList<PickItem>();
                try {
                    // getString throws on an item missing id or title. Items parsed before that
                    // one are kept, and the later ones are dropped.
                    JSONArray array = new JSONArray(params);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        PickItem pickItem = new PickItem();
                        pickItem.setId(jsonObject.getString("id"));
                        pickItem.setTitle(jsonObject.getString("title"));

                        arrayList.add(pickItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // isRepeat is set only when there is something to show. An empty or unreadable
                // list leaves the guard open and shows nothing.
                if (arrayList.size() > 0) {
                    isRepeat = true;

                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    PickTextDialogFragment pickTextDialogFragment = new PickTextDialogFragment(2);
                    pickTextDialogFragment.setTitle(title);
                    pickTextDialogFragment.addPickItems(arrayList, paramsId);
                    pickTextDialogFragment.show(beginTransaction, "pickTextDialogFragment");

                    pickTextDialogFragment.setOnCurrentSelectValue(new PickTextDialogFragment.OnCurrentSelectValue() {
                        @Override
                        public void currentSelectValue(boolean isSelect, ArrayList<PickItem> pickItem) {
                            // The callback clears isRepeat whether the user chose an item or not.
                            isRepeat = false;

                            if (isSelect) {
                                if (pickItem.size() > 0) {
                                    // Sends "title;id" as one escaped argument. Choosing
                                    // {"id":"7","title":"Open"} for id "f1" calls
                                    // oa_module.select('Open;7','f1').
                                    webview.loadUrl("javascript:oa_module.select('" + escapeJs(pickItem.get(0).getTitle() + ";" + pickItem.get(0).getId()) + "','" + escapeJs(id) + "')");
                                }
                            }
                        }
                    });
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void createPickTextView(String params, String paramsId, String params2, String params2Id, String title, final String id) {
            // Two-column form: params and params2 each hold a JSON array of id/title objects, and
            // paramsId and params2Id are passed with the matching column.
            if (!isRepeat) {

                ArrayList<PickItem> arrayList = new ArrayList<PickItem>();
                ArrayList<PickItem> arrayList2 = new ArrayList<PickItem>();
                try {
                    JSONArray array = new JSONArray(params);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        PickItem pickItem = new PickItem();
                        pickItem.setId(jsonObject.getString("id"));
                        pickItem.setTitle(jsonObject.getString("title"));

                        arrayList.add(pickItem);
                    }

                    // This runs inside the same try, so a parse error in params stops the loop and
                    // leaves the second column empty.
                    array = new JSONArray(params2);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        PickItem pickItem = new PickItem();
                        pickItem.setId(jsonObject.getString("id"));
                        pickItem.setTitle(jsonObject.getString("title"));

                        arrayList2.add(pickItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (arrayList.size() > 0) {
                    isRepeat = true;

                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    // Passing 3 instead of 2, with a second addPickItems call, builds the
                    // two-column picker. Only the first column decides whether it opens.
                    PickTextDialogFragment pickTextDialogFragment = new PickTextDialogFragment(3);
                    pickTextDialogFragment.setTitle(title);
                    pickTextDialogFragment.addPickItems(arrayList, paramsId);
                    pickTextDialogFragment.addPickItems(arrayList2, params2Id);
                    pickTextDialogFragment.show(beginTransaction, "pickTextDialogFragment");

                    pickTextDialogFragment.setOnCurrentSelectValue(new PickTextDialogFragment.OnCurrentSelectValue() {
                        @Override
                        public void currentSelectValue(boolean isSelect, ArrayList<PickItem> pickItem) {
                            isRepeat = false;

                            if (isSelect) {
                                if (pickItem.size() > 0) {
                                    // Sends "title1;id1;title2;id2" as one escaped argument, one
                                    // title and id from each column, with the escaped id as the
                                    // second argument.
                                    webview.loadUrl("javascript:oa_module.select('" + escapeJs(pickItem.get(0).getTitle() + ";" + pickItem.get(0).getId() + ";" + pickItem.get(1).getTitle() + ";" + pickItem.get(1).getId()) + "','" + escapeJs(id) + "')");
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * 地区选择控件
         *
         * @param countryCode     ：国家的code
         * @param cityCode        ：城市的code
         * @param prefecturesCode ：州的code
         * @param id              ：标识Id
         */
        @android.webkit.JavascriptInterface
        public void createRegionPopView(int countryCode, int cityCode, int prefecturesCode,
                                        String id) {
            // Passes the current country, city and prefecture codes to CrmCountryActivity. The
            // chosen region comes back under COUNTRY and goes to oa_module.select_city.
            if (!isRepeat) {
                isRepeat = true;
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, CrmCountryActivity.class);
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("cityCode", cityCode);
                intent.putExtra("prefecturesCode", prefecturesCode);
                intent.putExtra("id", id);
                startActivityForResult(intent, COUNTRY);
            }
        }

        /**
         * 选择客户
         *
         * @param flagid
         */
        @android.webkit.JavascriptInterface
        public void selectCustomer(String flagid) {
            // flagid is sent to the customer list and returned with the result, so
            // onActivityResult can pass it back as the second argument of oa_module.select.
            if (!isRepeat) {
                isRepeat = true;
                Intent intent = new Intent();
                intent.putExtra("flagid", flagid);
                intent.setClass(WebActivity.this, CustomerListActivity.class);
                startActivityForResult(intent, SELECTCUSTOMER);
            }
        }

        /**
         * @param page :跳转到那个页面
         */
        @android.webkit.JavascriptInterface
        public void jumpPage(String page) {
            // Each page key sets a target screen: "invite", "custom", "contract", "sell" and
            // "index" open CrmMainActivity with the matching CrmConstant, and "task" opens
            // CrmReminderActivity with task = 100. This activity then finishes, so the back key
            // does not return to the page.
            if (!isRepeat) {
                isRepeat = true;
                Intent intent = new Intent();
                if ("invite".equals(page)) {
                    intent.setClass(WebActivity.this, CrmMainActivity.class);
                    intent.putExtra("crmmain", CrmConstant.JUMPCUSTOM1);
                }
                if ("custom".equals(page)) {
                    intent.setClass(WebActivity.this, CrmMainActivity.class);
                    intent.putExtra("crmmain", CrmConstant.JUMPCUSTOM2);
                }
                if ("contract".equals(page)) {
                    intent.setClass(WebActivity.this, CrmMainActivity.class);
                    intent.putExtra("crmmain", CrmConstant.JUMPCONTRACT);
                }
                if ("sell".equals(page)) {
                    intent.setClass(WebActivity.this, CrmMainActivity.class);
                    intent.putExtra("crmmain", CrmConstant.JUMPSELL);
                }
                if ("task".equals(page)) {
                    intent.putExtra("task", 100);
                    intent.setClass(WebActivity.this, CrmReminderActivity.class);
                }
                // 首页
                if ("index".equals(page)) {
                    intent.putExtra("crmmain", CrmConstant.JUMPINDEX);
                    intent.setClass(WebActivity.this, CrmMainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }

        @android.webkit.JavascriptInterface
        public void jumpToWeb(String url, String title) {
            // Not guarded by isRepeat. The relative url is appended to the CRM base URL from
            // PhoneApplication, and the title is passed as contentText.
            Intent intent = new Intent(WebActivity.this, CrmWebActivity.class);
            intent.putExtra("url", PhoneApplication.getInstance().getCrm_url() + url);
            intent.putExtra("contentText", title);
            startActivity(intent);
        }

    }


}
