/*
 * Shows a withdrawal outcome from three intent strings: value1 as the arrival-time line, value2 as
 * the amount, value3 as the card label. Its button returns RESULT_OK, which makes
 * WithdrawalsActivity close too.
 */
package com.id10000.ui.wallet.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.BaseActivity;

public class WithdrawalsResultActivity extends BaseActivity
{
	private TextView time, withdrawmoney, bank;
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		activity = this;
		layoutId = R.layout.activity_wallet_withdrawals_result;
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.withdrawalsdetail);
		
		time = (TextView) findViewById(R.id.time);
		withdrawmoney = (TextView) findViewById(R.id.withdrawmoney);
		bank = (TextView) findViewById(R.id.bank);
		button = (Button) findViewById(R.id.button);
		time.setText(getIntent().getStringExtra("value1"));
		withdrawmoney.setText(getIntent().getStringExtra("value2"));
		bank.setText(getIntent().getStringExtra("value3"));
		button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setResult(Activity.RESULT_OK);
				finish();

			}
		});
	}
	
	@Override
	protected void leftClick()
	{
		// No result is set here, so the withdrawal screen stays open on return.
		finish();
	}
}
