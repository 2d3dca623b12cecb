/*
 * Sends and re-sends customer-service chat messages (text, images, files and an evaluation
 * invite), downloads file messages, and runs the lookups and login calls of the customer channel
 * screens. Each new outgoing message is first written to FinalDb as a CustomerMsgEntity whose
 * success field is "load". The screen is then told to show it, either directly through addMsg or
 * through a broadcast with the CustomerMsgBroadReciever action. Images and files are uploaded with
 * MsgHttp.fileupload first, and only a successful upload builds the MsgData XML content that goes
 * to Liblksjni.lksudprequest. A failed upload sets the row to "false" and broadcasts type "10".
 * The re-send methods reuse the stored entity, its id, its unique_id and its currenttime, so the
 * existing list row and database row are updated instead of duplicated.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.CustomerMsgAdapter;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.CustomerMsgResp;
import com.id10000.ui.customer.CustomerByGidsSelectActivity;
import com.id10000.ui.customer.CustomerFileActivity;
import com.id10000.ui.customer.CustomerGroupsSelectActivity;
import com.id10000.ui.customer.CustomerMsgActivity;
import com.id10000.ui.customer.entity.CustomerGidsEntity;
import com.id10000.ui.customer.entity.CustomerGroupEntity;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no per-request fields: every method keeps its state in locals and in the anonymous
 * callbacks it creates, so one shared instance can serve all screens.
 */
public class CustomerMsgHttp {
    /**
     * Null until the first getInstance call, which creates it lazily; after that every caller of
     * getInstance receives this same object.
     */
    public static CustomerMsgHttp customerMsgHttp;

    /**
     * 单例模式,获取静态对象
     *
     * @return
     */
    public static CustomerMsgHttp getInstance() {
        // The first call creates the instance, and each later call returns that same object.
        if (null == customerMsgHttp) {
            customerMsgHttp = new CustomerMsgHttp();
        }
        return customerMsgHttp;
    }

    /**
     * 发送文本消息
     * @param uid
     * @param unique_id
     * @param content
     * @param platform
     * @param db
     * @param activity
     */
    public void sendMsg(String uid,String unique_id,String content,String platform,FinalDb db,CustomerMsgActivity activity){
        //本地刷新
        CustomerMsgEntity cMsgEntity = new CustomerMsgEntity();
        // Order inside the try: addMsgUnviewCustomer runs before saveBindId, so an exception while
        // updating the recent conversation skips the save as well. The entity still reaches the
        // screen through addMsg below.
        try {
            // One millisecond value feeds both createtime, the formatted text shown to the user,
            // and currenttime, the raw digits that later identify this row in database lookups.
            long time = System.currentTimeMillis();
            cMsgEntity.setUid(uid);
            cMsgEntity.setSrcid(uid);
            cMsgEntity.setDstid("0");
            cMsgEntity.setCreatetime(DateUtil.longToString("yyyy-MM-dd HH:mm:ss",time));
            cMsgEntity.setCurrenttime("" + time);
            // The type values are chosen per kind of message: "0" here for text, "3" in sendImgMsg
            // for images and "6" in sendFileMsg for files, each matching the msgType sent to the
            // server for that kind.
            cMsgEntity.setCode("1103");
            cMsgEntity.setMsgtype("0");
            cMsgEntity.setType("0");
            cMsgEntity.setPlatform(platform);
            cMsgEntity.setContent(content);
            cMsgEntity.setHasView("1");
            cMsgEntity.setLastRecord("true");
            // Starts as "load". The upload failure callbacks later move it to "false", and the
            // re-send methods set it back to "load" before trying again.
            cMsgEntity.setSuccess("load");
            cMsgEntity.setUnique_id(unique_id);
            //最近会话更改
            addMsgUnviewCustomer(uid,content,time,db);
            //保存到数据库
            db.saveBindId(cMsgEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so the message appears in the list even if the database write
        // above threw. In that case the id used in the request below is whatever the entity holds
        // without a save.
        activity.addMsg(cMsgEntity);
        //服务器发送
        String url = URI.getUdpUrl(URI.Address.CUSTOMERSENDMSG);
        RequestParams params = new RequestParams();
        params.addBodyParameter("srcid",uid);
        params.addBodyParameter("dstid","0");
        params.addBodyParameter("msgType","0");
        params.addBodyParameter("unique_id",unique_id);
        // The raw input is converted by doSendMsgInfo into MsgData XML, with face codes after each
        // "&" turned into type 2 entries and the remaining text escaped into type 0 entries.
        params.addBodyParameter("content", doSendMsgInfo(content));
        // The entity's id, read after saveBindId, is cast to int and passed to conversionAnd
        // together with the URL and host, so the native request is tied to this local row. The
        // other numeric arguments are passed as they stand.
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)cMsgEntity.getId(), 49, PhoneApplication.getInstance().getBase_host(), url, 1));
    }
    /**
     * 重新发送消息
     * @param uid
     * @param cMsgEntity
     * @param db
     * @param activity
     */
    public void reSendMsg(final String uid,final CustomerMsgEntity cMsgEntity,FinalDb db,final CustomerMsgActivity activity){
        // The stored unique_id and content are reused, so the server receives the same
        // conversation key and text as in the first attempt, and no new database row is created.
        String unique_id = cMsgEntity.getUnique_id();
        String content = cMsgEntity.getContent();
        // The row is marked "load" and written back before the request goes out, so the list
        // reloaded through the broadcast below shows it as pending rather than failed.
        cMsgEntity.setSuccess("load");
        try {
            db.update(cMsgEntity);
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent2 = new Intent();
        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
        intent2.putExtra("type", "10");
        // Type "10" is the broadcast sent whenever an existing row's state changes, both here and
        // in the failure callbacks. Type "1" follows the insertion of a new row.
        PhoneApplication.getInstance().sendBroadcast(intent2);
        // 服务器连接
        String url = URI.getUdpUrl(URI.Address.CUSTOMERSENDMSG);
        RequestParams params = new RequestParams();
        params.addBodyParameter("srcid",uid);
        params.addBodyParameter("dstid","0");
        params.addBodyParameter("msgType","0");
        params.addBodyParameter("unique_id",unique_id);
        params.addBodyParameter("content", doSendMsgInfo(content));
        // Sends the same request as sendMsg with the stored id, so any reply is matched against
        // the row that already exists.
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)cMsgEntity.getId(), 49, PhoneApplication.getInstance().getBase_host(), url, 1));
    }

    /**
     * 发送图片消息
     * @param uid
     * @param unique_id
     * @param imageList
     * @param platform
     * @param sendType
     * @param db
     * @param activity
     * @return  返回的key数组
     */
    public List<String> sendImgMsg(String uid,String unique_id,String[] imageList,String platform,String sendType,FinalDb db,CustomerMsgActivity activity){
        // Collects one value from fileupload for each non-empty path in the order of imageList.
        // Empty or null entries are skipped, so the list can be shorter than the input array.
        List<String> filekeys = new ArrayList<String>();
        CustomerMsgAdapter adapter=activity.getAdapter();
        for (int i=0;i<imageList.length;i++) {
            if (StringUtils.isNotEmpty(imageList[i])) {
                final String data = imageList[i];
                // Only the last path segment is kept. It is stored as filepath and sent in the
                // filepath attribute, while the full path goes into url.
                final String filename = new File(data).getName();
                final CustomerMsgEntity cMsgEntity = new CustomerMsgEntity();

                // Reads the image bounds. outWidth and outHeight are stored on the entity and
                // later sent as the w and h attributes, so reImgMsg can resend them without
                // opening the file again.
                BitmapFactory.Options options =  PhotoUtils.getImageOptions(data);
                //类型为 图片
                final long time = System.currentTimeMillis();
                final String times = "" + time;
                //本地先显示
                try {
                    cMsgEntity.setUid(uid);
                    cMsgEntity.setSrcid(uid);
                    cMsgEntity.setDstid("0");
                    cMsgEntity.setCreatetime(DateUtil.longToString("yyyy-MM-dd HH:mm:ss",time));
                    cMsgEntity.setCurrenttime("" + time);
                    cMsgEntity.setCode("1103");
                    cMsgEntity.setMsgtype("0");
                    // Type "3" marks an image. The content is a fixed placeholder text, and that
                    // placeholder is also what addMsgUnviewCustomer writes as the recent
                    // conversation preview.
                    cMsgEntity.setType("3");
                    cMsgEntity.setPhototype(sendType);
                    cMsgEntity.setContent("图片");
                    cMsgEntity.setHasView("1");
                    cMsgEntity.setPlatform(platform);
                    cMsgEntity.setLastRecord("true");
                    cMsgEntity.setSuccess("load");
                    // url keeps the full local path, which reImgMsg later reads to locate the file
                    // for a re-send, while filepath keeps only the file name.
                    cMsgEntity.setUrl(data);
                    cMsgEntity.setFilepath(filename);
                    cMsgEntity.setUnique_id(unique_id);
                    cMsgEntity.setImaHeght(options.outHeight);
                    cMsgEntity.setImaWidth(options.outWidth);
                    //最近会话更改
                    addMsgUnviewCustomer(uid,cMsgEntity.getContent(),time,db);
                    db.saveBindId(cMsgEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent2 = new Intent();
                intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                intent2.putExtra("type", "1");
                // Type "1" follows a new row. The receiver is expected to reload the list so the
                // adapter contains this row before the upload progress loop below searches it.
                PhoneApplication.getInstance().sendBroadcast(intent2);

                //上传到服务器
                //先判断是否压缩过
                final File uploadFile;
                // Photo type "3" or a path ending in ".gif" uploads the original file. Every other
                // image prefers a "_temp" copy next to it if such a file exists.
                if("3".equals(sendType)||data.endsWith(".gif")) {
                    //gif 或类型3 使用原图
                    uploadFile =new File(data);
                }else {
                    // Inserts "_temp" before the last dot, so "/sdcard/pic.jpg" becomes
                    // "/sdcard/pic_temp.jpg". The path must contain a dot: with none, lastIndexOf
                    // returns -1 and substring(0, -1) throws.
                    File file = new File(data.substring(0, data.lastIndexOf(".")) + "_temp" + data.substring(data.lastIndexOf("."), data.length()));
                    // isFile is false both for a missing path and for a directory, and in either
                    // case the original image is uploaded instead.
                    if (file.isFile()) {
                        //是否有压缩的临时文件
                        uploadFile = file;
                    } else {
                        //源文件
                        uploadFile = new File(data);
                    }
                }

                // Before the upload starts, the row whose currenttime equals this image's
                // timestamp gets progress -1. Only the first matching row is changed, and if the
                // adapter does not hold the row yet, nothing is marked.
                List<CustomerMsgEntity> list = adapter.getList();
                for (int j=0;j<list.size();j++){
                    CustomerMsgEntity e = list.get(j);
                    if (times.equals(e.getCurrenttime())){
                        e.setUploadprocess(-1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // 文件上传并返回key
                String key = MsgHttp.getInstance().fileupload(uploadFile, new RequestCallBack<String>() {
                    // On start the matching row's progress becomes 0, replacing the -1 set just
                    // before the call.
                    @Override
                    public void onStart() {
                        List<CustomerMsgEntity> list = adapter.getList();
                        for (int i=0;i<list.size();i++){
                            CustomerMsgEntity e = list.get(i);
                            if (times.equals(e.getCurrenttime())){
                                e.setUploadprocess(0);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    @Override
                    public void onLoading(long total, long current, long speed, boolean isUploading) {
                        if (isUploading) {
                            List<CustomerMsgEntity> list = adapter.getList();
                            for (int i=0;i<list.size();i++){
                                CustomerMsgEntity e = list.get(i);
                                if (times.equals(e.getCurrenttime())){
                                    // Progress is scaled to at most 98. For example, current 512
                                    // of total 1024 gives 0.5 × 98 = 49, and a finished transfer
                                    // gives 98, so the bar stops short of 100 until the row is
                                    // replaced.
                                    int uploadprocess = (int)(((float)current) / total * 98);
                                    e.setUploadprocess(uploadprocess);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String img_path = responseInfo.result;
                        // The upload result is the server path of the image. If it is null,
                        // nothing is sent, and the row stays in "load" with no failure broadcast.
                        if (img_path != null) {
                            String url = URI.getUdpUrl(URI.Address.CUSTOMERSENDMSG);
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("srcid",uid);
                            params.addBodyParameter("dstid","0");
                            params.addBodyParameter("msgType","3");
                            params.addBodyParameter("unique_id",unique_id);

                            StringBuffer bufferContent = new StringBuffer();
                            // The wrapper element carries the same fixed styling attributes that
                            // doSendMsgInfo uses for text, so every message kind is sent with one
                            // MsgData envelope.
                            bufferContent.append("<MsgData underline='false' color='0' font='微软雅黑' size='9' bold='false' italic='false'>");
                            // Only the file name goes through StringUtils.encodeString. The
                            // uploaded path and the dimensions from options are inserted into the
                            // single-quoted attributes as they are.
                            bufferContent.append("<Data type='3' filepath='" + StringUtils.encodeString(filename)
                                    + "' url='" + img_path
                                    + "' w='" +options.outWidth
                                    + "' h='" +options.outHeight+ "'>");
                            bufferContent.append("</Data>");
                            bufferContent.append("</MsgData>");
                            params.addBodyParameter("content", bufferContent.toString());
                            // Uses the id of the entity captured from the loop iteration, so each
                            // image's request refers to its own database row even though all
                            // images share one uid and unique_id.
                            Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)cMsgEntity.getId(), 49, PhoneApplication.getInstance().getBase_host(), url, 1));
                        }
                    }

                    // On a failed upload the row is set to "false" in memory and in the database,
                    // and a type "10" broadcast makes the screen reload it. The progress value in
                    // the adapter is not reset here.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // 修改聊天表，刷新页面
                        cMsgEntity.setSuccess("false");
                        try {
                            db.update(cMsgEntity);
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                        // 发送广播
                        Intent intent2 = new Intent();
                        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                        intent2.putExtra("type", "10");
                        PhoneApplication.getInstance().sendBroadcast(intent2);
                    }
                });
                // Appended in the same order as the non-empty paths.
                filekeys.add(key);
            }
        }
        return filekeys;
    }

    /**
     * 重新发送图片消息
     * @param uid
     * @param cMsgEntity
     * @param db
     * @param activity
     * @return
     */
    public List<String> reImgMsg(final String uid,final CustomerMsgEntity cMsgEntity,FinalDb db,CustomerMsgActivity activity){
        List<String> filekeys = new ArrayList<String>();
        CustomerMsgAdapter adapter=activity.getAdapter();
        // The url field holds the full local path written by sendImgMsg, so the re-send reads the
        // same file that was picked the first time.
        final String data = cMsgEntity.getUrl();
        final File file = new File(data);
        final String filename = file.getName();
        final String unique_id = cMsgEntity.getUnique_id();
        // The original timestamp is kept, so the progress updates land on the existing row instead
        // of a new one.
        final String time = cMsgEntity.getCurrenttime();
        // Marked "load" and saved before the upload, so the broadcast below redraws the failed row
        // as pending.
        cMsgEntity.setSuccess("load");
        try {
            db.update(cMsgEntity);
        }catch (Exception e2){
            e2.printStackTrace();
        }
        // 发送广播
        Intent intent2 = new Intent();
        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
        intent2.putExtra("type", "10");
        PhoneApplication.getInstance().sendBroadcast(intent2);
        //上传到服务器
        //先判断是否压缩过
        final File uploadFile;
        // The photo type stored by sendImgMsg decides between the original image and the "_temp"
        // copy, with the same rule as the first send.
        if("3".equals(cMsgEntity.getPhototype())||data.endsWith(".gif")) {
            //gif 或类型3 使用原图
            uploadFile =new File(data);
        }else {
            // Same "_temp" naming as sendImgMsg. A path without a dot makes substring throw here
            // as well.
            File tempFile = new File(data.substring(0, data.lastIndexOf(".")) + "_temp" + data.substring(data.lastIndexOf("."), data.length()));
            if (tempFile.isFile()) {
                //是否有压缩的临时文件
                uploadFile = tempFile;
            } else {
                //源文件
                uploadFile = new File(data);
            }
        }
        // Resets the existing row's progress to -1 before uploading, matching on the stored
        // currenttime.
        List<CustomerMsgEntity> list = adapter.getList();
        for (int i=0;i<list.size();i++){
            CustomerMsgEntity e = list.get(i);
            if (time.equals(e.getCurrenttime())){
                e.setUploadprocess(-1);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        // 文件上传并返回key
        String key = MsgHttp.getInstance().fileupload(uploadFile, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                List<CustomerMsgEntity> list = adapter.getList();
                for (int i=0;i<list.size();i++){
                    CustomerMsgEntity e = list.get(i);
                    if (time.equals(e.getCurrenttime())){
                        e.setUploadprocess(0);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            @Override
            public void onLoading(long total, long current, long speed, boolean isUploading) {
                if (isUploading) {
                    List<CustomerMsgEntity> list = adapter.getList();
                    for (int i=0;i<list.size();i++){
                        CustomerMsgEntity e = list.get(i);
                        if (time.equals(e.getCurrenttime())){
                            // Same scale as the first send: progress runs from 0 to at most 98 of
                            // the uploaded fraction.
                            int uploadprocess = (int)(((float)current) / total * 98);
                            e.setUploadprocess(uploadprocess);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String img_path = responseInfo.result;
                if (img_path != null) {
                    String url = URI.getUdpUrl(URI.Address.CUSTOMERSENDMSG);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("srcid",uid);
                    params.addBodyParameter("dstid","0");
                    params.addBodyParameter("msgType","3");
                    params.addBodyParameter("unique_id",unique_id);

                    StringBuffer bufferContent = new StringBuffer();
                    bufferContent.append("<MsgData underline='false' color='0' font='微软雅黑' size='9' bold='false' italic='false'>");
                    // The w and h values come from the entity saved at the first send, not from
                    // decoding the file again.
                    bufferContent.append("<Data type='3' filepath='" + StringUtils.encodeString(filename)
                            + "' url='" + img_path
                            + "' w='" +cMsgEntity.getImaWidth()
                            + "' h='" +cMsgEntity.getImaHeght()+ "'>");
                    bufferContent.append("</Data>");
                    bufferContent.append("</MsgData>");
                    params.addBodyParameter("content", bufferContent.toString());
                    // The stored id is reused, so the server request refers to the same database
                    // row as the original attempt.
                    Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)cMsgEntity.getId(), 49, PhoneApplication.getInstance().getBase_host(), url, 1));
                }
            }

            // Marks the row "false" again and broadcasts type "10", leaving it ready for another
            // re-send.
            @Override
            public void onFailure(HttpException e, String s) {
                // 修改聊天表，刷新页面
                cMsgEntity.setSuccess("false");
                try {
                    db.update(cMsgEntity);
                }catch (Exception e2){
                    e2.printStackTrace();
                }
                // 发送广播
                Intent intent2 = new Intent();
                intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                intent2.putExtra("type", "10");
                PhoneApplication.getInstance().sendBroadcast(intent2);
            }
        });
        filekeys.add(key);
        return filekeys;
    }

    /**
     * 服务评价邀请
     * @param uid
     * @param unique_id
     * @param platform
     * @param db
     * @param activity
     * @return
     */
    public HttpHandler<String> customerCallEvaluation(final String uid,final String unique_id,String platform,final FinalDb db,CustomerMsgActivity activity){
        // Declared final so both callbacks below can reach the same entity. The success parser
        // receives it, and the failure path reads its currenttime.
        final CustomerMsgEntity cMsgEntity = new CustomerMsgEntity();
        try {
            long time = System.currentTimeMillis();
            cMsgEntity.setUid(uid);
            cMsgEntity.setSrcid(uid);
            cMsgEntity.setDstid("0");
            cMsgEntity.setCreatetime(DateUtil.longToString("yyyy-MM-dd HH:mm:ss",time));
            cMsgEntity.setCurrenttime("" + time);
            cMsgEntity.setCode("1103");
            // msgtype "1" is used here, while the other send methods use "0". addMsgUnviewCustomer
            // is not called, so the recent conversation preview does not change for this notice.
            cMsgEntity.setMsgtype("1");
            cMsgEntity.setPlatform(platform);
            cMsgEntity.setType("0");
            // The stored content is a fixed notice text rather than user input. It is shown in the
            // list as soon as the broadcast below is handled.
            cMsgEntity.setContent("已成功发起对方对您的评价邀请，请等待对方评价!");
            cMsgEntity.setHasView("1");
            cMsgEntity.setLastRecord("true");
            cMsgEntity.setSuccess("load");
            cMsgEntity.setUnique_id(unique_id);
            db.saveBindId(cMsgEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //通知页面刷新
        Intent intent2 = new Intent();
        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
        intent2.putExtra("type", "1");
        PhoneApplication.getInstance().sendBroadcast(intent2);
        // 服务器连接
        String url= URI.getRequestUrl(URI.Address.CUSTOMERCALLEVALUATION);
        RequestParams params = new RequestParams();
        // Common parameters are added first, then unique_id and srcId as query parameters.
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("unique_id", unique_id);
        params.addQueryStringParameter("srcId", uid);
        HttpUtils http = new HttpUtils();
        // The returned handler is the one produced by send, so the caller holds the request that
        // is still running.
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            // The reply is read as XML. CustomerMsgResp receives the uid,
                            // unique_id, db and the saved entity, and it handles the parsed
                            // result. Any parser or handler exception is only printed, and the row
                            // stays in "load".
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(info.result));
                            CustomerMsgResp customerMsgResp = new CustomerMsgResp(uid, unique_id,db,cMsgEntity);
                            customerMsgResp.httpCallBack(parser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The row is found again by uid, unique_id and the currenttime written
                        // above. If no row matches, for example because the save threw, the
                        // failure changes nothing.
                        List<CustomerMsgEntity> mlist = db.findAllByWhere(CustomerMsgEntity.class, " uid='" + uid + "' and unique_id='" + unique_id + "'  and currenttime='"+cMsgEntity.getCurrenttime()+"'");
                        if (mlist != null && mlist.size() > 0) {
                            CustomerMsgEntity m = mlist.get(0);
                            m.setSuccess("false");
                            try {
                                db.update(m);
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                            Intent intent2 = new Intent();
                            intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                            intent2.putExtra("type", "10");
                            // Unlike the upload failures, this broadcast also carries the row's id
                            // next to type "10".
                            intent2.putExtra("id", m.getId());
                            PhoneApplication.getInstance().sendBroadcast(intent2);
                        }
                    }
                });
    }

    /**
     * 重新-服务评价邀请
     * @param uid
     * @param cMsgEntity
     * @param db
     * @param activity
     * @return
     */
    public HttpHandler<String> RecustomerCallEvaluation(final String uid,final CustomerMsgEntity cMsgEntity,final FinalDb db,CustomerMsgActivity activity){
        // Re-sends the invite for a row that already exists. No new entity is saved and no new
        // timestamp is taken, so the failure lookup below finds this same row by its stored
        // currenttime.
        String unique_id = cMsgEntity.getUnique_id();
        // Set to "load" and saved before the request, so the type "10" broadcast shows the retry
        // as pending.
        cMsgEntity.setSuccess("load");
        try {
            db.update(cMsgEntity);
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent2 = new Intent();
        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
        intent2.putExtra("type", "10");
        PhoneApplication.getInstance().sendBroadcast(intent2);
        // 服务器连接
        String url= URI.getRequestUrl(URI.Address.CUSTOMERCALLEVALUATION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("unique_id", unique_id);
        params.addQueryStringParameter("srcId", uid);

        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(info.result));
                            // The existing entity is passed to the response handler, so any update
                            // it makes applies to the retried row.
                            CustomerMsgResp customerMsgResp = new CustomerMsgResp(uid, unique_id,db,cMsgEntity);
                            customerMsgResp.httpCallBack(parser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Same lookup as in customerCallEvaluation: the first row matching uid,
                        // unique_id and currenttime is marked "false".
                        List<CustomerMsgEntity> mlist = db.findAllByWhere(CustomerMsgEntity.class, " uid='" + uid + "' and unique_id='" + unique_id + "'  and currenttime='"+cMsgEntity.getCurrenttime()+"'");
                        if (mlist != null && mlist.size() > 0) {
                            CustomerMsgEntity m = mlist.get(0);
                            m.setSuccess("false");
                            try {
                                db.update(m);
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                            Intent intent2 = new Intent();
                            intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                            intent2.putExtra("type", "10");
                            intent2.putExtra("id", m.getId());
                            PhoneApplication.getInstance().sendBroadcast(intent2);
                        }
                    }
                });
    }

    /**
     * 发送文件消息
     * @param uid
     * @param unique_id
     * @param fileList
     * @param platform
     * @param db
     * @param activity
     * @return  返回的key数组
     */
    public List<String> sendFileMsg(String uid,String unique_id,String[] fileList,String platform,FinalDb db,CustomerMsgActivity activity){
        // Returns one fileupload value for each non-empty path in fileList, in input order. Empty
        // entries are skipped.
        List<String> filekeys = new ArrayList<String>();
        CustomerMsgAdapter adapter=activity.getAdapter();
        for (int i=0;i<fileList.length;i++) {
            if (StringUtils.isNotEmpty(fileList[i])) {
                final String data = fileList[i];
                // This File object is also captured by the success callback, which calls length()
                // again when building the size attribute. For a path that does not exist,
                // File.length returns 0.
                File file = new File(data);
                final String filename = file.getName();
                final CustomerMsgEntity cMsgEntity = new CustomerMsgEntity();
                //类型为 文件
                final long time = System.currentTimeMillis();
                final String times = "" + time;
                //本地先显示
                try {
                    cMsgEntity.setUid(uid);
                    cMsgEntity.setSrcid(uid);
                    cMsgEntity.setDstid("0");
                    cMsgEntity.setCreatetime(DateUtil.longToString("yyyy-MM-dd HH:mm:ss",time));
                    cMsgEntity.setCurrenttime("" + time);
                    cMsgEntity.setCode("1103");
                    cMsgEntity.setMsgtype("0");
                    // Type "6" marks a file, with the fixed placeholder content used as the recent
                    // conversation preview.
                    cMsgEntity.setType("6");
                    cMsgEntity.setContent("文件");
                    cMsgEntity.setPlatform(platform);
                    cMsgEntity.setHasView("1");
                    cMsgEntity.setLastRecord("true");
                    cMsgEntity.setSuccess("load");
                    // For files, filepath holds the full local path, which reFileMsg reads back,
                    // and filename holds only the last segment. For images the full path is in url
                    // instead.
                    cMsgEntity.setFilepath(data);
                    cMsgEntity.setFilename(filename);
                    // Saved as a string of bytes, for example "2048". fileDownload later parses it
                    // and compares it with the total reported during a download.
                    cMsgEntity.setFilesize(""+file.length());
                    cMsgEntity.setUnique_id(unique_id);
                    //最近会话更改
                    addMsgUnviewCustomer(uid,cMsgEntity.getContent(),time,db);
                    //储存数据库
                    db.saveBindId(cMsgEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //发送广播
                Intent intent2 = new Intent();
                intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                intent2.putExtra("type", "1");
                // Type "1" asks the screen to reload the list, so the new row is in the adapter
                // before the progress loop below looks for it.
                PhoneApplication.getInstance().sendBroadcast(intent2);
                //上传文件到服务器
                List<CustomerMsgEntity> list = adapter.getList();
                // Marks the row with this file's timestamp as -1 before the upload. Only the first
                // matching row is changed.
                for (int j=0;j<list.size();j++){
                    CustomerMsgEntity e = list.get(j);
                    if (times.equals(e.getCurrenttime())){
                        e.setUploadprocess(-1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // 文件上传并返回key
                String key = MsgHttp.getInstance().fileupload(file, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        List<CustomerMsgEntity> list = adapter.getList();
                        for (int i=0;i<list.size();i++){
                            CustomerMsgEntity e = list.get(i);
                            if (times.equals(e.getCurrenttime())){
                                e.setUploadprocess(0);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    @Override
                    public void onLoading(long total, long current, long speed, boolean isUploading) {
                        if (isUploading) {
                            List<CustomerMsgEntity> list = adapter.getList();
                            for (int i=0;i<list.size();i++){
                                CustomerMsgEntity e = list.get(i);
                                if (times.equals(e.getCurrenttime())){
                                    // At most 98: a transfer of 300 out of 600 bytes shows 49.
                                    int uploadprocess = (int)(((float)current) / total * 98);
                                    e.setUploadprocess(uploadprocess);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String img_path = responseInfo.result;
                        // A null result sends nothing and leaves the row in "load".
                        if (img_path != null) {
                            String url = URI.getUdpUrl(URI.Address.CUSTOMERSENDMSG);
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("srcid",uid);
                            params.addBodyParameter("dstid","0");
                            params.addBodyParameter("msgType","6");
                            params.addBodyParameter("unique_id",unique_id);
                            StringBuffer bufferContent = new StringBuffer();
                            bufferContent.append("<MsgData underline='false' color='0' font='微软雅黑' size='9' bold='false' italic='false'>");
                            // The type 6 entry carries the uploaded path, the encoded file name
                            // and the byte length as read at the moment of success.
                            bufferContent.append("<Data type='6' url='" + img_path + "' name='" +StringUtils.encodeString(filename)
                                    + "' size='" + file.length() + "'>");
                            bufferContent.append("</Data>");
                            bufferContent.append("</MsgData>");
                            params.addBodyParameter("content", bufferContent.toString());
                            Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)cMsgEntity.getId(), 49, PhoneApplication.getInstance().getBase_host(), url, 1));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // 修改聊天表，刷新页面
                        cMsgEntity.setSuccess("false");
                        try {
                            db.update(cMsgEntity);
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                        // 发送广播
                        Intent intent2 = new Intent();
                        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                        intent2.putExtra("type", "10");
                        PhoneApplication.getInstance().sendBroadcast(intent2);
                    }
                });
                filekeys.add(key);
            }
        }
        return filekeys;
    }

    /**
     * 重新发送文件消息
     * @param uid
     * @param cMsgEntity
     * @param db
     * @param activity
     * @return
     */
    public List<String> reFileMsg(String uid,final CustomerMsgEntity cMsgEntity,FinalDb db,CustomerMsgActivity activity){
        List<String> filekeys = new ArrayList<String>();
        CustomerMsgAdapter adapter=activity.getAdapter();
        // Reads the full path saved by sendFileMsg. The name and the size attribute are derived
        // from this path again.
        final String data = cMsgEntity.getFilepath();
        final File file = new File(data);
        final String filename = file.getName();
        final String unique_id = cMsgEntity.getUnique_id();
        // The original timestamp, used to find the existing adapter row for the progress updates.
        final String time = cMsgEntity.getCurrenttime();
        // Marked "load" and saved before the upload so the broadcast shows the row as pending.
        cMsgEntity.setSuccess("load");
        try {
            db.update(cMsgEntity);
        }catch (Exception e2){
            e2.printStackTrace();
        }
        // 发送广播
        Intent intent2 = new Intent();
        intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
        intent2.putExtra("type", "10");
        PhoneApplication.getInstance().sendBroadcast(intent2);
        //上传到服务器
        List<CustomerMsgEntity> list = adapter.getList();
        // Resets the matching row's progress to -1 ahead of the upload.
        for (int i=0;i<list.size();i++){
            CustomerMsgEntity e = list.get(i);
            if (time.equals(e.getCurrenttime())){
                e.setUploadprocess(-1);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        // 文件上传并返回key
        String key = MsgHttp.getInstance().fileupload(file, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                List<CustomerMsgEntity> list = adapter.getList();
                for (int i=0;i<list.size();i++){
                    CustomerMsgEntity e = list.get(i);
                    if (time.equals(e.getCurrenttime())){
                        e.setUploadprocess(0);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            @Override
            public void onLoading(long total, long current, long speed, boolean isUploading) {
                if (isUploading) {
                    List<CustomerMsgEntity> list = adapter.getList();
                    for (int i=0;i<list.size();i++){
                        CustomerMsgEntity e = list.get(i);
                        if (time.equals(e.getCurrenttime())){
                            // Same 0 to 98 scale as the first send.
                            int uploadprocess = (int)(((float)current) / total * 98);
                            e.setUploadprocess(uploadprocess);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String img_path = responseInfo.result;
                if (img_path != null) {
                    String url = URI.getUdpUrl(URI.Address.CUSTOMERSENDMSG);
                    RequestParams params = new RequestParams();
                    // Common POST parameters are placed into params first, then the message
                    // fields, and conversionAnd receives all of them.
                    ParamCommon.getInstance().setCommonParamPost(params);
                    params.addBodyParameter("srcid",uid);
                    params.addBodyParameter("dstid","0");
                    params.addBodyParameter("msgType","6");
                    params.addBodyParameter("unique_id",unique_id);
                    StringBuffer bufferContent = new StringBuffer();
                    bufferContent.append("<MsgData underline='false' color='0' font='微软雅黑' size='9' bold='false' italic='false'>");
                    bufferContent.append("<Data type='6' url='" + img_path + "' name='" +StringUtils.encodeString(filename)
                            + "' size='" + file.length() + "'>");
                    bufferContent.append("</Data>");
                    bufferContent.append("</MsgData>");
                    params.addBodyParameter("content", bufferContent.toString());
                    // The stored id is reused, so the request points at the row that was created
                    // by sendFileMsg.
                    Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)cMsgEntity.getId(), 49, PhoneApplication.getInstance().getBase_host(), url, 1));
                }
            }

            // Marks the row "false" and broadcasts type "10", so the user can retry once more.
            @Override
            public void onFailure(HttpException e, String s) {
                // 修改聊天表，刷新页面
                cMsgEntity.setSuccess("false");
                try {
                    db.update(cMsgEntity);
                }catch (Exception e2){
                    e2.printStackTrace();
                }
                // 发送广播
                Intent intent2 = new Intent();
                intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
                intent2.putExtra("type", "10");
                PhoneApplication.getInstance().sendBroadcast(intent2);
            }
        });
        filekeys.add(key);
        return filekeys;
    }

    /**
     * 文件消息下载
     * @param uid
     * @param msgEntity
     * @param url
     * @param fileName
     * @param db
     * @param activity
     * @param pb_progress
     * @param tv_loading
     * @return
     */
    public HttpHandler<File> fileDownload(final String uid, final CustomerMsgEntity msgEntity,String url, String fileName, final FinalDb db, final CustomerFileActivity activity, final ProgressBar pb_progress, final TextView tv_loading){
        // The raw string is kept for an exact comparison with the total reported during the
        // download.
        final String size = msgEntity.getFilesize();
        // Long.valueOf throws NumberFormatException if Filesize is empty or not numeric. The
        // download then never starts.
        final String filesize = FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize()));
        HttpUtils http = new HttpUtils();
        // Downloads to the entity's target path. Both flags are false: an existing target file is
        // not resumed, and the file is not renamed from the response.
        HttpHandler<File> handler = http.download(url,
                msgEntity.getTarget(),
                false, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {
                    // Set to true only when some progress report's total equals the stored file
                    // size. If onLoading never runs, it stays false and success is handled as a
                    // failed download.
                    Boolean isDownload = false;
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Compares the text forms: a stored size "2048" and a total of 2048 match,
                        // while a total of 2000 does not, and a mismatch makes onSuccess discard
                        // the file.
                        if(size.equals(""+total)){
                            //表示已经下载，总长度一样
                            isDownload = true;
                        }
                        // The raw byte count is passed to setProgress, so the bar's maximum has to
                        // be set in bytes for it to fill correctly.
                        pb_progress.setProgress((int) current);
                        // The label shows the formatted current size next to the total formatted
                        // once from the stored size.
                        tv_loading.setText("下载中...(" + FileUtils.formatFileSize(current) + "/" + filesize + ")");
                    }
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Only a download whose reported total matched the stored size counts. The
                        // row is then updated and the view refreshed. Otherwise the target file is
                        // deleted and a failure message is shown.
                        if(isDownload) {
                            // A stored "no" becomes "ok", and any other value becomes "true".
                            // These are the two success markers written after a completed
                            // download.
                            if("no".equals(msgEntity.getSuccess())){
                                msgEntity.setSuccess("ok");
                            }else {
                                msgEntity.setSuccess("true");
                            }
                            try {
                                db.update(msgEntity);
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                            activity.updateView(msgEntity);
                        }else {
                            activity.errorView();
                            // Removes the file written at the target path, so a mismatched
                            // download does not stay on disk.
                            FileUtils.delFile(msgEntity.getTarget());
                            UIUtil.toastById(activity, R.string.downloadFail,Toast.LENGTH_SHORT);
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure is handled like a size mismatch: error view, delete
                        // the target file, show a message.
                        activity.errorView();
                        FileUtils.delFile(msgEntity.getTarget());
                        UIUtil.toastById(activity, R.string.downloadFail,Toast.LENGTH_SHORT);
                    }
                });
        return handler;
    }

    /**
     * 设置客服在线状态
     * @param uid
     * @param stat
     * @return
     */
    public HttpHandler<String> setCustomerLoginStat(String uid,String stat){
        // Reports the status with the common parameters plus uid and stat as query parameters.
        String url= URI.getRequestUrl(URI.Address.SETCUSTOMERLOGINSTAT);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("stat", stat);
        HttpUtils http = new HttpUtils();
        // Both callbacks are empty, so the outcome is ignored. The caller only gets the handler
        // back.
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                    }

                });
    }

    /**
     * 客服通道 选择分组
     * @param uid
     * @param coid
     * @param activity
     * @return
     */
    public HttpHandler<String> getCustomerGroups(String uid, String coid,final CustomerGroupsSelectActivity activity){
        // The dialog is created before the request. Each path of both callbacks dismisses it:
        // success after the try and catch, failure inside the null check.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.finding);
        String url= URI.getRequestUrl(URI.Address.GETCUSTOMERGROUPS);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("coid", coid);
        // Asks for a JSON reply, which onSuccess reads through the code, data and msg keys.
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            // Code 0 means the data array holds the groups. Any other code shows
                            // the server's msg text instead.
                            if (code == 0) {
                                JSONArray dataJs = jsonObject.getJSONArray("data");
                                List<CustomerGroupEntity> list = new ArrayList<CustomerGroupEntity>();
                                for (int i = 0; i < dataJs.length(); i++) {
                                    JSONObject jo2 = (JSONObject) dataJs.get(i);
                                    CustomerGroupEntity entity = new CustomerGroupEntity();
                                    // The new entity serves only to supply the target class.
                                    // fromJsonToJava builds the object that is added to the list.
                                    CustomerGroupEntity entity1 = (CustomerGroupEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());
                                    list.add(entity1);
                                }
                                // The whole list is handed over at once, and an empty data array
                                // gives an empty list.
                                activity.setList(list);
                            } else {
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // Any parse error, such as a missing key or a non-object entry failing
                            // the cast, ends in the generic failure message. The dialog is still
                            // dismissed on the next line.
                            UIUtil.toastById(activity, R.string.selectfail,Toast.LENGTH_SHORT);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a transport failure a message is shown and the dialog closed.
                        if(dialog != null){
                            UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        }
                    }

                });
    }

    /**
     * 客服通道 按分组选择客服
     * @param coid
     * @param gids
     * @param activity
     * @return
     */
    public HttpHandler<String> getCustomerByGids(String coid, String gids, final CustomerByGidsSelectActivity activity){
        // Same pattern as getCustomerGroups: the progress dialog is shown while the request runs
        // and closed on every outcome.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.finding);
        String url= URI.getRequestUrl(URI.Address.GETCUSTOMERBYGIDS);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("coid", coid);
        // The selected groups are sent as one gids string next to coid.
        params.addQueryStringParameter("gids", gids);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            // Code 0 maps each object in data to a CustomerGidsEntity, in the
                            // order of the array.
                            if (code == 0) {
                                JSONArray dataJs = jsonObject.getJSONArray("data");
                                List<CustomerGidsEntity> list = new ArrayList<CustomerGidsEntity>();
                                for (int i = 0; i < dataJs.length(); i++) {
                                    JSONObject jo2 = (JSONObject) dataJs.get(i);
                                    CustomerGidsEntity entity = new CustomerGidsEntity();
                                    CustomerGidsEntity entity1 = (CustomerGidsEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());
                                    list.add(entity1);
                                }
                                activity.setList(list);
                            } else {
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply shows the generic failure
                            // message instead of the server's msg.
                            UIUtil.toastById(activity, R.string.selectfail,Toast.LENGTH_SHORT);
                        }
                        dialog.dismiss();
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if(dialog != null){
                            UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 访客登录
     * @param uid
     * @param site_id
     * @param talk_uid
     * @param unique_id
     * @param from_uid
     * @param coid
     * @param db
     * @param activity
     * @return
     */
    public HttpHandler<String> visitorLogin(final String uid,String site_id,String talk_uid,String unique_id,String from_uid,String coid,final FinalDb db,final CustomerByGidsSelectActivity activity){
        // The dialog stays up until one of the callbacks below dismisses it.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.visitorLogin);
        String url= URI.getRequestUrl(URI.Address.VISITORLOGIN);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // The uid query parameter is always "0". The uid argument is used only to choose which
        // cached messages get deleted after a successful login.
        params.addQueryStringParameter("uid", "0");
        params.addQueryStringParameter("site_id", site_id);
        params.addQueryStringParameter("talk_uid", talk_uid);
        params.addQueryStringParameter("unique_id", unique_id);
        params.addQueryStringParameter("from_uid", from_uid);
        params.addQueryStringParameter("coid", coid);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            // On code 0, the cached messages for this uid and unique_id are
                            // deleted, a confirmation is shown, and the activity finishes with
                            // RESULT_OK so the caller can react to the new session.
                            if (code == 0) {
                                // 删除缓存数据
                                db.deleteByWhere(CustomerMsgEntity.class, "uid='" + uid + "' and unique_id='" + unique_id + "'");
                                UIUtil.toastById(activity, R.string.visitorLogin_on,Toast.LENGTH_SHORT);
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                // A non-zero code shows the server's msg and keeps the screen open
                                // for another attempt.
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            UIUtil.toastById(activity, R.string.visitorLogin_off,Toast.LENGTH_SHORT);
                        }
                        // Dismissed after finish has been requested, and in the error and
                        // exception paths as well.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure shows the login failure message and closes the
                        // dialog.
                        if(dialog != null){
                            UIUtil.toastById(activity, R.string.visitorLogin_off, Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        }
                    }

                });
    }

    /**
     * 将字符转 标准发送字符
     * @param content
     * @return
     */
    private String doSendMsgInfo(String content) {
        StringBuffer bufferContent = new StringBuffer();
        bufferContent.append("<MsgData underline='false' color='0' font='微软雅黑' size='9' bold='false' italic='false'>");
        // Splits on "&". The first segment is plain text, and each later segment may start with a
        // face code. For "hi&" + F + "ok", where F equals faceList[4], the output is text "hi",
        // face index "5", then text "ok". Because split drops trailing empty strings, a trailing
        // "&" yields no segment. An empty content gives only the MsgData wrapper.
        String[] textList = content.split("&");
        // count is the index in content just past the current segment. For segments after the
        // first, it also covers the "&" in front of them.
        int count = 0;
        for(int i=0;i < textList.length; i++){
            String text = textList[i];
            String sysfaceindex = "";
            String cc = "";
            // By default a segment's text starts at the previous count, which is the index of its
            // "&". A segment without a face code therefore keeps that "&": "a&b" sends "a" and
            // then "&b", which is escaped to "&amp;b".
            int start = count;
            if(i > 0){
                StringBuffer cb = new StringBuffer();
                // Compares each growing prefix of the segment with the face list. Later, longer
                // matches overwrite earlier ones, so the longest prefix that matches wins. Only a
                // code placed right after the "&" is found.
                for(int j=0;j<text.length();j++){
                    char ch = text.charAt(j);
                    cb.append(ch);
                    // Runs from the last entry down to the first, so if several entries equal the
                    // same prefix, the lowest index is the one kept.
                    for(int k=ExpressionUtil.faceList.length-1;k>=0;k--){
                        if(ExpressionUtil.faceList[k].equals(cb.toString())){
                            // Moves start past the "&" and the matched prefix. In "hi&xyok" with a
                            // two-character code, the old count is 2 and j is 1, so start = 1 + 1
                            // + 2 + 1 = 5, and the face index is k + 1.
                            start = j+1+count+1;
                            sysfaceindex = ""+(k+1);
                        }
                    }
                }
                // Advances past this segment and its "&". In the example above, 2 + 4 + 1 = 7, the
                // full length of "hi&xyok".
                count += text.length()+1;
            }else{
                // The first segment has no "&" before it, so it runs from 0 to its own length and
                // is never checked for a face code.
                count = text.length();
            }
            // start equals count only when nothing is left after the face code, or when the first
            // segment is empty. Then no text entry is written.
            if(start != count){
                cc = content.substring(start,count);
            }
            // The face entry is appended before the text entry, which keeps the order in which the
            // two appear in content.
            if(StringUtils.isNotEmpty(sysfaceindex)){
                bufferContent.append("<Data type='2' sysfaceindex='"+sysfaceindex+"'>");
                bufferContent.append("</Data>");
            }
            if(StringUtils.isNotEmpty(cc)){
                // "&" must be escaped first. Otherwise the "&" in "&lt;" and "&gt;" would be
                // escaped a second time.
                cc = cc.replaceAll ("&", "&amp;") .replaceAll ("<", "&lt;") .replaceAll (">", "&gt;");
                bufferContent.append("<Data type='0'>");
                bufferContent.append(cc);
                bufferContent.append("</Data>");
            }
        }
        // Closes the envelope opened at the start, so even an empty input gives a complete MsgData
        // element.
        bufferContent.append("</MsgData>");
        return bufferContent.toString();
    }

    /**
     * 更新最近会话
     * @param uid
     * @param content
     * @param time
     * @param db
     */
    private void addMsgUnviewCustomer(String uid,String content,long time,FinalDb db){
            // Uses the where clause from MsgViewSql built from uid and the two given literals,
            // which are passed as they stand. Only the first matching row is changed, and if there
            // is none, no row is created. Exceptions are not caught here, so they skip the
            // caller's save that follows in the same try.
            List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, MsgViewSql.getInstance().getWhereBySelectOne1(uid, "15", "10"));
            if (mvlist != null && mvlist.size() > 0) {
                MsgViewEntity entity = mvlist.get(0);
                entity.setContent(content);
                entity.setTime(time);
                // Clears the unview2 counter, so the conversation does not show the user's own
                // message as unread.
                entity.setUnview2(0);
                // Writes back the preview text and the time, which is the same millisecond value
                // used for the new message's currenttime.
                db.update(entity);
            }
    }
}
