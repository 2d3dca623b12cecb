package com.id10000.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.SendMsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgNoticeAdapter extends BaseAdapter {
	private List<MsgViewEntity> list;
	private SendMsgActivity activity;
	private int position = 0;// 默认选上第一条
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String fid;

	public MsgNoticeAdapter(List<MsgViewEntity> list, SendMsgActivity activity,
			DisplayImageOptions options, String fid) {
		this.list = list;
		this.activity = activity;
		this.options = options;
		this.fid = fid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MsgViewEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgViewEntity entity = getItem(position);
		if (entity == null) {
			return null;
		} else {
			String head = entity.getHead();
			String hdurl = entity.getHdurl();
			String name = entity.getName();
			int unviewMsgCount = entity.getUnview();
			entity.getUnview3();
			int isonline = entity.getIsonline();
			String type = entity.getType();
			NoticeViewHolder noticeViewHolder;
			if (convertView == null
					|| convertView.getTag(R.id.tag_noticelist_head) == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_noticelist_head, null);
				noticeViewHolder = new NoticeViewHolder();
				noticeViewHolder.headImage = (ImageView) convertView
						.findViewById(R.id.headImage);
				noticeViewHolder.layerImage = (ImageView) convertView
						.findViewById(R.id.layerImage);
				noticeViewHolder.notice_oa_tip = (ImageView) convertView
						.findViewById(R.id.notice_oa_tip);
				noticeViewHolder.notice_tip = (TextView) convertView
						.findViewById(R.id.notice_tip);
				noticeViewHolder.notice_friend_name = (TextView) convertView
						.findViewById(R.id.notice_friend_name);
				noticeViewHolder.ll_main = (LinearLayout) convertView
						.findViewById(R.id.ll_main);
				convertView.setTag(R.id.tag_noticelist_head, noticeViewHolder);
			} else {
				noticeViewHolder = (NoticeViewHolder) convertView
						.getTag(R.id.tag_noticelist_head);
			}

			if (fid.equals(entity.getFid())) {
				this.position = position;// 选中的第几个
				noticeViewHolder.ll_main.setBackgroundResource(R.color.main_bg);
				if (6 == isonline || 7 == isonline) {
					noticeViewHolder.layerImage
							.setBackgroundResource(R.drawable.layer_head_off2);
				} else {
					noticeViewHolder.layerImage
							.setBackgroundResource(R.drawable.layer_head);
				}
				noticeViewHolder.notice_tip.setVisibility(View.GONE);
				noticeViewHolder.notice_oa_tip.setVisibility(View.GONE);
			} else {
				if (type.equals("21") || type.equals("22") || type.equals("23")
						|| type.equals("24") || type.equals("25")
						|| type.equals("26")) {
					if (entity.getUnview3() > 0) {
						noticeViewHolder.notice_oa_tip
								.setVisibility(View.VISIBLE);
					} else {
						noticeViewHolder.notice_oa_tip
								.setVisibility(View.INVISIBLE);
					}
					noticeViewHolder.notice_tip.setVisibility(View.INVISIBLE);
				} else {
					if (unviewMsgCount > 0) {
						noticeViewHolder.notice_tip.setVisibility(View.VISIBLE);
						if (unviewMsgCount > 99) {
							noticeViewHolder.notice_tip.setText("99");
						} else {
							noticeViewHolder.notice_tip.setText(""
									+ unviewMsgCount);
						}
					} else {
						noticeViewHolder.notice_tip.setVisibility(View.GONE);
					}
				}

				if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
					if (6 == isonline || 7 == isonline) {
						noticeViewHolder.layerImage
								.setBackgroundResource(R.drawable.layer_head_msgnotice_off_btn);
					} else {
						noticeViewHolder.layerImage
								.setBackgroundResource(R.drawable.layer_head_msgnotice_btn);
					}
				} else {
					noticeViewHolder.layerImage
							.setBackgroundResource(R.drawable.layer_head_msgnotice_btn);
				}

				noticeViewHolder.ll_main
						.setBackgroundResource(R.drawable.noticehead_bg_btn);
			}
			if (StringUtils.getUid().equals(entity.getFid())) {
				noticeViewHolder.headImage.setImageResource(R.drawable.pc_on);
				noticeViewHolder.notice_friend_name
						.setText(R.string.opera_pc);
			} else {
				StringUtils.getIsNotUrl(hdurl, head, noticeViewHolder.headImage,
						options, imageLoader);
				noticeViewHolder.notice_friend_name.setText(name);
			}
		}
		return convertView;
	}
	
	public List<MsgViewEntity> getList() {
		return list;
	}

	public void setList(List<MsgViewEntity> list) {
		this.list = list;
	}

	private static class NoticeViewHolder {
		private ImageView headImage;
		private ImageView layerImage;
		private ImageView notice_oa_tip;
		private TextView notice_tip;
		private LinearLayout ll_main;
		private TextView notice_friend_name;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getPosition() {
		return position;
	}

}
