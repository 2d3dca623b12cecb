/*
 * Shows the text of one failed message, titled with the sender name from the intent, and offers a
 * resend action. For ftype "11" the body is rendered as HTML. Otherwise it goes through the
 * face-text converter, with plain text as the fallback. Tapping the body or the left button just
 * closes the screen. The right button closes it with RESULT_OK and the message id, so the caller
 * can act on that message.
 */
package com.id10000.ui.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.ui.BaseActivity;

public class MsgFailViewActivity extends BaseActivity {

	private int drawWidth;
	private long id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_msgfail_view;
		super.onCreate(savedInstanceState);

		// Converts 30 dp to pixels for the inline face images, e.g. density 2.0 gives 60 px; it
		// must be set before initView, which reads it.
		drawWidth = (int) (30 * getResources().getDisplayMetrics().density);
		
		initView();
	}

	private void initView()  {
		id = getIntent().getLongExtra("id", 0);
		String content = getIntent().getStringExtra("content");
		String fname = getIntent().getStringExtra("fname");
		String ftype = getIntent().getStringExtra("ftype");
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(fname);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.resend);
		
		TextView tv_content = (TextView)findViewById(R.id.tv_content);

		if ("11".equals(ftype)){
			tv_content.setText(Html.fromHtml(content));
		}else{		
		    Spanned ss = ExpressionUtil.getInstance().doFaceText(this, content, drawWidth, drawWidth);
				if (ss != null){
			    	tv_content.setText(ss);
		        }else{
		        	tv_content.setText(content);
			}
		}

		tv_content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();			
			}
		});
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
