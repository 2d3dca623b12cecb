package com.id10000.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The location the screens get: the calls AttendanceTimeActivity makes in onCreate, and what its
 * listener reads from each fix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttendanceLocationTest {

    private static final String[] KEYS = { "baidu.location.latitude", "baidu.location.longitude",
            "baidu.location.type", "baidu.location.addr" };

    private final List<BDLocation> fixes = new ArrayList<BDLocation>();

    @After
    public void clearSetting() {
        for (String key : KEYS) {
            System.clearProperty(key);
        }
    }

    private LocationClient startAsAttendanceDoes() {
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                fixes.add(location);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(200000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.start();
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void listenerReceivesTheConfiguredFixOnStartAndOnRequest() {
        System.setProperty("baidu.location.latitude", "31.230416");
        System.setProperty("baidu.location.longitude", "121.473701");
        System.setProperty("baidu.location.type", "161");
        System.setProperty("baidu.location.addr", "上海市黄浦区人民大道");

        LocationClient client = startAsAttendanceDoes();
        assertEquals(1, fixes.size());
        BDLocation fix = fixes.get(0);
        // AttendanceTimeActivity sends "longitude,latitude" and takes the address of a network fix.
        assertEquals("121.473701,31.230416", fix.getLongitude() + "," + fix.getLatitude());
        assertEquals(BDLocation.TypeNetWorkLocation, fix.getLocType());
        assertEquals("上海市黄浦区人民大道", fix.getAddrStr());

        assertEquals(0, client.requestLocation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());

        // After stop no more fixes come, and a request is refused.
        client.stop();
        assertEquals(1, client.requestLocation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());
    }
}
