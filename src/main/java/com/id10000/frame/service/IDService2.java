package com.id10000.frame.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务：每次启动时检查 IDService，不在运行就把它启动起来。
 */
public class IDService2 extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (IDService.getInstance() == null) {
			startService(new Intent(this, IDService.class));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
