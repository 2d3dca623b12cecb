package com.id10000.frame.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.id10000.frame.jni.Liblksjni;

/**
 * 登录后一直在后台运行的服务，使应用在界面关闭后仍保持在线、能接收消息。
 * 运行期间 getInstance() 为它本身（消息通道的通知回调以它为 Context），停止后为 null。
 */
public class IDService extends Service {

	private static IDService instance = null;

	public static IDService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 启动前收到的通知(Liblksjni.msgList)现在交给回调处理
		synchronized (Liblksjni.msgList) {
			for (String notice : Liblksjni.msgList) {
				Liblksjni.lksudpcallback(10101, notice);
			}
			Liblksjni.msgList.clear();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统杀掉后重新启动
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
