/*
 * Displays the shake game ranking passed in by the caller. The "uids" and "names" string arrays
 * from the intent go straight to a ShakeRankAdapter on the list view. Either the top-left image or
 * leftClick closes the screen.
 */
package com.id10000.ui.shake;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.companyno.ShakeRankAdapter;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;

public class ShakeRankActivity extends BaseActivity {
	
	private ImageView top_left;
	
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		this.layoutId = R.layout.activity_shakerank;
		this.STATUS_COLOR = true;
		
		super.onCreate(savedInstanceState);
		
		UIUtil.updateTranslucentStateResource(this,R.drawable.shake_status);
		
    	initView();
	}
	
	private void initView() {
		top_left = (ImageView)findViewById(R.id.top_left);
		top_left.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				ShakeRankActivity.this.finish();
			}
		});
		ListView listview = (ListView)findViewById(R.id.listview);
		// ShakeActivity opens this screen only when both arrays are non-null; the arrays are
		// passed to the adapter as they are.
		String[] uids = getIntent().getStringArrayExtra("uids");
		String[] names = getIntent().getStringArrayExtra("names");
		ShakeRankAdapter adapter = new ShakeRankAdapter(uids,names,ShakeRankActivity.this);
		listview.setAdapter(adapter);
	}
	
	protected void leftClick() {
		this.finish();
	}

	
}
