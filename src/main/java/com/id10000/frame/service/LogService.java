package com.id10000.frame.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.id10000.db.entity.LogEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.http.LogHttp;

import java.util.List;

/**
 * 上传崩溃日志：把 AppExceptionHandler 记下的日志（logTB 中的行和日志目录里的文件）逐条交给
 * LogHttp 上传，上传成功的由 LogHttp 删去。交出后服务即停止。
 */
public class LogService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			FinalDb db = FinalDb.create(this);
			List<LogEntity> list = db.findAll(LogEntity.class);
			if (list != null) {
				for (LogEntity entity : list) {
					LogHttp.getInstance().addPhoneAnalysisLog(entity, db);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
