package com.id10000.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.FriendRoamingAdapter;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.backend.Backend;
import com.id10000.frame.service.MediaService;
import com.id10000.ui.AppDriver;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.CameraPreviewActivity;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.FriendRemarkActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.SendMsgInfoActivity;
import com.id10000.ui.IdAppAddActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.db.entity.CmdReadEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.ui.listview.XListView;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.ui.file.FileDetailActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.shadows.ShadowLiblksjni;
import com.id10000.shadows.PhoneMediaProvider;
import com.id10000.ui.msg.MsgFailActivity;
import com.id10000.ui.xemoji.XemojiManagerActivity;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.ui.onscreen.OnscreenActivity;
import com.id10000.ui.photo.PhotoUploadActivity;
import com.id10000.ui.record.DiscussionRoamingActivity;
import com.id10000.ui.record.FriendRoamingActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat's jobs on the chat area's own users (stubs/backend/seed-chat.properties):
 * 赵聊 (20001) writes to his friends 钱图 (20002), 孙转 (20003), 李删 (20004, deleted by a test)
 * and 周备 (20005, given a remark by a test); 吴应 (20006, company 2001) opens the apps tab's web
 * apps and edits its apps. Pictures are
 * decoded for real (native graphics), as the screens show them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppDriver {

    private static final String UID = "20001", PASSWORD = "200001";

    /**
     * A fresh install starts a fresh process: the channel's table of requests and uploads under
     * way (a static the sandbox keeps from the test before) starts empty. An upload that carries a
     * message stays in it after it is done, and one done in a test before would hold back the next.
     */
    @Before
    public void freshUploads() {
        Liblksjni.callbacklist.clear();
    }
    private static final String FRIEND = "20002", FRIEND_NAME = "钱图";

    /** a picture from the photos is uploaded to the file server, sent, and served back at the URL the message carries */
    @Test
    public void pictureFromPhotosIsSent() throws Exception {
        File picture = devicePicture("photo.png");
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);

        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        click(chat, chat.getString(R.string.photo));
        PhotoUploadActivity photos = next(PhotoUploadActivity.class, 5000);
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        long end = System.currentTimeMillis() + LOADED;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        photos.findViewById(R.id.ll_upload).performClick();
        Intent result = resultOf(photos, 10000);
        shadowOf(chat).receiveResult(new Intent(chat, PhotoUploadActivity.class), Activity.RESULT_OK, result);

        Sent sent = waitForMsg(UID, FRIEND, "type=\"3\"", 15000);
        String url = attr(sent.msgData, "url");
        assertTrue(url, url.startsWith("http://127.0.0.1:" + Backend.configuredPort() + "/upload/"));
        // what the friend downloads from that URL is the picture as the photo screen sent it
        byte[] served = download(url);
        assertTrue(served.length > 0);
        assertEquals(attr(sent.msgData, "size"), String.valueOf(served.length));
    }

    /** a picture the friend sends is listed in the chat, downloaded from the file server and opened full size */
    @Test
    public void receivedPictureOpensFullSize() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        File picture = devicePicture("got.png");
        String url = upload(picture);
        friendSends(FRIEND, UID, "<MsgData><Data type=\"3\" filepath=\"" + picture.getName() + "\" url=\"" + url
                + "\" w=\"64\" h=\"48\" size=\"" + picture.length() + "\"></Data></MsgData>");

        int row = waitForRow(chat, url, 10000);
        View item = rowView(chat, row);
        item.findViewById(R.id.msg_friend_imgLy).performClick();
        ImageTouchActivity full = next(ImageTouchActivity.class, 5000);
        waitForText(full, "/", 5000);
        // the viewer shows the picture it downloaded from the message's URL
        ViewGroup pages = (ViewGroup) full.findViewById(R.id.imageswitch);
        ImageView page = null;
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && !(page != null && page.getDrawable() instanceof BitmapDrawable)) {
            idleFor(100);
            page = (ImageView) pages.findViewWithTag(url);
        }
        assertNotNull(page);
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }

    /** a voice message is recorded from the microphone (held 1.8 s), uploaded and sent */
    @Test
    public void voiceIsRecordedAndSent() throws Exception {
        deviceStorage();
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        chat.findViewById(R.id.msg_recordBT).performClick();
        idle();
        View record = chat.findViewById(R.id.iv_record);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_record).getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(1800);
        // let go away from the delete circle: the recording is sent
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2000, 2000, 0));
        idle();

        Sent sent = waitForMsg(UID, FRIEND, "type=\"5\"", 15000);
        byte[] served = download(attr(sent.msgData, "url"));
        assertEquals("#!AMR\n", new String(served, 0, 6, "ISO-8859-1"));
        // 20 ms a frame: at least the 1.5 s the app asks of a voice message
        assertTrue(String.valueOf(served.length), (served.length - 6) / 32 * 20 >= 1500);
    }

    /** a voice message the friend sends is downloaded, shows its seconds, and plays when tapped */
    @Test
    public void receivedVoicePlays() throws Exception {
        deviceStorage();
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        // what the friend's microphone recorded: 3 s of AMR
        File voice = recordedVoice(150);
        String url = upload(voice);
        friendSends(FRIEND, UID, "<MsgData><Data type=\"5\" url=\"" + url + "\"></Data></MsgData>");

        int row = waitForRow(chat, url, 10000);
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && !String.valueOf(chat.getAdapter().getList().get(row).getTarget()).startsWith("/")) {
            idleFor(100);
        }
        View item = rowView(chat, row);
        assertEquals("3 ''", ((TextView) item.findViewById(R.id.msg_friend_time)).getText().toString());
        tap(item.findViewById(R.id.msg_friend));
        MediaPlayer player = (MediaPlayer) field(chat.getAdapter(), "mPlayer");
        assertTrue(player.isPlaying());
        String played = chat.getAdapter().getList().get(row).getTarget();
        assertEquals(DataSource.toDataSource(played), shadowOf(player).getDataSource());
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(new File(played).toPath()));
    }

    /** a file picked on the SD card (file list, folder, the file, send) is uploaded and sent */
    @Test
    public void fileIsPickedAndSent() throws Exception {
        deviceStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "报告" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), ("周报 " + new Random().nextLong()).getBytes("UTF-8"));
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        FileListActivity files = fileList(chat);
        files.findViewById(R.id.sdstoreLy).performClick();
        FileDetailActivity folder = next(FileDetailActivity.class, 5000);
        pickAndSend(chat, files, folder, file.getName());

        Sent sent = waitForMsg(UID, FRIEND, file.getName(), 15000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), download(attr(sent.msgData, "url")));
        assertEquals(file.getName(), attr(sent.msgData, "name"));
    }

    /** the file list counts the media store's picture, song and video; the song picked under 音乐 is sent */
    @Test
    public void songIsPickedFromMusicAndSent() throws Exception {
        devicePicture("photo.png");
        File song = new File(Environment.getExternalStorageDirectory(), "晚风.mp3");
        File video = new File(Environment.getExternalStorageDirectory(), "年会.mp4");
        byte[] bytes = new byte[3000];
        new Random().nextBytes(bytes);
        Files.write(song.toPath(), bytes);
        Files.write(video.toPath(), bytes);
        PhoneMediaProvider.music.add(song.getPath());
        PhoneMediaProvider.videos.add(video.getPath());
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        FileListActivity files = fileList(chat);
        assertEquals("图片\n(1)\n", texts(files.findViewById(R.id.photoLy)));
        assertEquals("音乐\n(1)\n", texts(files.findViewById(R.id.musicLy)));
        assertEquals("视频\n(1)\n", texts(files.findViewById(R.id.videoLy)));
        tap(files.findViewById(R.id.musicLy));
        FileDetailActivity music = next(FileDetailActivity.class, 5000);
        pickAndSend(chat, files, music, song.getName());

        Sent sent = waitForMsg(UID, FRIEND, song.getName(), 15000);
        assertTrue(sent.msgData, sent.msgData.contains("type=\"6\""));
        assertArrayEquals(bytes, download(attr(sent.msgData, "url")));
    }

    /** a file the friend sends is listed; its preview downloads it to the download folder */
    @Test
    public void receivedFileIsDownloaded() throws Exception {
        deviceStorage();
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合同" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), ("条款 " + new Random().nextLong()).getBytes("UTF-8"));
        String url = upload(file);
        friendSends(FRIEND, UID, "<MsgData><Data type=\"6\" url=\"" + url + "\" name=\"" + file.getName()
                + "\" size=\"" + file.length() + "\"></Data></MsgData>");

        int row = waitForRow(chat, url, 10000);
        View item = rowView(chat, row);
        assertTrue(texts(item), texts(item).contains(file.getName()));
        item.findViewById(R.id.msg_self_imgLy).performClick();
        FilePreviewActivity preview = next(FilePreviewActivity.class, 5000);
        waitForText(preview, file.getName(), 2000);
        preview.findViewById(R.id.ll_download).performClick();
        File got = new File(ContentValue.DOWNLOAD_PATH, file.getName());
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && got.length() < file.length()) {
            idleFor(100);
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath()));
        waitForText(preview, preview.getString(R.string.file_open), 5000);
    }

    /** the chat's info (top right): the friend's profile from the server, and a remark kept by it */
    @Test
    public void chatInfoShowsProfileAndSetsRemark() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, "周备");
        chat.findViewById(R.id.top_rightLy).performClick();
        SendMsgInfoActivity info = next(SendMsgInfoActivity.class, 5000);
        waitForText(info, "周备", 2000);

        String remark = "老周" + new Random().nextInt(1000);
        info.findViewById(R.id.ll_remark).performClick();
        FriendRemarkActivity edit = next(FriendRemarkActivity.class, 5000);
        type(edit, R.id.et_remark, remark);
        edit.findViewById(R.id.confirmBT).performClick();
        Intent result = resultOf(edit, 10000);
        shadowOf(info).receiveResult(new Intent(info, FriendRemarkActivity.class), Activity.RESULT_OK, result);
        waitForText(info, remark, 2000);
        assertEquals(remark, friendEntry(UID, "20005"));

        info.findViewById(R.id.ll_myinfo).performClick();
        MyinfoActivity profile = next(MyinfoActivity.class, 5000);
        String shown = waitForText(profile, "在出差", 10000);
        assertTrue(shown, shown.contains(remark));
    }

    /** the friend's profile deletes the friend: gone from the server's list and from the friend list */
    @Test
    public void profileDeletesFriend() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, "李删");
        chat.findViewById(R.id.top_rightLy).performClick();
        SendMsgInfoActivity info = next(SendMsgInfoActivity.class, 5000);
        info.findViewById(R.id.ll_myinfo).performClick();
        MyinfoActivity profile = next(MyinfoActivity.class, 5000);
        idleFor(500);
        profile.findViewById(R.id.delFriendButton).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sureBT).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && friendEntry(UID, "20004") != null) {
            idleFor(100);
        }
        assertEquals(null, friendEntry(UID, "20004"));
        assertEquals(null, friendEntry("20004", UID));
    }

    /** the chat info's history from the server lists both messages; one is deleted, then all are cleared */
    @Test
    public void historyListsDeletesAndClears() throws Exception {
        String first = "历史一" + System.nanoTime(), second = "历史二" + System.nanoTime();
        write("20003", UID, first);
        write("20003", UID, second);
        CenterActivity center = logIn(UID, PASSWORD);
        FriendRoamingActivity history = history(center, "孙转");
        ListView lv = (ListView) history.findViewById(R.id.lv_list);
        String shown = waitForRows(lv, second, 10000);
        assertTrue(shown, shown.contains(first));

        View row = null;
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(first)) {
                row = v;
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.tv_content).performLongClick();
        idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewWithTag("l_content3").performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && rows(lv).contains(first)) {
            idleFor(100);
        }
        shown = waitForRows(lv, second, 5000);
        assertTrue(shown, !shown.contains(first));

        history.findViewById(R.id.delBT).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && rows(lv).contains(second)) {
            idleFor(100);
        }
        assertTrue(!rows(lv).contains(second));
        // the list is what the server answered: reopened, it is still empty
        history.findViewById(R.id.ll_page_tolast).performClick();
        idleFor(1000);
        assertTrue(!rows(lv).contains(second));
    }

    /**
     * the history lists a picture message that carries no URL beside a voice message; a voice
     * whose file can no longer be read shows 播放失败
     */
    @Test
    public void historyListsPictureWithoutUrlAndUnreadableVoice() throws Exception {
        deviceStorage();
        String url = upload(recordedVoice(100));
        // the picture went from the user's other client, so only the history has it
        friendSends(UID, "20003", "<MsgData><Data type=\"3\" filepath=\"无址.png\" w=\"64\" h=\"48\"></Data></MsgData>");
        friendSends("20003", UID, "<MsgData><Data type=\"5\" url=\"" + url + "\"></Data></MsgData>");
        CenterActivity center = logIn(UID, PASSWORD);
        FriendRoamingActivity history = history(center, "孙转");
        ListView lv = (ListView) history.findViewById(R.id.lv_list);
        FriendRoamingAdapter adapter = (FriendRoamingAdapter) field(history, "adapter");
        int picture = -1, sound = -1;
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && (picture < 0 || sound < 0)) {
            idleFor(100);
            List<RecordMsgEntity> list = adapter == null ? null : adapter.getList();
            for (int i = 0; list != null && i < list.size(); i++) {
                if ("3".equals(list.get(i).getType()) && list.get(i).getUrl() == null) {
                    picture = i;
                } else if ("5".equals(list.get(i).getType()) && url.equals(list.get(i).getUrl())
                        && String.valueOf(list.get(i).getTarget()).startsWith("/")) {
                    sound = i;
                }
            }
            adapter = (FriendRoamingAdapter) field(history, "adapter");
        }
        assertTrue(picture >= 0 && sound >= 0);
        // the list draws both rows
        idleFor(500);
        assertNotNull(adapter.getView(picture, null, lv).findViewById(R.id.im_msg_friend));

        // the file went unreadable since the list was loaded: the player throws on opening it, and
        // reports any call that its state does not allow
        MediaPlayer player = (MediaPlayer) field(adapter, "mPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        ShadowMediaPlayer.addException(DataSource.toDataSource(adapter.getList().get(sound).getTarget()), new java.io.IOException("读不出"));
        ShadowToast.reset();
        lv.setSelection(sound + lv.getHeaderViewsCount());
        idle();
        tap(lv.getChildAt(sound + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()).findViewById(R.id.msg_friend));
        assertEquals(history.getString(R.string.play_fail), waitForToast(5000));
    }

    /** a friend's message is forwarded (long press, 转发) to another friend chosen in the friend list */
    @Test
    public void messageIsForwarded() throws Exception {
        String text = "转发我" + System.nanoTime();
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        write(FRIEND, UID, text);
        View row = rowView(chat, waitForRow(chat, text, 10000));
        row.findViewById(R.id.msg_friend).performLongClick();
        idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewWithTag("l_content2").performClick();
        FriendRedirectActivity redirect = next(FriendRedirectActivity.class, 5000);
        // the screen fills its lists once it is up
        clickWhenShown(redirect, "我的好友");
        clickWhenShown(redirect, "孙转");
        redirect.findViewById(R.id.sendBT).performClick();
        idle();
        waitForMsg(UID, "20003", text, 10000);
    }

    /** opening the unread chat from the hub reports the friend's messages read: the server keeps the mark and acknowledges it */
    @Test
    public void openingChatMarksMessagesRead() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        // once the friend list is in (the friend tab lists 钱图), the friend writes
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, "我的好友", 10000);
        center.findViewById(R.id.tab_notice).performClick();
        idle();
        String text = "未读" + System.nanoTime();
        write(FRIEND, UID, text);
        int msgid = waitForMsg(FRIEND, UID, text, 2000).msgid;
        // the hub lists it unread
        long end = System.currentTimeMillis() + LOADED;
        boolean unread = false;
        while (System.currentTimeMillis() < end && !unread) {
            idleFor(100);
            for (MsgViewEntity row : center.noticeF.getList()) {
                unread |= FRIEND.equals(row.getFid()) && row.getUnview() > 0 && String.valueOf(row.getContent()).contains(text);
            }
        }
        assertTrue(unread);
        waitForFriend(FRIEND);
        click(center, text);
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        waitForRow(chat, text, 10000);
        end = System.currentTimeMillis() + LOADED;
        Integer mark = null;
        while (System.currentTimeMillis() < end && (mark == null || mark < msgid)) {
            idleFor(100);
            mark = Integer.valueOf(tag(control("/backend/readmark?uid=" + UID + "&fid=" + FRIEND + "&type=1"), "msgid"));
        }
        assertEquals(Integer.valueOf(msgid), mark);
        // acknowledged: the app no longer keeps the mark to send again
        for (end = System.currentTimeMillis() + LOADED; System.currentTimeMillis() < end
                && chat.getDb().findAllByWhere(CmdReadEntity.class, "fid='" + FRIEND + "'").size() > 0;) {
            idleFor(100);
        }
        assertEquals(0, chat.getDb().findAllByWhere(CmdReadEntity.class, "fid='" + FRIEND + "'").size());
    }

    /** a message sent while the stand-in is unreachable fails, is listed among the failed messages and resent from there */
    @Test
    public void failedMessageIsListedAndResent() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        String text = "失败" + System.nanoTime();
        long timeout = ShadowLiblksjni.timeoutMillis;
        control("/backend/unreachable?uid=" + UID + "&on=1");
        try {
            // the channel gives up on an unanswered message sooner than a phone would
            ShadowLiblksjni.timeoutMillis = 300;
            type(chat, R.id.msg, text);
            chat.findViewById(R.id.sendmsg_btn).performClick();
            int row = waitForRow(chat, text, 2000);
            long end = System.currentTimeMillis() + LOADED;
            while (System.currentTimeMillis() < end && !"false".equals(chat.getAdapter().getList().get(row).getSuccess())) {
                idleFor(100);
            }
            assertEquals("false", chat.getAdapter().getList().get(row).getSuccess());
        } finally {
            ShadowLiblksjni.timeoutMillis = timeout;
            control("/backend/unreachable?uid=" + UID + "&on=0");
        }
        chat.finish();
        center.findViewById(R.id.tab_notice).performClick();
        waitForText(center, "失败消息", 5000);
        click(center, "失败消息");
        MsgFailActivity failed = next(MsgFailActivity.class, 5000);
        ListView lv = (ListView) failed.findViewById(R.id.faillist);
        waitForRows(lv, text, 5000);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.resendBT).performClick();
        waitForMsg(UID, FRIEND, text, 10000);
    }

    /**
     * a file sent in a discussion while the stand-in was unreachable, whose chat row has since
     * given way to newer messages, is resent from the failed messages to the discussion
     */
    @Test
    public void failedDiscussionFileIsResentToTheDiscussion() throws Exception {
        deviceStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "agenda" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), "议程".getBytes("UTF-8"));
        CenterActivity center = logIn(UID, PASSWORD);
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.discussion_list).performClick();
        clickWhenShown(center, "聊天测试组");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(800);
        long timeout = ShadowLiblksjni.timeoutMillis;
        control("/backend/unreachable?uid=" + UID + "&on=1");
        try {
            ShadowLiblksjni.timeoutMillis = 300;
            FileListActivity files = fileList(chat);
            files.findViewById(R.id.sdstoreLy).performClick();
            pickAndSend(chat, files, next(FileDetailActivity.class, 5000), file.getName());
            MsgEntity sent = null;
            long end = System.currentTimeMillis() + LOADED;
            while (System.currentTimeMillis() < end && !(sent != null && "false".equals(sent.getSuccess()))) {
                idleFor(100);
                for (MsgEntity m : chat.getAdapter().getList()) {
                    sent = file.getName().equals(m.getFilename()) ? m : sent;
                }
            }
            assertEquals("false", sent.getSuccess());
        } finally {
            ShadowLiblksjni.timeoutMillis = timeout;
            control("/backend/unreachable?uid=" + UID + "&on=0");
        }
        // the others talk on: reopened, the chat keeps its last page of messages only
        for (int i = 0; i < 16; i++) {
            control("/backend/discwrite?srcid=" + FRIEND + "&did=2001&text=" + URLEncoder.encode("后来" + i, "UTF-8"));
        }
        waitForRow(chat, "后来15", 10000);
        chat.finish();
        idle();
        click(center, "聊天测试组");
        next(SendMsgActivity.class, 5000).finish();
        idle();
        center.findViewById(R.id.tab_notice).performClick();
        waitForText(center, "失败消息", 5000);
        click(center, "失败消息");
        MsgFailActivity failed = next(MsgFailActivity.class, 5000);
        ListView lv = (ListView) failed.findViewById(R.id.faillist);
        waitForRows(lv, "文件", 5000);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.resendBT).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && !control("/backend/discmsgs?did=2001").contains(file.getName())) {
            idleFor(100);
        }
        assertTrue(control("/backend/discmsgs?did=2001").contains(file.getName()));
    }

    /** a voice message that failed while the stand-in was unreachable is resent by tapping its failure mark in the chat */
    @Test
    public void failedVoiceIsResentFromChat() throws Exception {
        deviceStorage();
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        int before = control("/backend/msgs?srcid=" + UID + "&dstid=" + FRIEND).split("type=\"5\"", -1).length;
        long timeout = ShadowLiblksjni.timeoutMillis;
        control("/backend/unreachable?uid=" + UID + "&on=1");
        MsgEntity voice = null;
        try {
            ShadowLiblksjni.timeoutMillis = 300;
            chat.findViewById(R.id.msg_recordBT).performClick();
            idle();
            chat.findViewById(R.id.iv_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            idleFor(1800);
            chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2000, 2000, 0));
            long end = System.currentTimeMillis() + LOADED;
            while (System.currentTimeMillis() < end && !(voice != null && "false".equals(voice.getSuccess()))) {
                idleFor(100);
                List<MsgEntity> list = chat.getAdapter().getList();
                voice = list.isEmpty() || !"5".equals(list.get(list.size() - 1).getType()) ? null : list.get(list.size() - 1);
            }
            assertEquals("false", voice.getSuccess());
        } finally {
            ShadowLiblksjni.timeoutMillis = timeout;
            control("/backend/unreachable?uid=" + UID + "&on=0");
        }
        rowView(chat, chat.getAdapter().getList().indexOf(voice)).findViewById(R.id.sendfail).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end
                && control("/backend/msgs?srcid=" + UID + "&dstid=" + FRIEND).split("type=\"5\"", -1).length == before) {
            idleFor(100);
        }
        assertEquals(before + 1, control("/backend/msgs?srcid=" + UID + "&dstid=" + FRIEND).split("type=\"5\"", -1).length);
    }

    /** a new message pops up on screen (OnscreenBroadcast, OnscreenActivity); a reply typed there reaches the friend */
    @Test
    public void newMessagePopsUpAndIsAnswered() throws Exception {
        logIn(UID, PASSWORD);
        idleFor(500);
        String text = "弹出" + System.nanoTime();
        write(FRIEND, UID, text);
        OnscreenActivity popup = next(OnscreenActivity.class, 10000);
        waitForText(popup, text, 5000);
        waitForText(popup, FRIEND_NAME, 2000);
        String reply = "收到" + System.nanoTime();
        ((TextView) popup.findViewById(R.id.et_msg)).setText(reply);
        popup.findViewById(R.id.b_send).performClick();
        waitForMsg(UID, FRIEND, reply, 10000);
    }

    /** the sticker manager (the face panel's 收藏, 添加) adds a picture as a sticker kept by the server, then deletes it */
    @Test
    public void stickerIsAddedAndDeleted() throws Exception {
        devicePicture("sticker.png");
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        chat.findViewById(R.id.msg_face).performClick();
        idleFor(300);
        View add = stickerTile(chat.findViewById(R.id.faceLy), -2L);
        if (add == null) {
            // the panel opens on another set: its toolbar's last one, 收藏
            ViewGroup toolbar = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.faceLy)).getChildAt(0);
            toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
            idleFor(300);
            add = stickerTile(chat.findViewById(R.id.faceLy), -2L);
        }
        assertNotNull("no 添加 tile", add);
        add.performClick();
        XemojiManagerActivity manager = next(XemojiManagerActivity.class, 5000);
        waitForText(manager, "共0个表情", 2000);
        GridView grid = (GridView) manager.findViewById(R.id.gv_xemojis);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PhotoUploadActivity photos = next(PhotoUploadActivity.class, 5000);
        GridView pictures = (GridView) photos.findViewById(R.id.gridview);
        long end = System.currentTimeMillis() + LOADED;
        while (pictures.getAdapter() == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        photos.findViewById(R.id.ll_upload).performClick();
        shadowOf(manager).receiveResult(new Intent(manager, PhotoUploadActivity.class), Activity.RESULT_OK, resultOf(photos, 10000));
        waitForText(manager, "共1个表情", 15000);
        String md5 = tag(control("/backend/stickers?uid=" + UID), "md5");

        // 编辑, the sticker, 删除
        manager.findViewById(R.id.top_rightLy).performClick();
        idle();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tap(manager.findViewById(R.id.ll_delete));
        waitForText(manager, "共0个表情", 10000);
        assertTrue(!control("/backend/stickers?uid=" + UID).contains(md5));
    }

    /** a picture taken with the camera (the device's camera app writes it where it is asked) is sent */
    @Test
    public void pictureFromCameraIsSent() throws Exception {
        deviceStorage();
        gallery();
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        click(chat, chat.getString(R.string.camera));
        CameraPreviewActivity preview = next(CameraPreviewActivity.class, 5000);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera: a photo of random pixels where the app asked for it, saved to the media store
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Random r = new Random();
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        ImageIO.write(img, "jpg", photo);
        PhoneMediaProvider.pictures.add(photo.getPath());
        shadowOf(preview).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        preview.findViewById(R.id.uploadBT).performClick();
        shadowOf(chat).receiveResult(new Intent(chat, CameraPreviewActivity.class), Activity.RESULT_OK, resultOf(preview, 2000));

        Sent sent = waitForMsg(UID, FRIEND, "type=\"3\"", 15000);
        assertEquals("80", attr(sent.msgData, "w"));
        assertTrue(download(attr(sent.msgData, "url")).length > 0);
    }

    /** a discussion's history from the server (the discussion chat's top right) lists what was said there; one is deleted */
    @Test
    public void discussionHistoryListsAndDeletes() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.discussion_list).performClick();
        waitForText(center, "聊天测试组", 10000);
        click(center, "聊天测试组");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(800);
        String first = "组里一" + System.nanoTime(), second = "组里二" + System.nanoTime();
        for (String text : new String[] { first, second }) {
            type(chat, R.id.msg, text);
            chat.findViewById(R.id.sendmsg_btn).performClick();
            int row = waitForRow(chat, text, 2000);
            long end = System.currentTimeMillis() + LOADED;
            while (System.currentTimeMillis() < end && !"true".equals(chat.getAdapter().getList().get(row).getSuccess())) {
                idleFor(100);
            }
        }
        chat.findViewById(R.id.top_rightLy).performClick();
        DiscussionRoamingActivity history = next(DiscussionRoamingActivity.class, 5000);
        ListView lv = (ListView) history.findViewById(R.id.lv_list);
        String shown = waitForRows(lv, second, 10000);
        assertTrue(shown, shown.contains(first));

        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(first)) {
                v.findViewById(R.id.tv_content).performLongClick();
                break;
            }
        }
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewWithTag("l_content3").performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end && rows(lv).contains(first)) {
            idleFor(100);
        }
        shown = waitForRows(lv, second, 5000);
        assertTrue(shown, !shown.contains(first));
    }

    /** a voice call (更多, ID电话) rings the friend, whose phone answers; the hub's 消息 tab's call row reopens its screen; hung up, the stand-in has the call's signals */
    @Test
    public void voiceCallIsAnsweredAndEnded() throws Exception {
        control("/backend/callanswer?uid=" + FRIEND + "&answer=1");
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        click(chat, chat.getString(R.string.id_phone));
        VoiceActivity voice = next(VoiceActivity.class, 5000);
        // the system runs the call service the screen starts, and each command it is sent after
        ServiceController<MediaService> service = null;
        long end = System.currentTimeMillis() + LOADED;
        String toast = null;
        while (System.currentTimeMillis() < end && !"语音请求同意".equals(toast)) {
            idleFor(100);
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MediaService.class.getName().equals(started.getComponent().getClassName())) {
                    service = service == null ? Robolectric.buildService(MediaService.class, started).create()
                            : service.withIntent(started);
                    service.startCommand(0, 1);
                }
            }
            toast = ShadowToast.getTextOfLatestToast();
        }
        assertEquals("语音请求同意", toast);
        // back to the hub: the 消息 tab's call row reopens the screen on the call
        voice.finish();
        chat.finish();
        center.findViewById(R.id.tab_notice).performClick();
        waitForText(center, "你正在ID电话", 5000);
        click(center, "你正在ID电话");
        voice = next(VoiceActivity.class, 5000);
        waitForText(voice, FRIEND_NAME, 5000);
        voice.findViewById(R.id.iv_close).performClick();
        Intent hangUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(hangUp).startCommand(0, 2);
        // the service stops itself on hanging up, and the system destroys it, ending its call timer
        service.destroy();
        String calls = control("/backend/calls");
        for (end = System.currentTimeMillis() + LOADED; !calls.contains(UID + "," + FRIEND + ",5") && System.currentTimeMillis() < end;) {
            idleFor(100);
            calls = control("/backend/calls");
        }
        assertTrue(calls, calls.contains(UID + "," + FRIEND + ",1"));
        assertTrue(calls, calls.contains(UID + "," + FRIEND + ",5"));
    }

    private static final String COMPANY_UID = "20006", COMPANY_PASSWORD = "200006";

    /** a company user's apps tab: 会议目录 opens the OA's page in the web screen, and the stand-in serves it as his */
    @Test
    public void webAppOpensItsPage() throws Exception {
        CenterActivity center = logIn(COMPANY_UID, COMPANY_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work13));
        TrendsDetailActivity page = next(TrendsDetailActivity.class, 5000);
        waitForText(page, center.getString(R.string.work13), 2000);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(page.getString(R.string.oa_url) + "/meeting", url);
        // what the web view asks for: the page, with the cookie the app set for it
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        String served = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(served, served.contains("<title>会议目录</title>") && served.contains("吴应"));
    }

    /** the apps tab's 更多>> (the apps manager): 编辑, 写日报 added, 需我审批 taken off, 完成; the apps tab shows what was kept */
    @Test
    public void appsManagerAddsAndRemovesApps() throws Exception {
        CenterActivity center = logIn(COMPANY_UID, COMPANY_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        String add = center.getString(R.string.work18), remove = center.getString(R.string.work1);
        String shown = texts(center.getWindow().getDecorView());
        assertTrue(shown, shown.contains(remove) && !shown.contains(add));
        click(center, "更多>>");
        Intent opened = nextStarted(LOADED);
        assertEquals(IdAppAddActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<IdAppAddActivity> controller = Robolectric.buildActivity(IdAppAddActivity.class, opened).setup();
        IdAppAddActivity apps = controller.get();
        apps.findViewById(R.id.top_rightLy).performClick();
        click(apps, add);
        click(apps, remove);
        apps.findViewById(R.id.top_rightLy).performClick();
        assertTrue(apps.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(center).receiveResult(opened, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        idle();
        shown = texts(center.getWindow().getDecorView());
        assertTrue(shown, shown.contains(add) && !shown.contains(remove));
    }

    // ------------------------------------------------------------------------------------------

    /** the sticker tile of this id under v (tagged with its XemojiEntity), or null */
    static View stickerTile(View v, long id) {
        Object tag = v.getTag(R.id.key_xemoji);
        if (tag instanceof XemojiEntity && ((XemojiEntity) tag).getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = stickerTile(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the texts of all the list's rows, drawn by its adapter */
    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /** waits until a row of the list shows text; what the rows show then */
    static String waitForRows(ListView lv, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        String shown = rows(lv);
        while (!shown.contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
            shown = rows(lv);
        }
        assertTrue(shown, shown.contains(text));
        return shown;
    }

    /** uid's remark for fid, as the stand-in keeps uid's friend list, or null when fid is not in it */
    static String friendEntry(String uid, String fid) throws Exception {
        String answer = control("/backend/friend?uid=" + uid + "&fid=" + fid);
        return answer.contains("<code>0</code>") ? tag(answer, "markname") : null;
    }

    /** the text of the first element of this name in an XML answer */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        assertTrue(name + " in " + xml, m.find());
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** the device's external storage: mounted, with room */
    static void deviceStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** what the friend's client does to send a file: uploads it to the file server; the URL it is served at */
    public static String upload(File f) throws Exception {
        String name = f.getName();
        String boundary = "b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.configuredPort()
                + "/api?c=file&m=upFile&ext=" + name.substring(name.lastIndexOf('.') + 1)).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        java.io.OutputStream out = c.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition:form-data;name=\"filename\";filename=\"" + name
                + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(Files.readAllBytes(f.toPath()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
        Matcher m = Pattern.compile("<img_path>(.*)</img_path>").matcher(answer);
        assertTrue(answer, m.find());
        return "http://127.0.0.1:" + Backend.configuredPort() + "/" + m.group(1);
    }

    /** srcid's client sends dstid a message with this MsgData (the stand-in's control request) */
    static void friendSends(String srcid, String dstid, String msgData) throws Exception {
        String answer = control("/backend/send?srcid=" + srcid + "&dstid=" + dstid + "&msgdata="
                + URLEncoder.encode(msgData, "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
    }

    /** the position of the chat's row whose message holds text (its content, URL or file), within millis */
    static int waitForRow(SendMsgActivity chat, String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            List<MsgEntity> list = chat.getAdapter().getList();
            for (int i = list.size() - 1; i >= 0; i--) {
                MsgEntity m = list.get(i);
                if (text.equals(m.getContent()) || text.equals(m.getTarget()) || text.equals(m.getFilepath())) {
                    return i;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the chat lists no message holding " + text);
    }

    /** the chat's + and 文件: the file list */
    static FileListActivity fileList(SendMsgActivity chat) throws InterruptedException {
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        click(chat, chat.getString(R.string.file_select));
        return next(FileListActivity.class, 5000);
    }

    /** the file of this name picked on the file list's page and 发送: the chat gets it back through the list */
    static void pickAndSend(SendMsgActivity chat, FileListActivity files, FileDetailActivity page, String name) throws Exception {
        waitForText(page, name, 5000);
        click(page, name);
        waitForText(page, "发送(1)", 2000);
        page.findViewById(R.id.sendBT).performClick();
        shadowOf(files).receiveResult(new Intent(files, FileDetailActivity.class), Activity.RESULT_OK, resultOf(page, 2000));
        shadowOf(chat).receiveResult(new Intent(chat, FileListActivity.class), Activity.RESULT_OK, resultOf(files, 2000));
    }

    /** the chat's row at this position: the list's own row while the list shows it, else as the list draws it */
    static View rowView(SendMsgActivity chat, int position) {
        ListView lv = (XListView) chat.findViewById(R.id.msg_list);
        idle();
        int child = position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition();
        return child >= 0 && child < lv.getChildCount() ? lv.getChildAt(child) : chat.getAdapter().getView(position, null, lv);
    }

    /** the chat info's history from the server, opened from the friend's chat */
    private static FriendRoamingActivity history(CenterActivity center, String friend) throws Exception {
        SendMsgActivity chat = openChat(center, friend);
        chat.findViewById(R.id.top_rightLy).performClick();
        SendMsgInfoActivity info = next(SendMsgInfoActivity.class, 5000);
        info.findViewById(R.id.ll_roaming).performClick();
        return next(FriendRoamingActivity.class, 5000);
    }

    /** what a microphone recorded: an AMR file of the given number of 20 ms frames, a random byte in them (so each upload is new) */
    private static File recordedVoice(int frames) throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".amr");
        java.io.FileOutputStream out = new java.io.FileOutputStream(voice);
        out.write("#!AMR\n".getBytes("ISO-8859-1"));
        byte[] frame = new byte[32];
        frame[0] = 0x3c;
        frame[1] = (byte) new Random().nextInt();
        for (int i = 0; i < frames; i++) {
            out.write(frame);
        }
        out.close();
        return voice;
    }

    /**
     * a picture in the device's photos: a PNG of random pixels (so each upload is new) under the
     * external storage, listed by the media store as the camera or gallery would
     */
    public static File devicePicture(String name) throws Exception {
        deviceStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, System.nanoTime() + name);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Random r = new Random();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        ImageIO.write(img, "png", f);
        gallery().add(f.getPath());
        return f;
    }

    /** the device's media store, empty (the stand-in from stubs/robolectric): the pictures' paths it lists */
    static List<String> gallery() {
        PhoneMediaProvider.pictures.clear();
        PhoneMediaProvider.music.clear();
        PhoneMediaProvider.videos.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(PhoneMediaProvider.class).create(info);
        return PhoneMediaProvider.pictures;
    }

    /** the hub's friend tab, the friend list, group 我的好友, the friend: the chat with them */
    static SendMsgActivity openChat(CenterActivity center, String name) throws Exception {
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, "我的好友", 10000);
        ListView groups = groupList(center, "我的好友");
        for (int i = 0; i < groups.getCount(); i++) {
            if ("我的好友".equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
            }
        }
        // the friend's row, which may lie below the rows on screen
        long end = System.currentTimeMillis() + LOADED;
        while (true) {
            try {
                click(center, name);
                break;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                idleFor(200);
            }
        }
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        // its controls answer once it has loaded (half a second)
        idleFor(800);
        return chat;
    }

    /** the result the activity finished with, within millis */
    public static Intent resultOf(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(activity.getClass().getSimpleName() + " did not finish", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** a message as the stand-in keeps it */
    static class Sent {
        int msgid;
        String msgData;
    }

    /** the newest message from srcid to dstid whose MsgData holds the text, as the stand-in keeps it */
    static Sent waitForMsg(String srcid, String dstid, String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            Matcher m = Pattern.compile("<element><msgid>(\\d+)</msgid><msgdata>(.*?)</msgdata></element>")
                    .matcher(control("/backend/msgs?srcid=" + srcid + "&dstid=" + dstid));
            while (m.find()) {
                String msgData = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                if (msgData.contains(text)) {
                    Sent sent = new Sent();
                    sent.msgid = Integer.parseInt(m.group(1));
                    sent.msgData = msgData;
                    return sent;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message from " + srcid + " to " + dstid + " holding " + text);
    }

    static String attr(String xml, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
        assertTrue(name + " in " + xml, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    static byte[] download(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }

    /** a file of 3 GB the friend sends (from his computer) is listed with its size; its preview opens and shows it */
    @Test
    public void receivedLargeFileIsListedAndPreviewed() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        SendMsgActivity chat = openChat(center, FRIEND_NAME);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "备份" + System.nanoTime() + ".zip");
        Files.write(file.toPath(), ("备份 " + new Random().nextLong()).getBytes("UTF-8"));
        String url = upload(file);
        friendSends(FRIEND, UID, "<MsgData><Data type=\"6\" url=\"" + url + "\" name=\"" + file.getName()
                + "\" size=\"3221225472\"></Data></MsgData>");

        int row = waitForRow(chat, url, 10000);
        View item = rowView(chat, row);
        assertTrue(texts(item), texts(item).contains(file.getName()) && texts(item).contains("3.00G"));
        item.findViewById(R.id.msg_self_imgLy).performClick();
        FilePreviewActivity preview = next(FilePreviewActivity.class, 5000);
        String shown = waitForText(preview, file.getName(), 2000);
        assertTrue(shown, shown.contains("3.00G"));
    }
}
