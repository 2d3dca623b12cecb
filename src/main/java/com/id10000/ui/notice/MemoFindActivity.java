/*
 * Shows a notice passed in the "entity" intent extra. When that notice points at a memo of the
 * current user that exists in the local database, the right header becomes an edit action.
 * onCreate runs init, which loads the database and the notice, before initView, initDate and
 * initListener, because those later steps read both. Tapping the right header opens
 * MemoAddActivity with the found memo and memoType 1, while the back button and the left header
 * both just finish.
 */
package com.id10000.ui.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MemoEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;

import java.util.Calendar;
import java.util.List;

public class MemoFindActivity extends BaseActivity {

	private FinalDb db;
	private NoticeEntity entity;
	private MemoEntity memoEntity;
	private TextView tv_title;
	private TextView tv_content;

	Calendar mDate = Calendar.getInstance();

	public AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_memo_find;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}

	private void init() {
		db = FinalDb.create(this);
		entity = (NoticeEntity) getIntent().getSerializableExtra("entity");
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.notice);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	private void initDate() {
		if (entity.getMid() != null) {
			// Looks up memos for the current uid whose memo_id equals the notice's mid, and keeps
			// only the first match.
			List<MemoEntity> list = db.findAllByWhere(MemoEntity.class, "uid='" + StringUtils.getUid() + "' and memo_id=" + entity.getMid());
			if (list.size() > 0) {
				memoEntity = list.get(0);
				top_rightLy.setVisibility(View.VISIBLE);
				top_rightButton.setVisibility(View.GONE);
				top_rightText.setText(R.string.edit);
			}
		}
	}

	private void initListener() {
		// Fills the title and body from the notice itself, not from the looked-up memo.
		tv_title.setText(entity.getTitle());
		tv_content.setText(entity.getContent());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void rightClick() {
		Intent intent = new Intent(activity, MemoAddActivity.class);
		intent.putExtra("entity", memoEntity);
		intent.putExtra("memoType", 1);
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
