/*
 * Shows the result of a transfer, chosen by the "type" intent extra (1 by default): type 1 shows
 * sent money with a recipient name and hides both buttons, and type 2 shows received money and
 * shows them. The amount comes from the "money" extra, and the two public button handlers open the
 * wallet screen or the withdrawal screen.
 */
package com.id10000.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.listener.GetMemberInfoListener;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;

public class TransferDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_transfer_detail;
		super.onCreate(savedInstanceState);
		
		initView();
	}

	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.transfer_detail);
		
		int type=getIntent().getIntExtra("type", 1);
		String money=getIntent().getStringExtra("money");
		String name=getIntent().getStringExtra("name");
		
		TextView success_tvTV=(TextView) findViewById(R.id.success_tv);
		TextView moneyTV=(TextView) findViewById(R.id.money);
		TextView descTV=(TextView) findViewById(R.id.desc);
		Button button1=(Button) findViewById(R.id.button1);
		Button button2=(Button) findViewById(R.id.button2);
		LinearLayout main_ly=(LinearLayout) findViewById(R.id.main_ly);
		// For any type other than 1 or 2, the status and description texts, button visibility and
		// padding are left as the layout defines them.
		if(type==1){
			success_tvTV.setText("转账成功");
			descTV.setText("已转入"+name+"的余额");
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			// Top padding is 130 dp when the buttons are hidden and 76 dp when they are shown,
			// scaled to pixels by density.
			main_ly.setPadding((int) (12 * density),(int) (130 * density), (int) (12 * density),0);
		}else if(type==2){
			success_tvTV.setText("收款成功");
			descTV.setText("已转入你的余额");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			main_ly.setPadding((int) (12 * density),(int) (76 * density), (int) (12 * density),0);
		}

		// A null or empty money extra gives a blank amount instead of a lone currency sign.
		if(StringUtils.isNotEmpty(money)){
			moneyTV.setText("￥"+money);
		}else{
			moneyTV.setText("");
		}
	}
	@Override
	protected void leftClick() {
		finish();
	}
	/**
	 * Takes a View so it matches the signature Android uses for onClick handlers declared in
	 * layouts.
	 */
	public void gowallet(View v){
		Intent intent=new Intent();
		intent.setClass(this,MyWalletActivity.class);
		startActivity(intent);
	}
	/**
	 * Asks WalletHttp for member info first and opens WithdrawalsActivity only in the success
	 * callback, passing on amount and qpsw_set as extras.
	 */
	public void godrawalsbank(View v){
		WalletHttp.getInstance().get_member_info(TransferDetailActivity.this,new GetMemberInfoListener() {

			@Override
			public void success(String amount, String qpsw_set) {
				Intent intent1=new Intent();
				intent1.setClass(TransferDetailActivity.this, WithdrawalsActivity.class);
				intent1.putExtra("amount", amount);
				intent1.putExtra("qpsw_set", qpsw_set);
				startActivity(intent1);
			}
		} );

	}
}
