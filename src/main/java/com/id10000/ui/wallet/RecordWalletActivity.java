package com.id10000.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.wallet.WalletRecordAdapter;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.entity.WalletRecord;

import java.util.ArrayList;
import java.util.List;

/** 钱包记录 */
public class RecordWalletActivity extends BaseActivity {
	private ImageView top_left;
	private TextView top_content;
	private List<WalletRecord> list = new ArrayList<WalletRecord>();
	private WalletRecordAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=this;
		layoutId=R.layout.activity_wallet_record;
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		// The back arrow only closes this screen; no result is set for the caller.
		top_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						RecordWalletActivity.this.finish();
					}
				});
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText(R.string.recievewallet);
		ListView listview = (ListView) findViewById(R.id.listview);
		// The adapter gets this list, which starts empty and is not filled here, so the list view
		// shows no rows and the adapter never reads the header info or the red-packet screen.
		adapter = new WalletRecordAdapter(null, list, null, options);
		listview.setAdapter(adapter);
	}

}
