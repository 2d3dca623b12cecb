/*
 * Shows a preview image and title for the work app named by the 'appId' extra; tapping the image
 * opens SuggestJoinActivity. Id 7 also gets attendance-specific status-bar and title-bar
 * backgrounds. On leaving, CenterActivity is started first whenever StringUtils reports at most
 * one running activity.
 */
package com.id10000.ui.previewwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;

public class PreviewActivity extends BaseActivity {
	private ImageView iv_preview;
	/**
	 * Read from the 'appId' extra, defaulting to 0; it selects the title, the image and the id-7
	 * styling.
	 */
	private int appId;
	private LinearLayout ll_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_preview_work;
		activity = this;
		appId = this.getIntent().getIntExtra("appId", 0);
		// 如果是手机考勤app就改变状态栏结构
		if (appId == 7)
			STATUS_COLOR = true;
		// For appId 7 the STATUS_COLOR flag is raised before the base onCreate, and the status
		// drawable is applied only after it; other ids keep the defaults.
		super.onCreate(savedInstanceState);
		if (appId == 7)
			UIUtil.updateTranslucentStateResource(this, R.drawable.attendance_status);
		// initData uses the image found by initView, and initListener attaches to that same image,
		// so the three must run in this order.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
	}

	/**
	 * Maps the id to a title string and a preview drawable. Unknown ids, including the default 0,
	 * leave the title empty and keep the layout's own image, since imgRid stays 0. For example,
	 * 4097 (0x1001, the same id as in the app catalogue) yields R.string.work1 and pre_work1.
	 */
	private void initData() {
		int imgRid = 0;
		String centerText = "";
		switch (appId) {
		case 3:
			centerText = resources.getString(R.string.customer);
			imgRid = R.drawable.pre_online_custom_service;
			break;
		case 9:
			centerText = resources.getString(R.string.sysannouncement);
			imgRid = R.drawable.pre_companynotice;
			break;
		case 6:
			centerText = resources.getString(R.string.trends);
			imgRid = R.drawable.pre_company_space;
			break;
		case 1:
			centerText = resources.getString(R.string.releaseconotice);
			imgRid = R.drawable.pre_publishnotice;
			break;
		case 2:
			centerText = resources.getString(R.string.work12);
			imgRid = R.drawable.pre_work12;
			break;
		case 4:
			centerText = resources.getString(R.string.locus_user);
			imgRid = R.drawable.pre_myfoot_print;
			break;
		case 5:
			centerText = resources.getString(R.string.oa);
			imgRid = R.drawable.pre_oa;
			break;
		case 7:
			centerText = resources.getString(R.string.attendance);
			imgRid = R.drawable.pre_phone_at;
			// Id 7 also restyles the title bar: its background becomes the attendance tip drawable
			// and the left area's background is removed.
			rl_top.setBackgroundResource(R.drawable.attendance_tip_bg);
			top_leftLy.setBackgroundDrawable(null);
			break;
		case 4101:
			centerText = resources.getString(R.string.work2);
			imgRid = R.drawable.pre_work2;
			break;
		case 4097:
			centerText = resources.getString(R.string.work1);
			imgRid = R.drawable.pre_work1;
			break;
		case 4096:
			centerText = resources.getString(R.string.work3);
			imgRid = R.drawable.pre_work3;
			break;
		case 4102:
			centerText = resources.getString(R.string.work16);
			imgRid = R.drawable.pre_worker_summery;
			break;
		case 4105:
			centerText = resources.getString(R.string.work13);
			imgRid = R.drawable.pre_work13;
			break;
		case 4104:
			centerText = resources.getString(R.string.work8);
			imgRid = R.drawable.pre_work8;
			break;
		case 4099:
			centerText = resources.getString(R.string.work4);
			imgRid = R.drawable.pre_work4;
			break;
		case 4100:
			centerText = resources.getString(R.string.work5);
			imgRid = R.drawable.pre_work5;
			break;
		case 4103:
			centerText = resources.getString(R.string.work15);
			imgRid = R.drawable.pre_work15;
			break;
		case 4098:
			centerText = resources.getString(R.string.work10);
			imgRid = R.drawable.pre_work10;
			break;
		case 4112:
			centerText = resources.getString(R.string.work18);
			imgRid = R.drawable.pre_write_day_summy;
			break;
		case 4114:
			centerText = resources.getString(R.string.work20);
			imgRid = R.drawable.pre_write_month_summy;
			break;
		case 4113:
			centerText = resources.getString(R.string.work19);
			imgRid = R.drawable.pre_write_week_summy;
			break;
		case 4353:
			centerText = resources.getString(R.string.work17);
			imgRid = R.drawable.pre_write_summy;
			break;
		case 4352:// 提交申请
			centerText = resources.getString(R.string.work11);
			imgRid = R.drawable.pre_work11;
			break;
		case 4354:// 我的报销
			centerText = resources.getString(R.string.work6);
			imgRid = R.drawable.pre_work6;
			break;
		case 4355:// 我的请假
			centerText = resources.getString(R.string.work7);
			imgRid = R.drawable.pre_work7;
			break;
		default:
			break;
		}
		if (imgRid != 0)
			iv_preview.setImageResource(imgRid);
		top_content.setText(centerText);
	}

	private void initListener() {
		// Tapping the preview opens SuggestJoinActivity for every app id.
		iv_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PreviewActivity.this, SuggestJoinActivity.class));
			}
		});
	}

	@Override
	protected void leftClick() {
		// When at most one activity is reported running, CenterActivity is started before
		// finishing, so another screen takes this one's place.
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same exit path as the title-bar left button.
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
