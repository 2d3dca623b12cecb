/*
 * Lets the user create a group: choose a head image by camera or album, then enter a name and
 * continue to FriendDiscussionActivity with the name and image path. Images from either source
 * have their orientation checked, are rewritten if needed and are handed to PhotoUtils.cropPhoto.
 * A later result with request code 2 supplies the cropped file, which upload stores in imagePath
 * and shows. mTakePicturePath is saved and restored across recreation, so the camera result can
 * still find its file if the activity is rebuilt while the camera app is open. A successful return
 * under request code 4 closes this screen.
 */
package com.id10000.ui.discussion;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DecodeUtils;
import com.id10000.frame.common.ExifUtils;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.FriendDiscussionActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Title：创建群组
 */
public class DiscussionAddActivity extends BaseActivity {

    /**
     * File the camera is told to write to. A new name is made on each camera tap, and case 1 of
     * onActivityResult reads it back.
     */
    private String mTakePicturePath = "";
    /**
     * Empty until a cropped image arrives through upload. The Next button passes it on even when
     * it is still empty, so no head image is not an error.
     */
    private String imagePath = "";

    private FrameLayout fl_head;
    private ImageView iv_head;
    private EditText et_name;
    private Button b_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        this.BACK_STATE = true;
        activity = this;
        layoutId = com.id10000.R.layout.activity_disc_add;
        super.onCreate(savedInstanceState);
        // Restores the pending camera path; on a first launch the field keeps its empty default.
        if (savedInstanceState != null) {
            mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
        }
        // Views must be looked up in initView before initListener attaches click handlers to them.
        init();
        initView();
        initDate();
        initListener();
    }


    private void init() {}

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.createdis);
        fl_head = (FrameLayout) findViewById(R.id.fl_head);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        et_name = (EditText) findViewById(R.id.et_name);
        b_next = (Button) findViewById(R.id.b_next);
    }

    private void initDate() {}

    private void initListener() {
        fl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               createHeadView();
            }
        });
        b_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name starts nothing and only shows the topic hint toast.
                if (StringUtils.isNotEmpty(et_name.getText().toString())) {
                    Intent intent = new Intent();
                    intent.setClass(activity, FriendDiscussionActivity.class);
                    // The title is passed as a resource id (an int), not as text.
                    intent.putExtra("title", R.string.createdis);
                    intent.putExtra("topic", et_name.getText().toString());
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("isNewAdd",true);
                    // Request code 4 matches case 4 of onActivityResult, which finishes this
                    // screen once the next screen returns OK.
                    startActivityForResult(intent, 4);
                } else {
                    UIUtil.toastById(R.string.dis_topic_hint, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Builds a bottom sheet with camera, album and cancel choices. Each choice closes the dialog
     * after it acts.
     */
    private void createHeadView() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_headim, null);
        RelativeLayout cameraRL = (RelativeLayout) view.findViewById(R.id.cameraRL);
        RelativeLayout albumRL = (RelativeLayout) view.findViewById(R.id.albumRL);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        // The image directory has to exist before a capture file can be created inside it.
        FileUtils.createDirFile(ContentValue.IMAGE_PATH);
        cameraRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A random UUID file name gives each capture its own file. The field is set before
                // launch so case 1 can read the path when the camera returns.
                mTakePicturePath = ContentValue.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
                File file = FileUtils.createNewFile(mTakePicturePath);
                // If the file cannot be created, no output Uri is attached, and the capture is
                // still launched.
                if (file != null)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // Request code 1 is handled by the camera case of onActivityResult.
                activity.startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        albumRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album result is handled by case 0 of onActivityResult.
                PhotoUtils.selectPhoto(DiscussionAddActivity.this);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The content view and window settings are applied after show(), once the dialog window
        // exists. The custom view then fills the bottom of the screen at full width.
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick or capture leaves
        // imagePath unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // 相册
                    // path is declared in case 0 but is in scope for the whole switch, which is
                    // why case 1 assigns it without declaring it.
                    String path = null;
                    if (data != null && data.getData() != null) {
                        // With no SD card, the method toasts and returns before any crop.
                        if (!FileUtils.isSdcardExist()) { // 判断sd卡是否存在
                            UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
                            return;
                        }
                        Uri dataUri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolves the picked content Uri to a file path through the MediaStore
                        // DATA column. If the query gives no cursor, the else branch below uses
                        // the Uri's own path instead.
                        Cursor actualimagecursor = managedQuery(dataUri, proj, null, null, null);
                        if (actualimagecursor != null) {
                            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // An empty cursor, or one that cannot move to its first row, means no
                            // crop is started.
                            if (actualimagecursor.getCount() > 0) {
                                if (actualimagecursor.moveToFirst()) {
                                    path = actualimagecursor.getString(actual_image_column_index);
                                    try {
                                        File f1 = new File(path);
                                        Uri uri = Uri.parse(path);
                                        // Only a positive EXIF orientation triggers rewriting. The
                                        // image is decoded using the screen width and height and
                                        // written back over the same file as a quality-100 JPEG.
                                        // Any exception here is ignored, and the crop still runs
                                        // on the file as it stands.
                                        int degree = ExifUtils.getExifOrientation(path);
                                        //不正常方向的照片作修正
                                        if (degree > 0) {
                                            Bitmap photobmp = DecodeUtils.decode(this, uri, widthPixels, heightPixels);
                                            if (photobmp != null) {
                                                FileOutputStream output = new FileOutputStream(f1);
                                                try {
                                                    photobmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                                                } finally {
                                                    output.close();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {}
                                    // Cropping always uses the file path, whether or not the file
                                    // was rewritten above.
                                    PhotoUtils.cropPhoto(this, this, path);
                                }
                            }
                        } else {
                            // Fallback when the query returns no cursor: the Uri's path is used
                            // directly as a file path, with the same orientation step and crop as
                            // above.
                            path = dataUri.getPath();
                            try {
                                File f1 = new File(path);
                                Uri uri = Uri.parse(path);
                                int degree = ExifUtils.getExifOrientation(path);
                                //不正常方向的照片作修正
                                if (degree > 0) {
                                    Bitmap photobmp = DecodeUtils.decode(this, uri, widthPixels, heightPixels);
                                    if (photobmp != null) {
                                        FileOutputStream output = new FileOutputStream(f1);
                                        try {
                                            photobmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                                        } finally {
                                            output.close();
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                            PhotoUtils.cropPhoto(this, this, path);
                        }
                    }
                    break;

                case 1: // 拍照

                    // The camera path comes from the field, which may have been restored in
                    // onCreate after recreation.
                    path = mTakePicturePath;
                    try {
                        File f1 = new File(path);
                        Uri uri = Uri.parse(path);
                        int degree = ExifUtils.getExifOrientation(path);
                        //不正常方向的照片作修正
                        if (degree > 0) {
                            Bitmap photobmp = DecodeUtils.decode(this, uri, widthPixels, heightPixels);
                            if (photobmp != null) {
                                FileOutputStream output = new FileOutputStream(f1);
                                try {
                                    photobmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                                } finally {
                                    output.close();
                                }
                            }
                        }

                    } catch (Exception e) {}

                    PhotoUtils.cropPhoto(this, this, path);
                    break;
                case 2:
                    // The cropped file arrives as the "path" extra. A null path leaves the current
                    // head image unchanged.
                    String tempFile = data.getStringExtra("path");
                    if (tempFile != null) {
                        upload(tempFile);
                    }
                    break;
                case 4: //建立群聊之后关闭
                    // The group-creation screen returned OK, so this screen closes too.
                    finish();
                    break;
            }
        }
    }

    public void upload(final String file) {
        imagePath = file;
        ImageLoader.getInstance().displayImage("file://" + file, iv_head, options);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path so it survives recreation; it is read back in onCreate.
        outState.putString("mTakePicturePath", mTakePicturePath);
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes the screen directly, as the left title button does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
