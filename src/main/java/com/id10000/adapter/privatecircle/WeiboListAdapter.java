/*
 * Binds circle posts into list rows, filling each row's avatar, name, expandable text, pictures,
 * forwarded post, location, device, time, likes and comments. The data comes from the
 * ListWeiboInfo list and a uid-keyed InfoEntity map passed in by the hosting activity. Both
 * collections are held by reference, so changes made by the activity are reread on the next
 * getView, and an empty list yields a single placeholder row. Taps open profile, detail, image
 * viewer, forward and company screens. Likes, deletions and reports go through PrivatecircleHttp
 * and end in notifyDataSetChanged or activity.updateData, while comment and reply taps also post
 * vertical offsets to the handler.
 */
package com.id10000.adapter.privatecircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.ImageUtils;
import com.id10000.frame.ui.ExpandableTextView;
import com.id10000.frame.ui.PullToZoomListView;
import com.id10000.frame.ui.link.LinkBuilder;
import com.id10000.frame.ui.multiclicktextview.InputObject;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextViewUtil;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextviewClickListener;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.CircleActionPopu;
import com.id10000.frame.ui.popu.CircleActionPopu.OnItemOnClickListener;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.PrivatecircleHttp;
import com.id10000.http.PrivatecircleHttp.WeiboCallback;
import com.id10000.ui.companyno.CompanyAddActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.privatecircle.PrivateCircleHomeActivity;
import com.id10000.ui.privatecircle.TransmitCircleTrendActivity;
import com.id10000.ui.privatecircle.entity.CommentInfo;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.entity.ListWeiboInfo;
import com.id10000.ui.privatecircle.entity.ParentContent;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.entity.ZambiaEntity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * Each row's views live in a ViewHolder stored as a keyed tag; because list rows are recycled,
 * every bind must set or clear each view it touches, or the previous post's state shows through.
 */
public class WeiboListAdapter extends BaseAdapter{
	private PrivateCircleHomeActivity activity;
	/**
	 * Read on every call: getCount, getItem and getView branch on its size, and several click
	 * handlers call weiboInfos.get(position) when they fire, so they act on whatever item sits at
	 * that index at tap time.
	 */
	private List<ListWeiboInfo>   weiboInfos;
	/**
	 * Profile data keyed by user uid; authors, likers, commenters and reply targets are all
	 * resolved through it and the entities are dereferenced directly, so it must hold an entry for
	 * every uid that appears in a bound post.
	 */
	private Map<String,InfoEntity> infoMap;
	/**
	 * Compared with "2" only while the list is empty; together with coid == 0 it picks the
	 * join-company prompt over the plain no-posts text.
	 */
	private String currentRange;
	/**
	 * Used for avatars through StringUtils.getIsNotUrl; post pictures and forwarded thumbnails use
	 * options2.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2; //圈子发布
	/**
	 * Supplies the nickname for the like entry added locally after a successful like.
	 */
	private UserEntity userEntity;
	/**
	 * Current user's uid; decides whether the delete button shows, whether a comment offers delete
	 * or report, and which like entry is removed when a like is withdrawn.
	 */
	private String uid;
		
	/**
	 * Read once here, so a later change elsewhere is only seen by a newly built adapter.
	 */
	private long coid;
	private ImageLoader imageLoader ;
	/**
	 * May be null; each send checks it first, and without it the host simply receives no position
	 * messages.
	 */
	private Handler handler;
	/**
	 * One array for the whole list, handed with each row's position to the expandable text view so
	 * expand state is keyed by position rather than by the recycled view.
	 */
	private SparseBooleanArray mCollapsedStatus;
	
	/**
	 * The listView and widthPixels parameters are accepted but not stored.
	 */
	public WeiboListAdapter(PullToZoomListView listView,String uid, List<ListWeiboInfo> weiboInfos,Map<String,InfoEntity> infoMap,UserEntity userEntity ,PrivateCircleHomeActivity activity,
			DisplayImageOptions options,
			Handler handler,int widthPixels) {
		imageLoader = ImageLoader.getInstance();
		
		this.weiboInfos = weiboInfos;
		this.infoMap=infoMap;
		this.activity=activity;
		this.options=options;
		this.uid=uid;
		this.userEntity=userEntity;
		this.handler=handler;
    	mCollapsedStatus = new SparseBooleanArray();  
		
		 // Placeholders for loading, empty uri and failure; cached in memory and on disk,
		 // subsampled by whole factors and decoded as RGB_565, which uses two bytes per pixel
		 // instead of four.
		 options2= new DisplayImageOptions.Builder()  
        	.showImageOnLoading(R.drawable.img_view_load) // resource or drawable
			.showImageForEmptyUri(R.drawable.img_view_fail) // resource or drawable	
			.showImageOnFail(R.drawable.img_view_fail) // resource or drawable
			.cacheInMemory(true)  
			.cacheOnDisk(true)  
			.considerExifParams(true)  
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)  
			.build();
		 
		 coid= StringUtils.getCoid();
	}
	@Override
	public int getCount() {
		// An empty list still reports one row so getView can draw the no-data placeholder; a list
		// of 5 posts reports 5.
		return weiboInfos.size()==0?1:weiboInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// For the placeholder row a new empty ListWeiboInfo is returned instead of indexing into
		// the empty list.
		return weiboInfos.size()==0?new ListWeiboInfo():weiboInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is reused only if it carries a holder under this key; any other view is
		// reinflated and given a new holder.
		if(convertView==null||convertView.getTag(R.id.activity_private_circle_item)==null){
			//未回收,则重新初始化布局
			convertView=View.inflate(activity, R.layout.activity_private_circle_item, null);
			
			holder=new ViewHolder();
			holder.headImage=(ImageView) convertView.findViewById(R.id.headImage);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_delete=(ImageView) convertView.findViewById(R.id.btn_delete);
			holder.btn_action=(ImageView) convertView.findViewById(R.id.btn_action);
			holder.gv_circle_pic=(GridView) convertView.findViewById(R.id.gridview_circle_pic);
			holder.tv_circle_supporter_and_num=(TextView) convertView.findViewById(R.id.tv_circle_supporter_and_num);
			holder.ll_circle_share=(LinearLayout)convertView.findViewById(R.id.ll_circle_share);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			holder.tv_phone_type=(TextView)convertView.findViewById(R.id.tv_phone_type);
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.ll_circle_support_comment=(LinearLayout)convertView.findViewById(R.id.ll_circle_support_comment);
			holder.rl_circle_support=(RelativeLayout)convertView.findViewById(R.id.rl_circle_support);
			
			holder.ll_rl_circle_support=(LinearLayout) convertView.findViewById(R.id.ll_rl_circle_support);
			
			holder.view_split_top=convertView.findViewById(R.id.split_top);
			holder.view_split_bottom=convertView.findViewById(R.id.split_bottom);
			
			holder.ll_circle_reply=(LinearLayout)convertView.findViewById(R.id.ll_circle_reply);
			holder.iv_circle_share_pics=(ImageView)convertView.findViewById(R.id.iv_circle_share_pics);
			holder.tv_cicle_share_content=(TextView)convertView.findViewById(R.id.tv_cicle_share_content);
			holder.expandableTextView = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);      
			holder.tv_content = (TextView) convertView.findViewById(R.id.expandable_text); 
			holder.ll_private_content=(LinearLayout) convertView.findViewById(R.id.ll_private_content);
			
			holder.fl_head=(FrameLayout)convertView.findViewById(R.id.fl_head);
			holder.layou_nodata=(RelativeLayout)convertView.findViewById(R.id.layou_nodata);
			holder.ll_go_company=(LinearLayout)convertView.findViewById(R.id.ll_go_company);
			holder.tv_go_company=(TextView)convertView.findViewById(R.id.tv_go_company);
			holder.tv_no_trend=(TextView)convertView.findViewById(R.id.tv_no_trend);
			
			holder.iv_pic_1=(ImageView) convertView.findViewById(R.id.iv_pic_1);
			holder.tv_pic_count=(TextView) convertView.findViewById(R.id.tv_pic_count);
			
			convertView.setTag(R.id.activity_private_circle_item, holder);
		}else{
			holder=(ViewHolder) convertView.getTag(R.id.activity_private_circle_item);
		}
		
		// Effectively-final alias of the row view for the listeners below, which hand it to
		// sendMsg and to the action popup.
		View cv=convertView;
		
		// Placeholder branch: hides the post body and header and shows the no-data layout.
		if(weiboInfos.size()==0){ //无圈子信息
			holder.ll_private_content.setVisibility(View.GONE);
			holder.fl_head.setVisibility(View.GONE);
			holder.layou_nodata.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.main_bg));
			
			if("2".equals(getCurrentRange())&&coid==0){ //企业私密圈子
				holder.ll_go_company.setVisibility(View.VISIBLE);
				holder.tv_go_company.setOnClickListener(new OnClickListener() {  //加入企业
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(activity, CompanyAddActivity.class);
						activity.startActivity(intent);
					}
				});
				holder.tv_no_trend.setVisibility(View.GONE);
			}else{
				holder.ll_go_company.setVisibility(View.GONE);
				holder.tv_no_trend.setVisibility(View.VISIBLE);
			}
						
		}else{
			// Restores the post state in case this recycled view was last used as the placeholder.
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.WHITE));
			holder.ll_private_content.setVisibility(View.VISIBLE);
			holder.fl_head.setVisibility(View.VISIBLE);
			holder.layou_nodata.setVisibility(View.GONE);
			final ListWeiboInfo weiboInfo=weiboInfos.get(position);
			// Author lookup with no null check, so the post's uid must be present in infoMap.
			final InfoEntity infoEntity=infoMap.get(weiboInfo.getUid());
			
			String hdurl = infoEntity.getHdurl();
			// The tag is set only for a non-empty URL containing a dot; otherwise the tag from the
			// previous bind stays.
			if(!TextUtils.isEmpty(hdurl)&&hdurl.lastIndexOf(".") != -1){
				holder.headImage.setTag(hdurl);
			}
			// Clears the previous row's avatar before the new one is loaded.
			holder.headImage.setImageResource(0);
			if(weiboInfo.getAnon() == 0){
				StringUtils.getIsNotUrl(infoEntity.getHdurl(),
						infoEntity.getHeader(), holder.headImage, options,imageLoader);
	
				holder.tv_name.setText(infoEntity.getNickname());
				holder.headImage.setClickable(true);
				holder.headImage.setOnClickListener(new OnClickListener() { //跳转用户详情
					@Override
					public void onClick(View v) {
						weiboInfos.get(position);
						Intent intent=new Intent(activity, MyTrendActivity.class);
						intent.putExtra("uid",  infoEntity.getUid());
						intent.putExtra("hdurl", infoEntity.getHdurl());
						intent.putExtra("header",infoEntity.getHeader());
						intent.putExtra("nickname", infoEntity.getNickname());
						activity.startActivity(intent);
					}
				});
			}else{
				synchronized (this) {
					holder.tv_name.setText("匿名");
					holder.headImage.setImageResource(R.drawable.head_gray);
					holder.headImage.setClickable(false);
				}
			}
			
			//微博内容
			holder.expandableTextView.setText(weiboInfo.getSpannableContent(),mCollapsedStatus, position);
			// Reads back what the view actually holds, so the check below also catches the
			// empty-message markup built by getEmptyString.
			String content=holder.expandableTextView.getText().toString();
			
			// Text equal to the empty-message markup counts as empty and hides the block just like
			// a blank string.
			if(!TextUtils.isEmpty(content)&&!getEmptyString().equals(content)){
				holder.expandableTextView.setVisibility(View.VISIBLE);
				
				// The listener goes on the inner text view, so tapping the text itself opens the
				// detail screen.
				TextView getmTv=holder.expandableTextView.getmTv();
				getmTv.setOnClickListener(new OnClickListener() {  //跳转详情展开回复
					@Override
					public void onClick(View v) {

						activity.jumpToDetail(weiboInfo);
					}
				});
			}else{
				holder.expandableTextView.setVisibility(View.GONE);
			}
			
			if(weiboInfo.getPic() != null&& weiboInfo.getPic().size()>0){
				final int size = weiboInfo.getPic().size();
				//发布图片
				final List<PicEntity> pics=weiboInfo.getPic();

				final String[] picPaths=new String[pics.size()];
				for (int i = 0; i < picPaths.length; i++) {
					picPaths[i] = pics.get(i).getUrl().replace("file://", "");
				}
				// One picture is shown in a single sized image view; two or more go into a
				// three-column grid.
				if(size == 1){ //单张图片
					holder.gv_circle_pic.setVisibility(View.GONE);
					holder.iv_pic_1.setVisibility(View.VISIBLE);
					holder.iv_pic_1.setImageResource(R.drawable.photo_load);
					
					
					// Target edge for the single picture: 160 dp converted to pixels.
					final int width =  DensityUtil.dip2px(activity, 160);
					final String w = String.valueOf(width);
					
					final PicEntity picEntity = pics.get(0);
					final String pic = picEntity.getUrl();
					final StringBuffer sb=new StringBuffer();
					
					// Remote pictures are requested with a size suffix before their own extension:
					// if 160 dp is 480 px, a URL ending ".jpg" becomes that URL plus
					// "_480x480.jpg". The URL is expected to contain a dot.
					if(pic.contains("http")){
						sb.append(pic).append("_").append(w)
						.append("x").append(w)
						.append(pic.substring(pic.lastIndexOf(".")));
						// The tag records which URL this view now expects, letting the async
						// callbacks below drop results that arrive after the view was rebound to
						// another post.
						holder.iv_pic_1.setTag(sb.toString());
						imageLoader.displayImage(sb.toString(), holder.iv_pic_1, options2);
					}else{
						// Local paths are loaded without a target view and placed by hand in the
						// listener so they can be scaled first.
						sb.append(pic);
						holder.iv_pic_1.setTag(sb.toString());
						imageLoader.loadImage(sb.toString(),options2, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								 // Shows the failure image only if the view still expects this
								 // picture.
								 if(sb.toString().equals(holder.iv_pic_1.getTag())){
									//如果不一致,则取消显示
									holder.iv_pic_1.setImageResource(R.drawable.img_fail);
							     }
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								 if(sb.toString().equals(holder.iv_pic_1.getTag())){
											//如果不一致，则不显示、
								    	 System.out.println("h:" +loadedImage.getHeight() +" w:"+loadedImage.getWidth());
								    	 if(sb.toString().contains("http")){
								    		 holder.iv_pic_1.setImageBitmap(loadedImage);
								    	 }else{
								    		 // Scales so the longer side equals width, keeping the
								    		 // aspect ratio with integer division: with width 480
								    		 // a 1200x800 bitmap becomes 480x320, an 800x1200 one
								    		 // 320x480, and a square one 480x480.
								    		 int w = loadedImage.getWidth();
								    		 int h = loadedImage.getHeight();
								    		 if(w>h){
								    			 h= width * h / w;
								    			 w =  width;
								    		 }else{
								    			 w= width * w / h;
								    			 h =  width;
								    		 }
								    		 holder.iv_pic_1.setImageBitmap(ImageUtils.zoomBitmap(loadedImage, w, h));
								    	 }
								     }
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
					}
					
					holder.iv_pic_1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Every preview slot gets the same displayed URL; with a single
							// picture that is the only slot.
							final String[] imltemps = new String[picPaths.length];
							for (int i = 0; i < picPaths.length; i++) {
								imltemps[i] = sb.toString();
							}
							
							Intent intent = new Intent();
							intent.setClass(activity, ImageTouchActivity.class);
							intent.putExtra("filepaths",picPaths);
							intent.putExtra("imltemps", imltemps);
							// Tells the viewer which of filepaths to open first.
							intent.putExtra("filepath", picEntity.getUrl().replace("file://", ""));
							activity.startActivity(intent);
						}
					});
					
				}else{
					holder.iv_pic_1.setVisibility(View.GONE);
					holder.gv_circle_pic.setVisibility(View.VISIBLE);
					holder.gv_circle_pic.setNumColumns(3); 	
					// The grid adapter receives the picture list and the shared image options; its
					// trailing arguments are passed as-is.
					ImageGridAdapter gridAdapter=new ImageGridAdapter(activity,pics,options2,1,3);
					holder.gv_circle_pic.setAdapter(gridAdapter);
					holder.gv_circle_pic.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Preview URLs are built at tap time: remote paths get "_160x160" plus
							// their own extension, so a path ending ".png" becomes that path plus
							// "_160x160.png", while local paths are used unchanged.
							final String[] imltemps = new String[picPaths.length];
							for (int i = 0; i < picPaths.length; i++) {
								StringBuffer sb=new StringBuffer();
								sb.append(picPaths[i]);
								
								if(picPaths[i].contains("http")){
									sb.append("_160x160")
									.append(picPaths[i].substring(picPaths[i].lastIndexOf(".")));
								}
								
								imltemps[i] = sb.toString();
							}
							// This position is the tapped grid cell and shadows the row position.
							PicEntity picEntity = (PicEntity) parent.getItemAtPosition(position);
							Intent intent = new Intent();
							intent.setClass(activity, ImageTouchActivity.class);
							intent.putExtra("filepaths",picPaths);
							intent.putExtra("imltemps", imltemps);
							intent.putExtra("filepath", picEntity.getUrl().replace("file://", ""));
							activity.startActivity(intent);
							
						}
					});
				}
				// The total is shown only above nine pictures; 12 pictures gives "共有12张图片".
				if (size > 9) {
					holder.tv_pic_count.setVisibility(View.VISIBLE);
					holder.tv_pic_count.setText("共有"+size+"张图片");
				} else {
					holder.tv_pic_count.setVisibility(View.GONE);
				}
			}else{
				holder.tv_pic_count.setVisibility(View.GONE);
				holder.iv_pic_1.setVisibility(View.GONE);
				holder.gv_circle_pic.setVisibility(View.GONE);
			}
			
			// Any nonzero type shows the share block here, but the branch below hides it again for
			// every type other than 1, so only type 1 ends visible.
			int type = weiboInfo.getType();
			if(type==0){ //原创
				holder.ll_circle_share.setVisibility(View.GONE);				
			}else{
				holder.ll_circle_share.setVisibility(View.VISIBLE);
			}
			
			if(type == 1){ //分享微博  
				holder.ll_circle_share.setVisibility(View.VISIBLE);
				holder.ll_circle_share.setOnClickListener(new OnClickListener() { //跳转详情
					
					@Override
					public void onClick(View v) {
						activity.jumpToDetail(weiboInfo);
					}
				});

				// The forwarded original; when it is null the share text is cleared and the
				// thumbnail hidden.
				ParentContent parent_content = weiboInfo.getParent_content();
				
				if (parent_content != null) { //被转发微博
										
					holder.tv_cicle_share_content.setText(parent_content.getSpannableContent());
					List<PicEntity> pic = parent_content.getPic();
					if (pic != null && pic.size() > 0) {
						holder.iv_circle_share_pics.setVisibility(View.VISIBLE);
						final String url = pic.get(0).getUrl(); //单张图片
						
						StringBuffer sb=new StringBuffer();
						// Always appends the 160x160 suffix whether the URL is remote or not, and
						// expects the URL to contain a dot.
						sb.append(url).append("_160x160").append(url.substring(url.lastIndexOf(".")));
						
						 imageLoader.displayImage(sb.toString(), holder.iv_circle_share_pics, options2);

					} else {
						holder.iv_circle_share_pics.setVisibility(View.GONE);
					}
				} else {
					holder.tv_cicle_share_content.setText("");
					holder.iv_circle_share_pics.setVisibility(View.GONE);
				}
			} else {
				holder.ll_circle_share.setVisibility(View.GONE);
			}
			// Compared against the empty-message markup, not against an empty string, so cleared
			// text is still shown.
			if (holder.tv_cicle_share_content.getText().toString().contentEquals(getEmptyString())) { //判断文字内容
				holder.tv_cicle_share_content.setVisibility(View.GONE);
			}else{
				holder.tv_cicle_share_content.setVisibility(View.VISIBLE);
			}
			// Turns web URLs in the share text into links; it runs after the text has been set.
			LinkBuilder.on(holder.tv_cicle_share_content).
	        addWebUrlLink().build();
			
			String loc = weiboInfo.getLoc();
			if (StringUtils.isNotEmpty(loc) && loc.contains(",") && loc.split(",").length > 2) { //用，分割地理位置
				// loc must have at least three comma-separated fields, and the third is displayed.
				// "a,b,c" shows "c". Fewer fields hide the address.
				holder.tv_address.setText(loc.split(",")[2]);
				holder.tv_address.setVisibility(View.VISIBLE);
			} else {
				holder.tv_address.setVisibility(View.GONE);
			}
			String eqp=weiboInfo.getEqp(); //手机型号
			if(StringUtils.isNotEmpty(eqp)){
				holder.tv_phone_type.setText(eqp);
				holder.tv_phone_type.setVisibility(View.VISIBLE);
			}else{
				holder.tv_phone_type.setVisibility(View.GONE);
			}
			// The stored time is multiplied by 1000 before formatting, so it is treated as
			// seconds.
			holder.tv_date.setText(DateUtil.getTime(weiboInfo.getTime()*1000)); //发布时间
			
			//删除微博
			if (!TextUtils.isEmpty(uid) && weiboInfo != null && uid.equals(weiboInfo.getUid())) {
				// Only the post's author sees the delete button; the listener fetches the item at
				// this position when tapped.
				holder.btn_delete.setVisibility(View.VISIBLE);
				holder.btn_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showConfirmDeleteDialog(weiboInfos.get(position));
					}
				});
			} else {
				holder.btn_delete.setVisibility(View.GONE);
			}

			// The label reads liked when myzambia is 1; the popup listener gets the post, the
			// current like flag, the row index and the row view for later handler messages.
			holder.btn_action.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View c) {
					 String ac="赞";
						if(1==weiboInfos.get(position).getMyzambia()){
							ac="已赞";
						}
						CircleActionPopu actionPopu=new CircleActionPopu(activity);
						actionPopu.setItemOnClickListener(new PopuItemOnClickListener(uid, weiboInfos.get(position), weiboInfo.getMyzambia(), position, cv));
						actionPopu.setText(1, ac);
						actionPopu.showActionPopu(c);
	
				}
			});
			
			//赞，评论
			List<ZambiaEntity> zambiaEntities=weiboInfo.getZambia();
			// Names are written into the like entities before binding; an anonymous author who
			// liked their own post appears as "匿名", and every liker must be present in infoMap.
			if(zambiaEntities != null&& zambiaEntities.size()>0){
				for (int i=0;i< zambiaEntities.size();i++) {
					ZambiaEntity zambiaEntity=zambiaEntities.get(i);
					InfoEntity infoEntity1=infoMap.get(zambiaEntity.getUid());
					if(weiboInfo.getAnon()==1&&weiboInfo.getUid().equalsIgnoreCase(infoEntity1.getUid())){
						zambiaEntity.setName("匿名");
					}else{
						zambiaEntity.setName(infoEntity1.getNickname());
					}
				}
				
				//绑定赞
				if(zambiaEntities.size() >1){ //>1人觉得很赞
					// Names are joined with commas and followed by a summary; more than nine
					// likers get the "等" prefix, so 12 gives "等12人觉得很赞".
					holder.ll_rl_circle_support.setVisibility(View.VISIBLE);
					
					String s = zambiaEntities.size()>9?"等"+zambiaEntities.size()+"人觉得很赞":zambiaEntities.size()+"人觉得很赞";
					MultiActionTextViewUtil.setTextViewInClickString(holder.tv_circle_supporter_and_num, zambiaEntities, ",", s,new MultiActionTextviewClickListener() {
						@Override
						public void onTextClick(InputObject inputObject) {
							String zambiaEntityUid=inputObject.getUid(); //点击赞名字
							InfoEntity entity=infoMap.get(zambiaEntityUid);
							// Tapping the name of the anonymous author does nothing.
							if(zambiaEntityUid.equals(weiboInfo.getUid())&& weiboInfo.getAnon()==1){
								return;
							}
							
							Intent intent=new Intent(activity, MyTrendActivity.class);
							intent.putExtra("uid",  entity.getUid());
							intent.putExtra("hdurl", entity.getHdurl());
							intent.putExtra("header",entity.getHeader());
							intent.putExtra("nickname", entity.getNickname());
							activity.startActivity(intent);
						}
					});
				}else if(zambiaEntities.size() ==1){
					// A single liker uses a fixed summary and the entity looked up here for the
					// profile jump.
					holder.ll_rl_circle_support.setVisibility(View.VISIBLE);
					final ZambiaEntity zambiaInfo=zambiaEntities.get(0);
					String zambiaUid=zambiaInfo.getUid();
					final InfoEntity entity=infoMap.get(zambiaUid);

					MultiActionTextViewUtil.setTextViewClickString(holder.tv_circle_supporter_and_num, zambiaInfo.getName(), 1, "1人觉得很赞", new MultiActionTextviewClickListener() {
						@Override
						public void onTextClick(InputObject inputObject) {
							if(entity.getUid().equals(weiboInfo.getUid())&& weiboInfo.getAnon()==1){
								return;
							}
							Intent intent=new Intent(activity, MyTrendActivity.class);
							intent.putExtra("uid",  entity.getUid());
							intent.putExtra("hdurl", entity.getHdurl());
							intent.putExtra("header",entity.getHeader());
							intent.putExtra("nickname", entity.getNickname());
							activity.startActivity(intent);
						}
					});
				}
			}else{
				// No likes: hides the like row and both separators.
				holder.ll_rl_circle_support.setVisibility(View.GONE);
				holder.view_split_top.setVisibility(View.GONE);
				holder.view_split_bottom.setVisibility(View.GONE);
			}
			
			//绑定评论
			List<CommentInfo> commentEntities=weiboInfo.getComments();
			// Comment views are rebuilt on every bind, since the container may still hold views
			// from another post.
			holder.ll_circle_reply.removeAllViews();
			if(commentEntities != null&& commentEntities.size()>0){
				for (int i=0;i< commentEntities.size();i++) {
					final CommentInfo commentEntity=commentEntities.get(i);
					
					final TextView textView=new TextView(activity);
					// Margins and padding are raw pixels, while the text size is in dp.
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 5, 0, 5);
					textView.setLayoutParams(layoutParams);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setBackgroundResource(R.drawable.circle_text_bg);
					textView.setTextColor(Color.BLACK);
					textView.setLayoutParams(layoutParams);
					textView.setPadding(10, 2, 10, 2);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);  
					holder.ll_circle_reply.addView(textView);
					
					// The commenter must be present in infoMap.
					final InfoEntity commentInfo=infoMap.get(commentEntity.getUid());
					String nickName;
					if(weiboInfo.getAnon()==1&&weiboInfo.getUid().equalsIgnoreCase(commentInfo.getUid())){
						nickName="匿名";
					}else{
						nickName=commentInfo.getNickname();
					}
					// A fid of "0" marks a top-level comment; any other value is looked up in
					// infoMap as the uid of the user being replied to.
					if(commentEntity.getFid().equals("0")){ //评论一级
						MultiActionTextViewUtil.setTextViewClickString(textView,nickName, commentEntity.getUid(),"：","","",commentEntity.getSpannableContent(),
								new MultiActionTextviewClickListener() {
									@Override
									public void onTextClick(InputObject inputObject) {
										LogUtils.d("评论人1"+inputObject.getUid());
										String commUid=inputObject.getUid();
										if(commUid.equals(weiboInfo.getUid()) && weiboInfo.getAnon()==1){ //原创用户匿名
											return;
										}
										
										Intent intent=new Intent(activity, MyTrendActivity.class);
										intent.putExtra("uid",  commentInfo.getUid());
										intent.putExtra("hdurl", commentInfo.getHdurl());
										intent.putExtra("header",commentInfo.getHeader());
										intent.putExtra("nickname", commentInfo.getNickname());
										activity.startActivity(intent);
									}
								});
					}else{ //二级回复
						final InfoEntity commentInfo2=infoMap.get(commentEntity.getFid());
						String nickName2;
						if(weiboInfo.getAnon()==1&&weiboInfo.getUid().equalsIgnoreCase(commentInfo2.getUid())){
							nickName2="匿名";
						}else{
							nickName2=commentInfo2.getNickname();
						}
						// The reply line reads commenter, reply word, target name and content,
						// with each name clickable by its own uid.
						MultiActionTextViewUtil.setTextViewClickString(textView,nickName,commentEntity.getUid(), "回复", nickName2+"：", commentEntity.getFid(),commentEntity.getSpannableContent(),
								new MultiActionTextviewClickListener() {
									@Override
									public void onTextClick(InputObject inputObject) {
										LogUtils.d("评论人1"+inputObject.getUid()+"评论人2"+inputObject.getUid());
										if(inputObject.getUid().equals(weiboInfo.getUid())&& weiboInfo.getAnon()==1){
											return;
										}
										
										// Opens the profile of whichever of the two users was
										// tapped; a uid matching neither does nothing.
										if(inputObject.getUid().equals(commentInfo.getUid())){ //点击回复人
											Intent intent=new Intent(activity, MyTrendActivity.class);
											intent.putExtra("uid",  commentInfo.getUid());
											intent.putExtra("hdurl", commentInfo.getHdurl());
											intent.putExtra("header",commentInfo.getHeader());
											intent.putExtra("nickname", commentInfo.getNickname());
											activity.startActivity(intent);
										}else if(inputObject.getUid().equals(commentInfo2.getUid())){
											Intent intent=new Intent(activity, MyTrendActivity.class);
											intent.putExtra("uid",  commentInfo2.getUid());
											intent.putExtra("hdurl", commentInfo2.getHdurl());
											intent.putExtra("header",commentInfo2.getHeader());
											intent.putExtra("nickname", commentInfo2.getNickname());
											activity.startActivity(intent);
										}
									}
								});
					}
					
					// Own comments offer delete and others' offer report; the chosen word is
					// passed to the listener and decides what item 2 does.
					textView.setOnLongClickListener(new OnLongClickListener() { //长按评论
						
						@Override
						public boolean onLongClick(View v) {
							final CircleActionPopu actionPopu=new CircleActionPopu(activity);
							String s;
							if(uid.equals(commentEntity.getUid())){
								s="删除";
							}else{
								s="举报";
							}
							actionPopu.showBarPupu(v,"复制",s);
							actionPopu.setItemOnClickListener(new PopuReplyItemOnClickListener(weiboInfo, commentEntity,s));
							return true;
						}
					});
					
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// For someone else's comment it first reports the row offset, then
							// starts a reply addressed to the commenter with the comment id; for
							// one's own comment it opens the copy and delete bar instead.
							if(!uid.equals(commentInfo.getUid())){
								WeiboListAdapter.this.sendMsg(cv,textView, position);
								
								activity.replyWeibo(weiboInfos.get(position).get_id(), commentEntity.get_id().get$id(),commentInfo.getUid(),nickName, position);
							}else{
								
								final CircleActionPopu actionPopu=new CircleActionPopu(activity);
								actionPopu.showBarPupu(v,"复制","删除");
								actionPopu.setItemOnClickListener(new PopuReplyItemOnClickListener(weiboInfo, commentEntity,"删除"));
							}
							
						}
					});
				}
		
			}else{
				holder.view_split_top.setVisibility(View.GONE);
				holder.view_split_bottom.setVisibility(View.GONE);
			}
			// Hides likes and comments when both lists exist and are empty, or when comments are
			// null and both counts are zero; otherwise the block shows.
			if(commentEntities!= null&&commentEntities.size()==0&&weiboInfo.getZambia()!=null&&weiboInfo.getZambia().size()==0){
				holder.ll_circle_support_comment.setVisibility(View.GONE);
			}else if (commentEntities==null&& weiboInfo.getComment_cnt() == 0 && weiboInfo.getZambia_cnt() == 0) {
				holder.ll_circle_support_comment.setVisibility(View.GONE);
			}else{
				holder.ll_circle_support_comment.setVisibility(View.VISIBLE);
			}
			
			// The separators appear only when there are both likes and comments, overriding what
			// earlier steps in this bind set.
			if(zambiaEntities!= null&& zambiaEntities.size()>0&& commentEntities != null&& commentEntities.size()>0){
				holder.view_split_top.setVisibility(View.VISIBLE);
				holder.view_split_bottom.setVisibility(View.VISIBLE);
			}else{
				holder.view_split_top.setVisibility(View.GONE);
				holder.view_split_bottom.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Measures from the top of the row to the bottom of the tapped view on screen: a row at y 300
	 * and a comment at y 420 with height 40 gives 160. The message uses what 300, arg1 position+1
	 * and arg2 this offset.
	 */
	protected void sendMsg(View cv,View v, int position) {
		int[] cvLocation=new int[2];
		cv.getLocationOnScreen(cvLocation);
		
		int[] vLocation=new int[2];
		v.getLocationOnScreen(vLocation);
		
		if(handler != null){
			handler.obtainMessage(300, position+1, vLocation[1]-cvLocation[1]+v.getMeasuredHeight()).sendToTarget();
		}
	}
	/**
	 * A post with an empty id gets no dialog.
	 */
	private void showConfirmDeleteDialog(final ListWeiboInfo weiboInfo) {
		if (StringUtils.isNotEmpty(weiboInfo.get_id())) {
			AlertDialog.Builder builder= new AlertDialog.Builder(activity);
			final  AlertDialog dialog = builder.create();
			
			View view=LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
			Button cancelBT=(Button) view.findViewById(R.id.cancelBT);
			Button sureBT=(Button) view.findViewById(R.id.sureBT);
			TextView message=(TextView) view.findViewById(R.id.message);
			message.setText(R.string.confirm_delete_trend);
			cancelBT.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			sureBT.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//删除微博
					PrivatecircleHttp.getInstance().removeWeibo(uid, weiboInfo.get_id(), activity, new WeiboCallback() {
						@Override
						public void weiboFinish(boolean finish) {

							// The list is updated with mode 1 whatever the finish flag says.
							activity.updateData(weiboInfo, null, 1);
						}
					});
				}
			});
			// Outside taps do not close this dialog, while the back key does.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			
			// Content is set after show(), because AlertDialog installs its own layout when it is
			// first shown and would replace a view set earlier.
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 显示举报弹窗
	 */
	public void showReportDialog(final ListWeiboInfo weiboInfo,final CommentInfo commentInfo){
		AlertDialog.Builder builder= new AlertDialog.Builder(activity);
		final  AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.circle_report_dialog, null);
		
		// The reporter is the current user from StringUtils, and the reported user is the
		// commenter.
		final String ruid = StringUtils.getUid();
		final String euid = commentInfo.getUid();
		final String weibo_id = weiboInfo.get_id();
		String comment_id;
		
		// Top-level comments report their own id; replies report their child comment id.
		if(commentInfo.getFid().equals("0")){
			comment_id = commentInfo.get_id().get$id();
		}else{
			comment_id = commentInfo.getChild_comment_id().get$id();
		}
		// Sent as the post id and the comment id joined by a comma.
		final String content = weibo_id+","+comment_id;
		
		// Each of the four rows sends one report with category "2" and its own code, then closes
		// the dialog; the codes are passed through as-is.
		view.findViewById(R.id.rl_reporter1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivatecircleHttp.getInstance().userReport(ruid, euid, "2","3", content);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.rl_reporter2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivatecircleHttp.getInstance().userReport(ruid, euid, "2","2", content);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.rl_reporter3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivatecircleHttp.getInstance().userReport(ruid, euid, "2","4", content);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.rl_reporter4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivatecircleHttp.getInstance().userReport(ruid, euid, "2","5", content);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Shown at the bottom with an animation style and closed by outside taps.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle); 
	}
	
	/**
	 * Holds one row's views so rebinding a recycled row skips findViewById.
	 */
	class ViewHolder{
		View view_split_top;
		View view_split_bottom;
		
		ImageView headImage; //头像
		TextView tv_name; //姓名
		TextView tv_content; //内容

		ImageView btn_delete;//删除
		ImageView btn_action;//操作
		GridView gv_circle_pic; //发布图片
		
		TextView tv_circle_supporter_and_num; //赞数量
		RelativeLayout rl_circle_support;
		LinearLayout ll_circle_share; //被转发微博
		TextView tv_address; //地址
		TextView tv_phone_type; //手机型号
		TextView tv_date;  //时间
		
		LinearLayout ll_circle_support_comment; //赞，评论
		LinearLayout ll_rl_circle_support;
		LinearLayout ll_circle_reply;//回复信息
		
		
		ImageView iv_circle_share_pics; //分享图片
		TextView tv_cicle_share_content; //分享内容
		ExpandableTextView expandableTextView ;
		LinearLayout ll_private_content;
		
		
		LinearLayout ll_go_company;
		TextView tv_go_company;//加入企业
		TextView tv_no_trend;
		FrameLayout fl_head;
		RelativeLayout layou_nodata;
		
		ImageView iv_pic_1;
		TextView tv_pic_count;

	}

	/**
	 * Builds the markup of a message with no text and fixed default style attributes; getView
	 * treats text equal to it as empty.
	 */
	public String getEmptyString(){
    	StringBuffer stringBuffer=new StringBuffer("<MsgData underline=\"");
    	stringBuffer.append(false)
    	.append("\" color=\"").append(0)
    	.append("\" font=\"").append("微软雅黑")
    	.append("\" size=\"").append(9)
    	.append("\" bold=\"").append(false).append("\"")
    	.append(" italic=\"").append(false).append("\"")
    	.append("></MsgData>");
    	return stringBuffer.toString();
    }

	/**
	 * Set by the host and read only while the list is empty.
	 */
	public String getCurrentRange() {
		return currentRange;
	}
	public void setCurrentRange(String currentRange) {
		this.currentRange = currentRange;
	}
	
	/** *************************************************Popu*************************************************/

	/**
	 * 赞popu点击
	 */
	class PopuItemOnClickListener implements OnItemOnClickListener {

		public String uid;
		/**
		 * This is the list item itself, so changes made below are seen by the next bind.
		 */
		public ListWeiboInfo weibo;
		public int myZamia;
		/**
		 * Row position, sent as index+1 with the comment message and passed to replyWeibo.
		 */
		public int index;
		public View cv;
		public PopuItemOnClickListener(String uid, ListWeiboInfo weibo, int myZamia,int index,View cv) {
			this.uid = uid;
			this.weibo = weibo;
			this.myZamia = myZamia;
			this.index=index;
			this.cv=cv;
		}

		@Override
		public void onItemClick(ActionItem item, int position) {
			// A post with an empty id ignores the menu.
			if (StringUtils.isNotEmpty(weibo.get_id())) {
				// Item 0 forwards, item 1 toggles the like and item 2 starts a comment.
				switch (position) {
				case 0:  //转发
					Intent intent = new Intent();
					intent.setClass(activity, TransmitCircleTrendActivity.class);
					intent.putExtra("uid", uid);

					InfoEntity infoEntity=infoMap.get(weibo.getUid()); //原创用户名
					intent.putExtra("weibo_uid",weibo.getUid());
					intent.putExtra("username", infoEntity.getNickname());
					
					intent.putExtra("anon", weibo.getAnon());//是否匿名
					final List<PicEntity> pic;
					// Forwarding a forwarded post forwards its original: the id, content and
					// pictures come from the parent, while the name, uid and anon flag still come
					// from the outer post.
					if (1==weibo.getType() && weibo.getParent_content() != null) { //被转发微博
						intent.putExtra("weibo_id", weibo.getParent_content().get_id().get$id());

						intent.putExtra("wb_content", weibo.getParent_content().getContent());  //原内容
						pic=weibo.getParent_content().getPic();
					}else{
						intent.putExtra("weibo_id", weibo.get_id());
						intent.putExtra("wb_content", weibo.getContent());
						pic=weibo.getPic();
					}
					// Only the first picture and its size are passed on; with no pictures an empty
					// string is sent.
					if(pic != null&& pic.size()>0){ 
						intent.putExtra("pics",pic.get(0).getUrl());//选图片
						intent.putExtra("w", pic.get(0).getW());
						intent.putExtra("h", pic.get(0).getH());
					}else{
						intent.putExtra("pics","");
					}
					
					activity.startActivity(intent);
					break;
				case 1: //赞
					boolean checkNet = StringUtils.checkNet(activity, true);
					if (checkNet) {
						PrivatecircleHttp.getInstance().zambiaOne(uid,weibo.get_id(), activity, new WeiboCallback() { 
							@Override
							public void weiboFinish(boolean isZan) {
								// The flag is the new state: false means the like was withdrawn,
								// true that one was added.
								if (!isZan) {
									// 取消赞
									List<ZambiaEntity> zambiaInfos = weibo.getZambia();
									weibo.setMyzambia(0);
									// Removes only the first entry with the current uid, then sets
									// the count to the list size.
									for (int i = 0; i < zambiaInfos.size(); i++) {
										if (zambiaInfos.get(i).getUid().equals(uid)) {
											zambiaInfos.remove(i);
											break;
										}
									}
									weibo.setZambia(zambiaInfos);
									weibo.setZambia_cnt(weibo.getZambia().size());
								}else{
									// Adds a local entry with the current user's nickname and the
									// client's current time in milliseconds.
									ZambiaEntity zambiaEntity = new ZambiaEntity();
									zambiaEntity.setName(userEntity.getNickname());
									zambiaEntity.setUid(uid);
									zambiaEntity.setTime(System.currentTimeMillis());
									weibo.getZambia().add(zambiaEntity);
									weibo.setMyzambia(1);
									weibo.setZambia_cnt(weibo.getZambia().size());
								}
								// Rebinds every row so the like line and the popup label reflect
								// the change.
								notifyDataSetChanged();
							}
						});
					}
					break;
				case 2: // 评论
					
					LogUtils.d("/评论某条微博weibo_id"+weibo.get_id());
					if(handler != null){
						// Message what 200 carries index+1 and the row's measured height, and is
						// sent before replyWeibo.
						handler.obtainMessage(200, index+1, cv.getMeasuredHeight()).sendToTarget();
					}

					activity.replyWeibo(weibo.get_id(),null,null,null, index);
					break;
				}
			}
		}
	}
	
	
	class PopuReplyItemOnClickListener implements OnItemOnClickListener{

		public CommentInfo commentInfo;
		public ListWeiboInfo weiboInfo;
		public SpannableString spannableString;
		public String action;
		/**
		 * action is "删除" or "举报", as chosen when the popup was opened.
		 */
		public PopuReplyItemOnClickListener(final ListWeiboInfo weiboinfo,final CommentInfo commentInfo,String action){
			this.commentInfo=commentInfo;
			this.weiboInfo=weiboinfo;
			this.action=action;
		}

		@Override
		public void onItemClick(ActionItem item, final int position) {
			// Only items 0 and 2 are handled; any other position does nothing.
			switch (position) {
			case 0: //复制
				// This is android.text.ClipboardManager, the older text-only clipboard API.
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(commentInfo.getContent().trim());
				UIUtil.toastByText(activity, "已放入粘贴板", Toast.LENGTH_SHORT);
				
				break;
			case 2: //举报，删除
				
				if("删除".equals(action)){
				final String child_comment_id;
				// Top-level comments have no child id, so null is sent for it.
				if(commentInfo.getChild_comment_id()==null){
					child_comment_id=null;
				}else{
					child_comment_id=commentInfo.getChild_comment_id().get$id();
				}
				LogUtils.d("删除评论uid=="+uid+"weibo_id=="+weiboInfo.get_id()+"comment_id=="+commentInfo.get_id().get$id()+"child_comment_id=="+child_comment_id);
				PrivatecircleHttp.getInstance().removeWeiboComment(uid,weiboInfo.get_id(), commentInfo.get_id().get$id(),child_comment_id, activity, new WeiboCallback() {
					@Override
					public void weiboFinish(boolean finish) {
						// Local state is updated only when the call reports success.
						if(finish){
							activity.updateData(weiboInfo, commentInfo, 2);//删除评论
						}
					}
				});
				}else{
					// Any action other than delete opens the report dialog.
					showReportDialog(weiboInfo, commentInfo);
				}
				break;
			}
		}
		
	}
}
