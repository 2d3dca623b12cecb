/*
 * Composes and pays a red packet for the chat given by the fid and ftype extras, where ftype "4"
 * means a group and any other non-empty value a one-to-one chat with the count fixed at 1. Each
 * edit of the count or amount field runs errorTip, which shows the first broken limit, and then
 * calculationSum, which shows the total and enables send only when no tip is visible. Pressing
 * send checks the fields and passes the packet to WalletHttp.setHongBao together with this
 * activity. setHongBaoSuccess then starts a Pay for the shown total, and paySuccess stores a
 * red-packet message locally, broadcasts list refreshes and closes the screen.
 */
package com.id10000.ui.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.UUID;

public class SendWalletActivity extends BaseActivity {

	/**
	 * Used for the friend lookups and for saving the sent message.
	 */
	private FinalDb db;
	private String fid;
	private String ftype;

	/**
	 * Limits in yuan, as the tip texts show: maxpersonal caps one packet in a one-to-one chat,
	 * maxcount caps the packet count, maxsum caps one payment, maxalone caps one packet otherwise,
	 * and minalone is the smallest packet.
	 */
	private int maxpersonal = 5000;
	private int maxcount = 1000;
	private int maxsum = 10000;
	private int maxalone = 200;
	private float minalone = 0.01f;

	private String[] titlelist;

	/**
	 * 1 means a total amount split over the count (left tab), 2 a fixed amount per packet (right
	 * tab); onClick sends these to the server as type "2" and "1" respectively.
	 */
	private int wallettype = 1;
	/**
	 * Precision here is two significant digits, not two decimal places: 10 / 3 gives 3.3, 1 / 300
	 * gives 0.0033 and 250 / 1 gives 2.5E+2. The lower per-packet limit in errorTip compares
	 * against this rounded quotient.
	 */
	private MathContext mc = new MathContext(2, RoundingMode.HALF_DOWN);
	/**
	 * When true the tab row is hidden and the type comes only from the wallettype extra.
	 */
	private boolean notab = false;

	private ImageView top_left;
	private TextView top_content;

	private LinearLayout tab;
	private FrameLayout wallet_tab_left_fy;
	private TextView wallet_tab_left;
	private FrameLayout wallet_tab_right_fy;
	private TextView wallet_tab_right;

	private ScrollView main_scroll;

	private TextView error_tip;

	private RelativeLayout count_ly;
	private TextView countlabel;
	private EditText countET;
	private TextView count_tip;

	private TextView sumlabel;
	private ImageView pin;
	private EditText sumET;
	private TextView sum_tip;

	private EditText titleET;
	private TextView switchtitle;

	private TextView sumTV;

	private Button send;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_wallet_send;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		UIUtil.updateTranslucentState(this, getResources().getColor(R.color.status3));

		db = FinalDb.create(this);

		fid = getIntent().getStringExtra("fid");
		ftype = getIntent().getStringExtra("ftype");

		notab = getIntent().getBooleanExtra("notab", false);
		wallettype = getIntent().getIntExtra("wallettype", 1);
		// Loaded before initView, which uses the first entry as the default title hint.
		titlelist = getResources().getStringArray(R.array.wallet_title);

		initView();
		initListener();

		// Group chat: the member count shown under the count field is read from the cached
		// FriendEntity's sign field.
		if (StringUtils.isNotEmpty(ftype) && "4".equals(ftype)) {
			// quoteValue doubles single quotes, so an apostrophe in an id cannot end the SQL
			// literal early.
			List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + quoteValue(StringUtils.getUid()) + "' and fid='" + quoteValue(fid) + "' and type='4'");
			if (flist != null && flist.size() > 0) {
				count_tip.setText("本群组共" + flist.get(0).getSign() + "人");
			}
		} else if (StringUtils.isNotEmpty(ftype) && !"4".equals(ftype)) {
			top_content.setVisibility(View.VISIBLE);
			top_content.setText(R.string.sendwallet);
			tab.setVisibility(View.GONE);
			count_ly.setVisibility(View.GONE);
			count_tip.setVisibility(View.GONE);

			// The hidden count field is still filled with 1 so that errorTip, calculationSum and
			// the send checks have a count to work with.
			countET.setText("1");

			wallettype = 2;
			sumlabel.setText("单个金额");
			pin.setVisibility(View.GONE);
			sum_tip.setVisibility(View.GONE);
		}

		// notab is applied after the ftype branch; with wallettype 2 a group keeps its count row,
		// while other chats get the same one-packet layout as above.
		if (notab) {
			top_content.setVisibility(View.VISIBLE);
			top_content.setText(R.string.sendwallet);
			tab.setVisibility(View.GONE);

			if (wallettype == 2) {
				if (StringUtils.isNotEmpty(ftype) && "4".equals(ftype)) {
					sumlabel.setText("单个金额");
					pin.setVisibility(View.GONE);
					sum_tip.setText("普通红包金额均等！");
				} else {
					count_ly.setVisibility(View.GONE);
					count_tip.setVisibility(View.GONE);

					countET.setText("1");

					wallettype = 2;
					sumlabel.setText("单个金额");
					pin.setVisibility(View.GONE);
					sum_tip.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setVisibility(View.GONE);

		tab = (LinearLayout) findViewById(R.id.tab);
		wallet_tab_left_fy = (FrameLayout) findViewById(R.id.wallet_tab_left_fy);
		wallet_tab_left = (TextView) findViewById(R.id.wallet_tab_left);
		wallet_tab_right_fy = (FrameLayout) findViewById(R.id.wallet_tab_right_fy);
		wallet_tab_right = (TextView) findViewById(R.id.wallet_tab_right);

		tab.setVisibility(View.VISIBLE);
		wallet_tab_left.setText("拼手气红包");
		wallet_tab_right.setText("普通红包");

		main_scroll = (ScrollView) findViewById(R.id.main_scroll);

		error_tip = (TextView) findViewById(R.id.error_tip);

		count_ly = (RelativeLayout) findViewById(R.id.count_ly);
		countlabel = (TextView) findViewById(R.id.countlabel);
		countET = (EditText) findViewById(R.id.countET);
		count_tip = (TextView) findViewById(R.id.count_tip);

		sumlabel = (TextView) findViewById(R.id.sumlabel);
		pin = (ImageView) findViewById(R.id.pin);
		sumET = (EditText) findViewById(R.id.sumET);
		sum_tip = (TextView) findViewById(R.id.sum_tip);

		titleET = (EditText) findViewById(R.id.titleET);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// onClick stores the last title used when sending under wallet_title, so it becomes the
		// next hint.
		String wallet_title = pref.getString("wallet_title", titlelist[0]);
		titleET.setHint(wallet_title);

		switchtitle = (TextView) findViewById(R.id.switchtitle);
		switchtitle.setOnTouchListener(new ButtonTouchListener());

		sumTV = (TextView) findViewById(R.id.sumTV);

		send = (Button) findViewById(R.id.send);
		// Send starts disabled and half transparent; only calculationSum turns it on.
		send.setEnabled(false);
		ViewHelper.setAlpha(send, 0.5f);
	}

	private void initListener() {

		wallet_tab_left_fy.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Only a press inside the tab switches the type; a press that starts
						// outside just reapplies the current tab styling. Switching reruns
						// errorTip and calculationSum because both the limits and the total depend
						// on the type.
						if (event.getX() > 0 && event.getX() < wallet_tab_left_fy.getWidth() && event.getY() > 0 && event.getY() < wallet_tab_left_fy.getHeight()) {
							if (wallettype == 2) {
								wallettype = 1;
								sumlabel.setText("总金额");
								pin.setVisibility(View.VISIBLE);
								sum_tip.setText("拼手气红包每人的红包金额不等哦！");

								errorTip();
								calculationSum();
							}
							selectWallteType1();
						} else {
							if (wallettype == 2) {
								selectWallteType2();
							} else {
								selectWallteType1();
							}
						}
						break;
				}
				// Returning false leaves the event to the normal handling.
				return false;
			}
		});

		wallet_tab_right_fy.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (event.getX() > 0 && event.getX() < wallet_tab_right_fy.getWidth() && event.getY() > 0 && event.getY() < wallet_tab_right_fy.getHeight()) {
							if (wallettype == 1) {
								wallettype = 2;
								sumlabel.setText("单个金额");
								pin.setVisibility(View.GONE);
								sum_tip.setText("普通红包金额均等！");

								errorTip();
								calculationSum();
							}
							selectWallteType2();
						} else {
							if (wallettype == 1) {
								selectWallteType1();
							} else {
								selectWallteType2();
							}
						}
						break;
				}
				return false;
			}
		});

		countlabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countET.requestFocus();
				countET.setSelection(countET.getText().length());
			}
		});

		countET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int a, int b, int c) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			@Override
			public void afterTextChanged(Editable ed) {
				// errorTip must run first, because calculationSum reads the tip's visibility to
				// decide whether send is enabled.
				errorTip();
				calculationSum();
			}
		});

		sumlabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sumET.requestFocus();
				sumET.setSelection(sumET.getText().length());
			}
		});

		sumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int a, int b, int c) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			@Override
			public void afterTextChanged(Editable ed) {
				errorTip();
				calculationSum();
			}
		});

		// Allow only decimal input with at most two fractional digits
		sumET.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String s = null;
				String sourcee = source.toString();
				String destt = dest.toString();
				// dd is the text as it would be after this edit. Example: dest "1.2" plus "3"
				// gives "1.23"; dot index 1 is not below 4 - 3, so null keeps the edit. "1.234"
				// gives index 1 below 2, and the empty string rejects it.
				String dd = destt.substring(0, dstart) + sourcee.substring(start, end) + destt.substring(dend, destt.length());
				int index = dd.indexOf(".");
				// A trailing dot such as "12." is let through even though it is not yet a decimal;
				// an emptied field also passes, since indexOf and length - 1 are both -1.
				if (index != dd.length() - 1) {
					if (!StringUtils.isDecimal(dd)) {
						s = "";
					} else if (index != -1) {
						if (index < dd.length() - 3) {
							s = "";
						}
					}
				}
				return s;
			}
		}, new InputFilter.LengthFilter(10) });

		titleET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolls to the bottom 300 ms after the touch; returning false lets the field
				// still take focus as usual.
				main_scroll.postDelayed(new Runnable() {
					public void run() {
						main_scroll.scrollTo(0, main_scroll.getHeight());
					}
				}, 300);
				return false;
			}
		});
		switchtitle.setOnClickListener(this);
	}

	/**
	 * Checks the limits in order and shows only the first that fails; a non-numeric count or a
	 * non-decimal amount skips every check that needs it.
	 */
	private void errorTip() {
		String s1 = countET.getText().toString();
		String s2 = sumET.getText().toString();
		if (StringUtils.isNumeric(s1) && Integer.parseInt(s1) > maxcount) {
			error_tip.setText("一次最多可发" + maxcount + "个红包");
			error_tip.setVisibility(View.VISIBLE);
		} else if (StringUtils.isNumeric(s1) && Integer.parseInt(s1) < 1) {
			error_tip.setText("至少需要设置1个红包");
			error_tip.setVisibility(View.VISIBLE);
		} else if (wallettype == 1 && StringUtils.isDecimal(s2) && StringUtils.isNumeric(s1) && new BigDecimal(s2).compareTo(new BigDecimal(maxalone).multiply(new BigDecimal(s1))) > 0) {
			error_tip.setText("单个红包金额不可超过" + maxalone + "元");
			error_tip.setVisibility(View.VISIBLE);
		} else if (wallettype == 1 && StringUtils.isDecimal(s2) && StringUtils.isNumeric(s1) && new BigDecimal(s2).divide(new BigDecimal(s1), mc).doubleValue() < minalone) {
			error_tip.setText("单个红包金额不可低于" + minalone + "元");
			error_tip.setVisibility(View.VISIBLE);
		} else if (wallettype == 1 && StringUtils.isDecimal(s2) && new BigDecimal(s2).doubleValue() > maxsum) {
			error_tip.setText("单次支付金额不可超过" + maxsum + "元");
			error_tip.setVisibility(View.VISIBLE);
		} else if (wallettype == 2 && StringUtils.isDecimal(s2) && new BigDecimal(s2).doubleValue() > maxalone) {
			if (StringUtils.isNotEmpty(ftype) && "4".equals(ftype)) {
				error_tip.setText("单个红包金额不可超过" + maxalone + "元");
				error_tip.setVisibility(View.VISIBLE);
			} else {
				if (new BigDecimal(s2).doubleValue() > maxpersonal) {
					error_tip.setText("单个红包金额不可超过" + maxpersonal + "元");
					error_tip.setVisibility(View.VISIBLE);
				} else {
					error_tip.setVisibility(View.INVISIBLE);
				}
			}
		} else if (wallettype == 2 && StringUtils.isDecimal(s2) && new BigDecimal(s2).doubleValue() > 0 && new BigDecimal(s2).doubleValue() < minalone) {
			error_tip.setText("单个红包金额不可低于" + minalone + "元");
			error_tip.setVisibility(View.VISIBLE);
		} else if (wallettype == 2 && StringUtils.isDecimal(s2) && StringUtils.isNumeric(s1) && new BigDecimal(s2).multiply(new BigDecimal(s1)).doubleValue() > maxsum) {
			error_tip.setText("单次支付金额不可超过" + maxsum + "元");
			error_tip.setVisibility(View.VISIBLE);
		} else {
			error_tip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the amount to pay with two decimals: the amount itself in total mode, or amount times
	 * count in fixed mode, so 1.5 times 3 gives 4.50. Unparseable input shows 0.00.
	 * setHongBaoSuccess charges this text as the payment amount.
	 */
	private void calculationSum() {
		String s1 = countET.getText().toString();
		String s2 = sumET.getText().toString();

		if (wallettype == 1) {
			if (StringUtils.isDecimal(s2)) {
				BigDecimal summ = new BigDecimal(s2);
				sumTV.setText(summ.setScale(2, BigDecimal.ROUND_HALF_DOWN).toPlainString());
			} else {
				sumTV.setText("0.00");
			}
		} else if (wallettype == 2) {
			if (StringUtils.isNumeric(s1) && StringUtils.isDecimal(s2)) {
				BigDecimal summ = new BigDecimal(s2);
				sumTV.setText(summ.multiply(new BigDecimal(s1)).setScale(2, BigDecimal.ROUND_HALF_DOWN).toPlainString());
			} else {
				sumTV.setText("0.00");
			}
		}

		String s3 = sumTV.getText().toString();
		// Send is enabled only with no visible tip, parseable fields and a positive total; its
		// click and touch listeners are attached and removed together with the enabled state.
		if (error_tip.getVisibility() != View.VISIBLE && StringUtils.isNumeric(s1) && StringUtils.isDecimal(s2) && StringUtils.isDecimal(s3) && new BigDecimal(s3).doubleValue() > 0) {
			send.setEnabled(true);
			ViewHelper.setAlpha(send, 1f);
			send.setOnTouchListener(new ButtonTouchListener());
			send.setOnClickListener(this);
		} else {
			send.setEnabled(false);
			ViewHelper.setAlpha(send, 0.5f);
			send.setOnTouchListener(null);
			send.setOnClickListener(null);
		}
	}

	/**
	 * Only styles the left tab as selected; wallettype is changed by the callers.
	 */
	private void selectWallteType1() {
		wallet_tab_left_fy.setBackgroundResource(R.drawable.wallet_tab_click);
		wallet_tab_left.setTextColor(getResources().getColor(R.color.WHITE));
		wallet_tab_right_fy.setBackgroundResource(R.drawable.wallet_tab_right);
		wallet_tab_right.setTextColor(getResources().getColor(R.color.wallet_text30));
	}

	private void selectWallteType2() {
		wallet_tab_left_fy.setBackgroundResource(R.drawable.wallet_tab_left);
		wallet_tab_left.setTextColor(getResources().getColor(R.color.wallet_text30));
		wallet_tab_right_fy.setBackgroundResource(R.drawable.wallet_tab_click);
		wallet_tab_right.setTextColor(getResources().getColor(R.color.WHITE));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			switch (v.getId()) {
				case R.id.switchtitle:
					if (titlelist != null && titlelist.length > 0) {
						int a = titlelist.length;
						// hasThis is set only when the random pick equals the current hint, and
						// then the next entry is taken instead, so with two or more titles the
						// hint always changes. The text is cleared so the new hint shows.
						int j = (int) (Math.random() * a);
						boolean hasThis = false;
						for (int i = 0; i < titlelist.length; i++) {
							if (titlelist[i].equals(titleET.getHint().toString()) && j == i) {
								hasThis = true;
							}
						}
						titleET.setText("");
						if (hasThis) {
							titleET.setHint(titlelist[(j + 1) % titlelist.length]);
						} else {
							titleET.setHint(titlelist[j]);
						}
					}
					break;
				case R.id.send:
					if (TextUtils.isEmpty(countET.getText())) {
						UIUtil.toastByText(SendWalletActivity.this, "请填写红包个数", Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(sumET.getText())) {
						if (wallettype == 1) {
							UIUtil.toastByText(SendWalletActivity.this, "请填写总金额", Toast.LENGTH_SHORT);
						} else {
							UIUtil.toastByText(SendWalletActivity.this, "请填写单个金额", Toast.LENGTH_SHORT);
						}
						return;
					}
					// Without a target chat id the packet has no recipient, so sending stops here.
					if (!StringUtils.isNotEmpty(fid)) {
						UIUtil.toastByText(SendWalletActivity.this, "未知错误，请返回重试", Toast.LENGTH_SHORT);
						return;
					}
					String tt = "";
					// An empty title sends the hint and remembers it under wallet_title for the
					// next opening.
					if (TextUtils.isEmpty(titleET.getText())) {
						tt = titleET.getHint().toString();

						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("wallet_title", titleET.getHint().toString());
						editor.commit();
					} else {
						tt = titleET.getText().toString();
					}

					// Only one of money and allmoney carries the entered amount and the other
					// stays "0": total mode fills allmoney, fixed mode fills money.
					String nob = countET.getText().toString();
					String money = "0";
					String allmoney = "0";

					String type = "";
					// 1:普通； 2：拼手气
					if (wallettype == 1) {
						type = "2";
						allmoney = sumET.getText().toString();
					} else {
						type = "1";
						money = sumET.getText().toString();
					}

					String mtype = "";
					// 1:群组；2：单聊
					if ("4".equals(ftype)) {
						mtype = "1";
					} else {
						mtype = "2";
					}

					WalletHttp.getInstance().setHongBao(nob, type, money, allmoney, tt, mtype, fid, this);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pays for the packet using the server's packet id and order. The balance-pay listener and the
	 * Alipay listener both lead to paySuccess, and an Alipay failure only shows its message when
	 * there is one.
	 */
	public void setHongBaoSuccess(final int hbid, final String hborder, final String nob, final String title, String idwallet, String quick_pwd) {
		PayResultListener listener1 = new PayResultListener() {

			@Override
			public void success() {
				paySuccess(hbid, nob, title);
			}

		};
		AliPayResultListener listener2 = new AliPayResultListener() {

			@Override
			public void success() {
				paySuccess(hbid, nob, title);
			}

			@Override
			public void fail(String msg) {
				if (StringUtils.isNotEmpty(msg)) {
					UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
				}
			}
		};
		// A fixed path is appended to the configured notice URL for payment notifications.
		String notify_url = PhoneApplication.getInstance().getPay_notice_url().concat("/bonus/4e362f7f1d34a75a027ee369b9bfc62e");
		// The amount charged is the total shown in sumTV, so it matches what calculationSum
		// computed from the fields.
		Pay pay = new Pay(sumTV.getText().toString(), hborder, "ID红包", "ID红包", idwallet, quick_pwd, this, listener1, listener2, URI.Address.BONUS_BALANCE_PAY, notify_url);
		pay.pay();
	}

	/**
	 * Records the paid packet as a sent message and refreshes the chat lists. The success toast
	 * comes before the try block, so an exception still shows it but then skips finish.
	 */
	public void paySuccess(int hbid, String nob, String title) {
		Toast.makeText(SendWalletActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
		try {
			// The guid is the MD5 of user, chat, time and a random UUID, cut to its first 16
			// characters when it is longer.
			String guidd = MD5.GetMD5Code(StringUtils.getUid() + "_" + fid + "_2" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString());
			String guid = "";
			if (guidd.length() > 16) {
				guid = guidd.substring(0, 16);
			} else {
				guid = guidd;
			}

			MsgEntity msgEntity = new MsgEntity();
			msgEntity.setUid(StringUtils.getUid());
			msgEntity.setSrcid(StringUtils.getUid());
			msgEntity.setDstid(fid);
			msgEntity.setFid(fid);
			msgEntity.setCreatetime(System.currentTimeMillis());
			// 207 marks a group message and 203 a one-to-one message, keyed on ftype "4" as
			// elsewhere in this class.
			if ("4".equals(ftype)) {
				msgEntity.setCode("207");
			} else {
				msgEntity.setCode("203");
			}
			msgEntity.setMsgtype("0");
			msgEntity.setContent("[ID红包] " + title);
			msgEntity.setTarget(title);

			msgEntity.setType("7");//红包
			msgEntity.setHasView("1");

			msgEntity.setLastRecord("true");
			msgEntity.setSuccess("true");
			msgEntity.setGuid(guid);
			msgEntity.setMsgid(0);
			msgEntity.setVoteid(hbid);//红包id

			db.saveBindId(msgEntity);

			// Unlike onCreate, this lookup matches the chat's own ftype, so it covers both chat
			// kinds; with no match the unread entry is skipped.
			List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + quoteValue(StringUtils.getUid()) + "' and fid='" + quoteValue(fid) + "' and type='" + quoteValue(ftype) + "'");
			if (flist != null && flist.size() > 0) {
				MsgHttp.getInstance().addMsgUnview(flist.get(0), msgEntity.getContent(), guid, 0, db);
			}

			// 更新CenterActivity消息列表
			Intent intent1 = new Intent();
			intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
			intent1.putExtra("type", "1");
			sendBroadcast(intent1);
			// 更新SendMsgActivity消息列表
			Intent intent21 = new Intent();
			intent21.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			intent21.putExtra("type", "add2");
			intent21.putExtra("msgEntity", msgEntity);
			sendBroadcast(intent21);

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch passes through here before the views see it, and its coordinates are
		// compared with getLocationInWindow results.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (countET.isFocused()) {
					closeSoftKeyboard(countET, event.getX(), event.getY());
				} else if (sumET.isFocused()) {
					closeSoftKeyboard(sumET, event.getX(), event.getY());
				} else if (titleET.isFocused()) {
					// Only the title field checks the send button; for the count and amount fields
					// any touch outside the field closes the keyboard.
					if (send.isEnabled()) {
						int[] l = new int[2];
						send.getLocationInWindow(l);
						float x = event.getX();
						float y = event.getY();
						// Keep the keyboard open when the touch lands on the send button
						if (x > l[0] && x < l[0] + send.getWidth() && y > l[1] && y < l[1] + send.getHeight()) {

						} else {
							closeSoftKeyboard(titleET, event.getX(), event.getY());
						}
					} else {
						closeSoftKeyboard(titleET, event.getX(), event.getY());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release, views left below full opacity are restored; send only when it is
				// enabled, since it should stay at 0.5 while disabled.
				if (send.isEnabled() && ViewHelper.getAlpha(send) != 1f) {
					ViewHelper.setAlpha(send, 1f);
				}
				if (ViewHelper.getAlpha(switchtitle) != 1f) {
					ViewHelper.setAlpha(switchtitle, 1f);
				}
				break;
		}
		// The event is always passed on, so closing the keyboard never consumes the touch.
		return super.dispatchTouchEvent(event);
	}

	private static String quoteValue(String value) {
		// Doubles single quotes for use inside a quoted SQL literal; null becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Closes the keyboard only when the touch falls outside v's window rectangle; a touch exactly
	 * on an edge counts as outside.
	 */
	private void closeSoftKeyboard(View v, float x, float y) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		if (!(x > l[0] && x < l[0] + v.getWidth() && y > l[1] && y < l[1] + v.getHeight())) {
			UIUtil.closeSoftKeyboard(SendWalletActivity.this);
		}
	}
}
