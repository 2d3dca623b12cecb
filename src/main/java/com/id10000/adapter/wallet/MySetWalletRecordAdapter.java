/*
 * Drives the sent red-packet history list. The entry flagged ishead becomes a summary header, and
 * every other entry becomes a row for one packet sent. The header shows the user's avatar and
 * nickname, the total in all_money and a count line built from num_hongbao; the owner sets both
 * values on the adapter, and they are read when the header is drawn. The header reuses the head
 * layout of the received list, hiding the received-stats block and showing the sent-count text
 * instead.
 */
package com.id10000.adapter.wallet;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class MySetWalletRecordAdapter extends BaseAdapter {
	private MyWalletRecordActivity activity;
	private List<WalletInfo> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Number of packets sent, shown in the header with the number coloured; all_money is printed
	 * with two decimals.
	 */
	public int num_hongbao;
	public float all_money;
	private UserEntity uEntity;
	private DecimalFormat format = new DecimalFormat("0.00");
	public MySetWalletRecordAdapter(List<WalletInfo> list, UserEntity uEntity, MyWalletRecordActivity activity, DisplayImageOptions options){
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
		// The header is inflated afresh on every call and never tagged. A recycled header view
		// therefore fails the tag check below and is replaced by a record layout.
		if (entity.ishead) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_wallet_myrecord_head, null);
			LinearLayout getHongbao = (LinearLayout) convertView.findViewById(R.id.getHongbao);
			TextView setHongbao = (TextView) convertView.findViewById(R.id.setHongbao);
			ImageView headImage = (ImageView) convertView.findViewById(R.id.headImage);
			TextView tip = (TextView) convertView.findViewById(R.id.tip);
			TextView all_money = (TextView) convertView.findViewById(R.id.all_money);
			getHongbao.setVisibility(View.GONE);
			setHongbao.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(uEntity.getHdurl(),uEntity.getHeader(),headImage,options,imageLoader);
			tip.setText(uEntity.getNickname()+"共发出");
			all_money.setText(""+format.format(this.all_money));
			String s = "发出红包 " + num_hongbao + " 个";
			SpannableStringBuilder style = new SpannableStringBuilder(s);
			// Colours the count between the fixed prefix and the final character. For num_hongbao
			// 12, s is "发出红包 12 个": index 4 is the space after the four-character prefix and
			// indexOf("个") is 8, so " 12 " takes wallet_text9.
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wallet_text9)), 4, s.indexOf("个"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			setHongbao.setText(style);
		}else {
			RecordViewHolder viewHolder = null;
			if (convertView != null && convertView.getTag(R.id.tag_wallet_myrecord) != null) {
				viewHolder = (RecordViewHolder) convertView.getTag(R.id.tag_wallet_myrecord);
			} else {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_wallet_myrecord_set, null);
				viewHolder = new RecordViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.money = (TextView) convertView.findViewById(R.id.money);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.description = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(R.id.tag_wallet_myrecord, viewHolder);
			}
			// Type 1 is labelled as an ordinary packet; every other type value gets the lucky-draw
			// label.
			if(entity.type==1) {
				viewHolder.name.setText("普通红包");
			}else {
				viewHolder.name.setText("拼手气红包");
			}
			// Shows the packet's full amount allmoney rather than one share, with two decimals and
			// the yuan sign.
			viewHolder.money.setText(format.format(entity.allmoney) + "元");
			viewHolder.time.setText(DateUtil.longToString("MM-dd HH:mm:ss", entity.ctime));
			// Shows taken/total, e.g. nobnow 3 and nob 10 give "已领取3/10个"; once all are taken it
			// reads "已领完10/10个".
			viewHolder.description.setText((entity.nobnow < entity.nob ? "已领取" : "已领完") + entity.nobnow + "/" + entity.nob + "个");
		}
		return convertView;
	}

	private class RecordViewHolder {
		private TextView name;
		private TextView money;
		private TextView time;
		private TextView description;
	}
}
