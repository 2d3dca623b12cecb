package com.id10000.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.id10000.R;
import com.id10000.frame.common.ContentValue;
import com.id10000.ui.attendance.AttendanceTest;
import com.id10000.ui.chat.ChatTest;
import com.id10000.ui.crm.CrmCountryActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.CustomerListActivity;
import com.id10000.ui.file.FileDetailActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.photo.PhotoSelectActivity;
import com.id10000.ui.photo.PhotoUploadActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the OA and CRM web pages' calls into the app (WebActivity.JavascriptInterface, registered
 * as "phone") open and hand back. Robolectric's web view runs no JavaScript: each test calls the
 * registered object's method as the page would and reads the "javascript:" address the web view is
 * asked to load. Pages are opened from the hub as a person opens them.
 */
public class WebPagesTest extends AppDriver {

    /** a member of the CRM's company 25 (seed-crm.properties); 25001 is its administrator */
    private static final String MEMBER = "25002", MEMBER_PASSWORD = "250002";

    /**
     * screens: 会议目录's page opens a colleague's chat (sendMsg) and, with no page to go back to,
     * closes (backWindow); a customer's CRM page opens another CRM page (jumpToWeb), which goes
     * back to its earlier page, then closes to the CRM home under it, which shows 商机's contracts
     * (jumpPage); closeWindow closes the customer's page
     */
    @Test
    public void screens() throws Exception {
        CenterActivity center = logIn(MEMBER, MEMBER_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work13));
        TrendsDetailActivity meetings = opened(TrendsDetailActivity.class).get();
        phone(meetings).sendMsg("25001");
        Intent chat = nextStarted(LOADED);
        assertEquals(SendMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("25001", chat.getStringExtra("fid"));
        phone(meetings).backWindow();
        assertTrue(meetings.isFinishing());

        CrmWebActivity customer = customerPage(center).get();
        phone(customer).jumpToWeb("/custom/m_add", "新建客户");
        CrmWebActivity add = opened(CrmWebActivity.class).get();
        waitForText(add, "新建客户", 2000);
        String url = web(add).getLastLoadedUrl();
        assertEquals(add.getString(R.string.crm_url) + "/custom/m_add", url);
        assertTrue(served(url).contains("<h3>新建</h3>"));
        // a link on it followed (the web view's history), backWindow goes back to it
        web(add).pushEntryToHistory(url);
        web(add).pushEntryToHistory(url + "?step=2");
        phone(add).backWindow();
        assertEquals(1, web(add).getGoBackInvocations());
        assertFalse(add.isFinishing());
        phone(add).jumpPage("contract");
        Intent contracts = nextStarted(LOADED);
        assertEquals(CrmMainActivity.class.getName(), contracts.getComponent().getClassName());
        assertEquals(200, contracts.getIntExtra("crmmain", 0));
        assertTrue(add.isFinishing());
        // the system, by the manifest's launch mode: a singleTask CRM home under the pages takes the
        // start (onNewIntent), any other start opens a new one
        CrmMainActivity crm = crmHome.get();
        if (crm.getPackageManager().getActivityInfo(contracts.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            crmHome.newIntent(contracts);
        } else {
            crm = Robolectric.buildActivity(CrmMainActivity.class, contracts).setup().get();
        }
        idle();
        assertEquals(2, ((ViewPager) crm.findViewById(R.id.id_vp_viewpager)).getCurrentItem());
        assertEquals(1, ((ViewPager) crm.findViewById(R.id.fl_business_container)).getCurrentItem());
        waitForText(crm, "机床合同", 10000);
        idleFor(600); // the pager's scroll to the section settles (ViewPager's longest)
        snap(crm, new File("target/screens/web-jumppage-contracts.png"));
        phone(customer).closeWindow();
        assertTrue(customer.isFinishing());
    }

    /**
     * pickers on a customer's CRM page: the date (createTimeView), a choice of one and of two
     * columns (createPickTextView), the region (createRegionPopView: CrmCountryActivity) and a
     * customer (selectCustomer: CustomerListActivity), each handed back to the page
     */
    @Test
    public void pickers() throws Exception {
        CenterActivity center = logIn(MEMBER, MEMBER_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        ActivityController<CrmWebActivity> controller = customerPage(center);
        CrmWebActivity page = controller.get();
        final WebActivity.JavascriptInterface phone = phone(page);

        fromPage(new Runnable() {
            @Override
            public void run() {
                phone.createTimeView("拜访日期", "拜访时间", "1", "day");
            }
        });
        Dialog time = ShadowDialog.getLatestDialog();
        waitForText(time, "拜访日期");
        time.findViewById(R.id.tv_finish).performClick();
        idle();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("javascript:oa_module.time('" + today + "','day')", web(page).getLastLoadedUrl());

        String ways = "[{\"id\":\"1\",\"title\":\"电话\"},{\"id\":\"2\",\"title\":\"上门\"}]";
        phone.createPickTextView(ways, "2", "拜访方式", "way");
        pickText(page);
        assertEquals("javascript:oa_module.select('上门;2','way')", web(page).getLastLoadedUrl());
        String levels = "[{\"id\":\"3\",\"title\":\"小客户\"},{\"id\":\"4\",\"title\":\"大客户\"}]";
        phone.createPickTextView(ways, "1", levels, "4", "方式和级别", "both");
        pickText(page);
        assertEquals("javascript:oa_module.select('电话;1;大客户;4','both')", web(page).getLastLoadedUrl());
        // a name with a quote reaches the page as text, not as script
        String brands = "[{\"id\":\"7\",\"title\":\"麦当劳(McDonald's)\"}]";
        phone.createPickTextView(brands, "7", "品牌", "brand");
        pickText(page);
        assertEquals("javascript:oa_module.select('麦当劳(McDonald\\u0027s);7','brand')", web(page).getLastLoadedUrl());

        // the region the page had, 北京 北京市 海淀区, picked again
        controller.pause();
        phone.createRegionPopView(16842752, 16843008, 16843011, "city");
        CrmCountryActivity regions = opened(CrmCountryActivity.class).get();
        Dialog wheels = waitForDialog(R.id.wv_area);
        assertEquals(5, shadowOf(page).peekNextStartedActivityForResult().requestCode);
        wheels.findViewById(R.id.tv_finish).performClick();
        handBack(controller, regions);
        assertEquals("javascript:oa_module.select_city('北京 北京市 海淀区;16842752;16843008;16843011','city')",
                web(page).getLastLoadedUrl());

        controller.pause();
        phone.selectCustomer("cust");
        CustomerListActivity customers = opened(CustomerListActivity.class).get();
        waitForText(customers, "东方商贸", 10000);
        click(customers, "东方商贸");
        String id = ChatTest.resultOf(customers, 2000).getStringExtra("id");
        handBack(controller, customers);
        assertEquals("javascript:oa_module.select('东方商贸;" + id + "','cust')", web(page).getLastLoadedUrl());
    }

    /**
     * uploads from 会议目录's page: a file from the SD card (upload), a picture from the photos
     * (photoupload, and selectImgsView's 从相册选择) and a voice recorded from the microphone
     * (record) go to the file server; the page gets the addresses it serves them at
     */
    @Test
    public void uploads() throws Exception {
        File picture = ChatTest.devicePicture("web.png");
        File file = new File(Environment.getExternalStorageDirectory(), "附件" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), ("会议纪要 " + System.nanoTime()).getBytes("UTF-8"));
        CenterActivity center = logIn(MEMBER, MEMBER_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work13));
        ActivityController<TrendsDetailActivity> controller = opened(TrendsDetailActivity.class);
        TrendsDetailActivity page = controller.get();
        WebActivity.JavascriptInterface phone = phone(page);

        // none left to upload: said so, and the next upload opens
        phone.upload("0", "", "", "0", "doc");
        assertEquals("上传文件已满", ShadowToast.getTextOfLatestToast());
        controller.pause();
        phone.upload("0", "", "", "5", "doc");
        FileListActivity files = opened(FileListActivity.class).get();
        files.findViewById(R.id.sdstoreLy).performClick();
        FileDetailActivity folder = next(FileDetailActivity.class, 5000);
        waitForText(folder, "DCIM", 5000);
        click(folder, file.getName());
        folder.findViewById(R.id.sendBT).performClick();
        shadowOf(files).receiveResult(new Intent(files, FileDetailActivity.class), Activity.RESULT_OK,
                ChatTest.resultOf(folder, 2000));
        handBack(controller, files);
        String sent = waitForLoad(page, "javascript:oa_module.file('");
        assertArrayEquals(Files.readAllBytes(file.toPath()), download(sent.split("'")[1].split(",")[0]));

        phone.photoupload("1", "", "", "0", "pic");
        assertEquals("上传图片已满", ShadowToast.getTextOfLatestToast());
        controller.pause();
        phone.photoupload("1", "", "", "1", "pic");
        PhotoUploadActivity photos = opened(PhotoUploadActivity.class).get();
        pickPicture((GridView) photos.findViewById(R.id.gridview));
        photos.findViewById(R.id.ll_upload).performClick();
        handBack(controller, photos);
        sent = waitForLoad(page, "javascript:oa_module.photo(\"");
        assertTrue(sent, sent.contains("," + picture.getName() + ",") && sent.endsWith("\",\"pic\")"));
        assertTrue(download(sent.split("\"")[1].split(",")[0]).length > 0);

        fromPage(new Runnable() {
            @Override
            public void run() {
                phone.selectImgsView("shot");
            }
        });
        controller.pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_picture).performClick();
        PhotoSelectActivity select = opened(PhotoSelectActivity.class).get();
        pickPicture((GridView) select.findViewById(R.id.gridview));
        select.findViewById(R.id.ll_upload).performClick();
        handBack(controller, select);
        sent = waitForLoad(page, "javascript:oa_module.photo(\"");
        assertTrue(sent, sent.endsWith("\",\"shot\")"));

        fromPage(new Runnable() {
            @Override
            public void run() {
                phone.record("voice");
            }
        });
        idleFor(1800);
        Dialog recording = ShadowDialog.getLatestDialog();
        ((ViewGroup) recording.findViewById(android.R.id.content)).getChildAt(0).performClick();
        sent = waitForLoad(page, "javascript:oa_module.record(\"");
        byte[] voice = download(sent.split("\"")[1].split(",")[0]);
        assertEquals("#!AMR\n", new String(voice, 0, 6, "ISO-8859-1"));
        assertTrue(sent, sent.endsWith("," + voice.length + ",1\",\"voice\")"));
    }

    /**
     * previews from 会议目录's page of what the file server holds: a file (filepreview:
     * FilePreviewActivity), a picture (photopreview: ImageTouchActivity) and a voice (playAudio:
     * downloaded and played, its length shown)
     */
    @Test
    public void previews() throws Exception {
        File picture = ChatTest.devicePicture("preview.png");
        File file = new File(picture.getParentFile(), "纪要" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), "第一季度会议纪要".getBytes("UTF-8"));
        File voice = new File(picture.getParentFile(), System.nanoTime() + ".amr");
        FileOutputStream out = new FileOutputStream(voice);
        out.write("#!AMR\n".getBytes("ISO-8859-1"));
        out.write(new byte[150 * 32]);
        out.close();
        String fileUrl = ChatTest.upload(file), pictureUrl = ChatTest.upload(picture), voiceUrl = ChatTest.upload(voice);
        CenterActivity center = logIn(MEMBER, MEMBER_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work13));
        ActivityController<TrendsDetailActivity> controller = opened(TrendsDetailActivity.class);
        WebActivity.JavascriptInterface phone = phone(controller.get());

        phone.filepreview(file.getName(), fileUrl, String.valueOf(file.length()));
        FilePreviewActivity preview = opened(FilePreviewActivity.class).get();
        waitForText(preview, file.getName(), 2000);
        assertEquals(fileUrl, preview.getIntent().getStringExtra("filepath"));
        // back from the preview: the page is shown again
        controller.pause();
        controller.resume();

        phone.photopreview("{\"select\":0,\"urls\":[\"" + pictureUrl + "\"]}");
        ImageTouchActivity full = opened(ImageTouchActivity.class).get();
        assertEquals(pictureUrl, full.getIntent().getStringExtra("filepath"));
        waitForText(full, "1/1", 5000);

        // a voice the file server does not hold: the download fails, its progress goes
        ShadowToast.reset();
        fromPage(new Runnable() {
            @Override
            public void run() {
                phone.playAudio(voiceUrl + ".gone");
            }
        });
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertEquals(downloading.getContext().getString(R.string.downloadFail), waitForToast(10000));
        assertFalse(downloading.isShowing());

        fromPage(new Runnable() {
            @Override
            public void run() {
                phone.playAudio(voiceUrl);
            }
        });
        File played = new File(ContentValue.PATH + MEMBER + "/record" + voiceUrl.substring(voiceUrl.lastIndexOf('/')));
        Dialog player = waitForDialog(R.id.tv_end_time);
        waitForText(player, "0:03");
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(played.toPath()));
    }

    /**
     * pay: a task launched with a red-packet reward, its recharge declined (我知道了), opens the page
     * of the launcher's tasks, which offers the reward's order; its phone.pay asks READY_TO_PAY for
     * it; the pay SDK answers unpaid, a wrong pay password is refused, the right one pays it from
     * the wallet's balance and the page reloads without it
     */
    @Test
    public void pay() throws Exception {
        String uid = "26001";
        String before = balance(uid);
        CenterActivity center = logIn(uid, "260001");
        String name = "网页付款" + System.nanoTime() % 1000;
        AttendanceTest.launchWithReward(center, name);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBT).performClick();
        TrendsDetailActivity page = opened(TrendsDetailActivity.class).get();
        String url = web(page).getLastLoadedUrl();
        Matcher order = Pattern.compile(name + " <a href=\"javascript:phone\\.pay\\('([0-9]+)'\\)").matcher(served(url));
        assertTrue(served(url), order.find());
        WebActivity.JavascriptInterface phone = phone(page);

        // the type of payment changed to the pay SDK (支付宝): unpaid
        fromPage(new Runnable() {
            @Override
            public void run() {
                phone.pay(order.group(1));
            }
        });
        waitForDialog(R.id.pwd_1).findViewById(R.id.pay_type).performClick();
        idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_type2).performClick();
        String toast = waitForToast(10000);
        assertTrue(toast, toast.startsWith("支付"));
        assertEquals(before, balance(uid));

        phone.pay(order.group(1));
        ShadowToast.reset();
        payPassword(waitForDialog(R.id.pwd_1), "111111");
        assertEquals("支付密码错误", waitForToast(10000));
        assertEquals(before, balance(uid));

        phone.pay(order.group(1));
        ShadowToast.reset();
        payPassword(waitForDialog(R.id.pwd_1), "262626");
        assertEquals("支付成功", waitForToast(10000));
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("5")),
                new java.math.BigDecimal(balance(uid)));
        assertEquals(1, web(page).getReloadInvocations());
        assertFalse(served(url).contains("phone.pay('" + order.group(1) + "')"));
    }

    /** the CRM home the last customerPage went through, under the page in the task */
    private static ActivityController<CrmMainActivity> crmHome;

    /** the hub's apps tab, the CRM, its customers, a customer: its CRM page (CrmWebActivity) */
    private static ActivityController<CrmWebActivity> customerPage(CenterActivity center) throws Exception {
        center.findViewById(R.id.ll_crm).performClick();
        crmHome = opened(CrmMainActivity.class);
        CrmMainActivity crm = crmHome.get();
        waitForText(crm, "本月计划合同金额", 10000);
        crm.findViewById(R.id.ll_customer).performClick();
        waitForText(crm, "华北机械", 10000);
        click(crm, "华北机械");
        return opened(CrmWebActivity.class);
    }

    /** the next activity the app starts, which must be of this class, built and shown */
    private static <T extends Activity> ActivityController<T> opened(Class<T> type) throws Exception {
        Intent intent = nextStarted(LOADED);
        assertNotNull("nothing opened " + type.getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * the page's call, made as a web view makes it: on the bridge's own thread, not the main
     * thread; then what the app posts for it is run
     */
    public static void fromPage(final Runnable call) throws Exception {
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError("the page's call failed", thrown[0]);
        }
        idle();
    }

    /** the object the page calls as "phone" */
    private static WebActivity.JavascriptInterface phone(Activity page) {
        return (WebActivity.JavascriptInterface) web(page).getJavascriptInterface("phone");
    }

    private static org.robolectric.shadows.ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /** the screen opened for a result finished: the system hands its result to the page, which resumes */
    private static void handBack(ActivityController<? extends Activity> page, Activity opened) throws Exception {
        Intent result = ChatTest.resultOf(opened, 10000);
        shadowOf(page.get()).receiveResult(new Intent(page.get(), opened.getClass()), Activity.RESULT_OK, result);
        page.resume();
        idle();
    }

    /** the last address waited for */
    private static String loaded;

    /** the address the web view is asked to load next that starts so, within LOADED */
    private static String waitForLoad(Activity page, String start) throws Exception {
        long end = System.currentTimeMillis() + LOADED;
        String url = web(page).getLastLoadedUrl();
        while (!(url.startsWith(start) && !url.equals(loaded)) && System.currentTimeMillis() < end) {
            idleFor(100);
            url = web(page).getLastLoadedUrl();
        }
        assertTrue(url + " " + ShadowToast.getTextOfLatestToast(), url.startsWith(start) && !url.equals(loaded));
        loaded = url;
        return url;
    }

    /** the pick-text dialog shown, finished on the choices it was given */
    private static void pickText(WebActivity page) throws Exception {
        idle();
        DialogFragment pick = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("pickTextDialogFragment");
        pick.getDialog().findViewById(R.id.tv_finish).performClick();
        idle();
    }

    /** the first picture of the photo screen's grid, once listed */
    private static void pickPicture(GridView grid) throws Exception {
        long end = System.currentTimeMillis() + LOADED;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    private static void payPassword(Dialog pay, String password) {
        for (char c : password.toCharArray()) {
            ((android.widget.EditText) pay.findViewById(R.id.pwd_1)).setText(String.valueOf(c));
        }
        idle();
    }

    private static void waitForText(Dialog dialog, String text) throws Exception {
        long end = System.currentTimeMillis() + LOADED;
        while (!texts(dialog.getWindow().getDecorView()).contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains(text));
    }

    /** the page at url as the web view gets it, with the cookie the app set for it */
    private static String served(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static byte[] download(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    private static String balance(String uid) throws Exception {
        return control("/backend/wallet_balance?uid=" + uid).replaceAll("(?s).*<data>(.*)</data>.*", "$1");
    }
}
