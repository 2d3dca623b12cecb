/*
 * Parses a version-check XML reply and, once the closing xml tag arrives, switches to the UI
 * thread to show the server version and choose between an update dialog and an up-to-date notice.
 * The update dialog's confirm button starts a worker thread that fetches the package with the
 * Apache HTTP client. response_handler streams it to a file, and mHandler relays progress and
 * completion back to the UI. When the stream ends, installApk looks for the file in external
 * storage, then in app-private storage, and opens the installer for a file whose package name
 * matches this app and, where the archive reports signatures, whose signatures match too. The
 * volatile cancelUpdate flag is shared by the dialog's cancel paths and the download loop, which
 * stops reading once it is set.
 */
package com.id10000.httpCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.ui.CenterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class ClientVersionResp2 implements HttpConnectionCallback {
	/**
	 * Each of these is filled from the XML tag of the same name while parsing; within this class
	 * only version, content and uurl change behaviour, and the rest are exposed through getters.
	 */
	private String code;
	private String msg;
	private String version;
	private String update;
	private String content;
	/**
	 * Filled from the "url" tag; when empty, the download falls back to the update_url string
	 * resource.
	 */
	private String uurl;

	/**
	 * Assigned when the update dialog is built, then updated from mHandler as download progress
	 * arrives.
	 */
	private ProgressBar mProgress;
	private TextView progressTV;
	/**
	 * Message codes for mHandler: DOWNLOAD is a progress tick, DOWNLOAD_FINISH means the stream
	 * ended and installation should start.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Volatile because it is written on the UI thread (cancel button, cancel listener) and in the
	 * worker's finally block, and read by the download loop on the worker thread.
	 */
	private volatile boolean cancelUpdate = false;
	
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * When true and no newer version qualifies, a dialog says the app is current; when false
	 * nothing is shown in that case.
	 */
	private boolean showlastest;

	public ClientVersionResp2(Activity activity, boolean showlastest) {
		this.activity = activity;
		this.showlastest = showlastest;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Walks the parser one event at a time. getName is read before the event type is checked, so
	 * on an END_TAG it holds the closing tag's name. nextText leaves the parser on the element's
	 * END_TAG, so the END_TAG check below runs in the same pass and matches only for the root. A
	 * null parser or a parse error ends quietly with a stack trace.
	 */
	@Override
	public void httpCallBack(XmlPullParser xmlPullParser) {
		try {
			while (xmlPullParser != null
					&& xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = xmlPullParser.getName();
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						this.setCode(xmlPullParser.nextText());
					}
					if ("msg".equals(tempName)) {
						this.setMsg(xmlPullParser.nextText());
					}
					if ("version".equals(tempName)) {
						this.setVersion(xmlPullParser.nextText());
					}
					if ("update".equals(tempName)) {
						this.setUpdate(xmlPullParser.nextText());
					}
					if ("content".equals(tempName)) {
						this.setContent(xmlPullParser.nextText());
					}
					if ("url".equals(tempName)) {
						this.setUurl(xmlPullParser.nextText());
					}
				}
				if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
					// The root's closing tag is the trigger: by then every field the UI needs has
					// been read.
					if ("xml".equals(tempName)) {
						// Dialogs and views must be touched on the main thread, so all UI work
						// after parsing is posted there.
						PhoneApplication.getInstance().runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										try {
											//显示版本号
											if (activity != null && activity instanceof CenterActivity) {
												// Only a CenterActivity host shows the server
												// version label.
												CenterActivity activity2 = (CenterActivity) activity;
												activity2.setVersion(getVersion());
											}
											String versionLocal = PhoneApplication.getInstance().getVersionName();
											// The update prompt needs both versions, a remote
											// version strictly newer by compareVersion, and a live
											// activity. Example: local "1.2.9" against remote
											// "1.10" compares 2 with 10, gives -1, and prompts.
											if (StringUtils.isNotEmpty(versionLocal)
													&& StringUtils.isNotEmpty(getVersion())
													&& (compareVersion(versionLocal, getVersion()) < 0)
													&& activity != null
													&& !activity.isFinishing()) {
												
												// The builder only creates the dialog; its content
												// is replaced by the custom layout after show().
												final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
												final AlertDialog dialog = builder.create();
												View view = inflater.inflate(R.layout.dialog_confirm_content, null);
												ImageView cancelBT = (ImageView) view.findViewById(R.id.cancelBT);
												final Button sureBT = (Button) view.findViewById(R.id.sureBT);
												TextView message = (TextView) view.findViewById(R.id.message);
												// Kept in fields so mHandler's runnables can update
												// the bar and percentage text during the download.
												mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
												progressTV = (TextView) view.findViewById(R.id.progressTV);
												
												// With empty content the message view keeps the
												// layout's own text.
												if (StringUtils.isNotEmpty(getContent())) {
													message.setGravity(Gravity.CENTER_VERTICAL);
													message.setText(getContent());
												}
												
												sureBT.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														// Hiding the confirm button stops a second tap from
														// starting another download; the progress bar takes
														// its place.
														sureBT.setVisibility(View.GONE);
														mProgress.setVisibility(View.VISIBLE);
														if (dialog.isShowing()) {
															String uurl = "";
															if (StringUtils.isNotEmpty(getUurl())) {
																uurl = getUurl();
															} else {
																uurl = activity.getResources().getString(R.string.update_url);
															}
															// Copied into a final local so the worker Runnable
															// can capture it.
															final String downloadUrl = uurl;
															Runnable runnable = new Runnable() {
																@Override
																public void run() {
																	Looper.prepare();
																	HttpClient newClient = null;
																	try {
																		newClient = new DefaultHttpClient();
																		final HttpUriRequest head = new HttpGet(downloadUrl);
																		// execute runs response_handler synchronously on
																		// this worker thread, so the whole status check and
																		// file write finish before the finally block.
																		newClient.execute(head, response_handler);
																	}catch (Exception e) {
																		UIUtil.toastById(R.string.downloadFail, Toast.LENGTH_SHORT);
																	}finally {
																		if (newClient != null) {
																			newClient.getConnectionManager().shutdown();
																		}
																		// Raised and the dialog closed whether the download
																		// succeeded or failed; the flag stays set unless
																		// setCancelUpdate(false) is called.
																		cancelUpdate = true;
																		dialog.dismiss();
																	}
																}
															};
															Thread t = new Thread(runnable);
															t.start();
														}
													}
												});
												
												cancelBT.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View arg0) {
														// Setting the flag makes the download loop stop
														// before its next read; without it the worker keeps
														// downloading after the dialog closes.
														cancelUpdate = true;
														dialog.dismiss();
													}
												});
												
												// Touches outside are ignored, but the back key
												// still cancels, which fires the cancel listener
												// below.
												dialog.setCanceledOnTouchOutside(false);
												dialog.setCancelable(true);
												if (!dialog.isShowing()) {
													// The custom view is set after show(): AlertDialog
													// installs its own layout when first shown, which
													// would replace a view set earlier.
													dialog.show();
													dialog.setContentView(view);
												}
												
												// Back-key cancel raises the flag just as the close
												// button does, so the download loop stops.
												dialog.setOnCancelListener(new OnCancelListener() {
													@Override
													public void onCancel(DialogInterface arg0) {
														cancelUpdate = true;
													}
												});
											
											} else if (showlastest) {

												// Reached whenever the update branch does not apply:
												// equal or older remote version, a missing version
												// string, or a finishing activity.
												final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
												final AlertDialog dialog = builder.create();
												View view = inflater.inflate(R.layout.dialog_alert, null);
												Button sureBT = (Button) view.findViewById(R.id.sureBT);
												TextView message = (TextView) view.findViewById(R.id.message);
												message.setText(R.string.lastestversion);
												
												sureBT.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														if (dialog.isShowing()) {
															dialog.dismiss();
														}
													}
												});
												dialog.setCanceledOnTouchOutside(false);
												dialog.setCancelable(true);
												if (!dialog.isShowing()) {
													dialog.show();
													dialog.setContentView(view);
													// Centres the window and stretches it to full screen
													// width.
													dialog.getWindow().setGravity(Gravity.CENTER);
													dialog.getWindow().setLayout(
															LinearLayout.LayoutParams.MATCH_PARENT,
															LinearLayout.LayoutParams.WRAP_CONTENT);
												}
											}
										} catch (Exception e) {
											// Errors here, such as a NumberFormatException from
											// compareVersion on a non-numeric segment, are printed
											// and no dialog appears.
											e.printStackTrace();
										}
									}
								});
						// Parsing stops right after the UI work is posted; later events are not
						// read.
						return;
					}
				}
				xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both cases just post work to the UI thread. The DOWNLOAD runnable reads the progress field
	 * when it runs, so it shows the latest stored value, not the value at send time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				PhoneApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressTV.setText(progress + "%");
						mProgress.setProgress(progress);
					}
				});
				break;
			case DOWNLOAD_FINISH:
				PhoneApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						installApk();
					}
				});
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Checks the two paths createApkFile can write, in the same order: external ID/download/ID.apk
	 * first, then ID.apk in the app's files directory. If neither exists and passes
	 * isPackageOfThisApp, nothing happens.
	 */
	private void installApk() {
		if (activity != null && !activity.isFinishing()) {
			String apkName = Environment
					.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "ID"
					+ File.separator
					+ "download" + File.separator + "ID.apk";
			File apkfile = new File(apkName);
			File apkfile2 = new File(PhoneApplication.getInstance()
					.getFilesDir(), "ID.apk");
			if (apkfile.exists() && isPackageOfThisApp(apkfile)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(
						Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				activity.startActivity(i);
			} else if (apkfile2.exists() && isPackageOfThisApp(apkfile2)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(
						Uri.fromFile(apkfile2),
						"application/vnd.android.package-archive");
				activity.startActivity(i);
			}
		}
	}

	/**
	 * Compares dot-separated numeric versions segment by segment, treating missing segments as 0,
	 * and returns -1, 0 or 1. Examples: "1.2" equals "1.2.0"; "2.0" against "1.9.9" returns 1. A
	 * non-numeric or empty segment, as in "1..2", throws NumberFormatException.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * False if the archive cannot be read or names another package. True if the archive reports no
	 * signatures. Otherwise the archive's signature array must equal the installed app's, element
	 * by element and in order.
	 */
	private boolean isPackageOfThisApp(File apk) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		if (archive.signatures == null) {
			return true;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Runs on the worker thread inside execute. A 200 response streams the body to disk, a 404
	 * shows a toast, and any other status is ignored.
	 */
	private ResponseHandler<Void> response_handler = new ResponseHandler<Void>() {
		@Override
		public Void handleResponse(HttpResponse response)
				throws IOException {

			int response_code = response.getStatusLine().getStatusCode();
			switch (response_code) {
			case HttpStatus.SC_OK:
				FileOutputStream fos = createApkFile();
				// getContentLength returns -1 when the length is unknown; the progress formula
				// then stays at 0.
				long length = response.getEntity().getContentLength();
				InputStream is = response.getEntity().getContent();
				int count = 0;
				int numread = 0;
				byte[] buf = new byte[1024]; 
				try {
					// Reads 1 KB chunks until read reports end of stream or the cancel flag is
					// set. Example: with length 2048, the first full read makes count 1024 and
					// progress (1024/2048)*100 = 50.
					while (!isCancelUpdate()) {
						numread = is.read(buf);
						if (numread > 0) {
							count += numread;
						}
						int progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
						setProgress111(progress);
						if (numread <= 0) {
							// Sent only on end of stream, never on cancel, so a cancelled download
							// never starts installation.
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);// 下载完毕，通知安装
							break;
						}
						fos.write(buf, 0, numread);
						fos.flush();
					}
				} finally {
					// The output stream is closed even when a read or write throws; the exception
					// still reaches execute's caller.
					if (fos != null) {
						fos.close();
					}
				}

				break;
			case HttpStatus.SC_NOT_FOUND:
				UIUtil.toastById(R.string.unfinddownload, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			return null;
		}

		@SuppressWarnings("resource")
		private FileOutputStream createApkFile() {
			FileOutputStream fos = null;
			String apkName = "ID.apk";
			boolean isSaveSDCard = false;
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果有外置sd卡
					String mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "ID"
							+ File.separator + "download";
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					File apkFile = new File(mSavePath, apkName);
					fos = new FileOutputStream(apkFile);
				} else {
					fos = PhoneApplication.getInstance().openFileOutput(apkName,
							Context.MODE_WORLD_READABLE);
				}
			} catch (FileNotFoundException e) {
				// When the external file cannot be opened, the write goes to the app's private
				// files directory instead, the second place installApk looks.
				e.printStackTrace();

				// 创建文件失败时改存到应用私有目录
				if (!isSaveSDCard) {
					try {
						fos = PhoneApplication
								.getInstance()
								.openFileOutput(
										apkName,
										Context.MODE_WORLD_READABLE);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}
			return fos;
		}

	};

	/**
	 * Polled by the download loop before each read.
	 */
	public boolean isCancelUpdate() {
		return cancelUpdate;
	}

	public void setCancelUpdate(boolean cancelUpdate) {
		this.cancelUpdate = cancelUpdate;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Stores the current percentage (0 to 100) that mHandler's runnable shows; getProgress returns
	 * the same value.
	 */
	public void setProgress111(int progress) {
		this.progress = progress;
	}

	private int progress;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUurl() {
		return uurl;
	}

	public void setUurl(String uurl) {
		this.uurl = uurl;
	}
}
