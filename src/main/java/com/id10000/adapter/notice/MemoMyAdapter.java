/*
 * Shows the user's memos as a list in which entries with id -1 act as month headings and all
 * others as memo rows. Memo rows show a title, the update time and an optional reminder icon.
 * Tapping a memo opens MemoAddActivity and reports back to MyMemoActivity with request code 1. A
 * long press shows a popup whose delete item calls MyMemoActivity.removeMemo. The heading and memo
 * parts live in one layout and are switched on and off by visibility.
 */
package com.id10000.adapter.notice;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MemoEntity;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.notice.MemoAddActivity;
import com.id10000.ui.notice.MyMemoActivity;

import java.util.List;

public class MemoMyAdapter extends BaseAdapter{

	private List<MemoEntity> list;
	private MyMemoActivity activity;

	public MemoMyAdapter(List<MemoEntity> list, MyMemoActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MemoEntity getItem(int position) {
		// Returns null past the end of the list.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MemoEntity entity = getItem(position);
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag(R.id.item_my_memo) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.item_my_memo);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_memo, null);
			holder = new ViewHolder();
			holder.memo_date = (TextView) convertView.findViewById(R.id.memo_date);
			holder.memo_ll = (RelativeLayout) convertView.findViewById(R.id.memo_ll);
			holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
			holder.memo_tit = (TextView) convertView.findViewById(R.id.memo_tit);
			holder.memo_time = (TextView) convertView.findViewById(R.id.memo_time);
			convertView.setTag(R.id.item_my_memo, holder);
		}
		// Only open == 1 shows the icon_remind image; any other value hides it, including on
		// heading rows.
		if(entity.getOpen() == 1){
			holder.type_icon.setVisibility(View.VISIBLE);
			holder.type_icon.setBackgroundResource(R.drawable.icon_remind);
		}else{
			holder.type_icon.setVisibility(View.GONE);
		}
		// An id of -1 marks a heading row: the date text shows the year and month of update_time
		// and the memo body is hidden. Because the body is GONE, a listener left on it by a
		// recycled memo row cannot be triggered.
		if(entity.getId() == -1){
			if(holder.memo_date.getVisibility() != View.VISIBLE){
				holder.memo_date.setVisibility(View.VISIBLE);
			}
			if(holder.memo_ll.getVisibility() == View.VISIBLE){
				holder.memo_ll.setVisibility(View.GONE);
			}
			holder.memo_date.setText(DateUtil.longToString("yyyy年MM月", entity.getUpdate_time()));
		}else{
			if(holder.memo_date.getVisibility() == View.VISIBLE){
				holder.memo_date.setVisibility(View.GONE);
			}
			if(holder.memo_ll.getVisibility() != View.VISIBLE){
				holder.memo_ll.setVisibility(View.VISIBLE);
			}
			holder.memo_tit.setText(entity.getTitle());
			holder.memo_time.setText(DateUtil.longToString("yyyy-MM-dd    HH:mm", entity.getUpdate_time()));
			
			// The Intent carries the entity itself, so MemoEntity has to be usable as an extra;
			// request code 1 lets MyMemoActivity recognise the returned result.
			holder.memo_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activity,MemoAddActivity.class);
					intent.putExtra("entity", entity);
					intent.putExtra("memoType", 1);
					activity.startActivityForResult(intent, 1);
				}
			});
			
			holder.memo_ll.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final PopupWindow popWindow=UIUtil.createLongPop(activity, v, 3, 2);
					// The delete entry is found by its view tag "l_content3"; if the popup has no
					// view with that tag, the lookup returns null and the next call fails.
					LinearLayout l_content3=(LinearLayout)popWindow.getContentView().findViewWithTag("l_content3");
					l_content3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							popWindow.dismiss();
							activity.removeMemo(entity);
						}
					});
					
					// Inject an ACTION_UP so the long press ends once the popup is shown
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Instrumentation.sendPointerSync must not run on the main thread, so
							// the event is injected from a separate thread. The event uses
							// coordinates 0,0 and the current uptime.
							Instrumentation inst = new Instrumentation();
							inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
						}
					}).start();
					// Returning true reports the long click as consumed.
					return true;
				}
			});
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView memo_date;
		
		RelativeLayout memo_ll;
		
		ImageView type_icon;
		
		TextView memo_tit;
		
		TextView memo_time;
	}

}
