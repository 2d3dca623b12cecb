/*
 * Disables a button and counts it down once per second from 60, then restores its label and
 * re-enables it; enabling it elsewhere stops the countdown early.
 */
package com.id10000.ui.setting;

import android.widget.Button;

import com.id10000.R;

class PauseAccessRunable implements Runnable{
	private Button bt;
	private int remainSeconds = 60;
	public PauseAccessRunable(Button bt) {
		super();
		this.bt = bt;
		bt.setEnabled(false);
	}

	@Override
	public void run() {
		remainSeconds--;

		if(remainSeconds>0&&!bt.isEnabled()){
			bt.setText(remainSeconds+"秒后重发");
			bt.postDelayed(this, 1000);
		}else{
			bt.setText(R.string.get_verify_number);
			bt.setEnabled(true);
		}
	}
}
