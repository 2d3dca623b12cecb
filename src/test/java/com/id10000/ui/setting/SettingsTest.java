package com.id10000.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.backup.BackupAndRecoveryActivity;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.wallet.MyWalletActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Settings, account and background: the hub's menu and the screens it opens, run from the log-in
 * against the backend stand-in (stubs/backend, SettingsApi; users of seed-settings.properties).
 */
public class SettingsTest extends AppDriver {

    /** the hub's menu shows the user and the new-version tip; each item opens its screen */
    @Test
    public void menuOpensItsScreens() throws Exception {
        control("/backend/clientVersion?version=9.0&content=" + java.net.URLEncoder.encode("新功能", "UTF-8"));
        try {
            CenterActivity center = logIn("10001", "123456");
            center.findViewById(R.id.top_leftLy).performClick();
            String shown = waitForText(center, "新版本9.0", 10000);
            assertTrue(shown, shown.contains("张三"));
            assertEquals(View.VISIBLE, center.findViewById(R.id.menu_scroll).getVisibility());
            snap(center, new File("target/screens/settings-menu.png"));
            center.findViewById(R.id.menu_close).performClick();

            Object[][] items = { { "我的动态", MyTrendActivity.class }, { "我的钱包", MyWalletActivity.class },
                    { "我的二维码", MyQrCodeActivity.class }, { "我的资料", SettingMyinfoActivity.class },
                    { "设置", SettingActivity.class }, { "意见反馈", FeedBackActivity.class },
                    { "备份与恢复", BackupAndRecoveryActivity.class }, { "关于ID", SettingAboutIDActivity.class } };
            for (Object[] item : items) {
                center.findViewById(R.id.top_leftLy).performClick();
                click(center, (String) item[0]);
                Intent intent = nextStarted(3000);
                assertNotNull("nothing opened by " + item[0], intent);
                assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
                Activity screen = Robolectric.buildActivity((Class<? extends Activity>) item[1], intent).setup().get();
                snap(screen, new File("target/screens/settings-menu-" + ((Class<?>) item[1]).getSimpleName() + ".png"));
            }
            center.findViewById(R.id.top_leftLy).performClick();
            center.findViewById(R.id.menu_user).performClick();
            next(SettingAccountActivity.class, 3000);
        } finally {
            control("/backend/clientVersion");
        }
    }
}
