/*
 * Lets the user type a verification message and send a request to join the discussion whose id
 * arrives in the intent extra "disc_id". The title bar's right side shows a send label instead of
 * a button; pressing it hides the keyboard and hands the request from DiscussionHttp, built from
 * the discussion id, the current user's id and the typed text, to addHttpHandler.
 */
package com.id10000.ui.discussion;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.BaseActivity;

public class DiscApplyActivity extends BaseActivity{
	/**layout控件*/
	private EditText et_content;
	/**global variable*/
	private String disc_id;
	/**
     * onCreate
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BACK_STATE = true;
        activity = this;
        layoutId = R.layout.activity_disc_apply;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initDate();
        initListener();
    }
    
    /**
     * initialize the var
     */
    private void init() {
    	/** get disc_id from the intent */
    	disc_id=getIntent().getStringExtra("disc_id");
    }

    /**
     * initialize all the widget top is public, bottom is private
     */
    private void initView() {
        /** top_leftLy visible && rightString */
        top_leftLy.setVisibility(View.VISIBLE);
    	top_content.setText("验证信息");
    	// The right area is shown with only its text, the send label, while its button is hidden.
    	top_rightLy.setVisibility(View.VISIBLE);
    	top_rightButton.setVisibility(View.GONE);
    	top_rightText.setText(R.string.send);
        /** get layout widget */
    	et_content=(EditText) findViewById(R.id.et_content);
    }

    /**
     * initialize the data
     */
    private void initDate() {
    	
    }

    /**
     * initialize the listener
     */
    private void initListener() {
    	
    }

    /**
     * onClick widget
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
            	break;
        }
    }

    @Override
	protected void rightClick() {
    	StringUtils.hideSystemKeyBoard(this);
		// The message is sent exactly as typed, with no length or empty check in this class.
		addHttpHandler(DiscussionHttp.getInstance().applyDisc(disc_id, StringUtils.getUid(), et_content.getText().toString(), activity));
	}

    @Override
    protected void leftClick() {
    	StringUtils.hideSystemKeyBoard(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike leftClick, the system back key closes the screen without first hiding the
        // keyboard.
        finish();
    }

    

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
