package com.id10000.frame.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.CrmHttp;
import com.id10000.http.PrivatecircleHttp;
import com.id10000.http.TaskLaunchHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送队列：依次处理当前用户在 queueTB 中排队的发布（动态、任务、邀约、拜访）。
 * 每一条先逐个上传未上传的文件，全部传上去后再提交内容；每一步结束时各 http 方法调用 Http()
 * 继续下一步。提交成功的行由 http 方法删除；文件没传完或提交失败的行留在队列里，本次运行不再重试，
 * 全部处理过后服务停止。
 * 启动时 extra "type" 为 1 表示队列被改动过（如删除了一条），取消进行中的请求重新开始。
 * QueueEntity.display 区分模块：0 私密圈动态，2 任务，3 客户邀约，4 客户拜访。
 */
public class QueueService extends Service {

	private FinalDb db;
	private List<HttpHandler> handlers = new ArrayList<HttpHandler>();
	// 本次运行每条已走到第几步：1 已上传文件，2 已提交
	private Map<Long, Integer> steps = new HashMap<Long, Integer>();
	private boolean running = false;

	@Override
	public void onCreate() {
		super.onCreate();
		db = FinalDb.create(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int type = intent != null ? intent.getIntExtra("type", 0) : 0;
		if (type == 1) {
			cancelHandlers();
			steps.clear();
			running = false;
		}
		if (!running) {
			running = true;
			Http();
		}
		return START_NOT_STICKY;
	}

	/** 记下进行中的请求，服务停止或重新开始时取消 */
	public void addHttpHandler(HttpHandler handler) {
		if (handler != null) {
			handlers.add(handler);
		}
	}

	/** 处理队列里的下一步 */
	public void Http() {
		try {
			List<QueueEntity> list = db.findAllByWhere(QueueEntity.class, "uid=?",
					new String[] { StringUtils.getUid() }, "createTime asc");
			if (list != null) {
				for (QueueEntity entity : list) {
					Integer step = steps.get(entity.getId());
					if (step != null && step >= 2) {
						continue;
					}
					List<QueueValueEntity> values = db.findAllByWhere(
							QueueValueEntity.class, "qid=?", new String[] { String.valueOf(entity.getId()) });
					if (values == null) {
						values = new ArrayList<QueueValueEntity>();
					}
					List<QueueValueEntity> files = new ArrayList<QueueValueEntity>();
					for (QueueValueEntity v : values) {
						if (v.getType() != 0 && v.getFileState() == 0) {
							files.add(v);
						}
					}
					if (files.size() > 0) {
						if (step == null) {
							steps.put(entity.getId(), 1);
							upload(entity, files);
							return;
						}
						// 有文件没传上去：这一条留在队列里，下次再发
						steps.put(entity.getId(), 2);
						continue;
					}
					steps.put(entity.getId(), 2);
					send(entity, values);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		running = false;
		stopSelf();
	}

	private void upload(QueueEntity entity, List<QueueValueEntity> files) {
		switch (entity.getDisplay()) {
		case 0:
			addHttpHandler(PrivatecircleHttp.getInstance().uploadFile(0,
					files.size(), files, db, this));
			break;
		case 2:
			addHttpHandler(TaskLaunchHttp.getInstance().uploadFile(0,
					files.size(), files, db, this));
			break;
		case 3:
		case 4:
			CrmHttp.getInstance().uploadFile(0, files.size(), files, db, this);
			break;
		default:
			Http();
			break;
		}
	}

	private void send(QueueEntity entity, List<QueueValueEntity> values) {
		switch (entity.getDisplay()) {
		case 0:
			addHttpHandler(PrivatecircleHttp.getInstance().createWeibo(entity,
					values, db, this));
			break;
		case 2:
			addHttpHandler(TaskLaunchHttp.getInstance().mlaunch(entity, values,
					db, this));
			break;
		case 3:
			addHttpHandler(CrmHttp.getInstance().setInvite(entity, values, db,
					this));
			break;
		case 4:
			addHttpHandler(CrmHttp.getInstance().setVisit(entity, values, db,
					this));
			break;
		default:
			Http();
			break;
		}
	}

	private void cancelHandlers() {
		for (HttpHandler handler : handlers) {
			try {
				handler.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		handlers.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		cancelHandlers();
		super.onDestroy();
	}
}
