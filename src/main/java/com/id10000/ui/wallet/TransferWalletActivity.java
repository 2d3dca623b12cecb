/*
 * Lets the user send a wallet transfer to one contact, named by the intent's fid extra and an
 * optional ftype extra. onCreate looks up the views, then wires the amount and remark fields.
 * Amount input is filtered to at most two decimals, and each edit refreshes the confirm button and
 * the limit warning. The page then fills in the contact's avatar, name and protected phone number.
 * Confirming posts a transfer order through WalletHttp, whose callback balanceTransferOrderSuccess
 * hands the order to Pay. After a successful payment, paySuccess stores a transfer message,
 * updates the contact's unread entry, broadcasts refreshes and closes the page.
 */
package com.id10000.ui.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.Pay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.http.MsgHttp;
import com.id10000.http.ShortMsgHttp;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.pay.listener.BalanceTransferListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public class TransferWalletActivity extends BaseActivity implements BalanceTransferListener {
	
	EditText moneyET;
	ImageView money_del;
	EditText remarkET;
	ImageView remark_del;
	Button sureBT;
	TextView tip;
	TextView error_tip;
	/**
	 * Upper bound for one transfer, compared in errorTip with the entered amount and shown in its
	 * warning text; 5000.01 trips it, 5000 does not.
	 */
	int maxpersonal = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and layoutId are assigned before super.onCreate. After it, initListener and
		// initPage use the views that initView has just looked up, so the three calls keep this
		// order.
		activity = TransferWalletActivity.this;
		layoutId = R.layout.activity_transfer_wallet;
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		initPage();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.idtransfer);
		error_tip = (TextView) findViewById(R.id.error_tip);
		moneyET = (EditText) findViewById(R.id.moneyET);
		money_del = (ImageView) findViewById(R.id.money_del);
		remarkET = (EditText) findViewById(R.id.remarkET);
		remark_del = (ImageView) findViewById(R.id.remark_del);
		sureBT = (Button) findViewById(R.id.sureBT);
		tip = (TextView) findViewById(R.id.tip);
	}

	private void initListener() {
		//监听输入框焦点，控制清除键是否显示
		moneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the gaining-focus case is handled, so losing focus leaves the clear icon as
				// it was; the other field's clear icon is hidden so at most one shows.
				if (hasFocus) {  
			           // 此处为得到焦点时的处理内容  
					if (!TextUtils.isEmpty(moneyET.getText())) {  
			            money_del.setVisibility(View.VISIBLE);  
			        } else {  
			        	money_del.setVisibility(View.INVISIBLE);  
			        } 
					remark_del.setVisibility(View.INVISIBLE);
			    } 
			}
		});
		//监听输入框文字变化，控制清除键是否显示
		moneyET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable ed) {
				// Re-evaluates the limit warning and the confirm button on every edit, so the
				// button state follows the text as typed.
				errorTip();
				if (!TextUtils.isEmpty(ed)) {  
		            money_del.setVisibility(View.VISIBLE);  
		        } else {  
		        	money_del.setVisibility(View.INVISIBLE);  
		        }
				remark_del.setVisibility(View.INVISIBLE);
			}
		});
		//监听输入格式
		moneyET.setFilters(new InputFilter[] { new InputFilter() { 
				  @Override
				  public CharSequence filter(CharSequence source, int start, int end,
				          Spanned dest, int dstart, int dend) {
					  // Returning null accepts the edit and "" rejects it; the check runs on dd,
					  // the whole text as it would read after the edit, and a LengthFilter caps
					  // the field at 10 characters.
					  String sourcee = source.toString();
					  String destt = dest.toString();
					  String dd = destt.substring(0,dstart)+sourcee.substring(start,end)+destt.substring(dend,destt.length());
					  int index = dd.indexOf(".");
				      // A dot as the last character is let through before the decimal test, so the
				      // user can type "12." on the way to "12.5".
				      if (index == dd.length()-1) {  
				    	  return null;
				      }
				      if (!StringUtils.isDecimal(dd)) {
				    	  return "";
				      }
				      // Rejects more than two digits after the first dot: with dd "12.34" the
				      // index is 2 and the length 5, so 2 < 2 fails and it is kept; "12.345" gives
				      // 2 < 3 and is refused.
				      if (index != -1 && index < dd.length()-3) {
				    	  return "";
				      }
				      return null;  
				  }
				},new InputFilter.LengthFilter(10)});
		//监听输入框焦点，控制清除键是否显示
		remarkET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {  
			           // 此处为得到焦点时的处理内容  
					if (!TextUtils.isEmpty(remarkET.getText())) {  
			            remark_del.setVisibility(View.VISIBLE);  
			        } else {  
			        	remark_del.setVisibility(View.INVISIBLE);  
			        } 
					money_del.setVisibility(View.INVISIBLE);
			    } 
			}
		});
		//监听输入框文字变化，控制清除键是否显示
		remarkET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {  
		            remark_del.setVisibility(View.VISIBLE);  
		        } else {  
		        	remark_del.setVisibility(View.INVISIBLE);  
		        }
				money_del.setVisibility(View.INVISIBLE);
			}
		});
		//监听tip位置，控制显示
		tip.getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                	// The tip is shown only while its top in the window lies at or below
	                	// heightPixels - 150 * density, e.g. 1920 - 300 = 1620 at density 2.
	                	// Visibility is changed only when it differs, so each layout pass doesn't
	                	// set it again.
	                	int[] l = { 0, 0 };
						tip.getLocationInWindow(l);
						if (l[1] < heightPixels - 150 * density) {
							if (tip.getVisibility() == View.VISIBLE) tip.setVisibility(View.INVISIBLE);
						}else {
							if (tip.getVisibility() != View.VISIBLE) tip.setVisibility(View.VISIBLE);
						}
	                }
	            });
		//添加点击事件
		money_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text also fires afterTextChanged, which hides this icon and
				// disables the confirm button through errorTip.
				moneyET.setText("");
				moneyET.requestFocus();
			}
		});
		//添加点击事件
		remark_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remarkET.setText("");
				remarkET.requestFocus();
			}
		});
	}

	private void initPage() {
		try {
			FinalDb db = FinalDb.create(this);
			String fid = getIntent().getStringExtra("fid");
			String ftype = getIntent().getStringExtra("ftype");
			FriendEntity f = null;
			// With an ftype the friend row must match it exactly; without one, any of types 1, 2,
			// 3 or 5 is accepted and the first row found is used.
			if (StringUtils.isNotEmpty(ftype)) {
				List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid="+sqlLiteral(StringUtils.getUid())+" and fid="+sqlLiteral(fid)+" and type="+sqlLiteral(ftype));
				if (ll != null && ll.size() > 0) f = ll.get(0);
			}else {
				List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid="+sqlLiteral(StringUtils.getUid())+" and fid="+sqlLiteral(fid)+" and type in ('1','2','3','5')");
				if (ll != null && ll.size() > 0) f = ll.get(0);
			}
			ImageView headImage = (ImageView) findViewById(R.id.headImage);
			TextView name = (TextView) findViewById(R.id.name);
			// With no matching friend, the avatar and name keep their layout defaults; any
			// exception is only printed, leaving the page partly filled.
			if (f != null) {
				StringUtils.getIsNotUrl(f.getHdurl(), f.getHeader(), headImage, options, ImageLoader.getInstance());
				name.setText(StringUtils.getUsername(f)+"（"+f.getNickname()+"）");
			}
			// A null view means no progress dialog, so the first phone lookup runs silently.
			getTelphone(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getTelphone(View view) {
		final AlertDialog dialog;
		// A non-null view, as from a click, shows a progress dialog that each callback below
		// dismisses.
		if (view != null) dialog = UIUtil.createProgressDialogById(this, R.string.loadingtelphone);
		else dialog = null;
		String fid = getIntent().getStringExtra("fid");
		ShortMsgHttp.getInstance().getProtectPhone(fid, new ShortMsgHttp.OnGetProtectPhoneListener(){

			@Override
			public void onSuccess(String number) {
				try {
					if (dialog != null) dialog.dismiss(); 
					// The reply can arrive after the page is closing, so the views are updated
					// only while it is not finishing.
					if (!isFinishing()) {
						TextView telphone = (TextView) findViewById(R.id.telphone);
						TextView reload = (TextView) findViewById(R.id.reload);
						if (StringUtils.isNotEmpty(number)) telphone.setText(number);
						else telphone.setText("");
						reload.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNetError() {
				try {
					if (dialog != null) dialog.dismiss(); 
					if (!isFinishing()) {
						TextView telphone = (TextView) findViewById(R.id.telphone);
						TextView reload = (TextView) findViewById(R.id.reload);
						telphone.setText(R.string.nogettelphone);
						reload.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errCode) {
				try {
					if (dialog != null) dialog.dismiss(); 
					if (!isFinishing()) {
						TextView telphone = (TextView) findViewById(R.id.telphone);
						TextView reload = (TextView) findViewById(R.id.reload);
						telphone.setText(R.string.nogettelphone);
						reload.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private void errorTip() {
		String s = moneyET.getText().toString();
		if (StringUtils.isDecimal(s) && new BigDecimal(s).doubleValue() > maxpersonal) {
			error_tip.setText("转账不可超过"+maxpersonal+"元");
			error_tip.setVisibility(View.VISIBLE);
		} else {
			error_tip.setVisibility(View.INVISIBLE);
		}
		// The button is disabled both for text that isn't a decimal (including empty) and for
		// amounts over maxpersonal.
		if (!StringUtils.isDecimal(s) || (StringUtils.isDecimal(s) && new BigDecimal(s).doubleValue() > maxpersonal)) {
			sureBT.setTextColor(getResources().getColor(R.color.button_gray_text));
			sureBT.setEnabled(false);
		} else {
			sureBT.setTextColor(getResources().getColor(R.color.WHITE));
			sureBT.setEnabled(true);
		}
	}
	
	public void sure_transfer(View v) {
		try {
			String s = moneyET.getText().toString();
			// The format is checked again here, but the limit is not.
			if (StringUtils.isDecimal(s)) {
				// The amount is sent with exactly two decimals, e.g. "12.5" becomes "12.50" and
				// "8" becomes "8.00".
				DecimalFormat format = new DecimalFormat("0.00");
				String fid = getIntent().getStringExtra("fid");
				AlertDialog dialog = UIUtil.createProgressDialogById(this, R.string.operaing);
				// This activity is passed as the listener, so a created order comes back in
				// balanceTransferOrderSuccess.
				WalletHttp.getInstance().balance_transfer_order(fid, format.format(new BigDecimal(s).doubleValue()), remarkET.getText().toString(), dialog, this);
			}else {
				UIUtil.toastByText("金额格式不正确", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void balanceTransferOrderSuccess(final String paySum, final String order, String idwallet, String quick_pwd) {
		// Both payment routes end in paySuccess with the same sum and order; only the Alipay
		// listener reports failures, as a toast when its message is non-empty.
		PayResultListener mPayResultListener = new PayResultListener() {

			@Override
			public void success() {
				paySuccess(paySum, order);
			}
		};
		AliPayResultListener mAliPayResultListener = new AliPayResultListener() {
			
			@Override
			public void success() {
				paySuccess(paySum, order);
			}

			@Override
			public void fail(String msg) {
				if (StringUtils.isNotEmpty(msg)) {
					UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
				}
			}

		};
		String notify_url = PhoneApplication.getInstance().getPay_notice_url().concat("/mobile/4e362f7f1d34a75a027ee369b9bfc62e");
		Pay pay=new Pay(paySum, order, "转账", "转账", idwallet, quick_pwd, this, 
				mPayResultListener, mAliPayResultListener, URI.Address.MOBILE_BALANCE_PAY, notify_url);
		// pay runs with the wallet id and quick password from the order reply, the two "转账" text
		// arguments and the notify URL built above.
		pay.pay();
	}
	
	public void paySuccess(String paySum, String order) {
		UIUtil.toastByText("付款成功", Toast.LENGTH_SHORT);
		try {
			FinalDb db = FinalDb.create(this);
			String fid = getIntent().getStringExtra("fid");
			// The guid is hashed from the uid, fid, current time and a random UUID, then cut to 16
			// characters when longer.
			String guidd = MD5.GetMD5Code(StringUtils.getUid()+"_"+fid+"_2"+
					System.currentTimeMillis()+"_"+UUID.randomUUID().toString());
			String guid;
			if (guidd.length() > 16) guid = guidd.substring(0,16);
			else guid = guidd;
			MsgEntity msgEntity = new MsgEntity();
			msgEntity.setUid(StringUtils.getUid());
			msgEntity.setSrcid(StringUtils.getUid());
			msgEntity.setDstid(fid);
			msgEntity.setFid(fid);
			msgEntity.setCreatetime(System.currentTimeMillis());
			msgEntity.setCode("203");
			msgEntity.setMsgtype("0");
			msgEntity.setContent("[ID转账] "+remarkET.getText().toString());
			msgEntity.setTarget(remarkET.getText().toString());
			msgEntity.setType("9");
			msgEntity.setHasView("1");
			msgEntity.setLastRecord("true");
			msgEntity.setSuccess("true");
			msgEntity.setGuid(guid);
			msgEntity.setMsgid(0);
			// The order goes into voteid only when numeric and within int range; a longer
			// numeric order leaves voteid unset.
			if (StringUtils.isNumeric(order)) {
				try {
					msgEntity.setVoteid(Integer.parseInt(order));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			msgEntity.setFiletype(paySum);
			// The message is saved before the unread entry and the broadcasts use it, so they
			// refer to a stored record.
			db.saveBindId(msgEntity);
			String ftype = getIntent().getStringExtra("ftype");
			FriendEntity f = null;
			if (StringUtils.isNotEmpty(ftype)) {
				// The friend lookup repeats the rule from initPage; without a match, the unread
				// entry is skipped but the broadcasts still go out.
				List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid="+sqlLiteral(StringUtils.getUid())+" and fid="+sqlLiteral(fid)+" and type="+sqlLiteral(ftype));
				if (ll != null && ll.size() > 0) f = ll.get(0);
			}else {
				List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid="+sqlLiteral(StringUtils.getUid())+" and fid="+sqlLiteral(fid)+" and type in ('1','2','3','5')");
				if (ll != null && ll.size() > 0) f = ll.get(0);
			}
			if (f != null) MsgHttp.getInstance().addMsgUnview(f, msgEntity.getContent(), guid,0,db);
			//发送首页刷新广播
			Intent intent1=new Intent();
			intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
			intent1.putExtra("type", "1");
			sendBroadcast(intent1);
			//发送聊天列表动态刷新广播
			Intent i=new Intent();
			i.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			i.putExtra("type", "add2");
			// The saved entity travels in the broadcast, letting a chat list add it without
			// another database read.
			i.putExtra("msgEntity", msgEntity);
			sendBroadcast(i);
			// The page closes only after the save and both broadcasts; an exception above leaves
			// it open, with the success toast already shown.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void leftClick() {
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {   
        switch (ev.getAction()) {   
        // Only touch-down is checked, and the event always goes on to super, so normal touch
        // handling is kept.
        case MotionEvent.ACTION_DOWN:
    		if (moneyET.isFocused()) {
    			closeSoftKeyboard(moneyET, ev.getX(), ev.getY());
    		}else if (remarkET.isFocused()) {
    			closeSoftKeyboard(remarkET, ev.getX(), ev.getY());
    		}
    		break;   
        }   
        return super.dispatchTouchEvent(ev);   
    }   
	
	// quotes a value as an SQL string literal
	private static String sqlLiteral(String value) {
		// String.valueOf turns null into "null", so a missing extra is matched as the text 'null';
		// sqlEscapeString wraps the value in single quotes and doubles inner quotes, e.g. O'Brien
		// becomes 'O''Brien'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	// closes the keyboard when the touch lands outside the focused view
	private void closeSoftKeyboard(View v, float x, float y) {
		int[] l = { 0, 0 };
		v.getLocationInWindow(l);
		// The bounds are compared strictly, so a touch exactly on an edge counts as outside. A
		// field at (20,100) sized 300 by 50 keeps the keyboard for (150,120) and closes it for
		// (150,200).
		if (!(x > l[0] && x < (l[0] + v.getWidth()) && y > l[1] && y < (l[1] + v.getHeight()))) {
			UIUtil.closeSoftKeyboard(this);
		}
	}

}
