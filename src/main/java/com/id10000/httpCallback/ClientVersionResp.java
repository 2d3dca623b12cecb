/*
 * Handles the server's version-check XML reply by comparing the remote version with the installed
 * one and driving the whole update flow: prompt dialogs, a background download, progress display,
 * MD5 check and install. httpCallBack collects the reply's fields and, at the closing xml tag,
 * picks an action from the update mode, showlastest, the network type and whether an APK for the
 * same URL is already on disk. download() runs on a worker thread and posts messages 1 (progress),
 * 2 (finished) and 3 (failed or cancelled) to mHandler on the main looper, which updates the
 * dialog and notification. The flags downloading, progress, unknownTotal and cancelDownload are
 * shared between these threads, and cancelDownload is polled by the download loop. init must be
 * called with an activity before the callback runs, because dialogs, resources and receivers all
 * go through it.
 */
package com.id10000.httpCallback;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.frame.xutils.util.IOUtils;
import com.id10000.ui.CenterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;

public class ClientVersionResp implements HttpConnectionCallback {
	/**
	 * The fields from code to md5 are filled from the XML tags of the same name, except uurl,
	 * which comes from the url tag; they are read only once the closing xml tag is reached.
	 */
	private String code;//返回结果
	private String msg;//返回错误结果
	private String version;//版本号
	/**
	 * Mode 1 and 2 download silently on nettype 1, mode 3 forces a non-cancelable download dialog;
	 * modes 2 and 3 also make the install dialog non-cancelable. 0 means no automatic action.
	 */
	private int update;//更新方式 1、2、3
	/**
	 * When empty, the update_url resource is used instead, both for downloading and for naming the
	 * local APK file.
	 */
	private String uurl;//版本下载地址，可不输
	private String content;//更新内容
	/**
	 * Expected digest of the APK; when empty, both MD5 checks are skipped and any file is
	 * accepted.
	 */
	private String md5;
	/**
	 * The single download dialog; the handler writes progress into it, and null/isShowing checks
	 * keep a second copy from being stacked on top.
	 */
	private AlertDialog downloadDialog;
	/**
	 * Set by getInstance; the download thread's finally block sets it back to null, so the next
	 * getInstance builds a fresh instance.
	 */
	public static ClientVersionResp resp;
	/**
	 * True for a user-started check: a dialog is shown even without an automatic mode, and an
	 * "already latest" dialog appears when nothing newer exists.
	 */
	private boolean showlastest;
	private CenterActivity activity;
	
	/**
	 * Notification id for the ongoing download; INSTALL_ID keeps the finished-download notice
	 * separate so cancelling one leaves the other.
	 */
	private final int NF_ID=4;
	private final int INSTALL_ID=5;
	/**
	 * Polled between reads by the download loop; set by the cancel button, dialog cancel and the
	 * notification broadcast, and reset by init.
	 */
	public boolean cancelDownload=false;;  
	/**
	 * Stops download() from starting a second thread; cleared in the worker's finally block.
	 */
	private boolean downloading=false;
	/**
	 * Highest percentage reported so far; both the worker and the handler compare against it, so
	 * only increases are posted and shown.
	 */
	private int progress=0;
	public static ClientVersionResp getInstance(){
		if(resp==null)
		{
			resp=new ClientVersionResp();
		}
		return resp;
	}
	/**
	 * Resetting cancelDownload here keeps a cancel from an earlier session from stopping a new
	 * download immediately.
	 */
	public void init(CenterActivity activity,boolean showlastest)
	{
		this.activity=activity;
		this.showlastest=showlastest;
		cancelDownload=false;
	}
	@Override
	public void httpCallBack(XmlPullParser parser) {
		try{
			// Walks parser events to END_DOCUMENT; nextText leaves the parser on that element's
			// END_TAG, and the parser.next() at the loop end moves past it.
			while(parser!=null&&parser.getEventType()!=XmlPullParser.END_DOCUMENT)
			{
				String tempName=parser.getName();
				if(parser.getEventType()==XmlPullParser.START_TAG)
				{
					if("code".equals(tempName))
					{
						code=parser.nextText();
					}
					if("msg".equals(tempName))
					{
						msg=parser.nextText();
					}
					if("version".equals(tempName))
					{
						version=parser.nextText();
					}
					if("update".equals(tempName))
					{
						String p=parser.nextText();
						// A non-numeric value leaves update unchanged, so with no earlier value it
						// stays 0 and nothing is done automatically.
						if(StringUtils.isNumeric(p))
						update=Integer.parseInt(p);
					}
					if("content".equals(tempName))
					{
						content=parser.nextText();
					}
					if("url".equals(tempName))
					{
						uurl=parser.nextText();
					}
					if("md5".equals(tempName))
					{
						md5=parser.nextText();
					}
				}
				// All fields are known by the closing xml tag, so every decision is made here.
				if(parser.getEventType()==XmlPullParser.END_TAG&&"xml".equals(tempName))
				{
					// "0" is success; any other code only shows msg as a toast when it is
					// non-empty.
					if("0".equals(code))
					{
						try
						{
							activity.setVersion(version);
							String versionLocal=PhoneApplication.getInstance().getVersionName();
							// Only a non-empty remote version that isNewerVersion ranks above the
							// installed one counts as an update; anything else takes the else
							// branch, which deletes the cached APK.
							if(StringUtils.isNotEmpty(versionLocal)&&StringUtils.isNotEmpty(version)&&isNewerVersion(versionLocal,version))
							{
								File file=new File(getApkPath());
								// An earlier download for the same URL is at this path, because
								// the file name is derived from the URL.
								if(file!=null&&file.exists()&&file.length()>0)
								{
									// A transfer is already running, so only the dialog is
									// reopened; the handler keeps filling its progress bar.
									if(downloading)//正在下载,显示对话框
									{
										if(downloadDialog==null||!downloadDialog.isShowing())
										{
											createDowloadDialog();
										}
									}
									else
									{
										//校验md5
										String tempMd5=Liblksjni.getInstance().lksgetfilemd5(file.getPath());
										// A cached file whose MD5 differs is deleted and fetched
										// again by mode; a match, or no expected md5, goes
										// straight to the install dialog.
										if(StringUtils.isNotEmpty(md5)&&!md5.equals(tempMd5))
										{
											file.delete();
											// A user-started check or mode 3 asks through the
											// dialog; modes 1 and 2 restart the download silently,
											// but only on nettype 1.
											if(showlastest||update==3)
											{
												if(downloadDialog==null||!downloadDialog.isShowing())
												{
													createDowloadDialog();
												}
											}
											else if((update==1||update==2)&&PhoneApplication.getInstance().nettype==1)
											{
												download();
											}
										}
										else
										{
											//显示安装对话框
											createInstallDialog();
										}
									}
								}
								else
								{
									if(showlastest)//主动检查版本，显示升级对话框
									{
										if(downloadDialog==null||!downloadDialog.isShowing())
										{
											createDowloadDialog();
										}
									}
									else
									{
										// Cases 1 and 2 behave alike here; they differ only in how
										// cancelable the install dialog is later.
										if(update!=0)
										{
											switch(update)
											{
											case 1:if(PhoneApplication.getInstance().nettype==1) download();//nettype为1时自动下载
												break;
											case 2:
													if(PhoneApplication.getInstance().nettype==1) download();
												break;
											case 3:
												if(downloadDialog==null||!downloadDialog.isShowing())
												{
													createDowloadDialog();
												}
												break;
											}
										}
									}
								}
							}
							else
							{
							    	// The server version is not newer, so a leftover APK for this
							    	// URL is removed and can't be offered later.
							    	File file=new File(getApkPath());
							    	if(file!=null&&file.exists()&&file.length()>0)
							    	{
							    		file.delete();
							    	}
							    	if(showlastest)
							    	{
							    		final AlertDialog dialog=new AlertDialog.Builder(activity).create();
							    		View view=LayoutInflater.from(activity).inflate(R.layout.dialog_alert, null);
							    		Button sureBT=(Button)view.findViewById(R.id.sureBT);
										TextView textView=(TextView)view.findViewById(R.id.message);
										textView.setText("已经是最新版本");
										sureBT.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View arg0) {
												if(dialog.isShowing())
												{
													dialog.dismiss();
												}
											}
										});
										dialog.setCanceledOnTouchOutside(false);
									    dialog.setCancelable(false);  
										dialog.show();
										// The content view is set after show(), so it replaces the
										// layout the AlertDialog installs when first shown.
										dialog.setContentView(view);
										dialog.getWindow().setGravity(Gravity.CENTER);
										dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							    	}
								
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}						
					}
                    else 
                    {
						if(StringUtils.isNotEmpty(msg))
						{
							UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
						}
					}
				}
				parser.next();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares dot-separated numeric parts, treating missing parts as 0: "1.2" vs "1.2.1" differs
	 * at index 2 (0 < 1) and returns true; "1.10" vs "1.9" gives 10 > 9 and returns false; equal
	 * versions return false. A non-numeric part throws NumberFormatException, which httpCallBack's
	 * inner catch absorbs, so no action is taken.
	 */
	public static boolean isNewerVersion(String local,String remote)
	{
		String[] a=local.trim().split("\\.");
		String[] b=remote.trim().split("\\.");
		for(int i=0;i<Math.max(a.length,b.length);i++)
		{
			int x=i<a.length?Integer.parseInt(a[i].trim()):0;
			int y=i<b.length?Integer.parseInt(b[i].trim()):0;
			if(x!=y)
			{
				return x<y;
			}
		}
		return false;
	}
	
	/**
	 * The IllegalArgumentException for a receiver that is no longer registered (for example after
	 * it unregistered itself in onReceive) is swallowed, and the field is cleared either way.
	 */
	private void unregisterNotificationReciever()
	{
		if(notificationReciever!=null)
		{
			try
			{
				activity.unregisterReceiver(notificationReciever);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			notificationReciever=null;
		}
	}
	
	/**
	 * In modes 2 and 3 the install button does not dismiss the dialog, the cancel icon is hidden
	 * and the dialog can't be cancelled, so it stays until the user installs; other modes dismiss
	 * first, then launch the installer.
	 */
	private void createInstallDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		final AlertDialog dialog=builder.create();
		View view=LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_content, null);
		final ImageView cancelBT=(ImageView)view.findViewById(R.id.cancelBT);
		final Button sureBT=(Button)view.findViewById(R.id.sureBT);
		TextView message=(TextView)view.findViewById(R.id.message);
		sureBT.setText(R.string.install);
		if(StringUtils.isNotEmpty(content))
		{
			message.setGravity(Gravity.CENTER_VERTICAL);
			message.setText(content);
		}
		sureBT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(update!=2&&update!=3)
				{
					dialog.dismiss();
				}
				installApk();
			}
		});
		cancelBT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		if(update==2||update==3)
		{
			dialog.setCancelable(false);  
			cancelBT.setVisibility(View.GONE);
		}
		else
		{
			dialog.setCancelable(true);  
			cancelBT.setVisibility(View.VISIBLE);
		}
		dialog.show();
		dialog.setContentView(view);
	}
	/**
	 * The confirm button works in two phases tracked by its "back" tag: the first click shows the
	 * progress area, relabels the button for background download and starts download(); the second
	 * click closes the dialog and moves progress to a notification.
	 */
	private void createDowloadDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		downloadDialog=builder.create();
		View view=LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_content, null);
		final ImageView cancelBT=(ImageView)view.findViewById(R.id.cancelBT);
		final Button sureBT=(Button)view.findViewById(R.id.sureBT);
		TextView message=(TextView)view.findViewById(R.id.message);
		if(StringUtils.isNotEmpty(content))
		{
			message.setGravity(Gravity.CENTER_VERTICAL);
			message.setText(content);
		}
		sureBT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Button sureBT=(Button)downloadDialog.findViewById(R.id.sureBT);
				// Reads the tag through the dialog rather than the outer final button, but both
				// refer to the same inflated view.
				if(sureBT.getTag()!=null&&"back".equals(sureBT.getTag()))
				{
					if(downloadDialog!=null)
					{
						downloadDialog.dismiss();
					}
					createNotification();
				}
				else
				{
					RelativeLayout progressRy=(RelativeLayout)downloadDialog.findViewById(R.id.progressRy);
					TextView progressTV=(TextView)downloadDialog.findViewById(R.id.progressTV);
					ProgressBar mProgress=(ProgressBar)downloadDialog.findViewById(R.id.update_progress);
					progressRy.setVisibility(View.VISIBLE);
					// Shows the bar's current value at once, so reopening during a running
					// download doesn't start at a blank label.
					progressTV.setText(mProgress.getProgress()+"%");
					sureBT.setTag("back");
					sureBT.setText("后台下载");
					// Mode 3 hides the background button, so the download can only be followed in
					// this dialog; below Honeycomb it is hidden as well.
					if(update==3)
					{
						sureBT.setVisibility(View.GONE);
					}
					else
					{
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							sureBT.setVisibility(View.VISIBLE);
					    } else {
					    	sureBT.setVisibility(View.GONE);
					    }
					}
					download();
				}
			}
		});
		cancelBT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(downloadDialog!=null)
				{
					downloadDialog.dismiss();
				}
				Button sureBT=(Button)downloadDialog.findViewById(R.id.sureBT);
				// Cancelling only stops a transfer once it has started (tag "back"); before that
				// it just closes the prompt.
				if(sureBT.getTag()!=null&&"back".equals(sureBT.getTag()))
				{
					cancelDownload=true;
				}
			}
		});
		downloadDialog.setCanceledOnTouchOutside(false);
		if(update==3)
		{
			downloadDialog.setCancelable(false); 
			cancelBT.setVisibility(View.GONE);
		}
		else
		{
			downloadDialog.setCancelable(true); 
			cancelBT.setVisibility(View.VISIBLE);
		}
		downloadDialog.show();
		downloadDialog.setContentView(view);
		// Back-key cancellation follows the same rule as the cancel icon.
		downloadDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				Button sureBT=(Button)downloadDialog.findViewById(R.id.sureBT);
				if(sureBT.getTag()!=null&&"back".equals(sureBT.getTag()))
				{
					cancelDownload=true;
				}
			}
		});
	}
	
	/**
	 * Builds the ongoing progress notification once and reuses it; later calls cancel and repost
	 * the same object. It then re-registers the receiver that handles the notification's cancel
	 * tap, unregistering any earlier one first so it is never registered twice.
	 */
	private void createNotification(){
		if(nf==null)
		{
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
			mBuilder.setSmallIcon(R.drawable.ic_launcher_small);
		    RemoteViews view=new RemoteViews(activity.getPackageName(),R.layout.item_notification);
		    view.setTextViewText(R.id.TextView01, "正在下载");
		    view.setTextViewText(R.id.TextView03, "0%");
		    // Starts indeterminate if the server sent no content length before the user moved to
		    // background.
		    view.setProgressBar(R.id.ProgressBar01, 100, 0, unknownTotal);
		    // Tapping ll_cancel sends the broadcast that NotificationReciever turns into
		    // cancelDownload.
		    view.setOnClickPendingIntent(R.id.ll_cancel, receiveMsmIntent());
		    mBuilder.setContent(view);
		    mBuilder.setAutoCancel(false);  
		    mBuilder.setOngoing(true);  
		    nf = mBuilder.getNotification();
		    nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		else
		{
			if(nm!=null)
			{
				nm.cancel("id10000_notice", NF_ID);
			}
		}
		if(nm!=null)
		{
			nm.notify("id10000_notice", NF_ID, nf);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.httpCallback.ClientVersionResp");
		unregisterNotificationReciever();
		notificationReciever=new NotificationReciever();
		activity.registerReceiver(notificationReciever, filter);
    }
	private NotificationManager nm;
	private Notification nf;
	/**
	 * Set when the content length is unknown; the progress bars then spin instead of showing a
	 * percentage.
	 */
	private boolean unknownTotal=false;
	 /**
	  * Bound to the main looper so the worker thread can update dialogs and notifications through
	  * messages.
	  */
	 Handler mHandler = new Handler(Looper.getMainLooper()) {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            try {  
	                switch(msg.what){  
	                case 1:  
	                	// Message 1 carries "count,total" as text.
	                	String[] ss=((String)msg.obj).split(",");
	                	// A total of 0 or less switches both bars to indeterminate and skips the
	                	// percentage.
	                	if(Integer.parseInt(ss[1])<=0)
	                	{
	                		unknownTotal=true;
	                		if(downloadDialog!=null&&downloadDialog.isShowing())
	                		{
	                			((ProgressBar)downloadDialog.findViewById(R.id.update_progress)).setIndeterminate(true);
	                		}
	                		if(nf!=null&&nm!=null)
	                		{
	                			nf.contentView.setProgressBar(R.id.ProgressBar01, 100, 0, true);
	                			nm.notify("id10000_notice", NF_ID, nf);
	                		}
	                		break;
	                	}
	                    // The long multiply keeps count*100 from overflowing int on files over
	                    // about 21 MB; e.g. count 300000 of total 1200000 gives 30000000/1200000 =
	                    // 25.
	                    int progress=(int)(Integer.parseInt(ss[0])*100L/Integer.parseInt(ss[1]));  
	                    // Only a rise is shown, so repeated or late messages can't move the bar
	                    // backwards.
	                    if(progress>ClientVersionResp.this.progress)
	                    {
	                    	ClientVersionResp.this.progress=progress;
		                    if(downloadDialog!=null&&downloadDialog.isShowing())
		                    {
		                    	ProgressBar mProgress = (ProgressBar)downloadDialog.findViewById(R.id.update_progress);
		                    	TextView progressTV=(TextView)downloadDialog.findViewById(R.id.progressTV);
		                    	progressTV.setText(ClientVersionResp.this.progress+"%");
			                    mProgress.setProgress(ClientVersionResp.this.progress); 
		                    }
		                    if(nf!=null)//后台下载通知状态栏
		                    {
		                    	nf.contentView.setTextViewText(R.id.TextView03, ClientVersionResp.this.progress+"%");
		    					nf.contentView.setProgressBar(R.id.ProgressBar01, 100, ClientVersionResp.this.progress, false);
			        			if(nm!=null)
			        			{
			        				nm.notify("id10000_notice", NF_ID, nf);
			        			}
		    				}		                     
	                    }                    
	                    break;  
	                // On completion, a silent download (no notification and no visible dialog)
	                // posts a tap-to-install notification; otherwise the dialog is closed and
	                // modes 2 and 3 show the install dialog while other modes open the installer
	                // at once.
	                case 2:   
	                	unregisterNotificationReciever();
	                	if(nm!=null)//下载完成取消状态栏通知，弹出安装通知或安装对话框
	                	{
	                		nm.cancel("id10000_notice", NF_ID);  
	                	}
	                	if(nf==null&&(downloadDialog==null||!downloadDialog.isShowing()))
	                	{
		                	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
		                    TaskStackBuilder stackBuilder = TaskStackBuilder.from(activity);  
		                    stackBuilder.addNextIntent(getInstallIntent());
		                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing
		                    // PendingIntent with request code 0 instead of keeping stale ones.
		                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT); 
		                    mBuilder.setContentIntent(resultPendingIntent);  
		                    mBuilder.setSmallIcon(R.drawable.ic_launcher_small);     
		                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),  
		                            R.mipmap.ic_launcher));  
		                    mBuilder.setTicker("ID 已升级到最新版本");
		                    mBuilder.setContentTitle("升级提示"); 
		                    mBuilder.setContentText("ID 已升级到最新版本，点击安装");
		                    mBuilder.setAutoCancel(true);  
		                    NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		        			Notification notification=null;  
		                    notification = mBuilder.getNotification();
		        			mNotificationManager.notify("id10000_notice",INSTALL_ID, notification);
	                	}
	                	else
	                	{
	                		if(downloadDialog!=null&&downloadDialog.isShowing())
		                	{
		                		downloadDialog.dismiss();
		                	}
		                	
		                	if(update==2||update==3)
		    				{
		                		createInstallDialog();
		    				}
		    				else
		    				{
		    					installApk();
		    				}
	                	}
	                	break;
	                // Failure or cancellation: the toast only appears with the dialog open, and in
	                // mode 3 the dialog stays open after it.
	                case 3:  
	                	if(downloadDialog!=null&&downloadDialog.isShowing())
	                	{
	                		UIUtil.toastById(R.string.downloadFail,Toast.LENGTH_SHORT);
	                	}
	                	unregisterNotificationReciever();
	                	if(update!=3&&downloadDialog!=null&&downloadDialog.isShowing())
	                	{
	                		downloadDialog.dismiss();
	                	}
	                	if(nm!=null)
	                	{
	                		nm.cancel("id10000_notice", NF_ID);  
	                	}
	                	break;  
	                }  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	            }  
	        }  
	 };
	/**
	 * Chooses the URL the same way getApkPath does, so the file written here is the one the
	 * callback later finds and checks.
	 */
	private void download()
	{
		if(!downloading)
		{
			downloading=true;
			progress=0;
			unknownTotal=false;
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					String url;
					if (StringUtils.isNotEmpty(uurl)) {
						url=uurl;
					}
					else {
						url=PhoneApplication.getInstance().getResources().getString(R.string.update_url);
					}
					String apkpath=getApkPath();
					FileOutputStream fout=null;
					OutputStream out=null;
					BufferedInputStream bis=null;
					// The partial download goes to the APK path without ".apk", so existence
					// checks never treat an unfinished file as a finished APK; it is renamed only
					// after the MD5 check passes.
					File fileTemp=new File(apkpath.substring(0, apkpath.lastIndexOf(".")));
					File file=null;
					try
					{
						URL u=new URL(url);
						URLConnection connection=u.openConnection();
						// Ten-second connect and read timeouts; a timeout is thrown and handled by
						// the catch as a failure.
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(10000);
						bis=new BufferedInputStream(connection.getInputStream());
						byte[] bytes=new byte[4096];
						int len=0;int count=0;
						// getContentLength returns -1 when the server sends no length, which leads
						// into the unknown-total branch below.
						int total = connection.getContentLength();
						fout = new FileOutputStream(fileTemp);
						out=new BufferedOutputStream(fout);
						// Cancellation is noticed between 4096-byte reads, so up to one more chunk
						// may still be written after the flag is set.
						while((len=bis.read(bytes))!=-1&&cancelDownload==false)
						{
							out.write(bytes, 0, len);
							count+=len;
							if (total <= 0) {
								// count equals len only on the first chunk, so a single message
								// switches the UI to indeterminate.
								if (count == len) mHandler.obtainMessage(1, count+","+total).sendToTarget();
								continue;
							}
							int progress = (int) (count * 100L / total); 
							// Posting only when the whole percentage rises caps progress messages
							// at about one per percent.
							if (progress > ClientVersionResp.this.progress) {
								mHandler.obtainMessage(1, count+","+total).sendToTarget();  
							}
						}
						out.flush();
						// A cancelled transfer deletes the partial file and reports through
						// message 3 like a failure.
						if(cancelDownload)
						{
							if(fileTemp!=null&&fileTemp.exists())
							{
								fileTemp.delete();
							}
							mHandler.obtainMessage(3).sendToTarget();
							return;
						}
						//检验下载文件MD5
						String tempMd5=Liblksjni.getInstance().lksgetfilemd5(fileTemp.getPath());
						// A digest mismatch discards the file and reports failure; nothing is
						// renamed to the .apk path.
						if(StringUtils.isNotEmpty(md5)&&!md5.equals(tempMd5))
						{
							if(fileTemp!=null&&fileTemp.exists())
							{
								fileTemp.delete();
							}
							mHandler.obtainMessage(3).sendToTarget();
							return;
						}
						file=new File(apkpath);
						fileTemp.renameTo(file);
						mHandler.obtainMessage(2).sendToTarget();
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						if(fileTemp!=null&&fileTemp.exists())
						{
							fileTemp.delete();
						}
						if(file!=null&&file.exists())
						{
							file.delete();
						}
						mHandler.obtainMessage(3).sendToTarget();
					}
					finally
					{
						IOUtils.closeQuietly(bis);
						IOUtils.closeQuietly(out);
						IOUtils.closeQuietly(fout);
						// Runs on every path, including cancel and MD5 failure, so a new
						// download() can start afterwards.
						downloading=false;
						resp=null;
					}
				}
			}).start();
		}
	}
	
	/**
	 * Does nothing when no non-empty APK exists at the expected path.
	 */
	private void installApk()
	{
		Intent intent=getInstallIntent();
		if(intent!=null)
		{
			activity.startActivity(getInstallIntent());
		}
	}
	
	/**
	 * Returns null for a missing or empty file; otherwise a VIEW intent typed as a package archive
	 * with NEW_TASK set.
	 */
	private Intent getInstallIntent(){
		File apkfile=new File(getApkPath());
		Intent intent=null;
		if(apkfile.exists()&&apkfile.length()>0)
		{
			intent = new Intent("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		}
		return intent;
	}
	
	/**
	 * Uses an ID/download folder on mounted external storage, creating it if needed, else the
	 * app's files directory; the file name is the MD5 of the URL, so one URL always maps to one
	 * file.
	 */
	private String getApkPath()
	{
		String url;
		if (StringUtils.isNotEmpty(uurl)) {
			url=uurl;
		}
		else {
			url=activity.getResources().getString(R.string.update_url);
		}
		String apkpath="";
		 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断SD卡是否存在并且是可用
			 String mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ID" +File.separator + "download";
		    	File file = new File(mSavePath);
		        if(!file.exists()){//判断文件目录是否存在
		            file.mkdirs();
		        }
		        apkpath = mSavePath +File.separator + MD5.GetMD5Code(url) + ".apk";
	    } else { 
	    	apkpath =PhoneApplication.getInstance().getFilesDir()+File.separator + MD5.GetMD5Code(url) + ".apk";
	    }
	    return apkpath; 
	}
	
	private NotificationReciever notificationReciever;
	
	/**
	 * Cancels the progress notification and sets cancelDownload; the worker then stops at its next
	 * read and sends message 3.
	 */
	public class NotificationReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{
				if(nm!=null)
				{
					nm.cancel("id10000_notice", NF_ID);
				}
				cancelDownload=true;
				if(notificationReciever!=null)
				{
					activity.unregisterReceiver(notificationReciever); 
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * The action matches the filter registered in createNotification; request code 0 and no flags
	 * mean an existing PendingIntent for this intent is reused.
	 */
	private PendingIntent receiveMsmIntent(){
		Intent intent = new Intent("com.id10000.httpCallback.ClientVersionResp");
	    PendingIntent contentIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
		return contentIntent;
	}
}
