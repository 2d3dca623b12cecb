/*
 * Lets the user edit a task's reward and penalty setting and return it to the caller through
 * setResult. initPage reads the incoming extras and shows one of two layouts: six score fields for
 * the normal mode (rewards_type 1), or the red-packet panel. In the red-packet panel, the type and
 * target rows are refreshed by updateRewardType and updateRewardPeople after each choice made in
 * selectRewardType or selectRewardPeople. initListener guards the two amount fields with input
 * filters and text watchers, and the confirm button validates them before getReturnIntent packs
 * the state into extras plus a JSON string under "rewards". reward_jmoney and reward_fmoney keep
 * the incoming amounts until getReturnIntent overwrites them with what is on screen.
 */
package com.id10000.ui.tasklaunch;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/** 任务的奖惩设置 **/
public class TaskLaunchRewardActivity extends BaseActivity {

	private ImageView back ;
	private TextView close ;
	private TextView right ;
	private EditText et_score100,et_score80,et_score60,et_score40,et_score20,et_score0 ;//普通奖惩
	//奖惩方式， 1：普通奖惩   2：红包奖惩
	private String rewards ;
	/**
	 * Selects the layout in initPage: 1 shows the score fields and any other value shows the
	 * red-packet panel, but only 2 runs the amount checks on confirm.
	 */
	private int rewards_type ;
	/**
	 * reward_jctype is 1 for reward only, 2 for penalty only and 3 for both; reward_rytype is 1
	 * for the executor, 2 for the person in charge and 3 for both. The update methods turn any
	 * other value into 1.
	 */
	private int reward_jctype ,reward_rytype ; //红包设置的类型 ,负责人/执行人
	/**
	 * Amounts received from the caller; they fill the fields once and decide whether
	 * createFinishDialog asks for confirmation.
	 */
	private float reward_jmoney ,reward_fmoney ;
	/**
	 * Becomes true after the first updateRewardType call, so later type changes leave typed
	 * amounts alone.
	 */
	private boolean moneyFilled ;
	/**
	 * Upper bounds enforced by the text watchers; a typed value above them is cleared.
	 */
	private int maxJmoney = 2000 ;
	private int maxFmoney = 2000 ;
	/**
	 * format1 always keeps two decimals (2.5 becomes "2.50"), while format2 drops them (15.0
	 * becomes "15").
	 */
	private DecimalFormat format1 = new DecimalFormat("0.00");
	private DecimalFormat format2 = new DecimalFormat("0");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this ;
		layoutId = R.layout.activity_tasklaunchreward ;
		super.onCreate(savedInstanceState);

		// initListener runs before initPage, so the filters and watchers already apply when
		// updateRewardType writes the starting amounts.
		initView() ;
		initListener() ;
		initPage() ;
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtil.closeSoftKeyboard(activity);
				finish();
			}
		});

		close = (TextView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtil.closeSoftKeyboard(activity);
				finish();
			}
		});

		right = (TextView) findViewById(R.id.right);
		right.setOnTouchListener(new ButtonTouchListener());
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The amount fields exist in both modes but are only read in the red-packet branch
				// below.
				EditText rewardjmoney = (EditText) findViewById(R.id.rewardjmoney);
				EditText rewardfmoney = (EditText) findViewById(R.id.rewardfmoney);
				String s1 = rewardjmoney.getText().toString() ;
				String s2 = rewardfmoney.getText().toString() ;
				// Each amount is checked only when its row is visible for the current
				// reward_jctype, so a hidden field's text is ignored here and zeroed later in
				// getReturnIntent.
				if(rewards_type == 2) {
					if(reward_jctype == 1 || reward_jctype == 3) {
						if(!StringUtils.isNotEmpty(s1)) {
							UIUtil.toastByText("请输入奖励金额", Toast.LENGTH_SHORT) ;
							return ;
						}
						if(!StringUtils.isDecimal(s1)) {
							UIUtil.toastByText("奖励金额不合法", Toast.LENGTH_SHORT) ;
							return ;
						}
						// A value that parses to zero, such as "0" or "0.00", is refused, so a
						// visible amount must be positive to pass.
						if(Float.parseFloat(s1) == 0) {
							UIUtil.toastByText("奖励金额应大于0元", Toast.LENGTH_SHORT) ;
							return ;
						}
					}
					if(reward_jctype == 2 || reward_jctype == 3) {
						if(!StringUtils.isNotEmpty(s2)) {
							UIUtil.toastByText("请输入惩罚金额", Toast.LENGTH_SHORT) ;
							return ;
						}
						if(!StringUtils.isDecimal(s2)) {
							UIUtil.toastByText("惩罚金额不合法", Toast.LENGTH_SHORT) ;
							return ;
						}
						if(Float.parseFloat(s2) == 0) {
							UIUtil.toastByText("惩罚金额应大于0元", Toast.LENGTH_SHORT) ;
							return ;
						}
					}

					// Valid red-packet input may still need the user's confirmation, so finishing
					// is left to createFinishDialog.
					createFinishDialog() ;
				}else{
					// Normal mode returns at once; the score fields are not checked.
					UIUtil.closeSoftKeyboard(activity);
					setResult(RESULT_OK, getReturnIntent()) ;
					finish() ;
				}
			}
		});

	}

	private void initListener() {
		EditText rewardjmoney = (EditText) findViewById(R.id.rewardjmoney);
		rewardjmoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable ed) {
				EditText rewardjmoney = (EditText) findViewById(R.id.rewardjmoney);
				String s1 = rewardjmoney.getText().toString() ;
				// Example: typing "2000.5" gives 2000.5 > 2000, so the whole field is emptied
				// rather than trimmed.
				if(StringUtils.isDecimal(s1) && Float.parseFloat(s1) > maxJmoney){
					rewardjmoney.setText("");
				}
			}
		});
		// The filter rebuilds dd, the text the field would hold after the edit, and rejects the
		// edit by returning "" or accepts it by returning null. LengthFilter then caps the result
		// at 7 characters.
		rewardjmoney.setFilters(new InputFilter[]{new InputFilter(){
			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {
				String sourcee = source.toString();
				String destt = dest.toString();
				String dd = destt.substring(0, dstart)
						+ sourcee.substring(start, end)
						+ destt.substring(dend, destt.length());
				int index = dd.indexOf(".");
				// A text ending in "." skips the isDecimal check, so "12." can be typed on the way
				// to "12.5". An empty result also skips it, because then index is -1 and so is
				// length - 1. Returning "" drops only the inserted characters, so a deletion is
				// never blocked.
				if(index != dd.length()-1)if(!StringUtils.isDecimal(dd))return "";
				// Allows at most two digits after the point. "12.34" has index 2 and length 5, so
				// 2 >= 2 passes; "12.345" has 2 < 3 and is rejected.
				if (index != -1)
					if(!(index >= dd.length() - 3))return "";
				return null;
			}}, new InputFilter.LengthFilter(7)});


		EditText rewardfmoney = (EditText) findViewById(R.id.rewardfmoney);
		rewardfmoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable ed) {
				EditText rewardfmoney = (EditText) findViewById(R.id.rewardfmoney);
				String s2 = rewardfmoney.getText().toString() ;
				// Same clearing rule as the reward field, against maxFmoney.
				if(StringUtils.isDecimal(s2) && Float.parseFloat(s2) > maxFmoney){
					rewardfmoney.setText("");
				}
			}
		});
		// Same decimal filter and 7-character cap as the reward field.
		rewardfmoney.setFilters(new InputFilter[]{new InputFilter(){
			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {
				String sourcee = source.toString();
				String destt = dest.toString();
				String dd = destt.substring(0, dstart)
						+ sourcee.substring(start, end)
						+ destt.substring(dend, destt.length());
				int index = dd.indexOf(".");
				if(index != dd.length()-1)if(!StringUtils.isDecimal(dd))return "";
				if (index != -1)
					if(!(index >= dd.length() - 3))return "";
				return null;
			}}, new InputFilter.LengthFilter(7)});


	}

	private void initPage() {
		// Missing extras fall back to normal mode, reward only, executor, and zero amounts.
		rewards_type = getIntent().getIntExtra("rewards_type", 1) ;
		rewards = getIntent().getStringExtra("rewards") ;
		reward_jctype = getIntent().getIntExtra("reward_jctype" ,1) ;
		reward_rytype = getIntent().getIntExtra("reward_rytype", 1) ;
		reward_jmoney = getIntent().getFloatExtra("reward_jmoney", 0) ;
		reward_fmoney = getIntent().getFloatExtra("reward_fmoney", 0) ;

		if(rewards_type == 1) {
			TextView top_content = (TextView) findViewById(R.id.top_content);
			LinearLayout rewardnormal_ly = (LinearLayout) findViewById(R.id.rewardnormal_ly);

			top_content.setText("普通奖惩设置");
			rewardnormal_ly.setVisibility(View.VISIBLE);

			// The score fields are only looked up in this branch, and getReturnIntent reads them
			// only when rewards_type is 1.
			et_score100 = (EditText) findViewById(R.id.et_score100);
			et_score80 = (EditText) findViewById(R.id.et_score80);
			et_score60 = (EditText) findViewById(R.id.et_score60);
			et_score40 = (EditText) findViewById(R.id.et_score40);
			et_score20 = (EditText) findViewById(R.id.et_score20);
			et_score0 = (EditText) findViewById(R.id.et_score0);
			// Keys missing from the JSON give "" through optString. Malformed JSON leaves all six
			// fields blank and only prints the stack trace.
			if (StringUtils.isNotEmpty(rewards)) {//有值
				try {
					JSONObject object = new JSONObject(rewards);
					et_score100.setText(object.optString("100"));
					et_score80.setText(object.optString("80"));
					et_score60.setText(object.optString("60"));
					et_score40.setText(object.optString("40"));
					et_score20.setText(object.optString("20"));
					et_score0.setText(object.optString("0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			TextView top_content = (TextView) findViewById(R.id.top_content);
			LinearLayout rewardhb_ly = (LinearLayout) findViewById(R.id.rewardhb_ly);
			TextView hb_bottom = (TextView) findViewById(R.id.hb_bottom);
			top_content.setText("红包奖惩设置");
			rewardhb_ly.setVisibility(View.VISIBLE);
			hb_bottom.setVisibility(View.VISIBLE);

			// These calls normalize reward_jctype and reward_rytype and, on this first call, fill
			// the amount fields from the extras.
			updateRewardType() ;
			updateRewardPeople() ;
		}

	}

	//选择奖励/惩罚/有奖有惩
	public void selectRewardType(View v) {
		// Builds a bottom sheet with three rows. Each row stores 1, 2 or 3 in reward_jctype and
		// redraws the panel; cancel only closes the sheet.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_selectthree, null);
		RelativeLayout first = (RelativeLayout) view.findViewById(R.id.first);
		TextView textView_first = (TextView) view.findViewById(R.id.textView_first);
		RelativeLayout second = (RelativeLayout) view.findViewById(R.id.second);
		TextView textView_second = (TextView) view.findViewById(R.id.textView_second);
		RelativeLayout third = (RelativeLayout) view.findViewById(R.id.third);
		TextView textView_third = (TextView) view.findViewById(R.id.textView_third);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		textView_first.setText("奖励");
		textView_second.setText("惩罚");
		textView_third.setText("有奖有惩");
		first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reward_jctype = 1 ;
				updateRewardType() ;
			}
		});
		second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reward_jctype = 2 ;
				updateRewardType() ;
			}
		});
		third.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reward_jctype = 3 ;
				updateRewardType() ;
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// show runs before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width and gravity are set on the window after show so they apply to the dialog that is
		// already showing.
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	//选择奖惩对象—负责人/执行人
	public void selectRewardPeople(View v) {
		// Same bottom sheet as selectRewardType, but it writes reward_rytype instead of
		// reward_jctype.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_selectthree, null);
		RelativeLayout first = (RelativeLayout) view.findViewById(R.id.first);
		TextView textView_first = (TextView) view.findViewById(R.id.textView_first);
		RelativeLayout second = (RelativeLayout) view.findViewById(R.id.second);
		TextView textView_second = (TextView) view.findViewById(R.id.textView_second);
		RelativeLayout third = (RelativeLayout) view.findViewById(R.id.third);
		TextView textView_third = (TextView) view.findViewById(R.id.textView_third);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		textView_first.setText("负责人");
		textView_second.setText("执行人");
		textView_third.setText("负责人和执行人");
		first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The first row is the person in charge and stores 2, the second is the executor
				// and stores 1, so the row order does not match the numbers.
				reward_rytype = 2 ;
				updateRewardPeople() ;
			}
		});
		second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reward_rytype = 1 ;
				updateRewardPeople() ;
			}
		});
		third.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reward_rytype = 3 ;
				updateRewardPeople() ;
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	//选择奖惩类型后更新页面UI
	private void updateRewardType() {
		RelativeLayout rewardjmoney_ry = (RelativeLayout) findViewById(R.id.rewardjmoney_ry);
		TextView rewardjmoney_line = (TextView) findViewById(R.id.rewardjmoney_line);
		EditText rewardjmoney = (EditText) findViewById(R.id.rewardjmoney);
		RelativeLayout rewardfmoney_ry = (RelativeLayout) findViewById(R.id.rewardfmoney_ry);
		TextView rewardfmoney_line = (TextView) findViewById(R.id.rewardfmoney_line);
		EditText rewardfmoney = (EditText) findViewById(R.id.rewardfmoney);
		TextView rewardtype = (TextView) findViewById(R.id.rewardtype);
		TextView hb_bottom = (TextView) findViewById(R.id.hb_bottom);

		// Shows only the amount rows that the chosen type uses, and updates the label and the
		// usage note to match.
		if(reward_jctype == 2) {//仅惩罚
			rewardjmoney_ry.setVisibility(View.GONE);
			rewardjmoney_line.setVisibility(View.GONE);
			rewardfmoney_ry.setVisibility(View.VISIBLE);
			rewardfmoney_line.setVisibility(View.VISIBLE);
			rewardtype.setText("惩罚");
			hb_bottom.setText("使用说明：任务很重要，做的不好要惩罚");
		}else if(reward_jctype == 3){//有奖有惩
			rewardjmoney_ry.setVisibility(View.VISIBLE);
			rewardjmoney_line.setVisibility(View.VISIBLE);
			rewardfmoney_ry.setVisibility(View.VISIBLE);
			rewardfmoney_line.setVisibility(View.VISIBLE);
			rewardtype.setText("有奖有惩");
			hb_bottom.setText("使用说明：任务很重要，做的好有奖励，做的不好要惩罚");
		}else{//仅奖励
			// Any value other than 2 or 3 ends up here and is rewritten to 1, so later code sees
			// only 1, 2 or 3.
			reward_jctype = 1 ;
			rewardjmoney_ry.setVisibility(View.VISIBLE);
			rewardjmoney_line.setVisibility(View.VISIBLE);
			rewardfmoney_ry.setVisibility(View.GONE);
			rewardfmoney_line.setVisibility(View.GONE);
			rewardtype.setText("奖励");
			hb_bottom.setText("使用说明：任务难度大，做的好有奖励");
		}

		// The fields are filled on the first call only, so typed amounts are kept. Only amounts
		// in (0, maxJmoney] are shown. isFloat2Number picks between format2 (e.g.
		// "15") and format1 (e.g. "15.50"), and the cursor is then moved to the end.
		if(!moneyFilled && reward_jmoney > 0 && reward_jmoney <= maxJmoney){
			if (StringUtils.isFloat2Number(reward_jmoney)) {
				rewardjmoney.setText(format2.format(reward_jmoney));
			} else {
				rewardjmoney.setText(format1.format(reward_jmoney));
			}
			rewardjmoney.setSelection(rewardjmoney.getText().length());
		}else if(!moneyFilled){
			// On the first call, an amount that is zero, negative or above the cap leaves the
			// field empty.
			rewardjmoney.setText("");
		}

		if(!moneyFilled && reward_fmoney > 0 && reward_fmoney <= maxFmoney){
			if (StringUtils.isFloat2Number(reward_fmoney)) {
				rewardfmoney.setText(format2.format(reward_fmoney));
			} else {
				rewardfmoney.setText(format1.format(reward_fmoney));
			}
			rewardfmoney.setSelection(rewardfmoney.getText().length());
		}else if(!moneyFilled){
			rewardfmoney.setText("");
		}
		// Set even when neither amount was filled, so selecting another type never resets the
		// fields.
		moneyFilled = true ;
	}

	//选择奖惩对象后更新页面UI
	private void updateRewardPeople() {
		// reward_rytype 2 shows the person in charge, 3 shows both, and anything else becomes 1
		// and shows the executor.
		TextView rewardpeople = (TextView) findViewById(R.id.rewardpeople);
		if(reward_rytype == 2){//负责人
			rewardpeople.setText("负责人");
		}else if(reward_rytype == 3){//负责人和执行人
			rewardpeople.setText("负责人和执行人");
		}else{//执行人
			reward_rytype = 1 ;
			rewardpeople.setText("执行人");
		}
	}

	private void createFinishDialog() {

		// reward_jmoney and reward_fmoney still hold the caller's amounts here, so a first-time
		// setting (both 0) returns at once. A task that already had a red-packet amount shows the
		// confirmation dialog first.
		if(!(reward_jmoney > 0) && !(reward_fmoney > 0)){//当奖励和惩罚金额都不大于0时
			UIUtil.closeSoftKeyboard(activity);
			setResult(RESULT_OK, getReturnIntent()) ;
			finish() ;
		}else{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final AlertDialog dialog = builder.create();
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alert2, null);
			TextView titleTV = (TextView)view.findViewById(R.id.title);
			TextView contentTV = (TextView)view.findViewById(R.id.content);
			LinearLayout checkLy = (LinearLayout)view.findViewById(R.id.checkLy);
			Button sureBT = (Button)view.findViewById(R.id.sureBT);
			Button cancelBT = (Button)view.findViewById(R.id.cancelBT);

			// The dialog warns that the red-packet setting of the selected role will change; only
			// the sure button returns a result.
			contentTV .setText("设置后，将会修改选中角色对应的红包奖惩，是否确定设置操作？");
			sureBT.setText(R.string.sure);
			cancelBT.setText(R.string.cancel);
			titleTV.setVisibility(View.GONE);
			checkLy.setVisibility(View.GONE);

			sureBT.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					UIUtil.closeSoftKeyboard(activity);

					setResult(RESULT_OK, getReturnIntent()) ;
					finish() ;
				}
			});
			cancelBT.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					UIUtil.closeSoftKeyboard(activity);
				}
			});
			// A tap outside does not dismiss the dialog, but the back key does, since it stays
			// cancelable.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private Intent getReturnIntent() {
		Intent intent = new Intent() ;
		intent.putExtra("rewards_type", rewards_type);
		if(rewards_type == 1) {
			StringBuffer sb = new StringBuffer() ;
			// If all six score fields are empty, the "rewards" extra is an empty string rather
			// than JSON.
			if(!TextUtils.isEmpty(et_score100.getText()) || !TextUtils.isEmpty(et_score80.getText()) || !TextUtils.isEmpty(et_score60.getText())
					|| !TextUtils.isEmpty(et_score40.getText()) || !TextUtils.isEmpty(et_score20.getText()) || !TextUtils.isEmpty(et_score0.getText())){
				sb.append("{") ;
				// Builds text such as {"100":"5","80":"",…,"0":""}, where every score value is
				// kept as a quoted string in the order 100, 80, 60, 40, 20, 0.
				sb.append("\"").append("100").append("\"").append(":").append("\"").append(et_score100.getText().toString()).append("\"").append(",");
				sb.append("\"").append("80").append("\"").append(":").append("\"").append(et_score80.getText().toString()).append("\"").append(",");
				sb.append("\"").append("60").append("\"").append(":").append("\"").append(et_score60.getText().toString()).append("\"").append(",");
				sb.append("\"").append("40").append("\"").append(":").append("\"").append(et_score40.getText().toString()).append("\"").append(",");
				sb.append("\"").append("20").append("\"").append(":").append("\"").append(et_score20.getText().toString()).append("\"").append(",");
				sb.append("\"").append("0").append("\"").append(":").append("\"").append(et_score0.getText().toString()).append("\"");
				sb.append("}") ;
			}
			intent.putExtra("rewards", sb.toString());
		}else {
			EditText rewardjmoney = (EditText) findViewById(R.id.rewardjmoney);
			EditText rewardfmoney = (EditText) findViewById(R.id.rewardfmoney);
			String jmoneys = rewardjmoney.getText().toString();
			String fmoneys = rewardfmoney.getText().toString();
			// Text that StringUtils.isDecimal does not accept, including an empty field, counts as
			// 0.
			reward_jmoney = (StringUtils.isDecimal(jmoneys)) ? Float.parseFloat(jmoneys) : 0;
			reward_fmoney = (StringUtils.isDecimal(fmoneys)) ? Float.parseFloat(fmoneys) : 0;
			// Clears the amount for the side the chosen type does not use, so reward only sends
			// f_money 0 and penalty only sends j_money 0.
			if (reward_jctype == 1) {
				reward_fmoney = 0;
			} else if (reward_jctype == 2) {
				reward_jmoney = 0;
			}
			intent.putExtra("reward_jctype", reward_jctype);
			intent.putExtra("reward_rytype", reward_rytype);
			// The typed amounts are also written back to the fields, so the red-packet extras and
			// the JSON carry the same numbers.
			intent.putExtra("reward_jmoney", reward_jmoney);
			intent.putExtra("reward_fmoney", reward_fmoney);

			StringBuffer sb = new StringBuffer();
			// Example: type 3, amounts 15 and 2.5, both people gives
			// {"type":3,"j_money":15,"f_money":2.50,"people":"1,2"}, assuming isFloat2Number
			// accepts 15 and rejects 2.5.
			sb.append("{\"type\":").append(reward_jctype);
			sb.append(",\"j_money\":");
			if (StringUtils.isFloat2Number(reward_jmoney)) {
				sb.append(format2.format(reward_jmoney));
			} else {
				sb.append(format1.format(reward_jmoney));
			}
			sb.append(",\"f_money\":");
			if (StringUtils.isFloat2Number(reward_fmoney)) {
				sb.append(format2.format(reward_fmoney));
			} else {
				sb.append(format1.format(reward_fmoney));
			}

			// people is sent as a quoted string: "1" or "2" for a single role, or "1,2" when
			// reward_rytype is 3.
			if (reward_rytype == 3) {
				sb.append(",\"people\":").append("\"").append("1,2").append("\"}");
			} else {
				sb.append(",\"people\":").append("\"").append(reward_rytype).append("\"}");
			}
			intent.putExtra("rewards", sb.toString());
		}

		return intent ;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, if an amount field has focus and the touch falls outside it, the keyboard
		// is hidden. The event is always passed on to super afterwards.
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				EditText rewardjmoney = (EditText) findViewById(R.id.rewardjmoney);
				EditText rewardfmoney = (EditText) findViewById(R.id.rewardfmoney);

				if(rewardjmoney.isFocused()) {
					closeSoftKeyboard(rewardjmoney, ev.getX(), ev.getY());
				}else if(rewardfmoney.isFocused()) {
					closeSoftKeyboard(rewardfmoney, ev.getX(), ev.getY());
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void closeSoftKeyboard(View v, float x, float y) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		// Compares the touch point with the view's bounds from getLocationInWindow. The
		// comparisons are strict, so a touch exactly on an edge counts as outside and hides the
		// keyboard.
		if (!(x > l[0] && x < l[0] + v.getWidth() && y > l[1] && y < l[1] + v.getHeight()))
			UIUtil.closeSoftKeyboard(activity);
	}
}
