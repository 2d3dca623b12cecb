package com.id10000.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.swipeitem.SwipeLayout;
import com.id10000.frame.ui.swipeitem.interfaces.BaseSwipeAdapter;
import com.id10000.ui.CenterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List adapter for the notice list with swipe rows. When any of the three banner flags is set, row
 * 0 shows a single banner and each data item moves down by one.
 */
public class NoticeAdapter extends BaseSwipeAdapter  {
	private List<MsgViewEntity> list;
	private boolean isNoNet = false;// 判断是否显示 无网络提示栏
	private boolean isDownline = false;// 判断是否显示 网络异常的提示栏
	private boolean isCall = false;// 判断是否显示 通话提示栏
	private String callText = "正在通话中";// 提示栏中显示的文字
	private int callType = 0;// 提示栏的类型：0，通话中样式。 其他，无通话样式

	protected DisplayImageOptions options;
	private CenterActivity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public NoticeAdapter(List<MsgViewEntity> list, CenterActivity activity, DisplayImageOptions options) {
		this.list = list;
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A banner adds exactly one row, however many flags are set. For example, 5 items with
		// isNoNet and isCall both true give 6 rows.
		return (isNoNet || isDownline || isCall) ? (list.size() + 1) : list.size();
	}

	@Override
	public MsgViewEntity getItem(int position) {
		// Position 0 gets a fresh placeholder with id -1, so fillValues still runs for the banner
		// row. The placeholder's message views are hidden there.
		if (isNoNet || isDownline || isCall) {
			if (position == 0) {
				MsgViewEntity entity = new MsgViewEntity();
				entity.setId(-1L);
				return entity;
			} else if (position < list.size() + 1) {
				return list.get(position - 1);
			}
		} else {
			if (position > -1 && position < list.size()) {
				return list.get(position);
			}
		}
		// Out-of-range positions return null, and fillValues then leaves the view untouched.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the banner appears or disappears.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipelayout;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_notice, null);
		NoticeViewHolder holder = new NoticeViewHolder();
		holder.noNet = (TextView) convertView.findViewById(R.id.noNet);
		holder.noticeItemRy = (RelativeLayout) convertView.findViewById(R.id.noticeItemRy);
		holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
		holder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
		holder.msg_tip = (TextView) convertView.findViewById(R.id.msg_tip);
		holder.msg_friend = (TextView) convertView.findViewById(R.id.msg_friend);
		holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
		holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
		holder.msg_icon = (ImageView) convertView.findViewById(R.id.msg_icon);
		holder.msg_draft = (TextView) convertView.findViewById(R.id.msg_draft);
		holder.ll_nullcontent = (LinearLayout) convertView.findViewById(R.id.ll_nullcontent);
		holder.bottom_wrapper = (LinearLayout) convertView.findViewById(R.id.bottom_wrapper);
		holder.to_up = (TextView) convertView.findViewById(R.id.to_up);
		holder.delete = (TextView) convertView.findViewById(R.id.delete);
		holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
		holder.list_divider = (ImageView) convertView.findViewById(R.id.list_divider);
		holder.msg_oa_tip = (ImageView) convertView.findViewById(R.id.msg_oa_tip);
		// The holder is stored under a keyed tag, and fillValues reads it back with the same key.
		convertView.setTag(R.id.item_notice, holder);
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final MsgViewEntity entity = getItem(position);
		if (entity != null) {
			NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag(R.id.item_notice);
			// An entity with id -2 shows the empty-content layout instead of a message row and
			// cannot be swiped.
			if (entity.getId() == -2) {
				holder.ll_nullcontent.setVisibility(View.VISIBLE);
				holder.list_divider.setVisibility(View.GONE);
				holder.bottom_wrapper.setVisibility(View.GONE);
				holder.noticeItemRy.setVisibility(View.GONE);
				holder.swipeLayout.setSwipeEnabled(false);
			} else {
				holder.ll_nullcontent.setVisibility(View.GONE);
				holder.list_divider.setVisibility(View.VISIBLE);
				// Every branch below sets the banner, the content and swipe together, so a view
				// filled earlier never keeps the other row's state. The order is fixed: no
				// network, then offline, then call.
				if (position == 0) {// position为0时显示 无网络栏、网络异常栏、通话提示栏中的一个，并隐藏消息内容
					if (isNoNet) {
						holder.noNet.setBackgroundColor(activity.getResources().getColor(R.color.no_net_bg));
						holder.noNet.setTextColor(activity.getResources().getColor(R.color.dack_gray));
						Drawable call_hint_iv = activity.getResources().getDrawable(R.drawable.gantan_tip);
						Drawable call_hint_arrow = activity.getResources().getDrawable(R.drawable.arrow_right);
						holder.noNet.setCompoundDrawablesWithIntrinsicBounds(call_hint_iv, null, call_hint_arrow, null);
						holder.noNet.setText(R.string.nonettip);
						holder.noNet.setVisibility(View.VISIBLE);
						holder.bottom_wrapper.setVisibility(View.GONE);
						holder.noticeItemRy.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(false);
					} else if (isDownline) {
						holder.noNet.setBackgroundColor(activity.getResources().getColor(R.color.no_net_bg));
						holder.noNet.setTextColor(activity.getResources().getColor(R.color.dack_gray));
						Drawable call_hint_iv = activity.getResources().getDrawable(R.drawable.gantan_tip);
						Drawable call_hint_arrow = activity.getResources().getDrawable(R.drawable.arrow_right);
						holder.noNet.setCompoundDrawablesWithIntrinsicBounds(call_hint_iv, null, call_hint_arrow, null);
						holder.noNet.setText(R.string.downlinetip);
						holder.noNet.setVisibility(View.VISIBLE);
						holder.bottom_wrapper.setVisibility(View.GONE);
						holder.noticeItemRy.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(false);
					} else if (isCall) {
						holder.noNet.setText(callText);
						// callType 0 uses the in-call colours and icons, and any other value uses
						// the grey no-call style.
						if (callType == 0) {
							holder.noNet.setBackgroundColor(activity.getResources().getColor(R.color.call_hint_bg));
							holder.noNet.setTextColor(activity.getResources().getColor(R.color.call_hint_test));
							Drawable call_hint_iv = activity.getResources().getDrawable(R.drawable.call_hint_iv);
							Drawable call_hint_arrow = activity.getResources().getDrawable(R.drawable.call_hint_arrow);
							holder.noNet.setCompoundDrawablesWithIntrinsicBounds(call_hint_iv, null, call_hint_arrow, null);
						} else {
							holder.noNet.setBackgroundColor(activity.getResources().getColor(R.color.no_net_bg));
							holder.noNet.setTextColor(activity.getResources().getColor(R.color.dack_gray));
							Drawable call_hint_iv = activity.getResources().getDrawable(R.drawable.nocall_hint_iv);
							Drawable call_hint_arrow = activity.getResources().getDrawable(R.drawable.arrow_right);
							holder.noNet.setCompoundDrawablesWithIntrinsicBounds(call_hint_iv, null, call_hint_arrow, null);
						}
						holder.noNet.setVisibility(View.VISIBLE);
						holder.bottom_wrapper.setVisibility(View.GONE);
						holder.noticeItemRy.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(false);
					} else {
						holder.noNet.setVisibility(View.GONE);
						holder.bottom_wrapper.setVisibility(View.VISIBLE);
						holder.noticeItemRy.setVisibility(View.VISIBLE);
						holder.swipeLayout.setSwipeEnabled(true);
					}
				} else {
					holder.noNet.setVisibility(View.GONE);
					holder.bottom_wrapper.setVisibility(View.VISIBLE);
					holder.noticeItemRy.setVisibility(View.VISIBLE);
					holder.swipeLayout.setSwipeEnabled(true);
				}

				// The row whose fid equals the current uid shows a fixed image and label instead
				// of loading an avatar.
				if (StringUtils.getUid().equals(entity.getFid())) {
					if (7 == entity.getIsonline()) {
						// A sort above zero marks a pinned row. It picks the notice variant of
						// every drawable and the cancel-pin action below.
						if (entity.getSort() > 0) {
							holder.layerImage.setBackgroundResource(R.drawable.layer_head_off_notice_btn);
						} else {
							holder.layerImage.setBackgroundResource(R.drawable.layer_head_off_btn);
						}
					} else {
						if (entity.getSort() > 0) {
							holder.layerImage.setBackgroundResource(R.drawable.layer_head_notice_btn);
						} else {
							holder.layerImage.setBackgroundResource(R.drawable.layer_head_btn);
						}
					}
					holder.headImage.setImageResource(R.drawable.pc_on);
					holder.msg_friend.setText(R.string.opera_pc);
				} else {
					if ("1".equals(entity.getType()) || "2".equals(entity.getType())
							|| "3".equals(entity.getType())) {
						// For types 1 to 3, isonline 6 or 7 selects the off-style layer. Other
						// types always use the normal layer.
						if (6 == entity.getIsonline()
								|| 7 == entity.getIsonline()) {
							if (entity.getSort() > 0) {
								holder.layerImage.setBackgroundResource(R.drawable.layer_head_off_notice_btn);
							} else {
								holder.layerImage.setBackgroundResource(R.drawable.layer_head_off_btn);
							}
						} else {
							if (entity.getSort() > 0) {
								holder.layerImage.setBackgroundResource(R.drawable.layer_head_notice_btn);
							} else {
								holder.layerImage.setBackgroundResource(R.drawable.layer_head_btn);
							}
						}
					} else {
						if (entity.getSort() > 0) {
							holder.layerImage.setBackgroundResource(R.drawable.layer_head_notice_btn);
						} else {
							holder.layerImage.setBackgroundResource(R.drawable.layer_head_btn);
						}
					}
					StringUtils.getIsNotUrl(entity.getHdurl(), entity.getHead(), holder.headImage, options, imageLoader);
					holder.msg_friend.setText(entity.getName());
				}

				String type2 = entity.getType();
				// Types 21 to 26 show only the dot driven by getUnview3. Their count badge stays
				// hidden and gets no touch listener.
				if ("21".equals(type2) || "22".equals(type2) || "23".equals(type2) || "24".equals(type2)
						|| "25".equals(type2) || "26".equals(type2)) {
					if (entity.getUnview3() > 0) {
						holder.msg_oa_tip.setVisibility(View.VISIBLE);
					} else {
						holder.msg_oa_tip.setVisibility(View.INVISIBLE);
					}
					holder.msg_tip.setVisibility(View.INVISIBLE);
				} else {
					holder.msg_oa_tip.setVisibility(View.INVISIBLE);
					if (entity.getUnview() > 0) {
						// The count is capped for display: 150 shows "99+", while 42 shows "42".
						if (entity.getUnview() > 99) {
							holder.msg_tip.setText("99+");
						} else {
							holder.msg_tip.setText("" + entity.getUnview());
						}

						// While the activity's draggable flag view is visible, the badge's
						// visibility is left as it was.
						if (activity.draggableFlagView == null || activity.draggableFlagView.getVisibility() != View.VISIBLE) {
							holder.msg_tip.setVisibility(View.VISIBLE);
						}
					} else {
						holder.msg_tip.setText("0");
						holder.msg_tip.setVisibility(View.INVISIBLE);
					}
					// Each badge gets a distinct id from its row, so position 3 becomes 1003,
					// counting the banner row. After this, R.id.msg_tip no longer finds the view,
					// which is why the holder keeps a direct reference.
					holder.msg_tip.setId(position + 1000);
					// The tag "fid,type" is what the activity's touch listener receives for this
					// badge.
					holder.msg_tip.setTag(entity.getFid() + "," + entity.getType());
					holder.msg_tip.setOnTouchListener(activity);
				}

				holder.msg_time.setText(entity.getTimeString());
				// State 1 shows the sent icon, 2 the failed icon and 3 the draft label. Any other
				// state shows neither.
				if (entity.getState() == 1) {
					holder.msg_icon.setVisibility(View.VISIBLE);
					holder.msg_icon.setImageResource(R.drawable.icon_send);
					holder.msg_draft.setVisibility(View.GONE);
				} else if (entity.getState() == 2) {
					holder.msg_icon.setVisibility(View.VISIBLE);
					holder.msg_icon.setImageResource(R.drawable.icon_fail);
					holder.msg_draft.setVisibility(View.GONE);
				} else if (entity.getState() == 3) {
					holder.msg_icon.setVisibility(View.GONE);
					holder.msg_draft.setVisibility(View.VISIBLE);
				} else {
					holder.msg_icon.setVisibility(View.GONE);
					holder.msg_draft.setVisibility(View.GONE);
				}
				// State 4 takes precedence over the spanned content. The empty-string branch
				// clears text left over from an earlier fill.
				if (entity.getState() == 4) {
					holder.msg_content.setText("[ID电话] " + entity.getContent());
				} else if (entity.getContentSpanner() != null) {
					holder.msg_content.setText(entity.getContentSpanner());
				} else if (StringUtils.isNotEmpty(entity.getContent())) {
					holder.msg_content.setText(entity.getContent());
				} else {
					holder.msg_content.setText("");
				}

				// These are copied into finals so the click listeners act on this row's entity,
				// not on whatever the view shows later.
				final String uid = entity.getUid();
				final String fid = entity.getFid();
				final String type = entity.getType();
				if (entity.getSort() > 0) {
					holder.noticeItemRy.setBackgroundResource(R.drawable.list_click2_notice);
					holder.to_up.setText(R.string.cancel_to_up);
					holder.to_up.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Open swipe rows are closed before the action runs. The action is
							// skipped when the activity has no noticeF.
							closeAllItems();
							if (activity.noticeF != null) {
								activity.noticeF.cancel_to_up(uid, fid, type);
							}
						}
					});
				} else {
					holder.noticeItemRy.setBackgroundResource(R.drawable.list_click2);
					holder.to_up.setText(R.string.to_up);
					holder.to_up.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							closeAllItems();
							if (activity.noticeF != null) {
								activity.noticeF.to_up(uid, fid, type);
							}
						}
					});
				}
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						closeAllItems();
						if (activity.noticeF != null) {
							activity.noticeF.removeNotice(entity);
						}
					}
				});
			}
		}
	}

	public boolean isNoNet() {
		return isNoNet;
	}

	/**
	 * Changing a flag changes getCount and shifts every index, and nothing here refreshes the
	 * list. The caller has to notify it afterwards.
	 */
	public void setNoNet(boolean isNoNet) {
		this.isNoNet = isNoNet;
	}

	public boolean isDownline() {
		return isDownline;
	}

	public void setDownline(boolean isDownline) {
		this.isDownline = isDownline;
	}

	public boolean isCall() {
		return isCall;
	}

	public void setCall(boolean isCall) {
		this.isCall = isCall;
	}

	public String getCallText() {
		return callText;
	}

	public void setCallText(String callText) {
		this.callText = callText;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	private class NoticeViewHolder {
		private TextView noNet;
		private RelativeLayout noticeItemRy;
		private ImageView headImage;
		private ImageView layerImage;
		private TextView msg_tip;
		private ImageView msg_oa_tip;
		private TextView msg_friend;
		private TextView msg_time;
		private TextView msg_content;
		private ImageView msg_icon;
		private TextView msg_draft;
		private LinearLayout ll_nullcontent;
		private LinearLayout bottom_wrapper;
		private TextView to_up;
		private TextView delete;
		private SwipeLayout swipeLayout;
		private ImageView list_divider;
	}
}
