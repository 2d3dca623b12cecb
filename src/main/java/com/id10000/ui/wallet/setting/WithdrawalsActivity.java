/*
 * Drives a withdrawal screen: it shows the balance passed in the intent, limits the amount field
 * to a decimal with at most two places, and asks WalletHttp for the member's bank cards, whose
 * reply arrives in getBankSuccess. The first card reply only preselects the first card; after the
 * card row is tapped, isInit is false and the next reply opens a picker dialog instead. The
 * confirm button checks amount, balance and card, then either opens a six-box PIN dialog or, when
 * qpsw_set is not "1", starts GetCodeActivity. PIN digits collect in the shared psw field through
 * DialogInputFilter, and at six digits member_withdrawal is sent. withdrawalsSuccess opens
 * WithdrawalsResultActivity under request code 1, and an OK result for that code finishes this
 * screen with OK as well.
 */
package com.id10000.ui.wallet.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.wallet.BankSelectListAdapter;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;

import java.math.BigDecimal;
import java.util.List;

public class WithdrawalsActivity extends BaseActivity
{
	/**
	 * The one dialog currently shown, either the card picker or the PIN pad; each builder
	 * overwrites it, and updatePswEdit and the PIN filter find their views through it.
	 */
	private Dialog dialog;
	private TextView moneyTV;
	private EditText withdrawmoney;
	private LinearLayout bankly;// 选择银行卡
	private TextView bank;// 银行卡
	private Button button;// 确定
	/**
	 * Balance text from the intent extra "amount"; shown in moneyTV and parsed as a BigDecimal in
	 * onClick as the upper limit of a withdrawal.
	 */
	private String amount;
	/**
	 * The chosen card; a non-empty card_id is what onClick requires before the PIN step.
	 */
	public String card_id, card_no, card_name;
	/**
	 * Only the value "1" counts as a payment password being set.
	 */
	private String qpsw_set;
	/**
	 * True until the card row is tapped; decides whether getBankSuccess preselects the first card
	 * or opens the picker.
	 */
	private boolean isInit = true;
	/**
	 * Digits typed so far in the PIN dialog, at most six; reset to empty whenever that dialog is
	 * dismissed.
	 */
	private String psw = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		activity = this;
		layoutId = R.layout.activity_wallet_withdrawals;
		super.onCreate(savedInstanceState);
		amount = getIntent().getStringExtra("amount");
		qpsw_set = getIntent().getStringExtra("qpsw_set");
		initView();
		// With isInit still true, this reply only fills the bank row with the first card.
		WalletHttp.getInstance().get_member_cards(null, this);
	}

	private void initView()
	{
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.withdrawalsdetail);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		withdrawmoney = (EditText) findViewById(R.id.withdrawmoney);
		bankly = (LinearLayout) findViewById(R.id.bankly);
		bank = (TextView) findViewById(R.id.bank);
		button = (Button) findViewById(R.id.button);

		moneyTV.setText("当前余额：" + amount + "元");
		
		// Each edit is checked against the text it would produce; returning "" rejects the edit
		// and returning null accepts it unchanged.
		withdrawmoney.setFilters(new InputFilter[] {
			new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					String sourceStr = source.toString();
					String destStr = dest.toString();
					// dd is dest with the range [dstart, dend) replaced by source[start, end),
					// i.e. the field's text after the edit.
					String dd = destStr.substring(0, dstart) + sourceStr.substring(start, end) + destStr.substring(dend, destStr.length());
					int index = dd.indexOf(".");
					// A point at the very end, e.g. "12." or a lone ".", is accepted without the
					// isDecimal test so typing can continue; this is why onClick catches
					// NumberFormatException.
					if(index == dd.length() -1)
						return null;
					if(!StringUtils.isDecimal(dd))
						return "";
					// More than two digits after the point are refused: "1.234" has index 1 <
					// 4-3... length 5 gives 1 < 2, refused; "1.23" gives 1 < 1, false, accepted.
					if(index != -1 && index < dd.length()-3)
						return "";
					return null;
				}
			},
				
			new InputFilter.LengthFilter(10) });

		bankly.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	/**
	 * The three lists are parallel, indexed alike as id, number and name. In init mode the first
	 * card is shown; otherwise a picker over all cards is built.
	 */
	public void getBankSuccess(final List<String> idlist, final List<String> nolist,
			final List<String> nlist)
	{
		if (isInit)
		{
			if (idlist != null && idlist.size() > 0 && nlist != null && nlist.size() > 0)
			{
				card_id = idlist.get(0);
				card_no = nolist.get(0);
				card_name = nlist.get(0);
				// Only the last four digits are shown, e.g. number "6222021234" gives "(1234)";
				// numbers of four digits or fewer are shown whole.
				if (card_no.length() > 4)
					bank.setText(card_name + " 储蓄卡 (" + card_no.substring(card_no.length() - 4) + ")");
				else
					bank.setText(card_name + " 储蓄卡 (" + card_no + ")");
			}
			// Returning here keeps the first reply from ever opening the picker.
			return;
		}

		dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_wallet_selectbank, null);

		ImageView close = (ImageView) view.findViewById(R.id.close);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		TextView add = (TextView) view.findViewById(R.id.add);
		add.setOnTouchListener(new ButtonTouchListener());

		close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dialog != null)
					dialog.dismiss();
			}
		});

		// Adding a card closes the picker and opens BindBankActivity with no request code, so no
		// result comes back here.
		add.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dialog != null)
					dialog.dismiss();

				Intent intent = new Intent();
				intent.setClass(WithdrawalsActivity.this, BindBankActivity.class);
				startActivity(intent);
				return;
			}
		});

		BankSelectListAdapter adapter = new BankSelectListAdapter(this, idlist, nolist, nlist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				if (dialog != null)
					dialog.dismiss();
				// position indexes all three lists, so they must share length and order.
				card_id = idlist.get(position);
				card_no = nolist.get(position);
				card_name = nlist.get(position);

				if (card_no.length() > 4)
					bank.setText(card_name + " 储蓄卡 (" + card_no.substring(card_no.length() - 4) + ")");
				else
					bank.setText(card_name + " 储蓄卡 (" + card_no + ")");
				return;
			}
		});

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view, lp);
	}

	/**
	 * The six EditTexts never hold text: each DialogInputFilter swallows every typed character,
	 * appends digits to psw and repaints the boxes, while delete is handled by the key listener.
	 * money is the raw amount text and is passed unchanged to member_withdrawal.
	 */
	public void createPswDialog(final String money)
	{
		dialog = new Dialog(this, R.style.MyDialog);
		View view = (LayoutInflater.from(this).inflate(R.layout.dialog_wallet_withdrawals, null));

		ImageView close = (ImageView) view.findViewById(R.id.close);
		TextView withdrawals_money = (TextView) view.findViewById(R.id.withdrawals_money);
		EditText pwd_1 = (EditText) view.findViewById(R.id.pwd_1);
		EditText pwd_2 = (EditText) view.findViewById(R.id.pwd_2);
		EditText pwd_3 = (EditText) view.findViewById(R.id.pwd_3);
		EditText pwd_4 = (EditText) view.findViewById(R.id.pwd_4);
		EditText pwd_5 = (EditText) view.findViewById(R.id.pwd_5);
		EditText pwd_6 = (EditText) view.findViewById(R.id.pwd_6);
		
		// Shown with two decimals, e.g. "12.5" becomes ￥12.50; the amount field already caps input
		// at two places, so the rounding leaves valid input as it is.
		withdrawals_money.setText("￥" + new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_DOWN).toPlainString());

		close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dialog != null)
					dialog.dismiss();
			}
		});

		pwd_1.setFilters(new InputFilter[] {new DialogInputFilter(money)});
		pwd_2.setFilters(new InputFilter[] {new DialogInputFilter(money)});
		pwd_3.setFilters(new InputFilter[] {new DialogInputFilter(money)});
		pwd_4.setFilters(new InputFilter[] {new DialogInputFilter(money)});
		pwd_5.setFilters(new InputFilter[] {new DialogInputFilter(money)});
		pwd_6.setFilters(new InputFilter[] {new DialogInputFilter(money)});

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view, lp);
		
		// Keeps the keyboard up while the PIN pad shows; onDismiss sets the activity window back
		// to hidden.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Clearing psw on every dismissal, whether by close, back or the sixth digit,
				// makes each new PIN dialog start from zero digits.
				psw = "";
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		
		// On key-up of delete the last digit is trimmed from psw and the boxes repainted;
		// returning false in every case leaves the event to other handlers.
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				try {
					if (event.getAction() != KeyEvent.ACTION_UP)	// 只处理按键抬起
					{
						return false;
					}
					int iAction = event.getKeyCode();
					switch(iAction)
					{
						case KeyEvent.KEYCODE_DEL:
							if(StringUtils.isNotEmpty(psw)) {
								psw = psw.substring(0, psw.length()-1);
							}
							updatePswEdit();
							break;
					}
		
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}
	
	/**
	 * Paints the first psw.length() boxes black and the rest gray, e.g. three digits gives black,
	 * black, black, gray, gray, gray; lengths outside 0..6 leave them as they are. If dialog is
	 * the card picker, the lookups find no boxes and nothing changes.
	 */
	private void updatePswEdit() {
		if(dialog == null)
			return ;
		EditText pwd_1 = (EditText) dialog.findViewById(R.id.pwd_1);
		EditText pwd_2 = (EditText) dialog.findViewById(R.id.pwd_2);
		EditText pwd_3 = (EditText) dialog.findViewById(R.id.pwd_3);
		EditText pwd_4 = (EditText) dialog.findViewById(R.id.pwd_4);
		EditText pwd_5 = (EditText) dialog.findViewById(R.id.pwd_5);
		EditText pwd_6 = (EditText) dialog.findViewById(R.id.pwd_6);
		if(pwd_1 != null && pwd_2 != null && pwd_3 != null && pwd_4 != null && pwd_5 != null && pwd_6 != null) {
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

	/**
	 * Builds the result screen's three texts: arrival time as now plus 24 hours (24*60*60*1000 =
	 * 86,400,000 ms), the amount, and the masked card label; any exception is only logged.
	 */
	public void withdrawalsSuccess(String money, String card_no, String card_name)
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(this, WithdrawalsResultActivity.class);
			intent.putExtra("value1", "预计到账时间：" + DateUtil.longToString("yyyy年MM月dd日 HH:mm", System.currentTimeMillis() + 24 * 60 * 60 * 1000));
			intent.putExtra("value2", money);
			if (card_no.length() > 4)
				intent.putExtra("value3", card_name + " 储蓄卡 (" + card_no.substring(card_no.length() - 4) + ")");
			else
				intent.putExtra("value3", card_name + " 储蓄卡 (" + card_no + ")");

			// Request code 1 is shared with GetCodeActivity, and onActivityResult treats an OK
			// from either the same way.
			startActivityForResult(intent, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An OK result for code 1 passes OK on to this screen's caller and closes it.
		if (resultCode == RESULT_OK && requestCode == 1)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.button:
				// Checks run in order: amount present, parsable, above zero, not above the
				// balance, card chosen; the first failure shows a toast and stops.
				if (TextUtils.isEmpty(withdrawmoney.getText()))
				{
					UIUtil.toastByText(this, "请输入要提现的金额", Toast.LENGTH_SHORT);
					return;
				}
				String s = withdrawmoney.getText().toString();
				BigDecimal sBD;
				try
				{
					sBD = new BigDecimal(s);
				}
				catch (NumberFormatException e)
				{
					// 输入框允许单独的小数点，无法解析为金额
					UIUtil.toastByText(this, "请输入要提现的金额", Toast.LENGTH_SHORT);
					return;
				}
				BigDecimal amountBD = new BigDecimal(amount);
				// doubleValue is used only for sign tests; with balance 100, input 100.01 gives a
				// difference of 0.01 > 0 and is refused, while 100.00 gives 0 and passes.
				if (sBD.doubleValue() <= 0)
				{
					UIUtil.toastByText(this, "提现金额不能必须大于0元", Toast.LENGTH_SHORT);
					return;
				}
				
				if(sBD.subtract(amountBD).doubleValue() > 0) {
					UIUtil.toastByText(this, "最多只能提现"+amount+"元", Toast.LENGTH_SHORT);
					return;
				}
				if (!StringUtils.isNotEmpty(card_id))
				{
					UIUtil.toastByText(this, "请选择银行卡", Toast.LENGTH_SHORT);
					return;
				}
				// Without a payment password set, the user is sent to GetCodeActivity with type 1
				// under request code 1.
				if (StringUtils.isNotEmpty(qpsw_set) && "1".equals(qpsw_set))
				{
					createPswDialog(s);
				}
				else
				{
					UIUtil.toastByText(this, "请设置支付密码", Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(this, GetCodeActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.bankly:
				// Switches to picker mode before refetching, so getBankSuccess opens the selection
				// dialog for this reply.
				isInit = false;
				WalletHttp.getInstance().get_member_cards(null, this);
				break;
		}
	}

	@Override
	protected void leftClick()
	{
		UIUtil.closeSoftKeyboard(activity);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		UIUtil.closeSoftKeyboard(activity);
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// On each finger-down while the amount field has focus, the keyboard is hidden if the
		// touch lands outside that field; the event is always passed on afterwards.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (withdrawmoney.isFocused())
					closeSoftKeyboard(withdrawmoney, event.getX(), event.getY());
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Compares x and y with the field's rectangle from getLocationInWindow; the bounds are strict,
	 * so a touch exactly on an edge counts as outside.
	 */
	private void closeSoftKeyboard(View v, float x, float y)
	{

		int[] l = new int[2];
		v.getLocationInWindow(l);
		if (!(x > l[0]) || !(x < l[0] + v.getWidth()))
		{
			UIUtil.closeSoftKeyboard(this);
		}
		else if (!(y > l[1]) || !(y < l[1] + v.getHeight()))
		{
			UIUtil.closeSoftKeyboard(this);
		}
	}

	/**
	 * Set on every PIN box; it returns "" in every case so no text ever enters a box, and only
	 * appends a typed digit to the outer psw. amountStr is the amount the withdrawal request
	 * carries.
	 */
	private class DialogInputFilter implements InputFilter
	{
		private String amountStr;

		public DialogInputFilter(String amountStr)
		{
			this.amountStr = amountStr;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
				int dend)
		{
			// Only the inserted slice source[start, end) is examined; a pasted "12" is dropped
			// either by isNumeric or by the 0..9 check, since it parses as 12.
			String sourceStr = source.toString().substring(start, end);
			if (StringUtils.isNumeric(sourceStr))
			{
				int value;
				try
				{
					value = Integer.parseInt(sourceStr);
				}
				catch (NumberFormatException e)
				{
					return "";
				}
				if (value < 0 || value >= 10)
					return "";
				if (psw == null)
					psw = "";
				// Digits past the sixth are ignored.
				if (psw.length() < 6)
					psw = (psw == null ? "" : psw) + value;
				updatePswEdit();
				// The PIN is copied before dismiss, whose listener resets psw, so the request is
				// sent with all six digits.
				if (psw.length() == 6)
				{
					String password = "" + psw;
					if (dialog != null)
						dialog.dismiss();
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					WalletHttp.getInstance().member_withdrawal(amountStr, card_id, card_no, card_name, password,
							WithdrawalsActivity.this);
				}
			}
			return "";
		}
	}
}
