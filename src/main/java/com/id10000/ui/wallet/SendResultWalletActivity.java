/*
 * Confirmation screen shown after red packets are sent: it displays the count from the "nob"
 * extra. The back arrow, the left-click hook and the single button all just finish the activity.
 */
package com.id10000.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;

public class SendResultWalletActivity extends BaseActivity {

	private ImageView top_left;
	private TextView top_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_wallet_send_result;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		UIUtil.updateTranslucentState(this,
				getResources().getColor(R.color.status3));

		initView();

	}

	private void initView() {

		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText(R.string.sendwallet);
		
		TextView tv = (TextView) findViewById(R.id.tv);
		
		String nob = getIntent().getStringExtra("nob");
		
		// The count is used as given, as a string, without parsing.
		tv.setText(nob+"个红包已送出");
		
		Button button = (Button) findViewById(R.id.button);
		button.setOnTouchListener(new ButtonTouchListener());
		// Clicks go to this activity's onClick override, where R.id.button is the only id handled.
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handling runs first for every click before the id switch below.
		super.onClick(v);

		try {
			switch (v.getId()) {

			case R.id.button:
				finish();
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

}
