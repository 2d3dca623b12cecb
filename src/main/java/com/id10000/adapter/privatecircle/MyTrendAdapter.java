/*
 * Feeds a ListView with one user's trend timeline built from WeiboEntity items, using three row
 * layouts picked by the entity's type: -1 for the dated "today" row, 0 for an ordinary post with
 * up to four thumbnails, and 1 for a repost that quotes its parent post. Every row type formats
 * its timestamp the same way and shows "今天" when the year, month and day match the current clock;
 * otherwise it shows the day and a month name from months, and isDateShow decides whether the date
 * column is filled at all. Post text goes through ExpressionUtil, which turns emoticons into
 * inline images drawWidth pixels square, and LinkBuilder then makes web URLs clickable. Tapping a
 * post or a repost opens CircleTrendDetailActivity. The capture button on the today row is made
 * visible only when setMe(true) was called, and it starts DynamicActivity for a result. All
 * thumbnails load through the shared ImageLoader, using the one DisplayImageOptions built in the
 * constructor.
 */
package com.id10000.adapter.privatecircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.link.LinkBuilder;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.ui.privatecircle.CircleTrendDetailActivity;
import com.id10000.ui.privatecircle.DynamicActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.privatecircle.entity.ParentContent;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.entity.WeiboEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyTrendAdapter extends BaseAdapter {
	private MyTrendActivity activity;
	/**
	 * The list is stored by reference, so count, items and view types always reflect its current
	 * contents.
	 */
	private List<WeiboEntity> weiboEntivityList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String uid;
	/**
	 * Defaults to false until setMe is called; only the type -1 row reads it, to decide whether
	 * the capture button appears.
	 */
	private boolean isMe;//是不是我
    /**
     * Side length in pixels of each emoticon image; it is passed as both width and height to
     * doFaceText.
     */
    private int drawWidth;//宽高相同
    private float density;
    /**
     * Indexed directly by the number from the "M" date pattern, which runs from 1 to 12, so index
     * 0 is never looked up.
     */
    private String[] months = { "0", "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "十一月", "十二月" };

	
	public MyTrendAdapter(MyTrendActivity activity,List<WeiboEntity> mTircleTrendsList,String uid) {
		this.activity = activity;
		this.weiboEntivityList = mTircleTrendsList;
		this.uid = uid;
		
		// One options object serves every showImage call: a loading placeholder, a failure image
		// for empty or broken URIs, memory and disk caching, EXIF rotation, and a subsampled
		// RGB_565 decode that uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.photo_load) //设置图片在下载期间显示的图片  
        .showImageForEmptyUri(R.drawable.img_fail)//设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(R.drawable.img_fail)  //设置图片加载或解码过程中发生错误显示的图片      
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中  
        .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）  
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示  
        .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
        .build();//构建完成
        
        //在从int型数据转换成dip型元素时使用（像素、尺寸、点、映射、缩放）
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // density is the factor from dp to pixels for this display.
        density  = dm.density;
        // Converts 16dp to pixels; at a density of 1.5 this gives 24, at 3.0 it gives 48, and the
        // int cast truncates any fraction.
        drawWidth = (int)(16 * density);
	}
	
	@Override
	public int getCount() {
		return weiboEntivityList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return weiboEntivityList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public int getViewTypeCount() {
		// One layout each for type -1, 0 and 1, handled by the three branches of getView.
		return 3;//有三种不同类型的View
	}

	@Override
	public int getItemViewType(int position) {
		WeiboEntity weiboEntity = weiboEntivityList.get(position);
		if (weiboEntity != null) {
			// Reports the entity's own type code, so rows of the same type share recycled views; a
			// null entry reports 0.
			return weiboEntity.getType();
		}
		return 0;
	}
	
	/**
	 * Builds or rebinds a row. It formats the entry's date once, then goes into the branch for its
	 * type. Each branch inflates its layout and caches the view lookups in a holder when there is
	 * no recycled view, then resets every visibility it depends on, because recycled rows keep the
	 * state from their last item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WeiboEntity weiboEntity = weiboEntivityList.get(position);
		// A null entry hands back the recycled view untouched, which may itself be null.
		if (weiboEntity == null || weiboEntity == null)
			return convertView;
		
		long time = weiboEntity.getTime();
		// The pattern gives a year, a month with no leading zero and a two-digit day, so splitting
		// on "-" always yields three parts; a month part of "3" maps to months[3].
		String dateTag = (String) DateFormat.format("yyyy-M-dd", time);
		
		String[] date = dateTag.split("-");
		String year = date[0];
		String month = months[Integer.parseInt(date[1])];
		String day = date[2];
		
		// The current date is formatted with the same "yyyy", "dd" and "M" patterns, and the month
		// is mapped through months the same way, so the string comparisons below match like for
		// like.
		String current_year = (String) DateFormat.format("yyyy", System.currentTimeMillis());
		String current_day = (String) DateFormat.format("dd", System.currentTimeMillis());
		String current_month = (String) DateFormat.format("M", System.currentTimeMillis());
		current_month = months[Integer.parseInt(current_month)];
		
		// 以下是点击"今天"的按钮,可以拍摄视频或者拍摄照片以及导入资料
		boolean isDateShow = weiboEntity.isDateShow();
		final int type = weiboEntity.getType();//今天(-1)，普通trend(0)，shared(1)
		// Today row. The owner sees "今天" plus the capture button, but only when the entry also has
		// isAddTrendShow and isDateShow set.
		if (type == -1){//今天
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mytrend_listview2, parent,false);
				viewHolder.tv_day = (TextView)convertView.findViewById(R.id.tv_time_day);
				viewHolder.tv_month = (TextView)convertView.findViewById(R.id.tv_time_month);
				viewHolder.btn_today_capture = (ImageView)convertView.findViewById(R.id.btn_today_capture);
				viewHolder.ll_dynamic_add = (LinearLayout)convertView.findViewById(R.id.ll_dynamic_add);
				//Tag a view.
				convertView.setTag(viewHolder);
			}else
				viewHolder = (ViewHolder) convertView.getTag();
			//如果是我就可以点击"今天"
			if (isMe && year.equals(current_year) && day.equals(current_day) && month.equals(current_month)
					 && weiboEntity.isAddTrendShow() && isDateShow) {
				viewHolder.tv_day.setText("今天");
				viewHolder.tv_month.setVisibility(View.GONE);
				viewHolder.btn_today_capture.setVisibility(View.VISIBLE);
				viewHolder.btn_today_capture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拍摄视频或者拍摄照片以及导入资料
						Intent intent = new Intent();
						intent.setClass(activity,DynamicActivity.class);
						intent.putExtra("uid", uid);
						// Request code 1; the result is delivered to the activity's
						// onActivityResult.
						activity.startActivityForResult(intent, 1);
					}
				});
			}
			else if(!isMe && year.equals(current_year) && day.equals(current_day) && month.equals(current_month) && isDateShow){
				viewHolder.tv_day.setText("今天");
				viewHolder.tv_month.setVisibility(View.GONE);
				viewHolder.btn_today_capture.setVisibility(View.GONE);
			}
			else if (isDateShow) {
				viewHolder.tv_month.setVisibility(View.VISIBLE);
				viewHolder.tv_day.setText(day);
				viewHolder.tv_month.setText(month);
				viewHolder.btn_today_capture.setVisibility(View.GONE);
			}
		} else if (type == 0) { // 普通/////////////////////////////////////////////////////////////////////////////////////////////////
			ViewHolderNormal viewHolder;
			// A recycled convertView here always came from this layout, because the ListView
			// groups views by getItemViewType.
			if (convertView == null) {
				viewHolder = new ViewHolderNormal();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_mytrend_normal2, parent, false);
				viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_time_day);
				viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_time_month);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_imgNum = (TextView) convertView.findViewById(R.id.tv_imgNum);
				viewHolder.iv_trans_img = (ImageView) convertView.findViewById(R.id.iv_trans_img);

				viewHolder.iv_img1 = (ImageView) convertView.findViewById(R.id.iv_img1);
				viewHolder.iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);
				viewHolder.iv_img3 = (ImageView) convertView.findViewById(R.id.iv_img3);
				viewHolder.iv_img4 = (ImageView) convertView.findViewById(R.id.iv_img4);
				viewHolder.ll_imgs_container = (LinearLayout) convertView.findViewById(R.id.ll_imgs_container);
						//imgs_container是img1-4
				viewHolder.ll_imgsLeft = (LinearLayout) convertView.findViewById(R.id.ll_imgsLeft);
				viewHolder.ll_imgsRight = (LinearLayout) convertView.findViewById(R.id.ll_imgsRight);
				viewHolder.rl_time = (RelativeLayout)convertView.findViewById(R.id.rl_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderNormal) convertView.getTag();
			}
			
			// Same date rule as the today row, but without the owner check.
			if (isDateShow && year.equals(current_year) && day.equals(current_day) && month.equals(current_month)) {
				viewHolder.tv_day.setVisibility(View.VISIBLE);
				viewHolder.tv_day.setText("今天");
				viewHolder.tv_month.setVisibility(View.GONE);
				
			} else if (isDateShow) {
				viewHolder.tv_month.setVisibility(View.VISIBLE);
				viewHolder.tv_day.setText(day);
				viewHolder.tv_day.setVisibility(View.VISIBLE);
				viewHolder.tv_month.setText(month);
			} else if (!isDateShow) {
				// With isDateShow false, both date views are hidden and the column is left empty.
				viewHolder.tv_month.setVisibility(View.GONE);
				viewHolder.tv_day.setVisibility(View.GONE);
			}
			
			List<PicEntity> picUrls = weiboEntity.getPicUrls();
			//判断图片url的形式:
			int imgNum = 0;
			// Reset before the branches, because a recycled row may still show the previous item's
			// images.
			viewHolder.ll_imgs_container.setVisibility(View.GONE);
			if (picUrls.size() == 1) {
					// A single picture with an empty URL is styled like a text-only post: a shaded
					// background, 2 lines and 14dp text.
					if(picUrls.get(0).getUrl().equals("")){
						viewHolder.tv_content.setBackgroundColor(Color.parseColor("#F3F3F5"));
						viewHolder.tv_content.setMaxLines(2);
						viewHolder.ll_imgs_container.setVisibility(View.GONE);
						viewHolder.tv_content.setPadding(4, 8, 0, 8);
						viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						
					}else{
						// One real picture fills iv_img1 only, and the right column is hidden; the
						// content gets 3 lines at 12dp beside it.
						viewHolder.ll_imgs_container.setVisibility(View.VISIBLE);
						showImage(viewHolder.iv_img1, picUrls.get(0).getUrl());
						viewHolder.tv_content.setBackgroundResource(R.color.transparent);
						viewHolder.tv_content.setGravity(Gravity.TOP);  
						viewHolder.tv_content.setPadding(4, 0, 0, 0);
						hideImage(viewHolder.iv_img2);
						viewHolder.ll_imgsRight.setVisibility(View.GONE);
						hideImage(viewHolder.iv_img3);
						hideImage(viewHolder.iv_img4);
						viewHolder.tv_content.setMaxLines(3);
						viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					}
			} else if (picUrls.size() == 2) {
				viewHolder.tv_content.setBackgroundResource(R.color.transparent);
				viewHolder.ll_imgs_container.setVisibility(View.VISIBLE);
				viewHolder.ll_imgsRight.setVisibility(View.VISIBLE);
				viewHolder.tv_imgNum.setVisibility(View.VISIBLE);
				showImage(viewHolder.iv_img1, picUrls.get(0).getUrl());
				hideImage(viewHolder.iv_img2);
				showImage(viewHolder.iv_img3, picUrls.get(1).getUrl());
				hideImage(viewHolder.iv_img4);
				imgNum = 2;
				viewHolder.tv_content.setGravity(Gravity.TOP);  
				viewHolder.tv_content.setBackgroundResource(R.color.transparent);
				viewHolder.tv_content.setPadding(4, 0, 0, 0);
				viewHolder.tv_content.setMaxLines(3);
				viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else if (picUrls.size() == 3) {
				
				viewHolder.ll_imgs_container.setVisibility(View.VISIBLE);
				viewHolder.ll_imgsRight.setVisibility(View.VISIBLE);
				viewHolder.tv_imgNum.setVisibility(View.VISIBLE);
				
				showImage(viewHolder.iv_img1, picUrls.get(0).getUrl());
				hideImage(viewHolder.iv_img2);
				showImage(viewHolder.iv_img3, picUrls.get(1).getUrl());
				showImage(viewHolder.iv_img4, picUrls.get(2).getUrl());
				imgNum = 3;
				viewHolder.tv_content.setGravity(Gravity.TOP);  
				viewHolder.tv_content.setBackgroundResource(R.color.transparent);
				viewHolder.tv_content.setPadding(4, 0, 0, 0);
				viewHolder.tv_content.setMaxLines(3);
				viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else if (picUrls.size() >= 4) {
				
				viewHolder.ll_imgs_container.setVisibility(View.VISIBLE);
				viewHolder.ll_imgsRight.setVisibility(View.VISIBLE);
				viewHolder.tv_imgNum.setVisibility(View.VISIBLE);
				
				showImage(viewHolder.iv_img1, picUrls.get(0).getUrl());
				showImage(viewHolder.iv_img2, picUrls.get(1).getUrl());
				showImage(viewHolder.iv_img3, picUrls.get(2).getUrl());
				showImage(viewHolder.iv_img4, picUrls.get(3).getUrl());
				imgNum = picUrls.size();
				viewHolder.tv_content.setGravity(Gravity.TOP);  
				viewHolder.tv_content.setBackgroundResource(R.color.transparent);
				viewHolder.tv_content.setPadding(4, 0, 0, 0);
				viewHolder.tv_content.setMaxLines(3);
				viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}else{
				viewHolder.tv_content.setBackgroundColor(Color.parseColor("#F3F3F5"));
				viewHolder.tv_content.setMaxLines(2);
				viewHolder.ll_imgs_container.setVisibility(View.GONE);
				viewHolder.tv_content.setPadding(4, 8, 0, 8);
				viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			String content = weiboEntity.getContent();
			if (StringUtils.isNotEmpty(content)) {
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				// The emoticon spans are rebuilt on every bind and stored on the entity, then read
				// back from the entity for display.
				SpannableString ss = ExpressionUtil.getInstance().doFaceText(activity,content, drawWidth, drawWidth);
			    weiboEntity.setSpannableContent(ss);
			    viewHolder.tv_content.setText(weiboEntity.getSpannableContent());
			} else {
				viewHolder.tv_content.setVisibility(View.GONE);
			}
			// The count label appears only from two pictures up; a single picture leaves imgNum at
			// 0, so the label is hidden.
			if (imgNum < 2) {
				viewHolder.tv_imgNum.setVisibility(View.GONE);
			} else {
				viewHolder.tv_imgNum.setVisibility(View.VISIBLE);
				viewHolder.tv_imgNum.setText("共 " + imgNum + " 张");
			}
			
			//正常trend点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("uid", weiboEntity.getUid());
					intent.putExtra("weibo_id", weiboEntity.get_id());
					intent.setClass(activity, CircleTrendDetailActivity.class);
					activity.startActivity(intent);
				}
			});

			LinkBuilder.on(viewHolder.tv_content).addWebUrlLink().build();//超链接
		} else if (type == 1) { // 转发/////////////////////////////////////////////////////////////////////////////////////////////////
			ViewHolderTrans viewHolderTrans ;
			if (convertView == null) {
				viewHolderTrans = new ViewHolderTrans();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mytrend_share2, parent,false);
				viewHolderTrans.tv_day = (TextView) convertView.findViewById(R.id.tv_time_day);
				viewHolderTrans.tv_month = (TextView) convertView.findViewById(R.id.tv_time_month);
				viewHolderTrans.tv_shared_text = (TextView) convertView.findViewById(R.id.tv_shared_text);
				viewHolderTrans.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolderTrans.iv_trans_img = (ImageView) convertView.findViewById(R.id.iv_trans_img);
				convertView.setTag(viewHolderTrans);
			} else {
				viewHolderTrans = (ViewHolderTrans) convertView.getTag();
			}
			
			// Same date rule as the ordinary post branch.
			if (isDateShow && year.equals(current_year) && day.equals(current_day) && month.equals(current_month)) {
				viewHolderTrans.tv_day.setVisibility(View.VISIBLE);
				viewHolderTrans.tv_day.setText("今天");
				viewHolderTrans.tv_month.setVisibility(View.GONE);
			} else if (isDateShow) {
				viewHolderTrans.tv_month.setVisibility(View.VISIBLE);
				viewHolderTrans.tv_day.setText(day);
				viewHolderTrans.tv_day.setVisibility(View.VISIBLE);
				viewHolderTrans.tv_month.setText(month);
			} else if (!isDateShow) {
				viewHolderTrans.tv_month.setVisibility(View.GONE);
				viewHolderTrans.tv_day.setVisibility(View.GONE);
			}
			
			///转发中的原文:
			//final 表示内部类只能使用final修饰过的
			final ParentContent parentContent = weiboEntity.getParentContent();
			String name = parentContent.getName();
			// An anonymous repost (anon == 1) shows "匿名" in place of the parent author's name.
			if (weiboEntity.getAnon() == 1) {
				name = "匿名";
			}
			
			List<PicEntity> picUrls = parentContent.getPic();
			// Only the parent post's first picture is shown; if its URL is empty, showImage hides
			// the view.
			if (picUrls.size() > 0) {
				System.out.println("img-----" + picUrls.get(0).getUrl());
				showImage(viewHolderTrans.iv_trans_img, picUrls.get(0).getUrl());
			} else {
				viewHolderTrans.iv_trans_img.setVisibility(View.GONE);
			}
			String content = parentContent.getContent();
			if (StringUtils.isNotEmpty(content)) {
				viewHolderTrans.tv_content.setVisibility(View.VISIBLE);
				// Builds "name：content" and colors characters 0 to name.length() of it; with "匿名"
				// that is indices 0 and 1. SPAN_EXCLUSIVE_INCLUSIVE means text inserted right
				// after the name would take the color too.
				SpannableStringBuilder style = new SpannableStringBuilder();
				SpannableString ss = ExpressionUtil.getInstance().doFaceText(activity,content, drawWidth, drawWidth);
			    parentContent.setSpannableContent(ss);
				style.append(name); 
				style.append("：");
			    style.append(parentContent.getSpannableContent());   
			    style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolderTrans.tv_content.setText(style);    
			} else {
				viewHolderTrans.tv_content.setVisibility(View.GONE);
			}
			
			///自己写在原文外面的话:
			String transText = weiboEntity.getContent();
			// The reposter's own words go in tv_shared_text, hidden when null or empty.
			if (transText == null || transText.equals("")) {
				viewHolderTrans.tv_shared_text.setVisibility(View.GONE);
			}else{
				viewHolderTrans.tv_shared_text.setVisibility(View.VISIBLE);
				SpannableString ss = ExpressionUtil.getInstance().doFaceText(activity,transText, drawWidth, drawWidth);
			    weiboEntity.setSpannableContent(ss);
				viewHolderTrans.tv_shared_text.setText(weiboEntity.getSpannableContent());
			}
				
			///转发的点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					//-------这里其实是原文的id--------
					intent.putExtra("uid", parentContent.getUid());
					// Opens the parent post's detail page, not the repost itself.
					intent.putExtra("weibo_id", parentContent.getWeibo_id());
					intent.setClass(activity, CircleTrendDetailActivity.class);
					activity.startActivity(intent);
				}
			});
			
			LinkBuilder.on(viewHolderTrans.tv_content).addWebUrlLink().build();//超链接
			// Both text views of the repost are scanned for web URLs.
			LinkBuilder.on(viewHolderTrans.tv_shared_text).addWebUrlLink().build();
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_day; // 今天
		TextView tv_month; // 本月
		ImageView btn_today_capture; // 导入动态按钮
		LinearLayout ll_dynamic_add; // 导入动态大块
	}

	class ViewHolderTrans {
		TextView tv_content; // 转发中的原文内容
		ImageView iv_trans_img; // 原文的图片
		TextView tv_day; // 日期
		TextView tv_month; // 月份
		TextView tv_shared_text; // 转发时自己写的文字
		RelativeLayout rl_time;
	}

	class ViewHolderNormal {
		TextView tv_content; // 正文
		TextView tv_imgNum;// 共几张
		TextView tv_day; // 日期(今天显示今天)
		TextView tv_month; // 月份名称
		ImageView iv_trans_img; // 图片
		ImageView iv_img1; // 图片1
		ImageView iv_img2; // 图片2
		ImageView iv_img3; // 图片3
		ImageView iv_img4; // 图片4
		LinearLayout ll_imgs_container; // 该容器包含iv_img1～4
		LinearLayout ll_imgsLeft;
		LinearLayout ll_imgsRight;
		RelativeLayout rl_time;
	}

	public boolean isMe() {
		return isMe;
	}

	/**
	 * Must be called before rows bind; only rows bound afterwards pick up the new value.
	 */
	public void setMe(boolean isMe) {
		this.isMe = isMe;
	}
	
	private void hideImage(ImageView imageView) {
		imageView.setVisibility(View.GONE);
	}
	
	/**
	 * Makes the view visible, then loads the image. A URL containing "http" gets "_140x140" plus
	 * its own extension appended, so one ending "a.jpg" becomes "a.jpg_140x140.jpg"; any other
	 * non-empty path is used as it is, and an empty URL hides the view instead.
	 */
	private void showImage(ImageView imageView,String imgUrl){
		imageView.setVisibility(View.VISIBLE);
		if (!imgUrl.equals("")) {
			StringBuffer sb = new StringBuffer();
			sb.append(imgUrl);
			if (imgUrl.contains("http")) {
				sb.append("_140x140").append(imgUrl.substring(imgUrl.lastIndexOf(".")));
			}
			imageLoader.displayImage(sb.toString(), imageView, options);
		}else{
			imageView.setVisibility(View.GONE);
		};
	}

}
