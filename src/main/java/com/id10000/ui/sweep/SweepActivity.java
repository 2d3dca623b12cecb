/*
 * Shows one scanned result and offers actions on it, chosen by an integer type from the starting
 * Intent. initView finds the rows, then initData reveals at most one action row from the type and
 * text, and then initListener binds each row with the text that row then holds, so these calls
 * must run in that order. Tapping an action row opens a choice dialog that can view, dial, text,
 * add to contacts, copy or forward that text. Tapping the top row opens SweepInfoActivity with the
 * full raw text.
 */
package com.id10000.ui.sweep;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SweepActivity extends BaseActivity{
	private String rawResult;

	private int type;
	private float density;
	private int widthPixels;
	private int heightPixels;
	private int drawWidth;
	
	private RelativeLayout rl_ysxx;
	private TextView tv_ysxx;
	private RelativeLayout rl_url;
	private TextView tv_url;
	private RelativeLayout rl_tel;
	private TextView tv_tel;
	private RelativeLayout rl_content;
	private TextView tv_content;
	private RelativeLayout rl_email;
	private TextView tv_email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing "type" extra falls back to 11, which matches no branch in initData and so
		// lands in the plain content row.
		rawResult=getIntent().getStringExtra("rawResult");
		type=getIntent().getIntExtra("type", 11);
		// These are assigned before super.onCreate, so they already hold this screen's values
		// during that call.
		activity=SweepActivity.this;
		layoutId=R.layout.activity_sweep;
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		density = dm.density;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// 34 dp in pixels, e.g. density 2.0 gives 68 px.
		drawWidth = (int) (34 * density);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		top_content.setText(R.string.sweep);
		rl_ysxx = (RelativeLayout) findViewById(R.id.rl_ysxx);
		tv_ysxx = (TextView) findViewById(R.id.tv_ysxx);
		
		rl_url = (RelativeLayout) findViewById(R.id.rl_url);
		tv_url = (TextView) findViewById(R.id.tv_url);
		
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
	}
	
	private void initData() {
		tv_ysxx.setText(rawResult);
		// tv_url gets the raw text even when the link row stays hidden, so the link row's listener
		// is built with it either way.
		tv_url.setText(rawResult);
		
		if (type == 4) {
			if(rawResult.contains("http://")||rawResult.contains("https://")){
				rl_url.setVisibility(View.VISIBLE);
				tv_url.setText(rawResult);
			}
		}else if (type == 7) {
			rl_tel.setVisibility(View.VISIBLE);
			// "tel:" has no regex metacharacters, so replaceAll removes every literal occurrence:
			// "tel:12345" becomes "12345".
			tv_tel.setText(rawResult.replaceAll("tel:", ""));
		} else if(type == 2&&isEmail(rawResult)){
			rl_email.setVisibility(View.VISIBLE);
			tv_email.setText(rawResult);
		}else {
			rl_content.setVisibility(View.VISIBLE);
			tv_content.setText(rawResult);
		}
	}
	
	private void initListener(){
		rl_ysxx.setOnClickListener(this);
		
		// Each listener copies its row's text now, after initData, so later edits to a TextView do
		// not change what the dialog acts on. Hidden rows still get a listener carrying whatever
		// text the layout gave them.
		rl_content.setOnClickListener(new LongClickListener(tv_content.getText().toString(), type));
		rl_url.setOnClickListener(new LongClickListener(tv_url.getText().toString(), type));
		rl_tel.setOnClickListener(new LongClickListener(tv_tel.getText().toString(), type));
		rl_email.setOnClickListener(new LongClickListener(tv_email.getText().toString(), type));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_ysxx:
			Intent intent = new Intent(SweepActivity.this, SweepInfoActivity.class);
			// Sends the tab_app resource id as an int, which SweepInfoActivity uses as its
			// back-button label.
			intent.putExtra("leftText", R.string.tab_app);
			intent.putExtra("rawResult", rawResult);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Registered through setOnClickListener, so it runs on a plain tap. Each tap builds a fresh
	 * Dialog from the text and type fixed at construction.
	 */
	private class LongClickListener implements View.OnClickListener {
		private String content;
		private int type;
		
		public LongClickListener(String content_url, int type) {
			this.content = content_url;
			this.type = type;
		}
		
		public void onClick(View arg0) {
			final Dialog dialog = new Dialog(activity, R.style.MyDialog);
			View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_sweep_choice, null);
			
			//1
			TextView browserTV = (TextView) dialogView.findViewById(R.id.browserTV);
			ImageView browserIV = (ImageView) dialogView.findViewById(R.id.browserIV);
			//2
			TextView dialTV = (TextView) dialogView.findViewById(R.id.dialTV);
			ImageView dialIV = (ImageView) dialogView.findViewById(R.id.dialIV);
			//3
			TextView messageTV = (TextView) dialogView.findViewById(R.id.messageTV);
			ImageView messageIV = (ImageView) dialogView.findViewById(R.id.messageIV);
			//4
			TextView addressbookTV = (TextView) dialogView.findViewById(R.id.addressbookTV);
			ImageView addressbookIV = (ImageView) dialogView.findViewById(R.id.addressbookIV);
			//5
			TextView copyTV = (TextView) dialogView.findViewById(R.id.copyTV);
			ImageView iv = (ImageView) dialogView.findViewById(R.id.copyIV);
			//6
			TextView redirectSendTV = (TextView) dialogView.findViewById(R.id.redirectSendTV);
			
			
			// Only the browser pair for type 4, and the dial, message and contact pairs for type
			// 7, are made visible here. Copy and forward keep their layout visibility.
			if (type == 4) {
				browserTV.setVisibility(View.VISIBLE);
				browserIV.setVisibility(View.VISIBLE);
			}else if (type == 7) {
				dialTV.setVisibility(View.VISIBLE);
				dialIV.setVisibility(View.VISIBLE);
				messageTV.setVisibility(View.VISIBLE);
				messageIV.setVisibility(View.VISIBLE);
				addressbookTV.setVisibility(View.VISIBLE);
				addressbookIV.setVisibility(View.VISIBLE);
			}
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();// 显示dialog
			// Content view and window size are applied after show(). Width is screen width less 80
			// dp: 1080 px at density 3.0 gives 1080 - 240 = 840 px.
			dialog.setContentView(dialogView);
			dialog.getWindow().setLayout((int) (widthPixels - 80 * density), LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.CENTER);
			
			//打开连接
			browserTV.setOnClickListener(new View.OnClickListener() {
				// The text goes straight to Uri.parse with ACTION_VIEW. This action, like dial,
				// message and contact, leaves the dialog open behind the launched screen.
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_uri = Uri.parse(content);
					intent.setData(content_uri);
					startActivity(intent);
				}
			});
			
			//发送信息
			messageTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// For type 7 the text already lacks "tel:", so "12345" becomes "smsto:12345",
					// with an empty message body.
					Uri smsToUri = Uri.parse("smsto:"+content);
					Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
				}
			});
			
			// 直接拨打电话
			dialTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// ACTION_CALL places the call directly, without the dialer's confirm step, and
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +content));
					// 开启系统拨号器
					startActivity(intent);
				}
			});
			
			//添加到通讯录
			addressbookTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					 Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
				     it.setType("vnd.android.cursor.dir/person");
				     // The text is passed under the "phone" extra of the contacts insert screen.
				     it.putExtra("phone", content);
				     startActivity(it);	
				}
			});
			
			//复制
			copyTV.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					// Dismisses first, then copies: API 11 and above use the content
					// ClipboardManager with plain-text ClipData, and older versions use the text
					// ClipboardManager.
					dialog.dismiss();
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						//create a new clipboard item holding plain text
						android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cd = ClipData.newPlainText("label",content);
						cmb.setPrimaryClip(cd);
					} else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(content);
					} 
					UIUtil.toastById(R.string.hascopy, Toast.LENGTH_SHORT);
				}
			});
			
			//转发信息 私信
			redirectSendTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(activity,FriendRedirectActivity.class);
					intent.putExtra(Intent.EXTRA_TEXT, content.toString());
					activity.startActivity(intent);
				}
			});
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		
	}
	
	/**
	 * 判断是否是邮箱
	 */
	public boolean isEmail(String email){
		String str="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p=Pattern.compile(str);
		Matcher m=p.matcher(email);
		return m.matches();
	}

	/**
	 * 获取字符串的编码
	 */
	public String getEncoding(String str) {     
	       // Tries GB2312, ISO-8859-1, UTF-8 and GBK in order and returns the first whose
	       // encode-then-decode round trip gives an equal string. An exception just moves on to
	       // the next charset. ASCII text like "abc" returns GB2312, and "" means none
	       // round-tripped.
	       String encode = "GB2312";     
	    try {     
	           if (str.equals(new String(str.getBytes(encode), encode))) {      
	               return encode;     
	          }      
	       } catch (Exception exception) {     
	    }     
	       encode = "ISO-8859-1";     
	    try {     
	           if (str.equals(new String(str.getBytes(encode), encode))) {      
	               return encode;     
	          }      
	       } catch (Exception exception1) {     
	    }     
	       encode = "UTF-8";     
	    try {     
	           if (str.equals(new String(str.getBytes(encode), encode))) {      
	               return encode;     
	          }      
	       } catch (Exception exception2) {     
	    }     
	       encode = "GBK";     
	    try {     
	           if (str.equals(new String(str.getBytes(encode), encode))) {      
	               return encode;     
	          }      
	       } catch (Exception exception3) {     
	    }     
	       return "";     
	}
}
