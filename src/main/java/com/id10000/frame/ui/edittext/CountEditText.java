package com.id10000.frame.ui.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;

/**
 * 带字数统计的输入框：输入框下面显示“已输入/最多”字数（maxLength），可选清空按钮（hasClear）。
 */
public class CountEditText extends LinearLayout {

	private static final int DEFAULT_MAX_LENGTH = 200;

	private EditText mEditText;
	private TextView mCountView;
	private int mMaxLength;

	public CountEditText(Context context) {
		this(context, null);
	}

	public CountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mMaxLength = DEFAULT_MAX_LENGTH;
		float textSize = 16;
		boolean hasClear = false;
		String hint = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.count_edittext);
			mMaxLength = a.getInt(R.styleable.count_edittext_maxLength, DEFAULT_MAX_LENGTH);
			textSize = a.getDimension(R.styleable.count_edittext_textSize,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
			hasClear = a.getBoolean(R.styleable.count_edittext_hasClear, false);
			hint = a.getString(R.styleable.count_edittext_hint);
			a.recycle();
		} else {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		}

		mEditText = new EditText(context);
		mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mEditText.setHint(hint);
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		if (hasClear) {
			TextView clear = new TextView(context);
			clear.setText(R.string.clear_all);
			clear.setPadding(0, 0, 20, 0);
			clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditText.setText("");
				}
			});
			bottom.addView(clear);
		}
		mCountView = new TextView(context);
		bottom.addView(mCountView);
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCount();
			}
		});
		updateCount();
	}

	private void updateCount() {
		mCountView.setText(mEditText.length() + "/" + mMaxLength);
	}

	public EditText getmEditText() {
		return mEditText;
	}
}
