/*
 * The email step of the find-password flow, built by FindPwViewManager through its FindPwActivity
 * constructor. init inflates the layout, looks up the email, code and button views, and disables
 * both buttons. setListener attaches a text watcher to the email field and a click listener to the
 * get-code button. Each onResume registers a new receiver for incoming SMS, which copies the first
 * four-digit run from messages sent by the configured sender into the code field; onPase
 * unregisters that receiver.
 */
package com.id10000.ui.findpw.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮箱
 * 
 */
public class FindPwByEmailView extends BaseView {

	private EditText et_email;
	private EditText et_verifyNum;
	private View btn_getVerify;
	private Button btn_next;

	/**
	 * This exact signature is what FindPwViewManager looks up by reflection.
	 */
	public FindPwByEmailView(FindPwActivity context) {
		super(context);
	}

	@Override
	public void init() {
		contentView = (ViewGroup) View.inflate(context,
				R.layout.findpw_by_email, null);
		et_email = (EditText) findViewById(R.id.et_email);
		et_verifyNum = (EditText) findViewById(R.id.et_verifyNum);
		btn_getVerify = findViewById(R.id.bt_getVerify);
		btn_next = (Button) findViewById(R.id.btn_next);

		// Both buttons start disabled.
		btn_getVerify.setEnabled(false);
		btn_next.setEnabled(false);
	}

	@Override
	public void setListener() {
		et_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_getVerify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	// 注册广播检测短信验证码
	private BroadcastReceiver receiver;    
	/**
	 * Builds a new receiver on each call and keeps it in receiver, so that onPase can unregister
	 * it; each call must therefore be paired with onPase.
	 */
	private void registSmsReceiver() {    
	           IntentFilter filter = new IntentFilter();    
	           filter.addAction("android.provider.Telephony.SMS_RECEIVED");    
	           // The highest priority puts this receiver among the first recipients of the ordered
	           // SMS_RECEIVED broadcast.
	           filter.setPriority(Integer.MAX_VALUE);    
	           receiver = new BroadcastReceiver() {    
	                   
	                  @Override    
	                  public void onReceive(Context context, Intent intent) {    
	                           // The "pdus" extra holds one raw byte array per message part, and
	                           // each part is parsed on its own.
	                           Object[] pdus = (Object[]) intent.getExtras().get(    
	                                         
	                                            "pdus");    //获得短信内容
	                            for (Object pdu : pdus) {   //根据pdu循环解析短信内容   
	                                   SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);    
	                                   String sender = smsMessage.getDisplayOriginatingAddress();  // 获得短信发送方
	                                   String content = smsMessage.getDisplayMessageBody();     // 获得短信内容
	                                   // Messages from any sender other than the sms_server string
	                                   // resource are ignored.
	                                   if (sender.equals(context.getResources().getString(R.string.sms_server))) {     //检测短信发送方的电话号码
	                                          try {			 // 正则表达式检测
	                                                  
	                                                  // Takes the first run of four digits; for example,
	                                                  // "code 123456" gives "1234", and "code 4821." gives
	                                                  // "4821".
	                                                  Pattern p = Pattern.compile("\\d{4}");    
	                                                  Matcher m = p.matcher(content);    
	                                                  if (m.find()) {    
	                                                      // When several parts match, each one overwrites the
	                                                      // field, so the last match wins.
	                                                      et_verifyNum.setText(content.substring(m.start(), m.end()));    
	                                                     
	                                                  }    
	                                          } catch (Exception e) {    
	                                                 
	                                                   e.printStackTrace();    
	                                          }    
	                                     }    
	                              }    
	                    }    
	           };    
	          
	           // The receiver is registered on the activity context and must be unregistered on
	           // the same context, which onPase does.
	           context.registerReceiver(receiver, filter);    
	      }

	@Override
	public int getViewID() {
		return ContantValue.FDPW_BY_EMAIL;
	}
	  @Override    
	    public void onPase() {    
		  super.onPase();
		  // The null check and the reset stop a second onPase from unregistering twice, and let
		  // the next onResume register a new receiver.
		  if (receiver != null) {    
	            context.unregisterReceiver(receiver);    
	            receiver = null;
	        }    
		   
	    }    
	  
	    @Override    
	    public void onResume() {    
	        super.onResume();    
	        registSmsReceiver();    
	    }
	
}
