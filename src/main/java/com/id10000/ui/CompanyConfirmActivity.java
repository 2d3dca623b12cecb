/*
 * Shows a company's logo, name, city and product key from the intent extras and sends a request to
 * join it. The request text is the user's typed self-introduction with the prefix "我是：", and it is
 * sent when the right-hand "finish" button is pressed. The city text comes from the local FinalDb
 * regions table. Touches outside the introduction field close the soft keyboard.
 */
package com.id10000.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CompanyHttp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CompanyConfirmActivity extends BaseActivity {

	private ImageView headIV;
	private TextView nameTV, cityTV, producekeyTV;
	private EditText comfirmText;

	private long coid, cocity;
	private String logo, coname, producekey;
	private int leftText;
	private FinalDb db;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All extras are read before super.onCreate, so the values are set before the layout and
		// header are built. Missing numbers default to 0, which hides the city row.
		coid = getIntent().getLongExtra("coid", 0);
		logo = getIntent().getStringExtra("logo");
		coname = getIntent().getStringExtra("coname");
		leftText = getIntent().getIntExtra("leftText", 0);
		producekey = getIntent().getStringExtra("producekey");
		cocity = getIntent().getLongExtra("cocity", 0);
		activity = this;
		layoutId = R.layout.activity_confirm_company;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load)
				.showImageForEmptyUri(R.drawable.img_fail).showImageOnFail(R.drawable.img_fail)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText); // 返回
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);
		top_content.setText(R.string.identity_confirm); // 标题

		headIV = (ImageView) findViewById(R.id.headIV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		cityTV = (TextView) findViewById(R.id.cityTV);
		producekeyTV = (TextView) findViewById(R.id.producekeyTV);
		comfirmText = (EditText) findViewById(R.id.comfirmText);
	}

	private void initData() {
		StringUtils.getIsNotUrl(logo, null, headIV, options, imageLoader);
		nameTV.setText(coname);
		if (cocity > 0) {
			// The three result columns are joined with spaces. Any literal "null" text, for
			// example from a missing level, is then removed from the string.
			List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfo(cocity));
			if ((ll != null) && (ll.size() > 0)) {
				DbModel dbmodel = ll.get(0);
				String cityS = dbmodel.getString("result1") + " " + dbmodel.getString("result2")
						+ " " + dbmodel.getString("result3");
				cityTV.setVisibility(View.VISIBLE);
				cityTV.setText(cityS.replaceAll("null", ""));
			} else {
				cityTV.setVisibility(View.GONE);
			}
		} else {
			cityTV.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(producekey)) {
			producekeyTV.setVisibility(View.VISIBLE);
			producekeyTV.setText(producekey);
		} else {
			producekeyTV.setVisibility(View.GONE);
		}

		// Moves the cursor to the end of any text already in the field. An empty field is left
		// alone.
		if (StringUtils.isNotEmpty(comfirmText.getText().toString())) {
			comfirmText.setSelection(comfirmText.getText().toString().length());
		}
	}

	@Override
	protected void leftClick() {
		UIUtil.closeSoftKeyboard(this);
		finish();
	}

	@Override
	protected void rightClick() {
		// The request goes through CompanyHttp with the current uid and coid. The returned handler
		// is registered through addHttpHandler.
		addHttpHandler(CompanyHttp.getInstance().applyCompany(StringUtils.getUid(), coid,
				"我是：" + comfirmText.getText().toString(), this));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs only on ACTION_DOWN, and the event is always passed on to super, so
		// closing the keyboard never consumes the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				UIUtil.closeSoftKeyboard(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent ev) {
		// Only a focused view with id comfirmText keeps the keyboard open, and only for
		// touches strictly inside its bounds. Any other focused view, or no focus, closes the
		// keyboard.
		if (v != null && (v.getId() == R.id.comfirmText)) {
			// The field's window position and size are compared directly with the event's x and y.
			int[] leftTop = {
					0, 0
			};
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return true;
	}
}
