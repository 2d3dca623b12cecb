/*
 * Offers three ways forward: register an organization, send a prefilled invitation text through
 * the messaging app, or join an existing company. Back and the title-bar left button both just
 * close the screen.
 */
package com.id10000.ui.previewwork;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.companyno.CompanyAddActivity;
import com.id10000.ui.register.RegisterOrgActivity;

public class SuggestJoinActivity extends BaseActivity {
	private LinearLayout ll_suggest_create;
	private LinearLayout ll_suggest_indroduce;
	private Button btn_join_company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.acitivity_suggest_join;
		activity = this;
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(resources.getString(R.string.suggest));
		ll_suggest_create = (LinearLayout)findViewById(R.id.ll_suggest_create);
		ll_suggest_indroduce = (LinearLayout)findViewById(R.id.ll_suggest_indroduce);
		btn_join_company = (Button)findViewById(R.id.btn_join_company);
	}

	private void initListener() {
		ll_suggest_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens organization registration; this screen stays on the back stack beneath it.
				startActivity(new Intent(activity, RegisterOrgActivity.class));
			}
		});
		
		ll_suggest_indroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An 'smsto:' URI with no number opens the messaging app with the recipient left
				// for the user to choose, and the sms_body extra prefills the invitation text.
				Uri smsToUri = Uri.parse("smsto:"); 
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
				intent.putExtra("sms_body", "老板，我看大家都在用ID，咱公司也上一套吧，可以提高公司效率；你是公司创始人，你创公司ID号我们来加入。下载地址：www.app.example" );
				startActivity(intent); 
			}
		});
		
		btn_join_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the join-company screen through the activity reference inherited from
				// BaseActivity, which onCreate set to this.
				Intent intent = new Intent(activity, CompanyAddActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
