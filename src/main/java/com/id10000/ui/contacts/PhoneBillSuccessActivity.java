/*
 * Shows the receipt screen after a phone top-up and offers ways to share a link to the app.
 * onCreate builds the view from the launching intent's extras, writes a share image to external
 * storage once, and registers the Weibo, WeChat and Tencent SDK clients. Each share button first
 * checks the network, then looks for the target app by package name, and either offers a download
 * or sends a request through that app's SDK. Results come back through onActivityResult for QQ,
 * onNewIntent and onResponse for Weibo. The decoded bitmap field is shared by the share methods
 * and released in onDestroy.
 */
package com.id10000.ui.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 话费充值
 */
public class PhoneBillSuccessActivity extends BaseActivity implements IWeiboHandler.Response {

	/**
	 * Edge length in pixels of the square thumbnail that the WeChat and Weibo shares scale the
	 * share bitmap down to.
	 */
	private static final int THUMB_SIZE = 150;
	private LinearLayout ll_wechat;
	private LinearLayout ll_qzone;
	private LinearLayout ll_wechatmoments;
	private LinearLayout ll_sharemore;
	private IWXAPI api;
	/**
	 * Path of the share image on external storage, set in onCreate and passed as the image for the
	 * QQ and QZone shares.
	 */
	private String imgPath = "";
	/**
	 * Share picture decoded in initView and reused by every thumbnail share; it must stay
	 * unrecycled until onDestroy.
	 */
	Bitmap bitmap;
	private String WXAPP_ID = "";
	public final String REDIRECT_URL = "http://www.shareapp.example";
	private IWeiboShareAPI mWeiboShareAPI;
	/** 分享链接 */
	public String SHAREURL = "";
	public final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate so they are already set when the base
		// class's onCreate runs.
		activity = this;
		layoutId = R.layout.activity_phone_bill_success;
		super.onCreate(savedInstanceState);
		initView();
		addListener();
		
		// 将分享图片保存到本地
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.share_phonebill2);
		// 图片路径
		imgPath = Environment.getExternalStorageDirectory().toString() + File.separator + "ID" + File.separator + "images" + File.separator + "share_phonebill.png";
		// The file is written only when missing, so a file already on disk is reused on later
		// launches even if the drawable has changed.
		File file = new File(imgPath);
		if(!file.exists()){
			FileOutputStream out = null;
			try {
				// Creates the folder chain first, because FileOutputStream fails when the parent
				// directory does not exist.
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} catch (Exception e) {
				// A write failure is only logged; imgPath keeps pointing at the missing file and
				// the QQ shares still pass it on.
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// This bitmap is only used for the file write, so it is freed here whether or not the
		// write succeeded; initView decodes its own copy for thumbnails.
		bm.recycle();
		
		SHAREURL = getString(R.string.huafei_share);
		
		//新浪微博
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_appkey));
		// Registration happens once per activity instance, before any share button can be pressed.
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		
		//微信
		WXAPP_ID = getString(R.string.wxappid);
		// The WeChat app id is read from resources and used both to create the client and to
		// register it.
		api = WXAPIFactory.createWXAPI(this, WXAPP_ID,true);
		api.registerApp(WXAPP_ID);
		
		// 实例化，可传入自己定义的appid
		mTencent = Tencent.createInstance(getString(R.string.tencent_appid),getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any soft keyboard each time the screen comes back to the foreground.
		StringUtils.hideSystemKeyBoard(activity);
	}
	
	/**
	 * Created at the end of onCreate; onActivityResult checks it for null before forwarding
	 * results.
	 */
	Tencent mTencent;
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.deeldetail);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.finish);
		
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechatmoments = (LinearLayout) findViewById(R.id.ll_wechatmoments);
		ll_qzone = (LinearLayout) findViewById(R.id.ll_qzone);
		ll_sharemore = (LinearLayout) findViewById(R.id.ll_sharemore);
		// Kept in a field instead of a local so later share clicks can scale thumbnails from it
		// without decoding again.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_phonebill2);
		
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_path = (TextView) findViewById(R.id.tv_path);
		TextView tv_order = (TextView) findViewById(R.id.tv_order);
		String money = getIntent().getStringExtra("money");
		String mm = getIntent().getStringExtra("mm");
		String telphone = getIntent().getStringExtra("telphone");
		// A missing pay_type extra counts as 1, so the path label shows the balance option by
		// default.
		int pay_type = getIntent().getIntExtra("pay_type", 1);
		String order = getIntent().getStringExtra("order");
		
		tv_money.setText(money + "元");
		StringBuffer sb = new StringBuffer();
		// A whole amount drops its fraction: mm "50.0" parses to 50.0f, (int) gives 50, and the
		// subject reads 50元手机话费, while "49.5" fails the equality and is shown as given.
		if(StringUtils.isDecimal(mm)){
			float mmf = Float.parseFloat(mm);
			if((int)mmf == mmf){
				sb.append((int)mmf).append("元手机话费");	
			}else{
				sb.append(mm).append("元手机话费");
			}
		}else{
			sb.append(mm).append("元手机话费");
		}
		
		// The phone number is appended with a " -" separator only when it is not empty.
		if(StringUtils.isNotEmpty(telphone)){
			sb.append(" -").append(telphone);
		}
		
		tv_subject.setText(sb.toString());
		// The time shown is when this screen is built, not a time carried in the intent.
		tv_time.setText(DateUtil.longToString("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis()));
		if(pay_type == 1){
			tv_path.setText("余额");
		}else if(pay_type == 2){
			tv_path.setText("支付宝");
		}
		tv_order.setText(order);
	}
	
	/**
	 * 添加监听事件
	 */
	private void addListener() {
		// The network check only gates these clicks; the share methods themselves never test the
		// connection.
		ll_wechat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {//如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					Wechat();
				}
			}
		});
		ll_wechatmoments.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {//如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					Wechatmoments();
				}
			}
		});
		ll_qzone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {//如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					QZone();
				}
			}
		});
		// The more button opens the dialog without a network check, since each option inside it
		// checks on its own.
		ll_sharemore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPlatform();
			}
		});
	}
	
	/**
	 * 更多分享平台,弹窗
	 */
	@SuppressLint("InflateParams")
	private void showPlatform() {
		// The dialog is created up front so each option's listener can close over it and dismiss
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
		ImageView cancelBT = (ImageView) view.findViewById(R.id.cancel);
		// 短信
		LinearLayout ll_shortmessage = (LinearLayout) view.findViewById(R.id.ll_shortmessage);
		// 微信
		LinearLayout ll_wechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
		// 微信朋友圈
		LinearLayout ll_wechatmoments = (LinearLayout) view.findViewById(R.id.ll_wechatmoments);
		// QQ
		LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		// QQ空间
		LinearLayout ll_qqzone = (LinearLayout) view.findViewById(R.id.ll_qqzone);
		// 新浪微博
		LinearLayout ll_sinaweibo = (LinearLayout) view.findViewById(R.id.ll_sinaweibo);
		
		ll_shortmessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the toast shows and the dialog stays open, so only a started
				// share closes it.
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {// 如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					ShortMessage();
					dialog.dismiss();
				}
			}
		});
		
		ll_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {// 如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					Wechat();
					dialog.dismiss();
				}
			}
		});
		
		ll_wechatmoments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {// 如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					Wechatmoments();
					dialog.dismiss();
				}
			}
		});
		
		ll_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {// 如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					QQ();
					dialog.dismiss();
				}
			}
		});
		
		ll_qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {// 如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					QZone();
					dialog.dismiss();
				}
			}
		});
		
		ll_sinaweibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.checkNet(PhoneBillSuccessActivity.this)) {// 如果没有网络
					UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);// 显示提示信息
				} else {
					SinaWeibo();
					dialog.dismiss();
				}
			}
		});
		
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
		// Touching outside or pressing back both dismiss the dialog, the same as the cancel icon.
		dialog.setCanceledOnTouchOutside(true);//可以通过外部取消
		dialog.setCancelable(true);//可以通过返回键取消
		// show comes before setContentView because AlertDialog installs its own layout when first
		// shown; setting the view afterwards makes the custom layout replace it.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The window size is set after showing so it applies to the window holding the custom
		// view, giving a full-width, content-height panel.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 短信
	 */
	private void ShortMessage() {
		// An smsto URI with no number opens the messaging app with the body filled in and the
		// recipient left for the user to choose.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
		intent.putExtra("sms_body", "Hey！充话费用ID，100仅需92元。我们公司都在用ID，ID专注提升执行力，绽放员工，解放老板。即刻前往官方网站：www.shareapp.example免费下载，安装体验吧！！");
		startActivity(intent);
	}
	
	/**
	 * 微信 
	 */
	private void Wechat() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Lists activities that accept plain-text sends and looks for one from package
		// com.tencent.mm to decide whether the app is installed.
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if ("com.tencent.mm".equals(pkgName)) {
				info = each;
				break;
			}
		}
		if (info == null) {
			// When no match is found, a dialog offers a download link instead of sharing.
			UIUtil.showDialog(activity, "微信", "http://weixin.qq.com/d");// 未安装时提示下载
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = SHAREURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.bill_share_title);
			msg.description = getString(R.string.bill_share_content);
			// Scales the shared bitmap to 150 by 150, so the field itself is not changed and can
			// be reused by later shares.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,THUMB_SIZE, true);
			msg.thumbData = UIUtil.bmpToByteArray(thumbBmp, true); 
	
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The send time in milliseconds serves as the request id, so two sends within the same
			// millisecond would share an id.
			req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标示一个请求
			req.message = msg;
			// No scene is set here, so the request uses the SDK's default scene; Wechatmoments
			// differs only by setting the timeline scene.
			api.sendReq(req);
			// Only the scaled copy is freed; the bitmap field stays alive for later shares.
			thumbBmp.recycle();
		}
	
	}
	
	/**
	 * 微信朋友圈
	 */
	private void Wechatmoments() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if ("com.tencent.mm".equals(pkgName)) {
				info = each;
				break;
			}
		}
		if (info == null) {
			UIUtil.showDialog(activity, "微信", "http://weixin.qq.com/d");// 未安装时提示下载
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = SHAREURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.bill_share_title);
			msg.description = getString(R.string.bill_share_content);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,THUMB_SIZE, true);
			msg.thumbData = UIUtil.bmpToByteArray(thumbBmp, true);
	
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标示一个请求
			req.message = msg;
			// This scene value is the only thing that sends the same webpage message to the
			// timeline instead of a chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			thumbBmp.recycle();
		}
	}
	
	/**
	 * 新浪微博
	 */
	private void SinaWeibo() {
		Intent weiboIntent = new Intent(android.content.Intent.ACTION_SEND);
		weiboIntent.setType("text/plain");
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(weiboIntent,PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			// Sharing goes ahead only when an activity from package com.sina.weibo accepts
			// plain-text sends.
			if ("com.sina.weibo".equals(pkgName)) {
				info = each;
				break;
			}
		}
		if (info == null) {
			UIUtil.showDialog(activity,"新浪微博","http://app.sina.cn/appdetail.php?appID=84560");// 未安装时提示下载
		} else {
			TextObject textObject = new TextObject();
			textObject.text = getString(R.string.bill_share_shortmessage);
			
			ImageObject imageObject = new ImageObject();
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,THUMB_SIZE, true);
			// The image object takes the scaled thumbnail, and the text comes from the bill share
			// string resource.
			imageObject.setImageObject(thumbBmp);
	
			WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
			weiboMultiMessage.textObject = textObject;
			weiboMultiMessage.imageObject = imageObject;
	
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMultiMessage;
			// The Weibo client replies later through onNewIntent, which passes the reply to
			// onResponse.
			mWeiboShareAPI.sendRequest(this, request);
			thumbBmp.recycle();
		}
	}
	
	/**
	 * QQ (聊天界面)
	 */
	private void QQ() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo info = null;
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if ("com.tencent.mobileqq".equals(pkgName)) {
				info = each;
				break;
			}
		}
		if (info == null) {
			UIUtil.showDialog(activity, "QQ", "http://im.qq.com/mobileqq/");// 未安装时提示下载
		} else {
			final Bundle params = new Bundle();
			// Builds the key-value bundle that shareToQQ reads, with the title and app name
			// written in and the summary, link and local image path taken from fields and
			// resources.
			params.putInt("req_type", 1);
			params.putString("title", "扫一扫二维码，下载智企ID");
			params.putString("summary", getString(R.string.sharetext));
			params.putString("targetUrl", SHAREURL);
			params.putString("imageUrl", imgPath);
			params.putString("appName", "ID");
			params.putInt("cflag", 2);
			// Results of this share arrive through onActivityResult, which forwards them to
			// qqShareListener.
			mTencent.shareToQQ(this, params, qqShareListener);
		}
	}
	
	/**
	 * QQ空间
	 */
	private void QZone() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo info = null;
		ResolveInfo info2 = null;
		// The loop stops at the first package that matches either name, so only one of info and
		// info2 is ever set.
		for (ResolveInfo each : matches) {
			String pkgName = each.activityInfo.applicationInfo.packageName;
			if ("com.qzone".equals(pkgName)){
				info = each;
				break;
			}else if("com.tencent.mobileqq".equals(pkgName)){
				info2 = each;
				break;
			}
		}
		
		// The share continues when either package was found, and the download dialog appears only
		// when neither was.
		if (info == null && info2 == null) {
			UIUtil.showDialog(activity, "QQ空间", "http://z.qzone.com/download.html");// 未安装时提示下载
		} else {
			ArrayList<String> img = new ArrayList<String>();
			// QZone takes the image as a list of paths, unlike the QQ share, which takes a single
			// string.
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
	
	/**
	 * 返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			// Passes every result, whatever its requestCode, to the Tencent SDK, which reports it
			// through qqShareListener.
			Tencent.handleResultData(data, qqShareListener);
		}
	}
	
	/**
	 * OpenSDK回调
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
	
	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo returns share results by relaunching this activity with a new intent; passing this
		// as the handler routes them to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onDestroy() {
		// Frees the shared bitmap last, after no share method can run, which is why the share
		// methods never recycle it.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void leftClick() {
		// Both header buttons simply close the screen.
		finish();
	}
	
	@Override
	protected void rightClick() {
		finish();
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 each show a success, cancel or failure toast, and only the failure
		// toast adds the SDK's message; any other code shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 *新浪授权类
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * Each authorisation callback ignores its input and does nothing.
		 */
		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

}
