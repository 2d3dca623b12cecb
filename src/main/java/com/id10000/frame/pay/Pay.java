/*
 * Runs one payment through dialogs. pay() opens the six-digit wallet password dialog directly when
 * quick_pwd is "1" and the balance covers the sum; otherwise a chooser offers the wallet or
 * Alipay. In the password dialog, an InputFilter on each box appends typed digits to the shared
 * psw field, backspace trims it, and updatePswEdit shades the boxes from its length. Every
 * dismissal clears psw. At six digits, WalletHttp.bonus_balance_pay is called with the order and
 * password, while the Alipay branch passes subject, body, the rounded sum, order and notify_url to
 * Alipay.
 */
package com.id10000.frame.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.aplipay.Alipay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.http.WalletHttp;
import com.id10000.ui.wallet.setting.GetCodeActivity;

import java.math.BigDecimal;

/**
 * 支付
 */
public class Pay {
	/**
	 * Holds whichever dialog is open now; both create methods overwrite it, and updatePswEdit
	 * looks up the password boxes through it.
	 */
	private Dialog dialog;
	/**
	 * Decimal string parsed with BigDecimal at each use, e.g. "12.5"; a non-numeric value makes
	 * pay() throw.
	 */
	private String paySum;
	private String order;
	private String subject;
	private String body;
	private String idwallet;
	/**
	 * "1" allows the direct password path; "0" means no wallet password is set; any other value is
	 * treated as set in the chooser but never opens the password dialog from pay().
	 */
	private String quick_pwd;
	private Activity activity;
	private PayResultListener listener1;
	private AliPayResultListener listener2;
	private URI.Address address;
	private String notify_url;
	/**
	 * Digits typed so far, from 0 to 6 characters; reset to "" whenever a dialog is dismissed.
	 */
	private String psw = "";

	public Pay(String paySum, String order, String subject, String body, String idwallet,
			String quick_pwd, Activity activity, PayResultListener listener1,
			AliPayResultListener listener2, URI.Address address, String notify_url) {
		this.paySum = paySum;
		this.order = order;
		this.subject = subject;
		this.body = body;
		this.idwallet = idwallet;
		this.quick_pwd = quick_pwd;
		this.activity = activity;
		this.listener1 = listener1;
		this.listener2 = listener2;
		this.address = address;
		this.notify_url = notify_url;
	}

	public void pay() {
		BigDecimal idwalletBD = new BigDecimal(idwallet);
		BigDecimal sumBD = new BigDecimal(paySum);
		// Example: idwallet "20.00" and paySum "12.5" leave 7.5, which is not negative, so with
		// quick_pwd "1" the password dialog opens; an exact balance (difference 0) qualifies too.
		if ("1".equals(quick_pwd) && idwalletBD.subtract(sumBD).doubleValue() >= 0) {
			createType1Dialog();
		} else {
			createChooseDialog();
		}
	}

	/**
	 * 选择支付方式
	 */
	public void createChooseDialog() {
		dialog = new Dialog(activity, R.style.MyDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_wallet_pay_choose, null);
		RelativeLayout pay_type1 = (RelativeLayout) view.findViewById(R.id.pay_type1);
		RelativeLayout pay_type2 = (RelativeLayout) view.findViewById(R.id.pay_type2);
		TextView money_type1 = (TextView) view.findViewById(R.id.money_type1);

		// With no password set, the wallet entry shows a notice and, when tapped, leads to
		// GetCodeActivity instead of paying.
		if ("0".equals(quick_pwd)) {
			money_type1.setText("钱包（未设置支付密码）");
		} else {
			BigDecimal idwalletBD = new BigDecimal(idwallet);
			BigDecimal sumBD = new BigDecimal(paySum);
			// A short balance only greys the wallet text here; the tap handler below blocks it
			// with a toast.
			if (idwalletBD.subtract(sumBD).doubleValue() < 0) {
				money_type1.setTextColor(activity.getResources().getColor(R.color.half_black));
			}
			// Balance shown to two places with ROUND_HALF_DOWN: "3.125" becomes "3.12" and "3.126"
			// becomes "3.13".
			money_type1.setText("钱包（剩余￥" + idwalletBD.setScale(2, BigDecimal.ROUND_HALF_DOWN)
					.toPlainString() + "）");
		}

		pay_type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if ("0".equals(quick_pwd)) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent();
						intent.setClass(activity, GetCodeActivity.class);
						activity.startActivity(intent);
					} else {
						// Re-parsed at tap time, so the check uses the current field values; parse
						// errors are printed and the tap does nothing.
						BigDecimal idwalletBD = new BigDecimal(idwallet);
						BigDecimal sumBD = new BigDecimal(paySum);
						if (idwalletBD.subtract(sumBD).doubleValue() < 0) {
							UIUtil.toastByText(activity, "钱包余额不足", Toast.LENGTH_SHORT);
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							createType1Dialog();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pay_type2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissing first fires the dismiss listener, which clears psw and hides the
				// keyboard before Alipay starts.
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					BigDecimal sumBD = new BigDecimal(paySum);
					Alipay alipay = new Alipay(activity, listener2);
					// Amount goes out as a two-decimal plain string, e.g. paySum "10" becomes
					// "10.00".
					alipay.pay(subject, body, sumBD.setScale(2, BigDecimal.ROUND_HALF_DOWN)
							.toPlainString(), order, notify_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view, lp);
		// Runs on every dismissal, including a tap outside, which this dialog allows.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				psw = "";
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
	}

	/**
	 * Builds the six-box password dialog; the boxes never hold text, because the filter drops
	 * every input and keeps the digits in psw.
	 */
	public void createType1Dialog() {
		dialog = new Dialog(activity, R.style.MyDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_wallet_pay, null);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		TextView pay_money = (TextView) view.findViewById(R.id.pay_money);
		RelativeLayout pay_type = (RelativeLayout) view.findViewById(R.id.pay_type);
		final EditText pwd_1 = (EditText) view.findViewById(R.id.pwd_1);
		final EditText pwd_2 = (EditText) view.findViewById(R.id.pwd_2);
		final EditText pwd_3 = (EditText) view.findViewById(R.id.pwd_3);
		final EditText pwd_4 = (EditText) view.findViewById(R.id.pwd_4);
		final EditText pwd_5 = (EditText) view.findViewById(R.id.pwd_5);
		final EditText pwd_6 = (EditText) view.findViewById(R.id.pwd_6);
		// Shows paySum as given, without the two-place rounding the chooser applies.
		pay_money.setText("￥" + paySum);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				psw = "";
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}
		});

		// Switching method closes this dialog and opens the chooser, which then replaces the
		// dialog field.
		pay_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				psw = "";
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				createChooseDialog();
			}
		});

		// Each box has its own filter, but all of them write the one psw field, so a digit typed
		// in any box extends the same password.
		pwd_1.setFilters(new InputFilter[] { new DialogInputFilter() });
		pwd_2.setFilters(new InputFilter[] { new DialogInputFilter() });
		pwd_3.setFilters(new InputFilter[] { new DialogInputFilter() });
		pwd_4.setFilters(new InputFilter[] { new DialogInputFilter() });
		pwd_5.setFilters(new InputFilter[] { new DialogInputFilter() });
		pwd_6.setFilters(new InputFilter[] { new DialogInputFilter() });

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A tap outside does not close the password dialog, but the back key still does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view, lp);
		// The keyboard is forced up for this dialog's window and hidden on the activity window
		// when the dialog closes.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				psw = "";
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		// Because the boxes stay empty, deletion is tracked here: each backspace release trims one
		// digit from psw and redraws the boxes. Returning false leaves the event to normal
		// handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				try {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_DEL:
							if (StringUtils.isNotEmpty(psw)) {
								psw = psw.substring(0, psw.length() - 1);
							}
							updatePswEdit();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	private class DialogInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			// The inserted text is source from start to end; only input that StringUtils treats as
			// numeric is considered.
			String sourcee = source.toString().substring(start, end);
			if (StringUtils.isNumeric(sourcee)) {
				int value;
				try {
					// Text too long for an int is dropped; a multi-digit paste such as "12" parses
					// but fails the check below.
					value = Integer.parseInt(sourcee);
				} catch (NumberFormatException e) {
					return "";
				}
				if (value >= 0 && value < 10) {
					if (psw == null) {
						psw = "";
					}
					// Digits past the sixth are ignored: psw "12345" plus "7" gives "123457", and
					// any further digit leaves it unchanged.
					if (psw.length() < 6) {
						psw = psw == null ? "" : psw + value;
					}
					updatePswEdit();
					if (psw.length() == 6) {
						// Copied before dismiss(), because the dismiss listener resets psw to "".
						String password = "" + psw;
						if (dialog != null) {
							dialog.dismiss();
						}

						activity.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						WalletHttp.getInstance().bonus_balance_pay(address, order, password,
								activity, listener1);

					}
				}
			}
			// Every input yields "", so the boxes stay empty and progress appears only through
			// their backgrounds.
			return "";
		}
	}

	/**
	 * Shades the first psw.length() boxes black and the rest gray, e.g. length 3 gives boxes 1–3
	 * black and 4–6 gray. When the current dialog is the chooser, the lookups find no boxes and it
	 * returns early.
	 */
	private void updatePswEdit() {
		if (dialog != null) {
			EditText pwd_1 = (EditText) dialog.findViewById(R.id.pwd_1);
			EditText pwd_2 = (EditText) dialog.findViewById(R.id.pwd_2);
			EditText pwd_3 = (EditText) dialog.findViewById(R.id.pwd_3);
			EditText pwd_4 = (EditText) dialog.findViewById(R.id.pwd_4);
			EditText pwd_5 = (EditText) dialog.findViewById(R.id.pwd_5);
			EditText pwd_6 = (EditText) dialog.findViewById(R.id.pwd_6);

			if (pwd_1 == null || pwd_2 == null || pwd_3 == null || pwd_4 == null || pwd_5 == null
					|| pwd_6 == null) {
				return;
			}
			// Lengths outside 0 to 6 reach the default case and leave the boxes unchanged.
			switch (psw.length()) {
			case 0:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
				break;
			case 1:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
				break;
			case 2:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
				break;
			case 3:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
				break;
			case 4:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
				break;
			case 5:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
				break;
			case 6:
				pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_4.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_5.setBackgroundResource(R.drawable.wallet_psw_black);
				pwd_6.setBackgroundResource(R.drawable.wallet_psw_black);
				break;
			default:
				break;
			}
		}
	}

}
