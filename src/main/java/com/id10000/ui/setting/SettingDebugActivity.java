package com.id10000.ui.setting;

import android.os.Bundle;
import android.view.View;

import com.id10000.R;
import com.id10000.ui.BaseActivity;

/**
 * 调试，从设置页的调试入口进入（只对 coid 为 10000 的用户显示）
 */
public class SettingDebugActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_setting_debug;
		super.onCreate(savedInstanceState);
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_setting);
		top_content.setText(R.string.setting_debug);
	}

	@Override
	protected void leftClick() {
		finish();
	}
}
