/*
 * Entry screen for starting a discussion: it offers two routes, face-to-face creation or choosing
 * friends, and each opens a new activity while this one stays open beneath it.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.id10000.R;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.discussion.DiscussionAddActivity;

public class CreateDiscussionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_createdis;
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.createdis);
	}
	
	/**
	 * Takes a View so its signature fits a click handler; it opens the face-to-face flow.
	 */
	public void createdisFace(View v){
		Intent intent=new Intent();
		intent.setClass(this, FaceCreateDiscusActivity.class);
		startActivity(intent);
	}
	
	public void createdisFriend(View v){
		Intent intent=new Intent();
		intent.setClass(this, DiscussionAddActivity.class);
		// The title is passed as a string resource id, not as text.
		intent.putExtra("title",R.string.createdis);
		startActivity(intent);	
	}

	@Override
	protected void leftClick() {
		finish();
	}
}
