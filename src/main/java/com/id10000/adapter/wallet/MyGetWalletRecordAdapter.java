/*
 * Drives the received red-packet history list, where an entry flagged ishead becomes a summary
 * header and every other entry becomes a record row. The header uses the current user's avatar and
 * nickname plus the public totals all_money, total and lucker, which the owner sets on the
 * adapter. Record rows read each WalletInfo's avatar, name, amount, time and note. Header rows are
 * inflated fresh on every call, while record rows recycle views through a holder stored under
 * tag_wallet_myrecord.
 */
package com.id10000.adapter.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.wallet.MyWalletRecordActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class MyGetWalletRecordAdapter extends BaseAdapter {
	private MyWalletRecordActivity activity;
	private List<WalletInfo> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * These header totals are read only when the header row is drawn, so a change shows after the
	 * list next redraws. The two ints are printed as they are; all_money is printed with two
	 * decimals, so 12 becomes "12.00".
	 */
	public int lucker;
	public int total;
	public float all_money;
	private UserEntity uEntity;
	private DecimalFormat format = new DecimalFormat("0.00");
	public MyGetWalletRecordAdapter(List<WalletInfo> list, UserEntity uEntity, MyWalletRecordActivity activity, DisplayImageOptions options){
		this.list = list;
		this.uEntity = uEntity;
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public WalletInfo getItem(int position) {
		return list != null && (position < list.size()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WalletInfo entity = getItem(position);
		// The header view is never tagged. If it is later passed back as convertView for a record
		// row, the tag check fails and a record layout is inflated instead of misusing it.
		if (entity.ishead) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_wallet_myrecord_head, null);
			LinearLayout getHongbao = (LinearLayout) convertView.findViewById(R.id.getHongbao);
			TextView setHongbao = (TextView) convertView.findViewById(R.id.setHongbao);
			ImageView headImage = (ImageView) convertView.findViewById(R.id.headImage);
			TextView tip = (TextView) convertView.findViewById(R.id.tip);
			TextView all_money = (TextView) convertView.findViewById(R.id.all_money);
			TextView total = (TextView) convertView.findViewById(R.id.total);
			TextView lucker = (TextView) convertView.findViewById(R.id.lucker);
			getHongbao.setVisibility(View.VISIBLE);
			setHongbao.setVisibility(View.GONE);
			StringUtils.getIsNotUrl(uEntity.getHdurl(),uEntity.getHeader(),headImage,options,imageLoader);
			// The nickname is followed by fixed text meaning "received in total".
			tip.setText(uEntity.getNickname()+"共收到");
			all_money.setText(""+format.format(this.all_money));
			total.setText(""+this.total);
			lucker.setText(""+this.lucker);
		}else {
			RecordViewHolder viewHolder = null;
			if (convertView != null && convertView.getTag(R.id.tag_wallet_myrecord) != null) {
				viewHolder = (RecordViewHolder) convertView.getTag(R.id.tag_wallet_myrecord);
			} else {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_wallet_myrecord_get, null);
				viewHolder = new RecordViewHolder();
				viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.money = (TextView) convertView.findViewById(R.id.money);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.description = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(R.id.tag_wallet_myrecord, viewHolder);
			}
			StringUtils.getIsNotUrl(entity.hdurl,entity.header,viewHolder.headImage,options,imageLoader);
			viewHolder.name.setText(entity.name);
			// The amount is shown with two decimals and the yuan sign, so 3.5 gives "3.50元".
			viewHolder.money.setText(format.format(entity.money) + "元");
			// The creation time ctime is formatted as month-day hour:minute:second.
			viewHolder.time.setText(DateUtil.longToString("MM-dd HH:mm:ss", entity.ctime));
			// Colour and text are both reset on every bind because a recycled row keeps whatever
			// the previous record set. luck 2 picks wallet_text16 and any other value picks
			// wallet_text15; a null note clears the text.
			if (entity.description!=null) {
				if(entity.luck==2) {
					viewHolder.description.setTextColor(activity.getResources().getColor(R.color.wallet_text16));
				}else{
					viewHolder.description.setTextColor(activity.getResources().getColor(R.color.wallet_text15));
				}
				viewHolder.description.setText(entity.description);
			} else {
				viewHolder.description.setText("");
			}

		}
		return convertView;
	}

	private class RecordViewHolder {
		private ImageView headImage;
		private TextView name;
		private TextView money;
		private TextView time;
		private TextView description;
	}
}
