/*
 * Builds outgoing chat messages (text, images, locations, voice clips and forwarded items), saves
 * each one as a MsgEntity row, updates the matching conversation-list row and passes the
 * serialized message to the Liblksjni layer. Every new message gets a 16-character guid. That guid
 * links the stored row, the conversation row, the progress broadcasts to SendMsgActivity and the
 * entry in Liblksjni.callbacklist. Media messages first go through fileupload, which registers a
 * type 2 MsgSend and starts the native upload; the RequestCallBack then builds the MsgData XML and
 * calls send, which registers a type 1 MsgSend and queues the native request on
 * Liblksjni.sendExecutor. The resend methods reload a row by id, reset its state and reuse its
 * guid. In this class, callbacklist is read and written only while holding
 * LiblksjniCallBack.getInstance().object.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CmdReadEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.jni.callback.LiblksjniCallBack;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.WebActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Has no instance fields besides the static msgHttp; per-message state lives in locals, in the
 * database passed in, and in the shared structures of Liblksjni.
 */
public class MsgHttp {
    public static MsgHttp msgHttp;
    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static MsgHttp getInstance(){
        if (msgHttp == null){
            msgHttp = new MsgHttp();
        }
        return msgHttp;
    }

    /**图片上传*/
    public void photoupload(String phototype,String[] imageList,final WebActivity activity){
        // An empty array does nothing, so no dialog is shown and no cancel listener is set.
        // uploadCount counts only non-empty paths, because only those start an upload and bump
        // activity.uploadIndex in onSuccess; for {"a.jpg", "", "b.jpg"} it is 2.
        if (imageList.length>0){
            // sb is shared by every upload callback of this batch and collects one
            // "remotePath,name,size" record per finished upload, with records separated by ';'.
            final StringBuffer sb = new StringBuffer();
            int count = 0;
            for (String s : imageList){
                if (StringUtils.isNotEmpty(s)){
                    count++;
                }
            }
            final int uploadCount = count;
            final Dialog dialog = UIUtil.createProgressDialogByText(activity,"正在上传图片");
            for(int i=0;i<imageList.length;i++){
                if(StringUtils.isNotEmpty(imageList[i])){
                    final String data = imageList[i];

                    File tempFile = null;
                    // Unless phototype is "3" or the file is a GIF, a sibling file with "_temp"
                    // before the extension is used when it exists: "/sd/p/a.jpg" is looked up as
                    // "/sd/p/a_temp.jpg". The path is expected to contain a '.', since lastIndexOf
                    // would return -1 and substring would throw.
                    if (!"3".equals(phototype)&&!data.endsWith(".gif")){
                        File f = new File(data.substring(0, data.lastIndexOf(".")) + "_temp"+data.substring(data.lastIndexOf("."), data.length()));
                        if (!f.isFile()){
                            tempFile = new File(data);
                        }else{
                            tempFile = f;
                        }
                    }else{
                        tempFile = new File(data);
                    }

                    // The name reported with the result comes from the original path even when the
                    // _temp file is uploaded, while the size reported later is the uploaded file's
                    // length.
                    final String filename = new File(data).getName();
                    // 200 * 1024 * 1024 is 209715200 bytes. A larger file resets the activity's
                    // counter, stops the upload, closes the dialog and shows the size-limit toast,
                    // then leaves the loop.
                    if (tempFile.length()>200 * 1024 * 1024)
                    {
                        activity.uploadIndex = 0;
                        activity.stopFileuplaod();
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        UIUtil.toastById(R.string.file_size_xz,Toast.LENGTH_SHORT);
                        break;
                    }

                    // Final copy so the anonymous listener can read the uploaded file's length
                    // when it succeeds.
                    final File tempFileRef=tempFile;
                    UrlConnectionUtil.uploadFile(tempFile.getPath(), new FileUploadListener() {
                        @Override
                        public void onLoading(long count,long current) {
                        }

                        @Override
                        public void onSuccess(String rpath) {
                            try{
                                sb.append(rpath).append(",").append(filename).append(",").append(tempFileRef.length());
                                activity.uploadIndex++;
                                if (activity.uploadIndex==uploadCount){
                                    activity.uploadphoto(sb.toString());
                                    if(dialog!=null){
                                        dialog.dismiss();
                                    }
                                    UIUtil.toastByText(activity,"图片上传成功",Toast.LENGTH_SHORT);
                                    activity.stopFileuplaod();
                                }else{
                                    sb.append(";");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Any single failure resets the shared counter to 0 and stops the
                            // batch, so a later onSuccess can no longer reach uploadCount from the
                            // old count.
                            activity.uploadIndex = 0;
                            activity.stopFileuplaod();
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            UIUtil.toastByText(activity,"图片上传失败",Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
            // The cancel listener is attached only after all uploads were started; cancelling
            // resets the counter so a later batch counts from zero again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.uploadIndex = 0;
                    activity.stopFileuplaod();
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sends a text message. It builds and stores a MsgEntity, updates the conversation row, shows
     * the message in activity when one is given, then sends the doSendMsgInfo XML. fEntity must be
     * non-null because its type is read before any check. Returns the entity built here.
     */
    public MsgEntity sendMsg(String uid, String fid, String content, final FriendEntity fEntity, int msgid, final FinalDb db, final SendMsgActivity activity){
        boolean isDis = false;
        // isDis is true only when the friend's type is "4". It selects code "207" instead of "203"
        // on the row and transport type 2 instead of 1 in send.
        if (fEntity.getType()!=null&&"4".equals(fEntity.getType())){
            isDis = true ;
        }

        // The guid is the first 16 characters of an MD5 over uid, fid, the current time and a
        // random UUID, so two messages to the same friend in the same millisecond still differ.
        // The same guid keys the stored row, the conversation row, the progress broadcasts and the
        // callbacklist entry.
        String guid = MD5.GetMD5Code(uid+"_"+fid+"_2"+System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
        if (guid.length()>16){guid=guid.substring(0,16);}
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUid(uid);
        msgEntity.setSrcid(uid);
        msgEntity.setDstid(fid);
        msgEntity.setFid(fid);
        msgEntity.setCreatetime(System.currentTimeMillis());
        if (isDis){
            msgEntity.setCode("207");
        }else{
            msgEntity.setCode("203");
        }
        msgEntity.setMsgtype("0");
        msgEntity.setType("0");
        msgEntity.setContent(content);
        msgEntity.setHasView("1");
        msgEntity.setLastRecord("true");
        // success "load" marks a row still in flight; the resend methods run
        // MsgSql.updateFailToLoad on a row before sending it again.
        msgEntity.setSuccess("load");
        msgEntity.setGuid(guid);
        msgEntity.setMsgid(msgid);
        // Storage errors are printed and do not stop the UI update or the send that follow.
        try{
            db.saveBindId(msgEntity);
            addMsgUnview(fEntity,content,guid,1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.addMsg(msgEntity,true);
        }

        // Uses msgtype 0 and no callback; send does nothing when the current uid or fid is not
        // numeric.
        send(fid,guid,isDis,0,doSendMsgInfo(msgEntity.getContent()),null);
        return msgEntity;
    }

    /**
     * Resends a stored text message by row id and keeps its guid, so send overwrites the earlier
     * callbacklist entry for that guid instead of adding a second one. The lookup must find the
     * row, because msgEntity is used outside the try block.
     */
    public void reSendMsg(String uid, String fid,String fType, long id,FinalDb db,final SendMsgActivity activity){
        MsgEntity msgEntity = db.findById(id,MsgEntity.class);
        try {
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql(MsgSql.getInstance().updateFailToLoad(id));
            db.exeSqlInfo(sqlInfo);

            // Sets the conversation row for this guid back to state 1 and broadcasts the change to
            // the center list.
            updateMsgState(msgEntity.getGuid(),1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.updateMsg(id);
        }

        // Here isDis comes from the fType string; null or empty counts as not "4".
        boolean isDis = false;
        if (StringUtils.isNotEmpty(fType)&&"4".equals(fType)){
            isDis = true ;
        }
        send(fid,msgEntity.getGuid(),isDis,0,doSendMsgInfo(msgEntity.getContent()),null);
    }

    /**
     * Sends each non-empty path in imageList as its own image message. Every path gets its own
     * guid, row and upload, and its XML is sent only from that upload's onSuccess.
     */
    public void sendImgMsg(boolean isDis, String uid, String fid, String[] imageList,String sendType, int msgId, final FriendEntity fEntity,  final FinalDb db, final SendMsgActivity activity){
        for(int i=0;i<imageList.length;i++){
            if(StringUtils.isNotEmpty(imageList[i])){
                String data = imageList[i];
                // displayname is the text after the last '/'. filename swaps its stem for 12 hex
                // characters of an MD5 over the name and the time but keeps the extension, e.g.
                // "IMG_1.jpg" becomes twelve hex characters followed by ".jpg". Both the row and
                // the filepath attribute of the sent XML use this generated name.
                String displayname = data.substring(data.lastIndexOf("/")+1, data.length());
                final String filename = MD5.GetMD5Code(displayname+System.currentTimeMillis()).substring(0,12)+displayname.substring(displayname.lastIndexOf("."),displayname.length());

                String guid  = MD5.GetMD5Code(uid+"_"+fid+"_2"+System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
                if (guid.length()>16){guid=guid.substring(0,16);}

                File tempFile= null;
                File uploadFile = null;
                // Same _temp rule as photoupload. tempFile is set whenever a _temp candidate was
                // computed, even if that file does not exist; the deletion in onSuccess checks
                // exists() first.
                if (!"3".equals(sendType)&&!data.endsWith(".gif")){
                    tempFile = new File(data.substring(0, data.lastIndexOf(".")) + "_temp"+data.substring(data.lastIndexOf("."), data.length()));
                    if (tempFile.isFile()){
                        uploadFile = tempFile;
                    }else{
                        uploadFile = new File(data);
                    }
                }else{
                    uploadFile = new File(data);
                }

                String deletePath = null;
                if (tempFile!=null){
                    deletePath = tempFile.getPath();
                }

                final String uploadpath = uploadFile.getPath();
                // Width and height are read from the file that will actually be uploaded and
                // stored on the row.
                BitmapFactory.Options options = PhotoUtils.getImageOptions(uploadpath);

                MsgEntity msgEntity = new MsgEntity();
                msgEntity.setUid(uid);
                msgEntity.setSrcid(uid);
                msgEntity.setDstid(fid);
                msgEntity.setFid(fid);
                msgEntity.setPhototype(sendType);
                msgEntity.setCreatetime(System.currentTimeMillis());
                if (isDis){
                    msgEntity.setCode("207");
                }else{
                    msgEntity.setCode("203");
                }
                msgEntity.setMsgtype("0");
                msgEntity.setContent("图片");
                msgEntity.setFilename(filename);
                msgEntity.setFilepath(data);
                msgEntity.setFilesize(""+uploadFile.length());
                msgEntity.setType("1");
                msgEntity.setHasView("1");
                msgEntity.setLastRecord("true");
                msgEntity.setSuccess("load");
                // uploadprocess starts at -1; the callbacks below broadcast 0 on start and then
                // the running percentage.
                msgEntity.setUploadprocess(-1);
                msgEntity.setGuid(guid);
                msgEntity.setImaHeght(options.outHeight);
                msgEntity.setImaWidth(options.outWidth);
                try{
                    db.saveBindId(msgEntity);
                    addMsgUnview(fEntity,msgEntity.getContent(),guid,1,db);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (activity!=null){
                    activity.addMsg(msgEntity,true);
                }

                final String guidForCallback = guid;
                final String deletePathForCallback = deletePath;
                // The upload is registered under this guid. If another upload is already active,
                // this one is only queued, and onStart is not called at this point.
                fileupload(uploadFile, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Tells SendMsgActivity's receiver that the message with this guid is at 0
                        // percent.
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                        intent.putExtra("type", "progress");
                        intent.putExtra("guid", guidForCallback);
                        intent.putExtra("uploadprocess", 0);

                        PhoneApplication.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void onLoading(long total, long current, long speed, boolean isUploading) {
                        if (isUploading) {
                            // The percentage is current/total*100, truncated, e.g. 512 of 1024
                            // bytes gives 50. It is capped at 99 so the bubble never shows 100
                            // before the message is sent. With total 0 the float math gives NaN
                            // for 0/0, which casts to 0, or Infinity, which casts to
                            // Integer.MAX_VALUE and is then capped to 99.
                            int uploadprocess = (int)((float)current / (float)total*100);
                            if (uploadprocess >= 100) {
                                uploadprocess = 99;
                            }

                            Intent intent = new Intent();
                            intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                            intent.putExtra("type", "progress");
                            intent.putExtra("guid", guidForCallback);
                            intent.putExtra("uploadprocess", uploadprocess);

                            PhoneApplication.getInstance().sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // responseInfo.result holds the remote path. An empty result sends
                        // nothing, and the row stays as it was stored.
                        String img_path = responseInfo.result;
                        if(StringUtils.isNotEmpty(img_path)){
                            File f = new File(uploadpath);
                            // The dimensions are read again from uploadpath and go, with the file
                            // length, into the w, h and size attributes. filename and the remote
                            // path are escaped because they sit inside double-quoted attributes.
                            BitmapFactory.Options options = PhotoUtils.getImageOptions(uploadpath);

                            StringBuffer bufferContent = new StringBuffer();
                            bufferContent.append("<MsgData>");
                            bufferContent.append("<Data type=\"3\" filepath=\""+escapeXml(filename)+"\" url=\""+escapeXml(img_path)+"\" w=\""+options.outWidth+"\" h=\""+options.outHeight+"\" size=\""+f.length()+"\">");
                            bufferContent.append("</Data>");
                            bufferContent.append("</MsgData>");
                            String content = bufferContent.toString();
                            send(fid,guidForCallback,isDis,0,content,null);

                            // The _temp copy is deleted only after the message XML has been passed
                            // to send.
                            if(StringUtils.isNotEmpty(deletePathForCallback)){
                                File file = new File(deletePathForCallback);
                                if (file.exists())
                                    file.delete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {

                    }
                },guid);
            }
        }
    }

    /**
     * Sends an image that already has a remote url, so no upload happens. The url is stored as
     * both target and filepath, width, height and size come from the caller, and progress jumps
     * straight to 99 before send.
     */
    public void sendNetImg(boolean isDis, String uid, String fid, final FriendEntity fEntity,String sendType,final String fileName,final String url,int width,int height,String fileSzie,final SendMsgActivity activity){
        String guid  = MD5.GetMD5Code(uid+"_"+fid+"_2_"+System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
        if (guid.length()>16){guid=guid.substring(0,16);}

        final MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUid(uid);
        msgEntity.setSrcid(uid);
        msgEntity.setDstid(fid);
        msgEntity.setFid(fid);
        msgEntity.setPhototype(sendType);
        msgEntity.setCreatetime(System.currentTimeMillis());
        if (isDis){
            msgEntity.setCode("207");
        }else{
            msgEntity.setCode("203");
        }
        msgEntity.setMsgtype("0");
        msgEntity.setTarget(url);
        msgEntity.setContent("图片");
        msgEntity.setFilename(fileName);
        msgEntity.setFilepath(url);
        msgEntity.setFilesize(fileSzie);
        msgEntity.setType("1");
        msgEntity.setHasView("1");
        msgEntity.setLastRecord("true");
        msgEntity.setSuccess("load");
        msgEntity.setUploadprocess(-1);
        msgEntity.setGuid(guid);
        msgEntity.setImaHeght(height);
        msgEntity.setImaWidth(width);

        try{
            // A FinalDb is created from activity here rather than passed in. Any failure while
            // creating it or saving is printed, and the broadcast and send below still run.
            FinalDb db = FinalDb.create(activity);

            db.saveBindId(msgEntity);
            addMsgUnview(fEntity,msgEntity.getContent(),guid,1,db);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (activity!=null){
            activity.addMsg(msgEntity,true);
        }

        Intent intent = new Intent();
        intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
        intent.putExtra("type", "progress");
        intent.putExtra("guid", msgEntity.getGuid());
        // 99 rather than 100, matching the cap used by the upload callbacks.
        intent.putExtra("uploadprocess",99);
        PhoneApplication.getInstance().sendBroadcast(intent);

        StringBuffer bufferContent = new StringBuffer();
        bufferContent.append("<MsgData>");
        // Here size is the caller's string and is escaped like the other attribute values.
        bufferContent.append("<Data type=\"3\" filepath=\""+escapeXml(msgEntity.getFilename())+"\" url=\""+escapeXml(msgEntity.getFilepath())+"\" w=\""+msgEntity.getImaWidth()+"\" h=\""+msgEntity.getImaHeght()+"\" size=\""+escapeXml(msgEntity.getFilesize())+"\">");
        bufferContent.append("</Data>");
        bufferContent.append("</MsgData>");
        String content = bufferContent.toString();

        send(fid,msgEntity.getGuid(),isDis,0,content,null);
    }

    /**
     * Resends a stored image row by id. When the row has no target, the image is uploaded again
     * from its local path. When it has a target url, as set by sendNetImg and by forwarded images,
     * that url is reused and the XML is sent at once. Nothing is sent when the row has no
     * filepath.
     */
    public void reSendImgMsg(boolean isDis,String uid, String fid, String fType, long id,  FinalDb db, final SendMsgActivity activity){
        final MsgEntity msgEntity = db.findById(id, MsgEntity.class);
        try {
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql(MsgSql.getInstance().updateFailToLoad(id));
            db.exeSqlInfo(sqlInfo);

            updateMsgState(msgEntity.getGuid(),1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.updateMsg(id);
        }

        if (StringUtils.isNotEmpty(msgEntity.getFilepath())){
            String data = msgEntity.getFilepath();

            File tempFile = null;
            File uploadFile = null;
            // Picks the file with the same _temp rule as sendImgMsg, using the phototype stored on
            // the row.
            if (!"3".equals(msgEntity.getPhototype())&&!data.endsWith(".gif")){
                tempFile = new File(data.substring(0, data.lastIndexOf(".")) + "_temp"+data.substring(data.lastIndexOf("."), data.length()));
                if (tempFile.isFile()){
                    uploadFile = tempFile;
                }else{
                    uploadFile = new File(data);
                }
            }else{
                uploadFile = new File(data);
            }

            String temppath = null;
            if (tempFile!=null){
                temppath = tempFile.getPath();
            }

            // An empty target means there is no stored remote url to reuse; sendImgMsg does not
            // set one, so the rows it creates take this branch.
            if (!StringUtils.isNotEmpty(msgEntity.getTarget())){
                Intent intent = new Intent();
                intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                intent.putExtra("type", "progress");
                intent.putExtra("guid", msgEntity.getGuid());
                // Progress -1 resets the bubble before the new upload reports 0 from onStart.
                intent.putExtra("uploadprocess",-1);
                PhoneApplication.getInstance().sendBroadcast(intent);

                final String tempPathForCallback = temppath;
                fileupload(uploadFile, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                        intent.putExtra("type", "progress");
                        intent.putExtra("guid", msgEntity.getGuid());
                        intent.putExtra("uploadprocess", 0);
                        PhoneApplication.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void onLoading(long total, long current, long speed, boolean isUploading) {
                        if (isUploading) {
                            int uploadprocess = (int)((float)current / (float)total*100);
                            if (uploadprocess >= 100) {
                                uploadprocess = 99;
                            }

                            Intent intent = new Intent();
                            intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                            intent.putExtra("type", "progress");
                            intent.putExtra("guid", msgEntity.getGuid());
                            intent.putExtra("uploadprocess", uploadprocess);
                            PhoneApplication.getInstance().sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String img_path = responseInfo.result;
                        if(StringUtils.isNotEmpty(img_path)){
                            // In this path the _temp file is deleted before the XML is built, and
                            // w, h and size come from the stored row rather than from the file.
                            if(StringUtils.isNotEmpty(tempPathForCallback)){
                                File file = new File(tempPathForCallback);
                                if (file.exists())
                                    file.delete();
                            }

                            StringBuffer bufferContent = new StringBuffer();
                            bufferContent.append("<MsgData>");
                            bufferContent.append("<Data type=\"3\" filepath=\""+escapeXml(msgEntity.getFilename())+"\" url=\""+escapeXml(img_path)+"\" w=\""+msgEntity.getImaWidth()+"\" h=\""+msgEntity.getImaHeght()+"\" size=\""+escapeXml(msgEntity.getFilesize())+"\">");
                            bufferContent.append("</Data>");
                            bufferContent.append("</MsgData>");
                            String content = bufferContent.toString();
                            send(fid,msgEntity.getGuid(),isDis,0,content,null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {

                    }
                },msgEntity.getGuid());
            }else{
                // The stored target is reused, so progress goes straight to 99 and the XML is sent
                // without an upload.
                Intent intent = new Intent();
                intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                intent.putExtra("type", "progress");
                intent.putExtra("guid", msgEntity.getGuid());
                intent.putExtra("uploadprocess", 99);
                PhoneApplication.getInstance().sendBroadcast(intent);

                StringBuffer bufferContent = new StringBuffer();
                bufferContent.append("<MsgData>");
                bufferContent.append("<Data type=\"3\" filepath=\""+escapeXml(msgEntity.getFilename())+"\" url=\""+escapeXml(msgEntity.getTarget())+"\" w=\""+msgEntity.getImaWidth()+"\" h=\""+msgEntity.getImaHeght()+"\" size=\""+escapeXml(msgEntity.getFilesize())+"\">");
                bufferContent.append("</Data>");
                bufferContent.append("</MsgData>");
                String content = bufferContent.toString();
                send(fid,msgEntity.getGuid(),isDis,0,content,null);
            }
        }
    }

    /**
     * Sends a location. The row's filename holds "longitude,latitude" and its content holds the
     * address, or a fixed label when the address is empty. fEntity may be null for the isDis
     * check, but addMsgUnview reads it inside the try block.
     */
    public void sendLocationMsg(String uid, String fid,double latitude,double longitude,String address, int msgId, FriendEntity fEntity,  FinalDb db, SendMsgActivity activity){
        boolean isDis = false;
        if (fEntity!=null&&"4".equals(fEntity.getType())){
            isDis = true ;
        }

        String guid  = MD5.GetMD5Code(uid+"_"+fid+"_2"+System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
        if (guid.length()>16){guid=guid.substring(0,16);}

        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUid(uid);
        msgEntity.setSrcid(uid);
        msgEntity.setDstid(fid);
        msgEntity.setFid(fid);
        msgEntity.setCreatetime(System.currentTimeMillis());
        if (isDis){
            msgEntity.setCode("207");
        }else{
            msgEntity.setCode("203");
        }
        msgEntity.setMsgtype("0");
        msgEntity.setType("3");
        if(StringUtils.isNotEmpty(address)){
            msgEntity.setContent(address);
        }else{
            msgEntity.setContent("位置信息");
        }

        // Longitude comes first, and reSendLocationMsg relies on this order. Doubles use Java's
        // default formatting, e.g. 116.39 and 39.9 give "116.39,39.9".
        msgEntity.setFilename(longitude+","+latitude);
        msgEntity.setLastRecord("true");
        msgEntity.setHasView("1");
        msgEntity.setSuccess("load");
        msgEntity.setGuid(guid);
        msgEntity.setMsgid(msgId);
        try{
            db.saveBindId(msgEntity);
            addMsgUnview(fEntity,msgEntity.getContent(),guid,1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.addMsg(msgEntity,true);
        }

        StringBuffer bufferContent = new StringBuffer();
        bufferContent.append("<MsgData>");
        // x carries the longitude and y the latitude; the escaped address is the element's text.
        bufferContent.append("<Data type=\"4\" x=\""+longitude+"\" y=\""+latitude+"\">");
        bufferContent.append(escapeXml(address));
        bufferContent.append("</Data>");
        bufferContent.append("</MsgData>");

        send(fid,guid,isDis,0,bufferContent.toString(),null);
    }

    /**
     * Resends a stored location by id, rebuilding the XML from the row's filename and content
     * under the original guid.
     */
    public void reSendLocationMsg(String uid, String fid, String fType, long id,  FinalDb db, SendMsgActivity activity){
        MsgEntity msgEntity = db.findById(id, MsgEntity.class);
        try {
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql(MsgSql.getInstance().updateFailToLoad(id));
            db.exeSqlInfo(sqlInfo);

            updateMsgState(msgEntity.getGuid(),1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.updateMsg(id);
        }

        // Reverses the "longitude,latitude" encoding from sendLocationMsg: "116.39,39.9" gives
        // longitude "116.39" and latitude "39.9". The strings are used as stored, so the resent x
        // and y match the original text exactly.
        String[] location = msgEntity.getFilename().split(",");
        String longitude = location[0];
        String latitude = location[1];

        // The fixed label stored when there was no address becomes an empty address again, so the
        // label is not sent as location text.
        String address = "";
        if(StringUtils.isNotEmpty(msgEntity.getContent())&&!"位置信息".equals(msgEntity.getContent())){
            address = msgEntity.getContent();
        }

        boolean isDis = false;
        if (StringUtils.isNotEmpty(fType)&&"4".equals(fType)){
            isDis = true ;
        }

        StringBuffer bufferContent = new StringBuffer();
        bufferContent.append("<MsgData>");
        bufferContent.append("<Data type=\"4\" x=\""+longitude+"\" y=\""+latitude+"\">");
        bufferContent.append(escapeXml(address));
        bufferContent.append("</Data>");
        bufferContent.append("</MsgData>");
        String content = bufferContent.toString();

        send(fid,msgEntity.getGuid(),isDis,0,content,null);
    }

    /**
     * Sends a voice clip. isDis comes from the ftype string rather than from fEntity. The row
     * stores the last path segment as filename, and the upload's onSuccess sends a type 5 Data
     * element that carries only the remote url.
     */
    public void sendRecordMsg(String uid, String fid,String ftype, String filepath, int msgId, final FriendEntity fEntity,  final FinalDb db, final SendMsgActivity activity){
        boolean isDis = false;
        if (StringUtils.isNotEmpty(ftype)&&"4".equals(ftype)){
            isDis = true ;
        }

        String guid  = MD5.GetMD5Code(uid+"_"+fid+"_2"+System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
        if (guid.length()>16){guid=guid.substring(0,16);}

        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUid(uid);
        msgEntity.setSrcid(uid);
        msgEntity.setDstid(fid);
        msgEntity.setFid(fid);
        msgEntity.setCreatetime(System.currentTimeMillis());
        if (isDis){
            msgEntity.setCode("207");
        }else{
            msgEntity.setCode("203");
        }
        msgEntity.setMsgtype("0");
        msgEntity.setContent("语音");
        if(StringUtils.isNotEmpty(filepath)){
            msgEntity.setFilename(filepath.substring(filepath.lastIndexOf("/")+1));
            msgEntity.setFilepath(filepath);
        }

        msgEntity.setType("5");
        msgEntity.setHasView("1");
        msgEntity.setLastRecord("true");
        msgEntity.setSuccess("load");
        msgEntity.setGuid(guid);
        msgEntity.setMsgid(msgId);
        try{
            db.saveBindId(msgEntity);
            addMsgUnview(fEntity,msgEntity.getContent(),guid,1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.addMsg(msgEntity,true);
        }

        // Final copies so the anonymous callback can read the guid and the isDis flag.
        final String guidForCallback = guid;
        final boolean isDisForCallback = isDis;

        fileupload(new File(filepath),new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String img_path = responseInfo.result;
                if(StringUtils.isNotEmpty(img_path)){

                    StringBuffer bufferContent = new StringBuffer();
                    bufferContent.append("<MsgData>");
                    bufferContent.append("<Data type=\"5\" url=\""+escapeXml(img_path)+"\">");
                    bufferContent.append("</Data>");
                    bufferContent.append("</MsgData>");
                    String content = bufferContent.toString();
                    send(fid,guidForCallback,isDisForCallback,0,content,null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        },guid);
    }

    /**
     * Resends a stored voice row by uploading its stored filepath again under the row's guid.
     * isDis is worked out from ftype only inside onSuccess.
     */
    public void reSendRecordMsg(String uid, String fid, String ftype,long id, FinalDb db, final SendMsgActivity activity){
        final MsgEntity msgEntity = db.findById(id, MsgEntity.class);
        try {
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql(MsgSql.getInstance().updateFailToLoad(id));
            db.exeSqlInfo(sqlInfo);

            updateMsgState(msgEntity.getGuid(),1,db);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (activity!=null){
            activity.updateMsg(id);
        }

        fileupload(new File(msgEntity.getFilepath()),new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String img_path = responseInfo.result;
                boolean isDis = false;
                if (StringUtils.isNotEmpty(ftype)&&"4".equals(ftype)){
                    isDis = true ;
                }
                if(StringUtils.isNotEmpty(img_path)){

                    StringBuffer bufferContent = new StringBuffer();
                    bufferContent.append("<MsgData>");
                    bufferContent.append("<Data type=\"5\" url=\""+escapeXml(img_path)+"\">");
                    bufferContent.append("</Data>");
                    bufferContent.append("</MsgData>");
                    String content = bufferContent.toString();
                    send(fid,msgEntity.getGuid(),isDis,0,content,null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        },msgEntity.getGuid());
    }

    /**转发消息 1 文本、2 图片、3 文件*/
    public void sendRedirectMsg(final String fid, final List<FriendEntity> flist, final int type,final String content,final String url,final String filename,final long filesize,final int outHeight,final int outWidth,final AlertDialog dialog, final FriendRedirectActivity activity, final FinalDb db){

        // All work runs as one task on Liblksjni.sendExecutor, off the calling thread. Recipients
        // are handled in list order until activity.stopsend becomes true. Each one gets its own
        // guid, row, conversation update and send, with a 100 ms sleep between them. type picks
        // text (1), image (2) or file (3); any other value stores a row with only the common
        // fields and sends nothing.
        Liblksjni.sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MsgEntity fMsgEntity = null;
                try{
                    for (FriendEntity fEntity : flist) {
                        if (activity.stopsend){
                            break;
                        }

                        boolean isDis = false;
                        if (fEntity.getType()!=null&&"4".equals(fEntity.getType())){
                            isDis = true ;
                        }

                        String guid  = MD5.GetMD5Code(fEntity.getUid()+"_"+fEntity.getFid()+"_2"+System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
                        if (guid.length()>16){guid=guid.substring(0,16);}

                        MsgEntity msgEntity = new MsgEntity();
                        msgEntity.setUid(fEntity.getUid());
                        msgEntity.setSrcid(fEntity.getUid());
                        msgEntity.setDstid(fEntity.getFid());
                        msgEntity.setFid(fEntity.getFid());
                        msgEntity.setCreatetime(System.currentTimeMillis());
                        if (isDis){
                            msgEntity.setCode("207");
                        }else{
                            msgEntity.setCode("203");
                        }

                        msgEntity.setGuid(guid);
                        msgEntity.setHasView("1");
                        msgEntity.setLastRecord("true");

                        if (type==1){
                            msgEntity.setMsgtype("0");
                            msgEntity.setType("0");
                            msgEntity.setContent(content);
                            msgEntity.setSuccess("load");
                        }else if(type==2){
                            msgEntity.setMsgtype("0");
                            msgEntity.setContent("图片");
                            msgEntity.setType("1");
                            msgEntity.setFilename(filename);
                            msgEntity.setFilepath(content);
                            msgEntity.setTarget(url);
                            msgEntity.setSuccess("load");
                            msgEntity.setUploadprocess(99);
                            msgEntity.setImaHeght(outHeight);
                            msgEntity.setImaWidth(outWidth);
                        }else if (type==3){
                            // Files use msgtype "7" on the row and msgtype 7 in send; text and
                            // images use 0.
                            msgEntity.setMsgtype("7");
                            msgEntity.setContent("文件");
                            msgEntity.setType("4");
                            msgEntity.setFilename(filename);
                            msgEntity.setFilepath(content);
                            msgEntity.setTarget(url);
                            msgEntity.setSuccess("load");
                            msgEntity.setUploadprocess(99);
                            msgEntity.setFilesize(""+filesize);
                        }

                        try{
                            db.saveBindId(msgEntity);
                            addMsgUnview(fEntity,msgEntity.getContent(),guid,1,db);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Keeps the entity sent to the friend whose fid equals fid, so the
                        // activity can show it. If no recipient matches, or the loop stops first,
                        // fMsgEntity stays null; when several list entries share that fid, the
                        // last one wins.
                        if (StringUtils.isNotEmpty(fid)&&fEntity.getFid().equals(fid)){
                            fMsgEntity = msgEntity;
                        }

                        if (type==1){
                            send(fEntity.getFid(),guid,isDis,0,doSendMsgInfo(msgEntity.getContent()),null);
                        }else if(type==2){
                            StringBuffer bufferContent = new StringBuffer();
                            bufferContent.append("<MsgData>");
                            // The forwarded image XML carries filepath, url, w and h; unlike the
                            // other image paths, it has no size attribute.
                            bufferContent.append("<Data type=\"3\" filepath=\""+escapeXml(msgEntity.getFilename())+"\" url=\""+escapeXml(msgEntity.getTarget())+"\" w=\""+msgEntity.getImaWidth()+"\" h=\""+msgEntity.getImaHeght()+"\">");
                            bufferContent.append("</Data>");
                            bufferContent.append("</MsgData>");
                            String content = bufferContent.toString();
                            send(fEntity.getFid(),msgEntity.getGuid(),isDis,0,content,null);
                        }else if(type==3){
                            StringBuffer bufferContent = new StringBuffer();
                            bufferContent.append("<MsgData>");
                            bufferContent.append("<Data type=\"6\" url=\""+escapeXml(msgEntity.getTarget())+"\" name=\""+escapeXml(msgEntity.getFilename())+"\" size=\""+escapeXml(msgEntity.getFilesize())+"\">");
                            bufferContent.append("</Data>");
                            bufferContent.append("</MsgData>");
                            String content = bufferContent.toString();
                            MsgHttp.getInstance().send(fEntity.getFid(), guid,  isDis, 7, content, null);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Message what=2 goes to activity.SendHandler after the loop. It is also sent when
                // an exception ended the loop early, and carries fMsgEntity or null.
                Message msg = activity.SendHandler.obtainMessage(2,fMsgEntity);
                msg.sendToTarget();
            }
        });
    }

    /**
     * Builds the wire line "uid,fid,type,msgtype,guid,content", where type is 2 when isDis is true
     * and 1 otherwise. For uid "10", fid "20", isDis false and msgtype 0 it starts "10,20,1,0,".
     * Both ids go through Integer.parseInt, so "007" is written as 7. If either id is not numeric,
     * nothing is registered or sent, and the caller is not told.
     */
    public  void send(String fid,String guid,boolean isDis,int msgtype,String content,UDPCallback callback){
        int type = 1;
        if (isDis){
            type=2;
        }

        if(StringUtils.isNumeric(StringUtils.getUid())&&StringUtils.isNumeric(fid)){
            StringBuffer sb = new StringBuffer();
            sb.append(Integer.parseInt(StringUtils.getUid())).append(",");
            sb.append(Integer.parseInt(fid)).append(",");
            sb.append(type).append(",");
            sb.append(msgtype).append(",");
            sb.append(guid).append(",");
            sb.append(content);
            send(guid,sb.toString(),callback,null);
        }
    }

    /**
     * Registers msg in Liblksjni.callbacklist and queues native request 1004 with msg on
     * sendExecutor. key only acts as a flag: when it is non-empty, no entry is registered and msg
     * is simply sent again.
     */
    public  void send(final String guid, final String msg, final UDPCallback callback, String key){
        synchronized (LiblksjniCallBack.getInstance().object){
            if(!StringUtils.isNotEmpty(key)){
                // A new entry starts with type 1 and state 2 and would be stored under the MD5 of
                // "guid_msg".
                StringBuffer sb = new StringBuffer();
                sb.append(guid).append("_").append(msg);
                String s = MD5.GetMD5Code(sb.toString());

                MsgSend entity  = new MsgSend();
                entity.type = 1;
                entity.guid = guid;
                entity.msg = msg;
                entity.callback2 = callback;
                entity.state = 2;

                // Every existing entry with the same guid is overwritten by the new one under its
                // old key, including a type 2 upload entry for that guid. A resend therefore
                // replaces what was pending instead of adding more entries. The MD5 key is used
                // only when no entry has this guid.
                boolean add = false;
                Iterator<Map.Entry<String,MsgSend>> iterator = Liblksjni.callbacklist.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String,MsgSend> entry = iterator.next();
                    MsgSend entity2 = entry.getValue();
                    if(StringUtils.isNotEmpty(entity2.guid)&&entity2.guid.equals(guid)){
                        add = true;
                        Liblksjni.callbacklist.put(entry.getKey(),entity);
                    }
                }
                if(!add){
                    Liblksjni.callbacklist.put(s,entity);
                }
            }

            // The request is queued while the lock is held but runs later on the executor thread.
            Liblksjni.sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Liblksjni.getInstance().lksudprequest(1004,msg);
                }
            });
        }
    }

    /**
     * Http 上传文件到 url，文件放在表单字段 filename 中
     */
    public HttpHandler<String> fileupload(String url, File file, RequestCallBack<String> callback){
        // Posts file as the multipart field "filename" to url, with the common POST parameters
        // from ParamCommon, and returns the handler. This path does not touch the native upload
        // queue or callbacklist.
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("filename", file);
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.POST, url, params, callback);
    }

    public String fileupload(File file,RequestCallBack<String> callback){
        // Native upload with no guid and no preset key.
        return fileupload(file, callback, null);
    }
    public String fileupload(File file,RequestCallBack<String> callback,String guid){
        // Native upload under the given guid, with the key derived inside the full overload.
        return fileupload(file, callback, guid, null);
    }

    /**
     * Starts or queues a native upload and returns its callbacklist key. With an empty key, a type
     * 2 entry keyed by the MD5 of "guid_path" is registered. It gets state 2 and starts at once
     * when no other type 2 entry with a url is in state 2; otherwise it gets state 1 and waits.
     * With a non-empty key, nothing is registered and the native requests go out at once under
     * that key.
     */
    public String fileupload(final File file, final RequestCallBack<String> callback, final String guid, String key){
        synchronized (LiblksjniCallBack.getInstance().object){
            boolean fileupload = false;
            if(!StringUtils.isNotEmpty(key)){

                Iterator<Map.Entry<String,MsgSend>> iterator = Liblksjni.callbacklist.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String,MsgSend> entry = iterator.next();
                    MsgSend entity = entry.getValue();
                    // A single active upload (state 2 with a url) is enough to queue the new one,
                    // so the scan stops at the first such entry.
                    if(entity.type == 2&&StringUtils.isNotEmpty(entity.url)&& entity.state == 2){
                        fileupload = true;
                        break;
                    }
                }

                StringBuffer sb = new StringBuffer();
                // The key depends only on guid and path, so the same file for the same guid maps
                // to the same key and replaces the earlier entry. A null guid is appended as the
                // text "null".
                key = MD5.GetMD5Code(sb.append(guid).append("_").append(file.getPath()).toString());

                MsgSend entity  = new MsgSend();
                entity.type = 2;
                entity.guid = guid;
                entity.url = file.getPath();
                entity.callback = callback;
                entity.progress = 0;
                if(fileupload){
                    entity.state = 1;
                }else{
                    entity.state = 2;
                }

                Liblksjni.callbacklist.put(key,entity);

                if(!fileupload){
                    // onStart is posted to the UI thread only for uploads that start now; queued
                    // ones get no onStart here.
                    PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback!=null){
                                callback.onStart();
                            }
                        }
                    });
                }
            }

            if(!fileupload){
                // The network type is read on the calling thread. Request 8010 with that type is
                // sent before request 13000 with "key,path", in that order within one executor
                // task.
                final int netType = UIUtil.setnet();
                final String keyForTask = key;
                Liblksjni.sendExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Liblksjni.getInstance().lksudprequest(8010, netType + ",");
                        Liblksjni.getInstance().lksudprequest(13000, keyForTask + "," + file.getPath());
                    }
                });
            }

            return key;
        }
    }

    /**
     * For each non-empty key whose entry is still queued (state 1), posts message 13002 with the
     * text "103,key" to LiblksjniHandler. Running uploads (state 2) and unknown keys get nothing.
     * Every key is removed from filekeys itself, so the caller's list ends empty, while
     * callbacklist is left unchanged here.
     */
    public void cancelFileupload(List<String> filekeys){
        synchronized (LiblksjniCallBack.getInstance().object){
            try{
                Iterator<String> iterator = filekeys.iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    if(StringUtils.isNotEmpty(key)){
                        MsgSend entity = Liblksjni.callbacklist.get(key);
                        if(entity != null && entity.state == 1){
                            StringBuffer sb = new StringBuffer();
                            sb.append(103).append(",").append(key);
                            Message msg = LiblksjniCallBack.getInstance().LiblksjniHandler.obtainMessage(13002,sb.toString());
                            msg.sendToTarget();
                        }
                    }

                    iterator.remove();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates or inserts the conversation-list row for the current user and fEntity. A friend of
     * type "4" is looked up with getWhereBySelectOne1 and any other with getWhereBySelectOne2.
     * When a row exists, a fresh entity with the old id carries the new content, time, guid, state
     * and both unview counters set to 0. Otherwise a full row is saved with the friend's name,
     * head, hdurl and online data.
     */
    public void addMsgUnview(FriendEntity fEntity,String content,String guid,int state,FinalDb db){
        List<MsgViewEntity> mvlist ;
        if (StringUtils.isNotEmpty(fEntity.getType())&&"4".equals(fEntity.getType())){
            mvlist = db.findAllByWhere(MsgViewEntity.class,MsgViewSql.getInstance().getWhereBySelectOne1(StringUtils.getUid(), fEntity.getFid(), "4"));
        }else{
            mvlist = db.findAllByWhere(MsgViewEntity.class,MsgViewSql.getInstance().getWhereBySelectOne2(StringUtils.getUid(), fEntity.getFid()));
        }

        if (mvlist!=null&&mvlist.size()>0){
            MsgViewEntity mv = new MsgViewEntity();
            mv.setContent(content);
            mv.setTime(System.currentTimeMillis());
            mv.setUnview(0);
            mv.setUnview2(0);
            mv.setGuid(guid);
            mv.setState(state);

            // Only the first match is updated when the query returns several rows.
            mv.setId(mvlist.get(0).getId());
            db.update(mv);
        }else{
            MsgViewEntity mv = new MsgViewEntity();
            mv.setUid(StringUtils.getUid());
            mv.setFid(fEntity.getFid());
            mv.setType(fEntity.getType());
            mv.setHead(fEntity.getHeader());
            mv.setHdurl(fEntity.getHdurl());
            mv.setIsonline(fEntity.getIsonline());
            mv.setName(StringUtils.getUsername(fEntity));
            mv.setContent(content);
            mv.setTime(System.currentTimeMillis());
            mv.setUnview(0);
            mv.setUnview2(0);
            mv.setGuid(guid);
            mv.setState(state);

            db.save(mv);
        }
    }

    /**
     * Writes state for the conversation row with this guid, then broadcasts type "2" with guid and
     * state to the center list receiver.
     */
    public void updateMsgState(String guid,int state,FinalDb db){
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql(MsgViewSql.getInstance().updateState(guid, state));
        db.exeSqlInfo(sqlInfo);

        Intent intent = new Intent();
        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent.putExtra("type", "2");
        intent.putExtra("guid", guid);
        intent.putExtra("state", state);
        PhoneApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Turns text with face codes into MsgData XML. content is split on '&'. The first piece is
     * plain text; each later piece may start with a code from ExpressionUtil.faceList, which
     * becomes a type 2 Data with sysfaceindex k+1, followed by the rest as type 0 text.
     * start_index and end_index are offsets into content.
     */
    public String doSendMsgInfo(String content){
        StringBuffer bufferContent = new StringBuffer();
        // The opening tag always carries the same style: no underline, color 0, a fixed font name,
        // size 9, not bold and not italic.
        bufferContent.append("<MsgData underline=\"false\" color=\"0\" font=\"微软雅黑\" size=\"9\" bold=\"false\" italic=\"false\">");
        String textList[] = content.split("&");
        int end_index = 0;
        int start_index = 0;
        for (int i=0;i<textList.length;i++){
            String text = textList[i];
            start_index = end_index;
            String cc = "";
            String sysfaceindex = "";
            // Example, with faceList holding "ab" at index 4 and content "hi&abc": piece 0 gives
            // text "hi" (0..2). Piece 1 begins at end_index 2, and the prefix "ab" matches at j=1,
            // so start_index = 1+1+2+1 = 5, sysfaceindex is "5", end_index becomes 6 and the text
            // is "c". Prefixes grow one character at a time, so the longest matching prefix wins,
            // and for equal text the lowest k.
            if (i>0){
                StringBuffer cb = new StringBuffer();
                for(int j = 0; j < text.length(); j++){
                    char ch = text.charAt(j);
                    cb.append(ch);
                    for (int k = ExpressionUtil.faceList.length-1; k >= 0; k--) {
                        if (ExpressionUtil.faceList[k].equals(cb.toString())) {
                            start_index = j+1+end_index+1;
                            sysfaceindex = (k+1)+"";
                        }
                    }
                }
                // The extra 1 counts the '&' that split removed in front of this piece.
                end_index += (text.length()+1);
            }else{
                end_index = text.length();
            }

            // When no face code matched, start_index still points at the '&', so the text keeps
            // it: "hi&xyz" yields "hi" and "&xyz", and the latter is escaped to "&amp;xyz". Equal
            // offsets mean an empty piece and no text element, so an empty content yields only the
            // MsgData wrapper.
            if (start_index!=end_index){
                cc = content.substring(start_index, end_index);
            }

            if (StringUtils.isNotEmpty(sysfaceindex)){
                bufferContent.append("<Data type=\"2\" sysfaceindex=\""+sysfaceindex+"\">");
                bufferContent.append("</Data>");
            }

            if(StringUtils.isNotEmpty(cc)){
                // Escapes for element text; quotes need no escaping outside attributes. The
                // patterns contain no regex metacharacters, so replaceAll acts as a literal
                // replace.
                cc = cc.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                bufferContent.append("<Data type=\"0\">");
                bufferContent.append(cc);
                bufferContent.append("</Data>");
            }
        }

        bufferContent.append("</MsgData>");
        return bufferContent.toString();
    }

    /**
     * Keeps one CmdReadEntity per uid, fid and type holding the latest msgid passed in, then sends
     * native request 11012 with "fid,type,msgid,". For example, fid "123", type 1 and msgid 45
     * give "123,1,45,". The stored msgid is overwritten even when the new value is lower.
     */
    public void msgRead(FinalDb db,String fid, int type, int msgid){
        String uid = StringUtils.getUid();

        StringBuffer sb = new StringBuffer();
        sb.append(fid).append(",");
        sb.append(type).append(",");
        sb.append(msgid).append(",");

        // uid and fid go through escapeSql because they sit inside quoted literals, e.g. a fid of
        // O'x becomes 'O''x'; type is an int and is not quoted.
        List<CmdReadEntity> list = db.findAllByWhere(CmdReadEntity.class,"uid='"+escapeSql(uid)+"' and fid='"+escapeSql(fid)+"' and type="+type);
        // Only the first matching row is updated if several exist.
        if (list.size()>0){
            CmdReadEntity entity = list.get(0);
            entity.setMsgid(msgid);
            db.update(entity);
        }else{
            CmdReadEntity entity = new CmdReadEntity();
            entity.setUid(uid);
            entity.setType(type);
            entity.setFid(fid);
            entity.setMsgid(msgid);
            db.save(entity);
        }
        Liblksjni.getInstance().lksudprequest(11012,sb.toString());
    }

    /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
    private static String escapeSql(String value){
        // null stays null; "it's" becomes "it''s".
        return value == null ? null : value.replace("'", "''");
    }

    /** Encodes a value for use as XML text or inside a double-quoted XML attribute. */
    private static String escapeXml(String value){
        if (value == null){
            return null;
        }
        // '&' is replaced first so that the entities added afterwards are not escaped again. For
        // example, a"b<c becomes a&quot;b&lt;c. Single quotes are left alone, so the result
        // belongs only in double-quoted attributes or text.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Sends two broadcasts through the given activity. The first is type "1" to the center list
     * with the friend's uid, fid and type; the second is type "add2" to SendMsgActivity's
     * receiver, with msgEntity attached only when it is non-null. friendEntity and activity must
     * be non-null.
     */
    public void sendBroadcast(MsgEntity msgEntity,FriendEntity friendEntity,Activity activity){
        Intent intent = new Intent();
        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent.putExtra("type", "1");
        intent.putExtra("uid", friendEntity.getUid());
        intent.putExtra("fid", friendEntity.getFid());
        intent.putExtra("ftype",friendEntity.getType());
        activity.sendBroadcast(intent);

        Intent addIntent = new Intent();
        addIntent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
        addIntent.putExtra("type","add2");
        if(msgEntity!=null){
            addIntent.putExtra("msgEntity",msgEntity);
        }
        activity.sendBroadcast(addIntent);
    }
}
