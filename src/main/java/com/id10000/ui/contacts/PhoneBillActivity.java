/*
 * Runs the mobile top-up screen. A number is typed, picked from contacts, or chosen from a
 * drop-down list; the watcher groups the typed digits 3-4-4, and a complete 11-digit number
 * triggers a WalletHttp bill lookup. The public getPhoneBillSuccess, getPhoneInfoSuccess and
 * getPhoneOrderSuccess methods handle the replies: they fill the option grid, set the operator
 * label, and start payment. After a paid order, paySuccess stores the number among at most three
 * recent numbers in the lastphonebill preference. The noEditNumber, nomyChange, enable and
 * showclose flags are shared across these steps, and also across the SMS, WeChat, QQ, QZone and
 * Weibo share actions.
 */
package com.id10000.ui.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.contacts.BillTypeAdapter;
import com.id10000.adapter.contacts.PhoneNumberAdapter;
import com.id10000.adapter.contacts.PhoneOperatorAdapter;
import com.id10000.frame.common.SIMCardInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.Pay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.frame.ui.NoScrollGridView;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.contacts.entity.PhoneBill;
import com.id10000.ui.contacts.entity.PhoneOperator;
import com.id10000.ui.controls.entity.ContactBean;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneBillActivity extends BaseActivity implements IWeiboHandler.Response
{
	private LinearLayout tip_ly;
	private TextView tip;
	private ImageView icon_contacts_bill;
	private EditText contacts;
	private TextView providers_name;
	private NoScrollGridView bill_type;
	
	/**
	 * Screen density from the default display metrics, read once in onCreate; nothing else in this
	 * class reads it.
	 */
	public float density;
	
	/**
	 * Renders list as the grid of top-up options; it is notified again whenever list or enable
	 * changes.
	 */
	private BillTypeAdapter adapter;
	
	/**
	 * Top-up options for the current number; each getPhoneBillSuccess clears and refills it, so
	 * results of two lookups never mix.
	 */
	private List<PhoneBill> list = new ArrayList<PhoneBill>();
	/**
	 * Device contacts keyed by their normalized 11-digit number. Insertion follows the contacts
	 * query's sort order, which fixes the order of showPopWindow's matches. For a number shared by
	 * several contacts, the first one seen keeps it.
	 */
	private Map<String, ContactBean> contactList = new LinkedHashMap<String, ContactBean>();
	
	//输入时模式判断
	private boolean nomyChange = false;
	/**
	 * Gates the option grid: taps are ignored while false. It becomes true when a bill list
	 * arrives and false when the field holds anything but 11 digits, when a new number is being
	 * looked up, or when the clear button is used.
	 */
	public boolean enable = false;
	
	/**
	 * Rows currently shown in phone_operator: either up to three prefix matches from showPopWindow
	 * or a copy of poplist2 from showPopWindow2.
	 */
	private List<PhoneOperator> poplist = new ArrayList<PhoneOperator>();
	
	//联系人弹框
	private ListView phone_operator;
	/**
	 * Recent numbers read from the lastphonebill preference, plus the bound number that
	 * getPhoneBillSuccess puts first; showPopWindow2 copies it into poplist.
	 */
	private List<PhoneOperator> poplist2 = new ArrayList<PhoneOperator>();
	private PhoneOperatorAdapter adapter2;
	/**
	 * Label text per number, built by getPhoneInfoSuccess; labels stay cached, so returning to a
	 * number shows its label again.
	 */
	private Map<String, String> operatormap = new LinkedHashMap<String, String>();
	//给popwindow是否显示close标识
	public boolean showclose = true;
    /**
     * Amounts are sent with exactly two decimals, e.g. 100 becomes "100.00" and 92.5 becomes
     * "92.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    
    /**
     * Local path of the share image used by QQ and QZone; it stays empty until the background task
     * in onCreate has run.
     */
    private String imgPath  = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_phone_bill;
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// The views are looked up only after super.onCreate, and initListener must follow initView
		// because it attaches listeners to the fields initView fills; initPage then prefills the
		// number.
		initView();
        initListener();
        
        initPage();
        
        
        // Writes the share image to a fixed path on external storage off the main thread, so the
        // QQ and QZone shares can point at a file. An existing file is left as is, so the image is
        // written only once; a failed write only prints the stack trace.
        PhoneApplication.executorMian.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.share_phonebill2);
				imgPath = Environment.getExternalStorageDirectory().toString() + File.separator + "ID" + File.separator + "images" + File.separator + "share_phonebill.png";
		        File f = new File(imgPath);
		        
		        if(!f.exists())
		        {
		        	FileOutputStream fos = null;
		        	try
					{
		                // Creates the images folder on first run; without it the output stream
		                // could not be opened.
		                f.getParentFile().mkdirs();
		                fos = new FileOutputStream(f);
		                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
		                fos.flush();
		            }
		            catch (Exception e)
		            {
		                e.printStackTrace();
		            }
		            finally
		            {
		                if (fos != null)
		                {
		                    try
		                    {
		                        fos.close();
		                    }
		                    catch (Exception e)
		                    {
		                        e.printStackTrace();
		                    }
		                }
		            }
		        }
		        
		        // Releases this decoded copy after the write; the thumbnails are scaled from the
		        // separate bitmap decoded in initView.
		        b.recycle();
			}
		});
        
        // Share link used by the WeChat, Moments, QQ and QZone shares.
        SHAREURL = getString(R.string.huafei_share);
        
        // Weibo share client; onNewIntent passes its replies on, and they reach onResponse.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_appkey));
        mWeiboShareAPI.registerApp();

        // The SSO handler is built from REDIRECT_URL and SCOPE; SinaWeibo starts authorization
        // with it and onActivityResult feeds it every result.
        mAuthInfo = new AuthInfo(this, getString(R.string.sina_appkey), REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        
        WXAPP_ID = getString(R.string.wxappid);
		// WeChat API registered with the app id so Wechat and Wechatmoments can send through api.
		api = WXAPIFactory.createWXAPI(this, WXAPP_ID, true);
		api.registerApp(WXAPP_ID);
		
		// QQ client used by the QQ and QZone shares and by onActivityResult.
		mTencent = Tencent.createInstance(getString(R.string.tencent_appid), this.getApplicationContext());
	}

	/**
	 * Binds views, attaches both adapters and decodes the full-size share bitmap that Wechat,
	 * Wechatmoments and SinaWeibo scale into thumbnails.
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.callfee);
		
		tip_ly = (LinearLayout) findViewById(R.id.tip_ly);
		tip = (TextView) findViewById(R.id.tip);
		icon_contacts_bill = (ImageView) findViewById(R.id.icon_contacts_bill);
		contacts = (EditText) findViewById(R.id.contacts);
		providers_name = (TextView) findViewById(R.id.providers_name);
		bill_type = (NoScrollGridView) findViewById(R.id.bill_type);
		
		phone_operator = (ListView) findViewById(R.id.phone_operator);
		
		icon_contacts_bill.setOnTouchListener(new ButtonTouchListener());
		
		// The adapters get list and poplist, which this class only clears and refills in place and
		// then notifies, so the adapters are never replaced.
		adapter = new BillTypeAdapter(list, this);
		bill_type.setAdapter(adapter);
		
		adapter2 = new PhoneOperatorAdapter(poplist, this);
		phone_operator.setAdapter(adapter2);
		
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechatmoments = (LinearLayout) findViewById(R.id.ll_wechatmoments);
		ll_qzone = (LinearLayout) findViewById(R.id.ll_qzone);
		ll_sharemore = (LinearLayout) findViewById(R.id.ll_sharemore);
		
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.share_phonebill2);
	}
	
	/**
	 * Prefills the SIM number, then loads phone contacts asynchronously. The query callback fills
	 * contactList, shows the recent numbers and starts the first bill lookup with an empty number.
	 */
	private void initPage() {
        SIMCardInfo sim = new SIMCardInfo(this);
        // setText runs afterTextChanged; because noEditNumber starts true, an 11-digit SIM number
        // does not start a lookup here but only consumes the flag.
        contacts.setText(sim.getNativePhoneNumber());
        
        AsyncQueryHandler asynQueryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Column indexes follow the projection below: 1 name, 2 number, 3 sort
                        // key, 5 photo id, 6 lookup key.
                        String display_name = cursor.getString(1);
                        String phone = cursor.getString(2);
                        String sortKey = cursor.getString(3);
                        long photoId = cursor.getLong(5);
                        String lookUpKey = cursor.getString(6);
                        
                        if (StringUtils.isNotEmpty(phone)) {
                            // Normalizes the number, e.g. "+86 138-1234-5678" becomes
                            // "13812345678".
                            phone = phone.replaceAll(" ", "").replaceAll("-", "");
                            
                            if(phone.startsWith("+86"))
                            	phone = phone.substring(3);
                            
                            // Only 11-digit numeric results are kept, and containsKey leaves an
                            // already stored number with its first contact.
                            if (StringUtils.isNumeric(phone) && phone.length() == 11 && !contactList.containsKey(phone)) {
                            	ContactBean contact = new ContactBean();
                            	contact.setDesplayName(display_name);
                            	contact.setPhoneNum(phone);
                            	contact.setSortKey(sortKey);
                            	contact.setPhotoId(photoId);
                            	contact.setLookUpKey(lookUpKey);
                            	
                            	contactList.put(phone, contact);
                            }
                        }
                    }
                }
                
                if (cursor != null) {
                    cursor.close();
                }
                // lastphonebill holds up to three comma-separated numbers, newest first, as
                // written by paySuccess. Each becomes a row named after the matching contact, or
                // unnamed when no contact has that number.
                String s = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance()).getString("lastphonebill", "");
                if(StringUtils.isNotEmpty(s)){
					String[] sv = s.split(",");
					for(int i=0;i<sv.length;i++){
						if(contactList.containsKey(sv[i])){
							PhoneOperator po = new PhoneOperator();
							po.number = contactList.get(sv[i]).getPhoneNum();
							po.name = contactList.get(sv[i]).getDesplayName();
							
							poplist2.add(po);
						}else{
							PhoneOperator po = new PhoneOperator();
							po.number = sv[i];
							po.name = "";
							
							poplist2.add(po);
						}
					}
					
					// Clearing the field runs afterTextChanged, whose empty branch also calls
					// showPopWindow2.
					contacts.setText("");
					contacts.clearFocus();
					
					showPopWindow2();
                }
	            // Arms noEditNumber so that when getPhoneBillSuccess writes the bound number into
	            // the field, the text watcher does not send a second lookup for it.
	            noEditNumber = true;
				// The empty number is sent here; getPhoneBillSuccess then treats the number in the
				// reply as the bound number.
				WalletHttp.getInstance().getPhoneBill("",PhoneBillActivity.this);
                super.onQueryComplete(token, cookie, cursor);
            }
        };

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY};
        
        // Sorted by sort key in localized ascending order, which sets the order of contactList and
        // so of the prefix matches.
        asynQueryHandler.startQuery(0, null,uri,projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}
	
	
	private void initListener() {
		// Request code 1 is handled in onActivityResult.
		icon_contacts_bill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		});
		
		contacts.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Spaces inserted by updateContactEdit are stripped first; only an all-numeric
					// string of exactly 11 characters counts as complete.
					String s = editable.toString().replaceAll(" ", "");
					
					// Shows the contact picker when the field is empty or unfocused, otherwise the
					// clear button.
					showIcon(TextUtils.isEmpty(editable) || !contacts.isFocused());
					
					boolean e = StringUtils.isNumeric(s) && s.length() == 11;
					
					if(e)
					{
						//关闭键盘
						UIUtil.closeSoftKeyboard(PhoneBillActivity.this);
						// noEditNumber is a one-shot skip: a number written by code is looked up
						// elsewhere, so the flag is cleared instead of sending a second request.
						if(!noEditNumber){
							WalletHttp.getInstance().getPhoneBill(s,PhoneBillActivity.this);
						}else{
							noEditNumber = false;
						}
					}else{
						// Incomplete input hides the operator label, disables the grid and
						// reformats the digits into groups.
						providers_name.setVisibility(View.INVISIBLE);
						
						updateEnable(e);
						updateContactEdit(editable.toString());
					}
					
					// Prefix suggestions start at four characters, e.g. "1381" lists contacts
					// whose number begins with 1381; one to three characters hide the list, and an
					// empty field shows the recent numbers.
					if(StringUtils.isNotEmpty(s)){
						//显示输入选择匹配框
						if(s.length() >= 4)
						{
							showPopWindow(s);
						}else{
							phone_operator.setVisibility(View.GONE);
						}
					}else{
						//显示选择匹配框
						showPopWindow2();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		contacts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				showIcon(TextUtils.isEmpty(contacts.getText()) || !hasFocus);
			}
		});
		
		
		//充值
		bill_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps until a bill list has arrived and the field has not since been
				// edited into an incomplete number.
				if(enable)
				{
					PhoneBill entity = (PhoneBill) parent.getItemAtPosition(position);
					
					// Sends the number without spaces and both amounts as two-decimal strings;
					// getPhoneOrderSuccess continues with payment.
					WalletHttp.getInstance().getPhoneOrder(contacts.getText().toString().replace(" ", ""), format.format(entity.money), format.format(entity.pay_money), PhoneBillActivity.this);
				}
			}
		});
		
		phone_operator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tapped row goes through the same path as a picked contact.
				PhoneOperator entity = (PhoneOperator) parent.getItemAtPosition(position);
				
				updateContact(entity.number);
			}
		});
		
		// Each inline share button checks the network first and only toasts when offline.
		ll_wechat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					Wechat();
				}
			}
		});
		
		ll_wechatmoments.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					Wechatmoments();
				}
			}
		});
		
		ll_qzone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					QZone();
				}
			}
		});
		
		ll_sharemore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the full share dialog, which also offers SMS, QQ and Weibo.
				showPlatform();
			}
		});
	}
	
	/**
	 * Swaps the icon's role: true makes it the contact picker, false turns it into a clear button.
	 * The listeners are replaced on every call, so the latest call decides what a tap does.
	 */
	private void showIcon(boolean flag) {
		if(flag)
		{
			icon_contacts_bill.setImageResource(R.drawable.icon_contacts_bill);
			icon_contacts_bill.setOnTouchListener(new ButtonTouchListener());
			icon_contacts_bill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 1);
				}
			});
		}else{
			icon_contacts_bill.setImageResource(R.drawable.logout_input_del_btn);
			icon_contacts_bill.setOnTouchListener(null);
			icon_contacts_bill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing runs afterTextChanged first; the explicit showIcon(true) and
					// updateEnable(false) then set the icon and grid whatever focus the watcher
					// saw.
					contacts.setText("");
					contacts.requestFocus();
					
					showIcon(true);
					
					updateEnable(false);
				}
			});
		}
	}
	
	/**
	 * Reformats the field into 3-4-4 digit groups and keeps the caret after the same digit.
	 * Because setText runs afterTextChanged again, nomyChange alternates: a call with it false
	 * only sets it and returns, and a call with it true clears it and formats. The nested call
	 * caused by setText therefore does nothing, and updateContact sets the flag first to get
	 * formatting at once.
	 */
	private void updateContactEdit(String s){
		try {
			//不知道为什么，有时会进两次，得使用控制
			if(nomyChange)
			{
				nomyChange = false;
				
				if(StringUtils.isNotEmpty(s))
				{
					String ss = s.replaceAll(" ", "");
					if(StringUtils.isNotEmpty(ss))
					{
						int cursor;
						
						// Clamps the caret to the text length before cutting the text.
						if(contacts.getSelectionStart() > s.length())
						{
							cursor = s.length();
						}else{
							cursor = contacts.getSelectionStart();
						}
						
						// cs holds the digits before the caret, and space counts the spaces that
						// belong before it. E.g. with 8 digits, (8-3)/4+1 = 2, and the caret lands
						// at 10 in "138 1234 5|".
						String cs = s.substring(0, cursor).replaceAll(" ", "");
						//当前空格数应该
						int space = 0;
						if(cs.length() > 3)
						{
							space = (cs.length() - 3) / 4 + 1;
						}
						
						// A caret right at the end of a group does not count the space that
						// follows: 7 digits give 2, then 7-3 == (2-1)*4 drops it to 1, so the
						// caret sits at 8 after "138 1234".
						if((cs.length() - 3 == (space - 1) * 4))
							space -= 1;
						
						// d is the number of groups the loop writes. For 11 digits, (11-3)/4+1 = 3
						// gives "138 ", "1234 " and "5678", with an empty tail; for 5 digits, d =
						// 1 gives "138 " and then the tail "12".
						int d = 0;
						if(ss.length() > 3)
							d = (ss.length() - 3) / 4 + 1;
						
						StringBuffer sb = new StringBuffer();
						for(int i=0; i < d; i++)
						{
							// A group that ends exactly at the end of the text gets no trailing
							// space, so "1381234" becomes "138 1234" and not "138 1234 ".
							if(i==0){
								if(ss.length() == 3)
								{
									sb.append(ss.substring(0, 3));
								}else{
									sb.append(ss.substring(0, 3)).append(" ");
								}
							}else{
								if(ss.length() == i * 4 + 3)
								{
									sb.append(ss.substring((i-1) * 4 + 3, i * 4 + 3));
								}else{
									sb.append(ss.substring((i-1) * 4 + 3, i * 4 + 3)).append(" ");
								}
							}
						}
						if(d > 0)
						{
							sb.append(ss.substring((d-1) * 4 + 3));
						}else{
							sb.append(ss);
						}
						
						contacts.setText(sb.toString());
						// The caret goes after the same count of digits plus the spaces that
						// precede them.
						contacts.setSelection(cs.length() + space);
					}else{
						contacts.setText("");
					}
				}else{
					contacts.setText("");
				}
			}else{
				nomyChange = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists at most three contacts whose number starts with s, in contactList order; a complete
	 * 11-digit s hides the list instead.
	 */
	private void showPopWindow(String s) {
		//先判断是否已写完手机号
		if(!StringUtils.isNumeric(s) || s.length() != 11)
		{
			poplist.clear();
			Iterator iter = contactList.entrySet().iterator();		
			while (iter.hasNext()) {		
				Map.Entry entry = (Map.Entry) iter.next();		
				ContactBean obj = (ContactBean) entry.getValue();
				
				// The check runs before adding, so the list stops at exactly three.
				if(poplist.size() >= 3)
					break;
				
				if(StringUtils.isNotEmpty(obj.getPhoneNum()) && obj.getPhoneNum().startsWith(s))
				{
					PhoneOperator en = new PhoneOperator();
					en.number = obj.getPhoneNum();
					en.name = obj.getDesplayName();
					
					poplist.add(en);
				}
			}
			
			adapter2.notifyDataSetChanged();
			if(poplist.size() > 0)
			{
				// showclose false marks these rows as suggestions rather than recent numbers.
				showclose = false;
				phone_operator.setVisibility(View.VISIBLE);
			}else{
				phone_operator.setVisibility(View.GONE);
			}
		}else
		{
			phone_operator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the recent numbers from poplist2 and marks the list as the recent list, or hides it
	 * when there are none.
	 */
	private void showPopWindow2() {
		poplist.clear();
		poplist.addAll(poplist2);
		
		adapter2.notifyDataSetChanged();
		
		if(poplist.size() > 0)
		{
			showclose = true;
			phone_operator.setVisibility(View.VISIBLE);
		}else{
			phone_operator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Notifies the adapter only when enable actually changes.
	 */
	private void updateEnable(boolean e) {
		if(e)
		{
			if(!enable)
			{
				enable = true;
				adapter.notifyDataSetChanged();
			}
		}else{
			if(enable)
			{
				enable = false;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
     * 联系人函数，联系人不作数据存入
     * 
     * @param phonenumber
     */
    public void updateContact(String phonenumber) {
    	// Used for picked contacts and tapped rows. The number is normalized as in initPage, e.g.
    	// "+86 138-1234-5678" becomes "13812345678". Empty input does nothing, and a malformed
    	// number only shows a toast.
    	if (StringUtils.isNotEmpty(phonenumber)) {
			String s = phonenumber.replaceAll(" ", "").replaceAll("-", "");
			
			if(s.startsWith("+86"))
	        	s = s.substring(3);
			
			if (StringUtils.isNumeric(s) && s.length() == 11) {
				// noEditNumber stops the watcher from sending its own lookup when the formatted
				// number lands in the field, since this method sends one below; nomyChange makes
				// updateContactEdit format at once instead of only arming.
				noEditNumber = true;//手机号不需服务器查找手机号
				nomyChange = true;

            	updateContactEdit(s);
            	
            	contacts.clearFocus();
            	
            	showIcon(true);
            	phone_operator.setVisibility(View.GONE);
            	providers_name.setVisibility(View.INVISIBLE);
            	
            	// The grid stays disabled until getPhoneBillSuccess delivers options for the new
            	// number.
            	updateEnable(false);
            	
            	WalletHttp.getInstance().getPhoneBill(s,this);
			}else{
				UIUtil.toastByText("手机号码格式不正确", Toast.LENGTH_SHORT);
			}
		}
    }
    
    /**
     * Removes one number from the stored recent numbers and from the list. E.g. stored "A,B,C"
     * minus B gives "A,C"; an empty stored string splits into one empty entry, which the loop
     * skips.
     */
    public void deleteOperatorContact(PhoneOperator po){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
    	String[] lastphonebills = sp.getString("lastphonebill", "").split(",");
    	
    	StringBuffer sb = new StringBuffer();
    	if(lastphonebills != null && lastphonebills.length > 0){
    		for(int i=0; i < lastphonebills.length; i++){
    			if(StringUtils.isNotEmpty(lastphonebills[i]) && !po.number.equals(lastphonebills[i])){
    				sb.append(lastphonebills[i]).append(",");
    			}
    		}
    	}
    	
    	if(sb.length() > 0){
    		// Drops the trailing comma left by the loop.
    		sb = sb.delete(sb.length()-1, sb.length());
    	}
    	SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastphonebill", sb.toString());
        editor.commit();
        
        // poplist2 is rebuilt from the rows now shown in poplist, minus the removed number, and
        // then shown again.
        poplist2.clear();
        for(PhoneOperator entity : poplist){
			if(StringUtils.isNotEmpty(po.number) && !po.number.equals(entity.number)){
				poplist2.add(entity);
			}
		}
        
        showPopWindow2();
    }
	
    public void getPhoneBillSuccess(String telparam, List<PhoneBill> pblist, String f, String number, String s, String meal){
    	// Loads the reply into the grid, enables it, and shows f as a tip when present. With
    	// telparam set or number empty, only the operator label is updated. Otherwise number is
    	// treated as the bound number: it is labelled in the recent list, added to its front when
    	// not already there, and written into the field when it is the only recent number.
    	list.clear();
    	
    	if(pblist != null && pblist.size() > 0){
    		list.addAll(pblist);
    	}
    	enable = true;
    	adapter.notifyDataSetChanged();
    	
    	if(StringUtils.isNotEmpty(f))
    	{
    		tip_ly.setVisibility(View.VISIBLE);
			tip.setText(f);
    	}else{
    		tip_ly.setVisibility(View.GONE);
    	}
    	
        // !isNotEmpty(number) is true when number is empty.
        if(StringUtils.isNotEmpty(telparam) || !StringUtils.isNotEmpty(number))
        {
        	getPhoneInfoSuccess(telparam, s, meal);
        	return;
        }
    	
		String us = number.replaceAll(" ", "");
		
		if(us.startsWith("+86"))
        	us = us.substring(3);
		//非手机号、 错误手机号都不往常联系人加
		if (StringUtils.isNumeric(us) && us.length() == 11) {
			
			// protect records whether the number is already a recent entry; if so, only its name
			// changes, so it is never listed twice.
			boolean protect = false;
    		for(int i=0; i < poplist2.size(); i++){
    			PhoneOperator entity = poplist2.get(i);
    			if(us.equals(entity.number)){
    				entity.name = "绑定手机号";
    				protect = true;
    				break;
    			}
    		}
    		
    		if(!protect){
    			PhoneOperator po = new PhoneOperator();
    			po.number = us;
    			po.name = "绑定手机号";
    			
    			poplist2.add(0, po);
    		}
    	
    		// Only while the recent list is in charge. With other recent numbers, the list is
    		// shown. With none, the number is written to the field, where the noEditNumber flag
    		// armed in initPage stops a second lookup, and its label is built at once.
    		if(showclose){
    			if(poplist2.size()>1){
    				contacts.setText("");
	            	contacts.clearFocus();
	            	
	            	showPopWindow2();
    			}else{
    				contacts.setText(us);
	            	contacts.clearFocus();
	            	showclose = false;
	            	phone_operator.setVisibility(View.GONE);
	            	getPhoneInfoSuccess(us, s, meal);
    			}
            	
    		}
		}
    }
    
    /**
     * Caches a label for telphone and shows the label of whatever number the field holds now, if
     * it has one; an empty s changes nothing. With contact name N, meal M and s S, the label is
     * "N（MS）", or "MS" without a contact; with no meal, the M part is left out.
     */
    public void getPhoneInfoSuccess(String telphone, String s, String meal) {
    	if(StringUtils.isNotEmpty(s))
    	{
	    	String us = contacts.getText().toString().replaceAll(" ", "");
			if(StringUtils.isNotEmpty(meal)){
				if(contactList.containsKey(telphone)){
					operatormap.put(telphone, contactList.get(telphone).getDesplayName() + "（" + meal + s + "）");
				}else{
					operatormap.put(telphone, meal + s);
				}
			}else{
				if(contactList.containsKey(telphone)){
					operatormap.put(telphone, contactList.get(telphone).getDesplayName() + "（" + s + "）");
				}else{
					operatormap.put(telphone, s);
				}
			}
			// The label shown follows the field, not telphone, so a reply for an earlier number
			// does not replace the label of the current one.
			if(operatormap.containsKey(us))
			{
				providers_name.setVisibility(View.VISIBLE);
				providers_name.setText(operatormap.get(us));
			}else{
				providers_name.setVisibility(View.INVISIBLE);
			}
		}
    }
    
    /**
     * Starts payment for a created order through Pay. Both listeners lead to paySuccess, with pay
     * type 1 from the general listener and 2 from the Alipay one; an Alipay failure only toasts a
     * non-empty message.
     */
    public void getPhoneOrderSuccess(final String telphone, final String money, final String pay_money, String order_sign, final String order_no, String idwallet, String quick_pwd){
    	PayResultListener payResultListener = new PayResultListener() {
			@Override
			public void success() {
				paySuccess(telphone, money, pay_money, order_no,1);
			}
		};

		AliPayResultListener aliPayResultListener = new AliPayResultListener() {
			@Override
			public void success() {
				paySuccess(telphone, money, pay_money, order_no,2);
			}

			@Override
			public void fail(String msg) {
				if(StringUtils.isNotEmpty(msg))
				{
					UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
				}
			}
		};

		// Payment notice address: the app's pay notice base URL with a fixed path appended.
		String notify_url = PhoneApplication.getInstance().getPay_notice_url().concat("/mobile/4e362f7f1d34a75a027ee369b9bfc62e");

		Pay pay = new Pay(pay_money, order_sign, "手机充值", "手机充值", idwallet, quick_pwd, this, payResultListener, aliPayResultListener, URI.Address.MOBILE_BALANCE_PAY, notify_url);
		pay.pay();
    }
    
    /**
     * Puts the paid number first in lastphonebill and keeps at most two other earlier numbers,
     * then opens the success screen and closes this one. E.g. stored "B,C,D" after paying for A
     * gives "A,B,C", and paying for C gives "C,B,D".
     */
    private void paySuccess(String telphone, String money, String pay_money, String order, int pay_type){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
    	String[] lastphonebills = sp.getString("lastphonebill", "").split(",");
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(telphone).append(",");
    	int j = 1;
    	if(lastphonebills != null && lastphonebills.length > 0){
    		for(int i=0; i < lastphonebills.length; i++){
    			String s = lastphonebills[i];
    			
    			//只保留之前2个，第一个是当前，加上2个之前
    			if(StringUtils.isNotEmpty(s) && !telphone.equals(s) && j < 3){
    				sb.append(s).append(",");
    				j++;
    			}
    		}
    	}
    	
    	// Removes the final comma; sb always holds at least telphone and a comma, so there is
    	// always a character to delete.
    	sb.delete(sb.length()-1, sb.length()); 
    	SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastphonebill", sb.toString());
        editor.commit();
    	
    	Intent intent = new Intent();
    	
    	intent.setClass(this, PhoneBillSuccessActivity.class);
    	
    	// The extra keys are crossed: "money" carries pay_money and "mm" carries money.
    	intent.putExtra("money", pay_money);
    	intent.putExtra("mm", money);
    	intent.putExtra("telphone", telphone);
    	intent.putExtra("order", order);
    	intent.putExtra("pay_type", pay_type);
    	
    	startActivity(intent);
    	
    	// finish() removes this screen, so going back from the success screen does not return to
    	// the paid form.
    	finish();
    }
	
	/**
	 * Handles the contact pick for request code 1, then forwards every result, whatever its code,
	 * to the Weibo SSO handler and to the QQ SDK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Any other result than RESULT_OK, including a cancelled pick, skips the lookup.
			if (resultCode == RESULT_OK) {
				try {
					Uri contactData = data.getData();
					Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
						// phoneNum: 1, 表示该联系人有电话号码; 0: 没有电话号码
						int phoneNum = cursor.getInt(phoneColumn);
						// Contacts without a number are dropped without any message.
						if (phoneNum > 0) {
							// 获得联系人的ID号
							int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
							// The contact id is then used to read every number of the picked
							// contact.
							String contactId = cursor.getString(idColumn);
							// 根据联系人的ID号得到该联系人电话号码的cursor;
							Cursor phone = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
									null, null);
							if (phone != null && phone.getCount() > 0) {
								final List<String> rlist = new ArrayList<String>();
								while (phone.moveToNext()) {
									int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
									String result = phone.getString(index);
									rlist.add(result);
								}
								
								// Several numbers open a chooser dialog; exactly one goes straight
								// to updateContact.
								if(rlist.size() > 1){
									final AlertDialog.Builder builder = new AlertDialog.Builder(this);
									final AlertDialog dialog = builder.create();
									
									View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
									TextView title = (TextView) dialogLayout.findViewById(R.id.title);
									ListView listview = (ListView) dialogLayout.findViewById(R.id.listview);
									
									PhoneNumberAdapter adapter = new PhoneNumberAdapter(rlist, this);
									listview.setAdapter(adapter);
									
									Button cancelBT = (Button) dialogLayout.findViewById(R.id.cancelBT);
									
									title.setText("选择联系人");
									
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											if(dialog.isShowing()){
												dialog.dismiss();
											}
											String phonenumber = (String) parent.getItemAtPosition(position);
											
											updateContact(phonenumber);
										}
									});
									
									cancelBT.setOnClickListener(new View.OnClickListener() {
						                @Override
						                public void onClick(View v) {
						                    if (dialog.isShowing()) {
						                        dialog.dismiss();
						                    }
						                }
						            });
									
									dialog.setCanceledOnTouchOutside(true);
									dialog.setCancelable(true);
									dialog.show();
									// setContentView follows show(): an AlertDialog installs its
									// own content when shown, so the custom layout is set
									// afterwards to replace it.
									dialog.setContentView(dialogLayout);
									dialog.getWindow().setGravity(Gravity.CENTER);
								}else if(rlist.size() > 0){
									updateContact(rlist.get(0));
								}
							}
							if (phone != null) {
								phone.close();
							}
						}
					}else{
						// An empty or missing result from the picked URI is reported as a lack of
						// contacts permission.
						UIUtil.toastById(this, R.string.contact_permission, Toast.LENGTH_SHORT);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		
		//sina
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		//qq
		if (mTencent != null) {
            Tencent.handleResultData(data, qqShareListener);
        }
	}
	
	/**
	 * On every finger lift, closes the keyboard when the field is focused and the touch lies
	 * outside its vertical band. Only Y is compared, so taps beside the field on the same row keep
	 * the keyboard open. It also resets the contact icon to full opacity and always hands the
	 * event on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			// 点击输入框以外的区域时关闭键盘
			if(contacts.isFocused()){
				int[] l = new int[2];
				contacts.getLocationInWindow(l);
				
				if(event.getY() > l[1] && event.getY() < (l[1] + contacts.getHeight())){
					
				}else{
					UIUtil.closeSoftKeyboard(PhoneBillActivity.this);
				}
			}
			
			if (icon_contacts_bill != null)
			{
				if (ViewHelper.getAlpha(icon_contacts_bill) != 1.0f)
				{
					ViewHelper.setAlpha(icon_contacts_bill, 1.0f);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The title bar's left button closes this screen.
	 */
	@Override
	protected void leftClick()
	{
		finish();
	}
	
	Oauth2AccessToken mAccessToken;
	private IWeiboShareAPI  mWeiboShareAPI;
	/**
	 * Built in onCreate; SinaWeibo starts SSO with it and onActivityResult feeds it results.
	 */
	SsoHandler mSsoHandler;
	AuthInfo mAuthInfo;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo sends share results back through a new intent; the handler passes them to
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
	 * Opens a dialog with six share targets. Each button checks the network first: offline, it
	 * only toasts and the dialog stays open; online, it starts the share and then dismisses the
	 * dialog.
	 */
	@SuppressLint("InflateParams") private void showPlatform() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
		ImageView cancelBT = (ImageView) dialogLayout.findViewById(R.id.cancel);
		
		LinearLayout ll_shortmessage  = (LinearLayout) dialogLayout.findViewById(R.id.ll_shortmessage);
		LinearLayout ll_wechat  = (LinearLayout) dialogLayout.findViewById(R.id.ll_wechat);
		LinearLayout ll_wechatmoments = (LinearLayout) dialogLayout.findViewById(R.id.ll_wechatmoments);
		LinearLayout ll_qq = (LinearLayout) dialogLayout.findViewById(R.id.ll_qq);
		LinearLayout ll_qqzone = (LinearLayout) dialogLayout.findViewById(R.id.ll_qqzone);
		LinearLayout ll_sinaweibo = (LinearLayout) dialogLayout.findViewById(R.id.ll_sinaweibo);
		
		ll_shortmessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					ShortMessage();
					dialog.dismiss();
				}
			}
		});
		
		ll_wechat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					Wechat();
					dialog.dismiss();
				}
			}
		});
		
		ll_wechatmoments.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					Wechatmoments();
					dialog.dismiss();
				}
			}
		});
		
		ll_qq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					QQ();
					dialog.dismiss();
				}
			}
		});
		
		ll_qqzone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					QZone();
					dialog.dismiss();
				}
			}
		});
		
		ll_sinaweibo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.checkNet(PhoneBillActivity.this))
				{
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
				}else{
					SinaWeibo();
					dialog.dismiss();
				}
			}
		});
		
		cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// As in the contact chooser, the content is set after show(), then the window width is set
		// to fill the screen.
		dialog.setContentView(dialogLayout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	//手机充值
	public boolean noEditNumber = true;
	
	/**
	 * Redirect address and permission scope passed to the Weibo AuthInfo in onCreate.
	 */
	public final String REDIRECT_URL = "http://www.brand.example";
	/**
	 * Filled from resources in onCreate; empty before that.
	 */
	public String SHAREURL = "";
	
	public final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	
	/**
	 * Inline share buttons on the page; showPlatform finds its own local views with the same ids
	 * inside the dialog layout.
	 */
	private LinearLayout ll_wechat;//微信
	private LinearLayout ll_wechatmoments;//朋友圈
	private LinearLayout ll_qzone;//QQ空间
	private LinearLayout ll_sharemore;//更多
	
	/**
	 * 缩略图宽高
	 */
	private static final int THUMB_SIZE = 150;
	
	/**
	 * 微信
	 */
	private IWXAPI api;
	
	/**
	 * Read from resources in onCreate and used to create and register api.
	 */
	private String WXAPP_ID = "";
	
	/**
	 * Full-size share image decoded in initView; each share scales a new thumbnail from it and
	 * leaves it in place.
	 */
	Bitmap bitmap;
	
	//分享到短信
	private void ShortMessage() {
		// smsto: without a recipient opens an SMS composer with the body prefilled and the
		// recipient left to the user.
		Uri smsToUri = Uri.parse("smsto:");  
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
        intent.putExtra("sms_body", "Hey！充话费用ID，100仅需92元。我们公司都在用ID，ID专注提升执行力，绽放员工，解放老板。即刻前往官方网站：www.brand.example免费下载，安装体验吧！");
        startActivity(intent);
	}
	
	//微信
	private void Wechat() {
		// Checks that WeChat is installed by looking for its package among the handlers of a
		// plain-text send; if it is absent, a download dialog is shown instead. Otherwise a
		// webpage message with the share link, title, text and thumbnail goes through api, with
		// the scene left at its default.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");//纯文本
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = "com.tencent.mm";
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if (packageName.equals(pkgName)) {
				info = each;
				break;
			}
		}

		if (info == null) {
			UIUtil.showDialog(activity,"微信","http://weixin.qq.com/d");
		} else {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = SHAREURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.bill_share_title);
			msg.description = getString(R.string.bill_share_content);
			msg.thumbData = UIUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			
			api.sendReq(req);
			
			thumbBmp.recycle();
		}
	}
	
	//朋友圈
	private void Wechatmoments() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");//纯文本
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = "com.tencent.mm";
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if (packageName.equals(pkgName)) {
				info = each;
				break;
			}
		}

		if (info == null) {
			UIUtil.showDialog(activity,"微信","http://weixin.qq.com/d");
		} else {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = SHAREURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.bill_share_title);
			msg.description = getString(R.string.bill_share_content);
			msg.thumbData = UIUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// The only difference from Wechat: the request targets the Moments timeline.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

			api.sendReq(req);
			
			thumbBmp.recycle();
		}
	}
	
	//新浪微博
	private void SinaWeibo() {
		//无论是否安装，都先判断有没有安装微博界面，有就分享，没有就提示
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Needs the Weibo app. It starts client SSO authorization with a listener that ignores the
		// outcome, then at once sends a text-and-image message through the share API; the result
		// returns through onNewIntent and onResponse.
		intent.setType("text/plain");//纯文本
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = "com.sina.weibo";
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if (packageName.equals(pkgName)) {
				info = each;
				break;
			}
		}

		if (info == null) {
			UIUtil.showDialog(activity,"新浪微博","http://app.sina.cn/appdetail.php?appID=84560");
		} else {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			
			mSsoHandler.authorizeClientSso(new AuthListener());
			
			TextObject textObject = new TextObject();
	        textObject.text = getString(R.string.bill_share_shortmessage);
	        
	        ImageObject imageObject = new ImageObject();
	        imageObject.setImageObject(thumbBmp);
	        
	        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
	        weiboMultiMessage.textObject = textObject;
	        weiboMultiMessage.imageObject = imageObject;
	        
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = weiboMultiMessage;
	        
	        mWeiboShareAPI.sendRequest(this, request);
	        
	        thumbBmp.recycle();
		}
	}
    
    @Override
	public void onResponse(BaseResponse baseResp) {
    	// Maps the Weibo result code to a toast: 0 means success, 1 cancelled, and 2 failed with
    	// the SDK's message; other codes are ignored.
    	switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            break;
        case 1:
            Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
	}
    
    /**
     * Accepts every authorization outcome without acting on it.
     */
    class AuthListener implements WeiboAuthListener {
		@Override
        public void onCancel() {
            
        }
        
        @Override
        public void onComplete(Bundle values) {
        	
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
        	
        }
	}
	
	//QQ
	private void QQ() {
		// Needs the QQ app; shares the link with a title, summary, the local image file at imgPath
		// and an app name, with req_type and cflag passed as literal values.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");//纯文本
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = "com.tencent.mobileqq";
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if (packageName.equals(pkgName)) {
				info = each;
				break;
			}
		}

		if (info == null) {
			UIUtil.showDialog(activity,"QQ","http://im.qq.com/mobileqq/");
		} else {
			//得到一个Bundle然后填写需要分享的数据到里面
			Bundle params = new Bundle();  
			params.putInt("req_type", 1);
			params.putString("title", "扫一扫二维码，下载智企ID");  
			params.putString("summary",  getString(R.string.sharetext));
			params.putString("targetUrl",  SHAREURL);
			params.putString("imageUrl", imgPath);
			params.putString("appName",  "ID");
			params.putInt("cflag", 0x02);  
			
			mTencent.shareToQQ(this, params, qqShareListener);
		}
	}
	
	//QZone
	private void QZone() {
		// Either the Qzone app or the QQ app is enough, since the loop stops at whichever package
		// it meets first. The image goes as a one-element list holding imgPath.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");//纯文本
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = "com.qzone";
		String packageName2 = "com.tencent.mobileqq";
		ResolveInfo info = null;
		ResolveInfo info2 = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if (packageName.equals(pkgName)) {
				info = each;
				break;
			}else if(packageName2.equals(pkgName)){
				info2 = each;
				break;
			}
		}

		if (info == null && info2 == null) {
			UIUtil.showDialog(activity,"QQ空间","http://z.qzone.com/download.html");
		} else {
			final ArrayList<String> img = new ArrayList<String>();  
			img.add(imgPath);
			
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", "扫一扫二维码，下载智企ID");
            params.putString("summary", getString(R.string.sharetext));
            params.putString("targetUrl", SHAREURL);
            params.putStringArrayList("imageUrl", img);
            
            mTencent.shareToQzone(this, params, qqShareListener);
		}
	}
	
	Tencent mTencent;
	
	/**
	 * Receives QQ and QZone share results, both directly and through onActivityResult, and ignores
	 * all of them.
	 */
	IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
           
        }
        @Override
        public void onComplete(Object response) {
           
        }
        @Override
        public void onError(UiError e) {
            
        }
    };
}
