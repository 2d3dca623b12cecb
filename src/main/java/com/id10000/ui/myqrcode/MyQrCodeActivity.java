/*
 * Shows a QR code for a user, a company or a discussion group, chosen by the type extra (0, 1 or
 * 2), with a matching title, name and scan tip. init reads the extras for that type and fixes
 * qrcodePath. initView binds the views, and initData draws the code into the shared bitmap field.
 * The right title button opens a bottom menu that writes that bitmap to qrcodePath as PNG and
 * registers it with the media store. It then either forwards the file to FriendRedirectActivity or
 * reports the saved path. onDestroy recycles the bitmap, so it must not be used afterwards.
 */
package com.id10000.ui.myqrcode;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class MyQrCodeActivity extends BaseActivity {
	Bitmap bitmap;// 生成的二维码
	private Bitmap bmpHead;
	private TextView tvName, tvId;
	private ImageView ivHead, ivGender, ivQrCode;
	private int type;// 0代表个人 1代表公司 2代表discussion
	/**
	 * Sizes are in dp and initData multiplies them by density, e.g. 225 at density 3.0 gives a 675
	 * px square, with 25 dp (75 px) as the last createQrCode argument.
	 */
	public final int QR_WIDTH = 225, QR_HEIGHT = 225;// 二维码宽度和高度
	private UserEntity uEntity;// 用户
	private long coid;// 公司id
	private String logo;// 公司logo
	private String coname;// 公司名字
	private String disc_id, dname;// 群组id和名字
	private float density;
	private TextView tv_tip;// 二维码扫码提示
	/**
	 * Stays empty when type is not 0, 1 or 2, and for type 0 when uEntity is missing.
	 */
	private String qrcodePath = "";// 保存二维码的路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.layoutId = R.layout.activity_myqrcode;
		this.activity = this;
		super.onCreate(savedInstanceState);
		init();// 初始化值
		// init finishes the screen when the user code has no user to show
		if (isFinishing()) {
			return;
		}
		initView();// 初始化页面
		initData();// 初始化数据
		initListener();// 初始化监听

	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// Any type other than 0, 1 or 2 reads no extras and leaves qrcodePath empty. File names
		// embed the id, e.g. type 1 with coid 42 gives IMAGE_PATH + "qrcode_code42.png", so each
		// user, company and group writes its own file.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			uEntity = (UserEntity) getIntent().getSerializableExtra("uEntity");
			// Without the entity nothing can be shown, so the screen toasts and finishes here.
			if (uEntity == null) {
				Toast.makeText(activity, R.string.getuserinfofailed, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				qrcodePath = ContentValue.IMAGE_PATH + "qrcode_user" + uEntity.getUid() + ".png";
			}
		} else if (type == 1) {
			coid = getIntent().getLongExtra("coid", 0);
			logo = getIntent().getStringExtra("logo");
			coname = getIntent().getStringExtra("coname");
			qrcodePath = ContentValue.IMAGE_PATH + "qrcode_code" + coid + ".png";
		} else if (type == 2) {
			disc_id = getIntent().getStringExtra("disc_id");
			dname = getIntent().getStringExtra("dname");
			qrcodePath = ContentValue.IMAGE_PATH + "qrcode_did" + disc_id + ".png";
		}
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		if (type == 0) {
			top_content.setText(R.string.my_qrcode);
		} else if (type == 1) {
			top_content.setText(R.string.company_qrcode);
		} else if (type == 2) {
			top_content.setText(R.string.dis_qrcode);
		}
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.wallet_more);
		top_rightLy.setOnTouchListener(new ButtonTouchListener());

		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivGender = (ImageView) findViewById(R.id.iv_gender);
		tvId = (TextView) findViewById(R.id.tv_id);
		ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
		
		tv_tip = (TextView) findViewById(R.id.tv_tip);

	}

	/**
	 * Each branch fills the header and then builds the code. A WriterException from createQrCode
	 * is only printed and leaves bitmap unset. In that case the save entry does nothing and the
	 * share entry shows its failure toast.
	 */
	private void initData() {
		if (type == 0) {
			StringUtils.getIsNotUrl(uEntity.getHdurl(), uEntity.getHeader(),ivHead,options,ImageLoader.getInstance());
			// Falls back to the uid as the name when the nickname is null or empty. Gender "1"
			// gets the boy icon; any other value, null included, gets the girl icon.
			if (TextUtils.isEmpty(uEntity.getNickname())) {
				tvName.setText(uEntity.getUid());
			} else {
				tvName.setText(uEntity.getNickname());
			}
			if ("1".equals(uEntity.getGender())) {
				ivGender.setImageResource(R.drawable.icon_boy);
			} else {
				ivGender.setImageResource(R.drawable.icon_girl);
			}
			tvId.setText(uEntity.getUid());
			try {
				// A null nickname becomes an empty string because URLEncoder.encode cannot take
				// null; the one-argument encode uses the platform default charset.
				String nickname = uEntity.getNickname() == null ? "" : uEntity.getNickname();
				bitmap = StringUtils.createQrCode("http://m.chatapp.example/?user=" + uEntity.getUid() + "&coid=" + uEntity.getCoid() + "&name=" + URLEncoder.encode(nickname), ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.id_qrcode_icon), (int) (QR_WIDTH * density), (int) (QR_HEIGHT * density), (int) (25 * density));
				ivQrCode.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		} else if (type == 1) {
			tv_tip.setText("扫一扫上面的二维码，关注我的企业号");
			StringUtils.getIsNotUrl(logo, null,ivHead,options,ImageLoader.getInstance());
			tvName.setText(coname);
			ivGender.setVisibility(View.GONE);
			try {
				// A first code with the bundled icon is shown at once. The listener below rebuilds
				// it with the downloaded company logo once that load completes.
				bitmap = StringUtils.createQrCode("http://m.chatapp.example/?follow=" + coid, ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.id_qrcode_icon), (int) (QR_WIDTH * density), (int) (QR_HEIGHT * density), (int) (25 * density));
				ivQrCode.setImageBitmap(bitmap);
			} catch (WriterException e1) {
				e1.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(logo, ivHead, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// Runs when the logo has loaded. The new code replaces the bitmap field, so
					// later saves and shares use the logo version; any exception keeps the earlier
					// code.
					try {
						bitmap = StringUtils.createQrCode("http://m.chatapp.example/?follow=" + coid, arg2, (int) (QR_WIDTH * density), (int) (QR_HEIGHT * density), (int) (25 * density));
						ivQrCode.setImageBitmap(bitmap);
					} catch (Exception e) {

					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
		} else if (type == 2) {
			tvId.setVisibility(View.INVISIBLE);
			tv_tip.setText("用ID扫一扫扫描上面的二维码，加入群组");
			ivHead.setImageResource(R.drawable.head_discussion);
			tvName.setText(dname);
			ivGender.setVisibility(View.GONE);
			tvId.setText(disc_id);
			try {

				bitmap = StringUtils.createQrCode("http://m.chatapp.example/?disc_id=" + disc_id, ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.id_qrcode_icon), (int) (QR_WIDTH * density), (int) (QR_HEIGHT * density), (int) (25 * density));
				ivQrCode.setImageBitmap(bitmap);
			} catch (WriterException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void initListener() {

	}

	/**
	 * 将方形图片裁剪为圆角图形
	 * 
	 * @param bmp
	 * @param radius
	 *            传入图片的宽
	 */
	public Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
		// Scales bmp to radius x radius when either side differs, so the output is always that
		// square, e.g. a 200x150 input with radius 130 becomes 130x130.
		Bitmap sbmp;// 将要处理的图片
		if (bmp.getWidth() != radius || bmp.getHeight() != radius)
			sbmp = Bitmap.createScaledBitmap(bmp, radius, radius, false);
		else
			sbmp = bmp;
		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);// 拿到画布
		final Paint paint = new Paint();// 拿到画笔
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
		final RectF rectF = new RectF(0, 0, sbmp.getWidth(), sbmp.getHeight());
		paint.setAntiAlias(true);// 抗锯齿
		paint.setDither(true);
		// Starts from a fully transparent canvas, so pixels outside the outline stay clear.
		canvas.drawARGB(0, 0, 0, 0);// 填充整个Canvas

		// The outline is given in a 130-unit box and spans 1.01 to 129 on each axis, with curved
		// corners and straight middle sides. The matrix below scales it to the bitmap, e.g. width
		// 260 gives factor 2.0, so the start point lands at 129.44, 2.02. Only the width is used
		// because sbmp is square.
		Path p = new Path();
		p.moveTo(64.72f, 1.01f);
		p.cubicTo(122.6f, 1.27f, 129.0f, 25.98f, 129.0f, 57.3f);
		p.lineTo(129.0f, 72.77f);
		p.cubicTo(128.16f, 124.92f, 100.61f, 129.53f, 64.72f, 128.95f);
		p.cubicTo(5.43f, 128.86f, 1.01f, 104.1f, 1.01f, 72.77f);
		p.lineTo(1.01f, 57.3f);
		p.cubicTo(1.01f, 25.98f, 6.06f, 0.33f, 64.72f, 1.01f);
		p.close();
		Matrix matrix = new Matrix();
		matrix.setScale(sbmp.getWidth() / 130.0f, sbmp.getWidth() / 130.0f);
		p.transform(matrix);
		canvas.drawPath(p, paint);

		// SRC_IN keeps the bitmap's pixels only where the filled outline was drawn; everything
		// outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rectF, paint);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 设置抗锯齿
		return output;// 返回裁剪后的图片
	}

	/**
	 * 创建菜单项
	 */
	private void createMenuView() {
		// Builds a bottom sheet from item_select_2: item 1 shares the code, item 2 saves it and
		// cancel just closes it; each choice dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog =builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_2, null);
		RelativeLayout rl_item1 = (RelativeLayout) view.findViewById(R.id.rl_item1);
		RelativeLayout rl_item2 = (RelativeLayout) view.findViewById(R.id.rl_item2);
		TextView tv_item1 = (TextView) view.findViewById(R.id.tv_item1);
		TextView tv_item2 = (TextView) view.findViewById(R.id.tv_item2);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		tv_item1.setText(R.string.share_qrcode);
		tv_item2.setText(R.string.sava_address);

		rl_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Share writes the file first, then forwards it only if a code was built and the
				// file exists, passing its path, name and size.
				if (bitmap != null) {
					saveMyBitmap(bitmap,true);
				}
				File file = new File(qrcodePath);
				if (bitmap != null && file.exists()) {
					Intent intent = new Intent();
					intent.setClass(activity, FriendRedirectActivity.class);
					intent.putExtra("imagepath", qrcodePath);
					intent.putExtra("filename", file.getName());
					intent.putExtra("filesize", file.length());
					activity.startActivity(intent);
				}else{
					UIUtil.toastDiyByText(MyQrCodeActivity.this, "分享失败", "", Toast.LENGTH_SHORT);
				}
				dialog.dismiss();
				
			}
		});
		
		rl_item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saving without a code shows nothing; the dialog still closes.
				if (bitmap!=null) {
					saveMyBitmap(bitmap,false);
				}
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// The view is set after show because AlertDialog installs its own layout while showing,
		// which would replace a view set earlier; the window gravity, size and animation are also
		// applied only once the window exists.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
	}
	
	/**
	 * isShare is true for share and false for save. It picks the error text, and only save shows a
	 * success toast with the path.
	 */
	public void saveMyBitmap(Bitmap bitmap,boolean isShare) {
		// The directory must exist before the file inside it can be created.
		FileUtils.createDirFile(ContentValue.IMAGE_PATH);
		File f = new File(qrcodePath);
		try {
			// If creating the file fails, the error toast is shown and the method still tries to
			// open the stream; that step returns on its own failure.
			f.createNewFile();
		} catch (IOException e) {
			if (isShare) {
				UIUtil.toastDiyByText(this, "分享失败", "", Toast.LENGTH_SHORT);
			}else{
				UIUtil.toastDiyByText(this, "保存图片时出错", "", Toast.LENGTH_SHORT);
			}
			
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (isShare) {
				UIUtil.toastDiyByText(this, "分享失败", "", Toast.LENGTH_SHORT);
			}else{
				UIUtil.toastDiyByText(this, "保存图片时出错", "", Toast.LENGTH_SHORT);
			}
			return;
		}
		// PNG is lossless, so the quality value 100 is ignored and the bitmap is written in full.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

		// 把文件插入到系统图库
		try {
			// The media row points at the file through DATA and records its size as f.length() at
			// this moment. The flush shares this try block, so an IOException from either is only
			// printed and no toast appears.
			ContentResolver contentResolver = getContentResolver();
			ContentValues values = new ContentValues(4);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
			values.put(MediaStore.Images.Media.SIZE, f.length());
			values.put(MediaStore.Images.Media.DATA, f.getPath());
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The close result decides the last message. Save reports success with the full path,
			// and share shows nothing here, leaving the caller to forward the file.
			fOut.close();
			if (!isShare) {
				UIUtil.toastDiyByText(this, "保存图片成功" + qrcodePath, "", Toast.LENGTH_SHORT);
			}
		} catch (IOException e) {
			if (isShare) {
				UIUtil.toastDiyByText(this, "分享失败", "", Toast.LENGTH_SHORT);
			}else{
				UIUtil.toastDiyByText(this, "保存图片时出错", "", Toast.LENGTH_SHORT);
			}
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		// createMenuView is called only from here.
		createMenuView();
	}

	@Override
	protected void onDestroy() {

		// The bitmap is recycled before super.onDestroy. ivQrCode still holds it, so nothing may
		// draw or save it after this point.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
