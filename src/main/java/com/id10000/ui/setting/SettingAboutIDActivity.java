/*
 * Shows the about screen with a QR code of the site address and lets the user share an invitation
 * by SMS, WeChat chat or Moments, QQ, Qzone or Weibo, or forward or save the QR image. onCreate
 * measures screen density before initView builds the bitmap, because the QR size depends on it. It
 * then creates the Weibo, WeChat and Tencent SDK clients that the click handlers use later. Each
 * platform handler first looks for that platform's app and shows a download dialog when it is
 * missing; image shares write the QR bitmap to disk through saveMyBitmap first. Results come back
 * through onActivityResult, onNewIntent and onResponse.
 */
package com.id10000.ui.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.id10000.R;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 关于ID
 */
public class SettingAboutIDActivity extends BaseActivity implements IWeiboHandler.Response{

	/** 微信分享控件 */
	private LinearLayout ll_wechat;
	/** 朋友圈分享控件 */
	private LinearLayout ll_wechatmoments;
	/** QQ空间分享 */
	private LinearLayout ll_qzone;
	/** 更多分享 */
	private LinearLayout ll_sharemore;

	/**
	 * Screen density read in onCreate. It turns the 225 QR size and the 25 extra size into pixels,
	 * so it must be set before initView runs.
	 */
	private float density;
	private ImageView ivQrCode;
	/** 二维码长宽 */
	public final int QR_WIDTH = 225, QR_HEIGHT = 225;
	/** 邀请二维码保存在本地的路径 */
	private String qrcodePath = "", imgPath = "";
	/** 邀请二维码的bitmap */
	Bitmap bitmap;

	/**
	 * Edge in pixels of the square WeChat thumbnail. The QR bitmap is resized to 150x150 whatever
	 * its own pixel size.
	 */
	private static final int THUMB_SIZE = 150;
	/** 微信分享apiid */
	private String WXAPP_ID = "";
	/**
	 * WeChat API client, created and registered with WXAPP_ID in onCreate. Both Wechat and
	 * Wechatmoments send their requests through it.
	 */
	private IWXAPI api;
	
	/**
	 * The redirect URL and SCOPE are passed into the Weibo AuthInfo that is built in onCreate.
	 */
	public final String REDIRECT_URL = "http://www.sample-app.example";
	/**
	 * Empty until onCreate loads it from a string resource. The WeChat, QQ and Qzone shares use it
	 * as the link target.
	 */
	public String SHAREURL = "";
	public final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
            +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            +"follow_app_official_microblog,invitation_write";
	
	/** 微博 Web 授权类 */
    AuthInfo mAuthInfo;
    /** 微博授权令牌 */
    Oauth2AccessToken mAccessToken;
    /** 微博 SSO 授权 */
    SsoHandler mSsoHandler;
    /** 微博分享 */
    IWeiboShareAPI mWeiboShareAPI;

	/**腾讯分享**/
	Tencent mTencent;
    /**
     * Used by shareToQQ, shareToQzone and Tencent.handleResultData. All three callbacks are empty,
     * so Tencent SDK results are accepted without any feedback to the user.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
        }
        @Override
        public void onError(UiError e) {
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and layoutId are assigned before super.onCreate, so they are already in place
		// when the base class's onCreate runs.
		this.activity = this;
		this.layoutId = R.layout.activity_settingaboutid;
		super.onCreate(savedInstanceState);

		// Density is read before initView because initView multiplies the QR dimensions by it. For
		// example, at density 2.0 the code becomes 450x450 px and the extra size argument becomes
		// 50.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density =  dm.density;
        
		initView();
		addListener();

		// A fixed file under external storage. The Weibo, QQ and Qzone shares hand this path to
		// their SDKs as the image.
		imgPath = Environment.getExternalStorageDirectory().toString() + File.separator + "ID" + File.separator
				+ "images" + File.separator + "qrcode_id_download.png";
		
		SHAREURL = getString(R.string.aboutid_share);
		//分享微博
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,getString(R.string.sina_appkey));
		// 注册到新浪
		mWeiboShareAPI.registerApp();
		// 初始化微博的分享到SDK
        mAuthInfo = new AuthInfo(this,getString(R.string.sina_appkey), REDIRECT_URL, SCOPE);
        // The SSO handler wraps the same AuthInfo. onActivityResult forwards results to it, so it
        // has to exist before a Weibo share starts.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        //分享微信
        WXAPP_ID = getString(R.string.wxappid);
		// createWXAPI followed by registerApp with the same id must both run before either WeChat
		// handler calls sendReq.
		api = WXAPIFactory.createWXAPI(this,WXAPP_ID, true);
		api.registerApp(WXAPP_ID);
		//分享qq
		mTencent = Tencent.createInstance(getString(R.string.tencent_appid), this.getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard each time the screen returns to the foreground.
		StringUtils.hideSystemKeyBoard(activity);
	}
	
	@Override
	protected void leftClick() {
		finish();
	}
	
	/**初始化控件并生成二维码  */
	private void initView() {
		// Header: the left button labelled with the settings title, and the right button, which
		// opens createMenuView through rightClick.
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_setting);
		top_content.setText(R.string.aboutID);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.wallet_more);
		top_rightLy.setOnTouchListener(new ButtonTouchListener());
		
		
		// saveMyBitmap writes the PNG to qrcodePath. The path is fixed here, so every save or
		// forward overwrites the same file.
		qrcodePath = ContentValue.IMAGE_PATH + "qrcode_id_download.png";
		ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
		
		try {
			// Sizes are truncated to int: at density 1.5, 225*1.5 = 337.5 gives 337 px and 25*1.5
			// gives 37. On WriterException the field stays null and the ImageView gets no image.
			bitmap = StringUtils.createQrCode("http://www.sample-app.example/",
			ImageLoader.getInstance().loadImageSync("drawable://"+R.drawable.ic_launcher_moreaboutid),(int) (QR_WIDTH * density),(int) (QR_HEIGHT * density),(int)(25*density));
			ivQrCode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// The four inline share entries of the layout; addListener wires them up.
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechatmoments = (LinearLayout) findViewById(R.id.ll_wechatmoments);
		ll_qzone = (LinearLayout) findViewById(R.id.ll_qzone);
		ll_sharemore = (LinearLayout) findViewById(R.id.ll_sharemore);
	}

	private void addListener() {
		// Each of the three inline platform buttons checks connectivity first and shows a
		// no-network toast instead of sharing. The more button opens the full dialog without that
		// check.
		ll_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				Wechat();
			}
		});
		
		ll_wechatmoments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				Wechatmoments();
			}
		});
		ll_qzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				QZone();
			}
		});
		ll_sharemore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlatform();
			}
		});
	}

	
	/**
	 * 弹出所有平台
	 */
	@SuppressLint("InflateParams") 
	private void showPlatform() {
		// Dialog listing six share targets. Each entry repeats the network check, calls its share
		// method and only then dismisses, so an offline tap leaves the dialog open.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    final AlertDialog dialog = builder.create();
	    View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
	    
	    ImageView cancelBT = (ImageView) view.findViewById(R.id.cancel);
	    LinearLayout ll_shortmessage = (LinearLayout) view.findViewById(R.id.ll_shortmessage);
		LinearLayout ll_wechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
		LinearLayout ll_wechatmoments = (LinearLayout) view.findViewById(R.id.ll_wechatmoments);
		LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		LinearLayout ll_qqzone = (LinearLayout) view.findViewById(R.id.ll_qqzone);
		LinearLayout ll_sinaweibo = (LinearLayout) view.findViewById(R.id.ll_sinaweibo);
		
		ll_shortmessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				ShortMessage();
				dialog.dismiss();
			}
		});
	    
		ll_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				Wechat();
				dialog.dismiss();
			}
		});
		
		ll_wechatmoments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				Wechatmoments();
				dialog.dismiss();
			}
		});
		ll_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				QQ();
				dialog.dismiss();
			}
		});
		ll_qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				QZone();
				dialog.dismiss();
			}
		});
		ll_sinaweibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(SettingAboutIDActivity.this)) {// 如果无网络连接
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
					return;
				}
				SinaWeibo();
				dialog.dismiss();
			}
		});

	   cancelBT.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}});
	   
	   // The dialog closes on back or an outside tap as well as through the cancel icon.
	   dialog.setCanceledOnTouchOutside(true);
	   dialog.setCancelable(true);
	   dialog.show();
	   // The content view and window size are applied after show(), once the dialog window exists.
	   // This way the inflated view replaces the default AlertDialog content and spans the full
	   // screen width.
	   dialog.setContentView(view);
	   dialog.getWindow().setGravity(Gravity.CENTER);
 	   dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes the activity directly.
		SettingAboutIDActivity.this.finish();
	}

	/**
	 * 短信分享
	 */
	private void ShortMessage() {
		// An smsto: URI with no number opens an SMS composer with the invite text in sms_body,
		// leaving the recipient for the user to choose.
		Uri smsToUri = Uri.parse("smsto:");  
	    Intent intent= new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);   
	    intent.putExtra("sms_body", "ID专注提升执行力，绽放员工，解放老板。此刻与你分享，智企ID，即刻前往官方网站：www.sample-app.example免费下载，安装体验吧！");  
	    startActivity(intent); 
	}
	
	/**
	 * 微信分享点击事件
	 */
	private void Wechat() {
		// The installed-app check asks the package manager for every activity that accepts a
		// text/plain ACTION_SEND and scans them for the package name. An app that registers no
		// such activity counts as absent.
		Intent intent  = new Intent(Intent.ACTION_SEND);  
        intent.setType( "text/plain");   
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo  target = null;
        String packageName = "com.tencent.mm";
        for  (ResolveInfo res : resInfo) {
            String pkgName = res.activityInfo.applicationInfo.packageName; 
            if (packageName.equals(pkgName) ) {
            	target = res;
                break;
            }
        }
        // When the app is not found, a dialog pointing to its download page is shown and nothing
        // is sent.
        if(target == null){
        	UIUtil.showDialog(activity, "微信", "http://weixin.qq.com/d");
        }else{
        	// The QR bitmap is scaled to a 150x150 thumbnail and turned into bytes for thumbData.
        	// The scaled copy is recycled after sendReq, since the message carries only the byte
        	// array.
        	Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
    		WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = SHAREURL;
    		WXMediaMessage msg = new WXMediaMessage(webpage);
    		msg.title = "专注提升企业执行力神器"; 
    		msg.description = "我正在用ID，提升执行力、销售业绩、绽放员工解放老板，用户口碑之作，推荐你也试试！";
    		msg.thumbData = UIUtil.bmpToByteArray(thumbBmp, true);
    		SendMessageToWX.Req req = new SendMessageToWX.Req();
    		// The current time in milliseconds serves as the request's transaction id.
    		req.transaction = String.valueOf(System.currentTimeMillis());
    		req.message = msg;
    		// No scene is set here, so the request goes with the SDK default, unlike
    		// Wechatmoments, which picks the timeline.
    		api.sendReq(req);
    		thumbBmp.recycle();
        }
	}
	
	/**
	 * 微信朋友圈点击事件
	 */
	private void Wechatmoments() {
		// Same app check and thumbnail as Wechat. It differs in its title, in a description taken
		// from resources, and in the timeline scene set below.
		Intent intent  = new Intent(Intent.ACTION_SEND);  
        intent.setType( "text/plain");   
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo  target = null;
        String packageName = "com.tencent.mm";
        for  (ResolveInfo res : resInfo) {
            String pkgName = res.activityInfo.applicationInfo.packageName; 
            if (packageName.equals(pkgName) ) {
            	target = res;
                break;
            }
        }
        if(target == null){
        	UIUtil.showDialog(activity, "微信", "http://weixin.qq.com/d");
        }else{
        	Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
    		WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = SHAREURL;
    		WXMediaMessage msg = new WXMediaMessage(webpage);
    		msg.title = "我正在用ID，提升执行力、销售业绩，绽放员工解放老板，推荐试试";
    		msg.description = getString(R.string.sharetext);
    		msg.thumbData = UIUtil.bmpToByteArray(thumbBmp, true);
    		SendMessageToWX.Req req = new SendMessageToWX.Req();
    		req.transaction = String.valueOf(System.currentTimeMillis());
    		req.message = msg;
    		req.scene = SendMessageToWX.Req.WXSceneTimeline;
    		api.sendReq(req);
        	thumbBmp.recycle(); 
        }
	}

	/**
	 * 新浪微博点击事件
	 */
	private void SinaWeibo() {
		Intent weiboIntent  = new Intent(Intent.ACTION_SEND);  
		weiboIntent.setType( "text/plain");   
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(weiboIntent,  PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo  target = null;
        String packageName = "com.sina.weibo";
        for  (ResolveInfo res : resInfo) {
            String pkgName = res.activityInfo.applicationInfo.packageName; 
            if (packageName.equals(pkgName) ) {
                target = res;
                break;
            }
        }
        if(target == null){
        	UIUtil.showDialog(activity, "新浪微博", "http://app.sina.cn/appdetail.php?appID=84560");
        }else{
        	// Writes the QR file first; with show = true, any write problem is reported as a share
        	// failure.
        	saveMyBitmap(bitmap,true);
        	// Starts SSO authorization and sends the share request right after it in the same
        	// call. AuthListener's callbacks are empty, so the authorization outcome does not
        	// decide whether the share is sent.
        	mSsoHandler.authorizeClientSso(  new AuthListener() );
			
			TextObject textObject = new TextObject();
			textObject.text = "ID专注提升执行力，绽放员工，解放老板。此刻与你分享，智企ID，扫描下方的二维码下载使用。官方网站：www.sample-app.example";
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = imgPath;
			WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        	weiboMultiMessage.textObject = textObject;
            weiboMultiMessage.imageObject = imageObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMultiMessage;
            // The Weibo client's answer returns through onNewIntent, which passes it to
            // onResponse.
            mWeiboShareAPI.sendRequest(SettingAboutIDActivity.this, request);
        }
	}

	/**
	 * QQ点击事件
	 */
	private void QQ() {
		Intent intent  = new Intent(Intent.ACTION_SEND);  
        intent.setType( "text/plain");   
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo  target = null;
        String packageName = "com.tencent.mobileqq";
        for  (ResolveInfo res : resInfo) {
            String pkgName = res.activityInfo.applicationInfo.packageName; 
            if (packageName.equals(pkgName) ) {
                target = res;
                break;
            }
        }
        if(target == null){
        	UIUtil.showDialog(activity, "QQ", "http://im.qq.com/mobileqq/");
        }else{ 
        	// Builds the Bundle that shareToQQ reads. The image is the local imgPath, the link is
        	// SHAREURL, and the numeric req_type and cflag values are passed as given.
        	saveMyBitmap(bitmap,true);
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "扫一扫二维码，下载智企ID");
	        params.putString("summary", getString(R.string.sharetext));
        	params.putString("targetUrl", SHAREURL);
            params.putString("imageUrl", imgPath);
            params.putString("appName", "ID");
            params.putInt("cflag", 2);
            mTencent.shareToQQ(this, params, qqShareListener);
        }
	}

	/**
	 * QQ空间点击事件
	 */
	private void QZone() {
		// Accepts either com.qzone or com.tencent.mobileqq. The loop breaks on whichever it meets
		// first, so at most one of target and target2 is set, and either one enables the share.
		Intent intent  = new Intent(Intent.ACTION_SEND);  
        intent.setType( "text/plain");   
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo  target = null;
        ResolveInfo  target2 = null;
        String packageName = "com.qzone";
        String packageName2 = "com.tencent.mobileqq";
        for  (ResolveInfo res : resInfo) {
            String pkgName = res.activityInfo.applicationInfo.packageName; 
            if (packageName.equals(pkgName) ) {
                target = res;
                break;
            }else if (packageName2.equals(pkgName)){
            	target2 = res;
            	break;
            }
        }
        if(target == null && target2 == null){
        	UIUtil.showDialog(activity, "QQ空间", "http://z.qzone.com/download.html");
        }else{
        	saveMyBitmap(bitmap,true);
        	// Qzone takes image paths as a list, so the single imgPath is wrapped in an ArrayList
        	// under imageUrl.
        	ArrayList<String> img = new ArrayList<String>();
        	img.add(imgPath);
        	final Bundle params = new Bundle();
			
            params.putInt("req_type", 1);
            params.putString("title", "扫一扫二维码，下载智企ID");
            params.putString("summary", getString(R.string.sharetext));
        	params.putString("targetUrl", SHAREURL);
            params.putStringArrayList("imageUrl", img);
            mTencent.shareToQzone(this, params, qqShareListener);
        }
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Results go to both SDKs: the Weibo SSO handler finishes authorization, and
		// Tencent.handleResultData routes QQ and Qzone results to qqShareListener.
		super.onActivityResult(requestCode, resultCode, data); 
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
		if (null != mTencent) { 
			Tencent.handleResultData(data, qqShareListener); 
		} 
	} 

	/**创建弹出选项菜单  */
	@SuppressLint("InflateParams") 
	private void createMenuView() {
		// Bottom sheet opened by the right header button, with two actions: forward the QR image
		// as a file, or save it to the gallery.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    final AlertDialog dialog = builder.create();
	    View view = LayoutInflater.from(activity).inflate(R.layout.item_select_2, null);
	    RelativeLayout rl_item1 = (RelativeLayout)view.findViewById(R.id.rl_item1);
	    RelativeLayout rl_item2 = (RelativeLayout)view.findViewById(R.id.rl_item2);
	    TextView tv_item1 = (TextView)view.findViewById(R.id.tv_item1);
	    TextView tv_item2 = (TextView)view.findViewById(R.id.tv_item2);
	    Button cancelButton = (Button)view.findViewById(R.id.cancel);
	    
	    tv_item1.setText(R.string.share_qrcode);
	    tv_item2.setText(R.string.sava_address);
	    rl_item1.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The file is written first and then checked. If it exists, its path, name and
	    		// length go as extras to FriendRedirectActivity; otherwise a share failure toast
	    		// appears.
	    		saveMyBitmap(bitmap, true);
				File file = new File(qrcodePath);
				if(file.exists()){
					Intent intent = new Intent();
					intent.setClass(activity, FriendRedirectActivity.class);
					intent.putExtra("imagepath", qrcodePath);
					intent.putExtra("filename",file.getName());
					intent.putExtra("filesize",file.length());
					activity.startActivity(intent);
				}else{
					UIUtil.toastDiyByText(SettingAboutIDActivity.this,"分享失败","", Toast.LENGTH_SHORT);
				}
				dialog.dismiss();
			}
		});
	    rl_item2.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Saving is skipped when QR generation failed and bitmap is null. show = false
	    		// makes saveMyBitmap report either the saved path or a save error.
	    		if(bitmap!=null){
	    			saveMyBitmap(bitmap,false);
	    		}
	    		dialog.dismiss();
	    	}
	    });
	    cancelButton.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
			}
		});
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.setCancelable(true);
	    dialog.show();
	    dialog.setContentView(view);
	    // Pinned to the bottom, full width, with the dialogstyle window animation.
	    dialog.getWindow().setGravity(Gravity.BOTTOM);
 	    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
 	    dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/** 保存二维码bitmap**/
	public void saveMyBitmap(Bitmap bitmap, final boolean show) {
		// Ensures the image directory exists, creates the file, opens a stream and writes the
		// bitmap as PNG. The show flag picks the wording: true reports failures as share failures
		// and stays silent on success, while false reports save errors and toasts the saved path.
		// A failed createNewFile only shows a toast, but a failed open returns before anything is
		// written.
		FileUtils.createDirFile(ContentValue.IMAGE_PATH);
		File file = new File(qrcodePath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			if (show) {
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"分享失败", "", Toast.LENGTH_SHORT);
			} else {
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"保存图片时出错", "", Toast.LENGTH_SHORT);
			}
		}
	    
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (show) {
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"分享失败", "", Toast.LENGTH_SHORT);
			} else {
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"保存图片时出错", "", Toast.LENGTH_SHORT);
			}
			return;
		}
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			// Inserts a row into external MediaStore images with MIME type, display name, size and
			// file path, so the picture is listed by gallery apps.
			ContentResolver contentResolver = getContentResolver();
			ContentValues values = new ContentValues(4);
			values.put(ImageColumns.MIME_TYPE, "image/png");
			values.put(ImageColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.SIZE, file.length());
			values.put(ImageColumns.DATA, file.getPath());
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The stream is closed even if the MediaStore step threw. The success toast with the
			// path appears only for a plain save, when show is false.
			fOut.close();
			if (!show)
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"保存图片成功" + qrcodePath, "", Toast.LENGTH_SHORT);
		} catch (IOException e) {
			if (show) {
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"分享失败", "", Toast.LENGTH_SHORT);
			} else {
				UIUtil.toastDiyByText(SettingAboutIDActivity.this,
						"保存图片时出错", "", Toast.LENGTH_SHORT);
			}
			e.printStackTrace();
		}
	}

	@Override
	protected void rightClick() {
		// The right header button opens the forward/save menu.
		createMenuView();
	}
	
	/**
	 * Passed to authorizeClientSso. All callbacks are empty, so authorization results are not
	 * kept.
	 */
	class AuthListener implements WeiboAuthListener
	{
		@Override
		public void onCancel() {
		}
		@Override
		public void onComplete(Bundle values) {
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	// 处理微博客户端返回的分享结果
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns to this activity with a new intent. handleWeiboResponse parses
        // it and calls onResponse on this activity.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

	@Override
	protected void onDestroy() {
		// Recycling frees the QR pixels. After this, bitmap can no longer be drawn or shared, so
		// it is done only on destroy, followed by releasing the Tencent resources before
		// super.onDestroy.
		if(bitmap!=null){
			bitmap.recycle();
		}
		if (mTencent != null)
			mTencent.releaseResource();
		super.onDestroy();
	}

	@Override
    public void onResponse(BaseResponse baseResp) {
        // errCode 0, 1 and 2 map to success, cancel and failure toasts; the failure toast adds the
        // SDK's errMsg. Any other code shows nothing.
        switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            break;
        case 1:
            Toast.makeText(this, "分享取消",Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(this, "分享失败"+"Error Message: " + baseResp.errMsg,
                    Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
