/*
 * A test screen that wires an emoticon keyboard popup to its text input and opens that popup when
 * the top bar's right side is tapped. onCreate sets up the view, then the popup, and rightClick
 * relies on that order.
 */
package com.id10000.ui.crm;

import android.os.Bundle;
import android.view.View;

import com.id10000.R;
import com.id10000.frame.Emoticons.EmoticonsKeyBoardPopWindow;
import com.id10000.frame.Emoticons.utils.EmoticonsUtils;
import com.id10000.frame.Emoticons.view.EmoticonsEditText;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.ui.BaseActivity;

public class CeshiActivity extends BaseActivity {
	private FinalDb db;
	private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;
	private EmoticonsEditText et_content;// 输入内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so they are already in place when the base class's
		// onCreate runs.
		activity=this;
		layoutId=R.layout.activity_ceshi;
		super.onCreate(savedInstanceState);
		init();
		// initView must run before initListener, because it looks up et_content, which the popup
		// is then given.
		initView();
		initDate();
		initListener();
	}

	private void init() {
		db=FinalDb.create(this);
	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.memo_add);
		top_rightLy.setVisibility(View.VISIBLE);
		// The right side shows only its text label, with the button hidden.
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText("测试");
		et_content = (EmoticonsEditText) findViewById(R.id.et_content);
	}

	private void initDate() {
	}

	private void initListener() {
		mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(this);
		mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
		mKeyBoardPopWindow.setEditText(et_content);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			default:
				break;
		}
	}
	@Override
	protected void leftClick() {
		this.finish();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void rightClick() {
		// mKeyBoardPopWindow is never null here, because onCreate builds it in initListener.
		mKeyBoardPopWindow.showPopupWindow();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
