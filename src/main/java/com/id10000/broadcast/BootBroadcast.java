/*
 * Restores a signed-in session when a broadcast arrives, without checking the intent's action. It
 * reads the stored uid from the default shared preferences and loads the matching user row. It
 * copies coid, csright and access from that row into preferences, then builds a SessionUser from
 * preferences and installs it on the application. Finally it issues a login request and starts
 * IDService. Nothing happens if no uid is stored or no row matches.
 */
package com.id10000.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.id10000.PhoneApplication;
import com.id10000.SessionUser;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DeviceUuidFactory;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.service.IDService;
import com.id10000.http.UserHttp;

import java.util.List;

public class BootBroadcast extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        /**
         * 用户信息
         */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String puid = sp.getString("uid", "");
        if (StringUtils.isNotEmpty(puid))
        {
            FinalDb db = FinalDb.create(context);
            UserEntity userEntity = null;
            // Single quotes are doubled so that a quote inside the uid cannot end the SQL string
            // literal. Only the first matching row is used.
            List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid = '" + puid.replace("'", "''") + "'");
            if (ulist != null && ulist.size() > 0)
            {
                userEntity = ulist.get(0);
            }
            if (userEntity != null)
            {
                // These are written before the SessionUser reads them back at 165 to 168, so the
                // session gets the database values rather than older preference values.
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("coid", userEntity.getCoid());
                editor.putInt("csright", userEntity.getCsright());
                editor.putInt("access", userEntity.getAccess());
                editor.commit();
                /**
                 * 初始化 SessionUser；
                 */
                SessionUser sessionUser = new SessionUser();
                sessionUser.setUid(puid);
                sessionUser.setChannel(sp.getString("channel", ""));
                sessionUser.setUrl(sp.getString("url", ""));
                sessionUser.setLocation(sp.getString("location", ""));
                sessionUser.setPassword(sp.getString("password", ""));
                sessionUser.setCookie(sp.getString("cookie", ""));
                sessionUser.setCoid(sp.getLong("coid", 0L));
                sessionUser.setCsright(sp.getInt("csright", 0));
                sessionUser.setTrack(sp.getString("track", ""));
                sessionUser.setAccess(sp.getInt("access", 0));
                PhoneApplication.getInstance().setSessionUser(sessionUser);

                DeviceUuidFactory duf = new DeviceUuidFactory(context);
                String mac = duf.getDeviceUuid();

                //请求登陆
                int login_state = 1;
                Integer login_onlinestatus = userEntity.getOnlinestatus();
                // Only status 6 is carried into the login request. Any other stored status logs in
                // with state 1.
                if (login_onlinestatus.intValue() == 6)
                {//隐身重启
                    login_state = 6;
                }
                //获取UA
                WebView webview = new WebView(context);
                // The WebView is created only to read the default user agent string. onReceive
                // runs on the main thread, which is where a WebView has to be constructed.
                String uas = webview.getSettings().getUserAgentString();
                String useragent = StringUtils.getUseragent(uas, puid);
                //请求登陆
                UserHttp.getInstance().login2(userEntity.getUid(), userEntity.getPassword(), login_state, mac, useragent,
                        55, db, null, null, 1, false);
                Intent sicon = new Intent(context, IDService.class);
                //启动
                context.startService(sicon);
            }
        }
    }
}
