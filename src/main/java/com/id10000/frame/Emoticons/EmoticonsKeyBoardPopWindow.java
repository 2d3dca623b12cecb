package com.id10000.frame.Emoticons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.Emoticons.bean.EmoticonBean;
import com.id10000.frame.Emoticons.bean.EmoticonSetBean;
import com.id10000.frame.Emoticons.utils.EmoticonsKeyboardBuilder;
import com.id10000.frame.Emoticons.utils.ImageBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的表情键盘：上面是当前一组表情的格子，下面是各组的标签。
 * 点表情把它的文字代码插到输入框光标处；有删除键的组最后一格为删除。
 */
public class EmoticonsKeyBoardPopWindow extends PopupWindow {

	private Context mContext;
	private EditText mEditText;
	private GridView gridView;
	private LinearLayout tabs;
	private EmoticonAdapter adapter;
	private List<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();

	public EmoticonsKeyBoardPopWindow(Context context) {
		super(context);
		mContext = context;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF5F5F5);
		gridView = new GridView(context);
		gridView.setGravity(Gravity.CENTER);
		adapter = new EmoticonAdapter();
		gridView.setAdapter(adapter);
		root.addView(gridView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(tabs, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight((int) (context.getResources().getDisplayMetrics().density * 220));
		setBackgroundDrawable(new ColorDrawable(0xFFF5F5F5));
		setOutsideTouchable(true);
		setFocusable(false);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mEditText == null) {
					return;
				}
				Object item = adapter.getItem(position);
				if (item instanceof EmoticonBean) {
					String content = ((EmoticonBean) item).getContent();
					int start = Math.max(mEditText.getSelectionStart(), 0);
					mEditText.getText().insert(start, content);
				} else {
					mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL));
				}
			}
		});
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		sets.clear();
		tabs.removeAllViews();
		if (builder == null || builder.builder == null
				|| builder.builder.getEmoticonSetBeanList() == null) {
			return;
		}
		for (final EmoticonSetBean set : builder.builder.getEmoticonSetBeanList()) {
			sets.add(set);
			TextView tab = new TextView(mContext);
			tab.setText(set.getIconName());
			tab.setGravity(Gravity.CENTER);
			int pad = (int) (mContext.getResources().getDisplayMetrics().density * 8);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSet(set);
				}
			});
			tabs.addView(tab);
		}
		// 先显示第一组有表情的
		for (EmoticonSetBean set : sets) {
			if (set.getEmoticonList() != null && set.getEmoticonList().size() > 0) {
				showSet(set);
				return;
			}
		}
		if (sets.size() > 0) {
			showSet(sets.get(0));
		}
	}

	private void showSet(EmoticonSetBean set) {
		gridView.setNumColumns(set.getRow() > 0 ? set.getRow() : 7);
		gridView.setVerticalSpacing(set.getVerticalSpacing());
		adapter.setSet(set);
	}

	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	public void showPopupWindow() {
		if (isShowing()) {
			dismiss();
			return;
		}
		View parent = mContext instanceof Activity ? ((Activity) mContext)
				.getWindow().getDecorView() : mEditText;
		if (parent != null) {
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	private class EmoticonAdapter extends BaseAdapter {

		private EmoticonSetBean set;

		void setSet(EmoticonSetBean set) {
			this.set = set;
			notifyDataSetChanged();
		}

		private int emoticonCount() {
			return set == null || set.getEmoticonList() == null ? 0 : set
					.getEmoticonList().size();
		}

		@Override
		public int getCount() {
			return emoticonCount() + (set != null && set.isShowDelBtn() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (position < emoticonCount()) {
				return set.getEmoticonList().get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(mContext);
			int size = (int) (mContext.getResources().getDisplayMetrics().density * 36);
			iv.setLayoutParams(new GridView.LayoutParams(size, size));
			iv.setPadding(set.getItemPadding() / 4, set.getItemPadding() / 4,
					set.getItemPadding() / 4, set.getItemPadding() / 4);
			Object item = getItem(position);
			Drawable d = null;
			if (item instanceof EmoticonBean) {
				d = ImageBase.getDrawable(mContext, ((EmoticonBean) item).getIconUri());
			} else {
				d = mContext.getResources().getDrawable(R.drawable.icon_del);
			}
			iv.setImageDrawable(d);
			return iv;
		}
	}
}
