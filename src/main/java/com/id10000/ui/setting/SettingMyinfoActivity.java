/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, gender, birthday and
 * company. updateUi reads the user row for the current uid from the local FinalDb and fills the
 * views. It also copies the avatar and signature into the friend data and sends two broadcasts.
 * Gender and birthday are picked in bottom dialogs and sent through UserHttp.setUserInfo. Nickname
 * and signature are edited in child activities, and their RESULT_OK makes the page reload. A new
 * avatar comes from the camera or a picked image, is re-encoded when its EXIF orientation is
 * non-zero, then cropped, and the returned path is uploaded. isUpdate records a change so that
 * leaving the page returns RESULT_OK.
 */
package com.id10000.ui.setting;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DecodeUtils;
import com.id10000.frame.common.ExifUtils;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.http.MsgHttp;
import com.id10000.http.PhotoHttp;
import com.id10000.http.UserHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CompanyInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Also acts as the DatePicker's date-change listener, so picker changes in the birthday dialog go
 * straight into mDate.
 */
public class SettingMyinfoActivity extends BaseActivity implements DatePicker.OnDateChangedListener {

    /**
     * Local database handle, opened in onCreate. It is used for the user lookup and passed to
     * every UserHttp and PhotoHttp call.
     */
    private FinalDb db;
    /**
     * Target file for the camera shot. It is saved in onSaveInstanceState and restored in
     * onCreate, so request 1 can still find the photo if the activity was recreated while the
     * camera was open.
     */
    private String mTakePicturePath = "";
    private ImageView headIV;
    private RelativeLayout headRy, signRy, nicknameRy, genderRy, birthdayRy;
    private TextView signTV, nicknameTV, idnumTV, genderTV, birthdayTV;

    private UserEntity userEntity;
    private LinearLayout companyLy;
    private RelativeLayout companyRy;
    /**
     * Set by results 4 and 5 and by upload. The back button and the left button return RESULT_OK
     * only when it is true.
     */
    private Boolean isUpdate = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Upload keys handed to MsgHttp.cancelFileupload in onDestroy.
     */
    private List<String> filekeys = new ArrayList<>();

    /**
     * Screen size, used as the decode bounds when a photo with an EXIF rotation is rewritten.
     */
    private int widthPixels;
    private int heightPixels;
    /**
     * Working date for the birthday dialog. A new instance is created each time the dialog opens,
     * and onDateChanged moves it.
     */
    private Calendar mDate;
    private String birthdayString;
    /**
     * Date the picker opens on, set by updateUi. The month is zero-based as in Calendar, so
     * "19900315" gives 1990, 2 and 15.
     */
    private int yearr;
    private int monthh;
    private int dayy;
    private String birthday;
    private AlertDialog dialogBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity and layoutId are inherited fields; they are filled before super.onCreate runs.
        activity = this;
        layoutId = R.layout.activity_settingmyinfo;
        super.onCreate(savedInstanceState);
        // Restores the pending camera path after the activity is recreated.
        if (savedInstanceState != null) {
            mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
        }
        db = FinalDb.create(this);
        // Inherited image options. The default head drawable shows while loading and for an empty
        // or failed URI, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

        // initView must come first because updateUi writes into the views. updateUi must run
        // before any click because the gender dialog reads userEntity.
        initView();
        updateUi();
        signRy.setOnClickListener(this);
        genderRy.setOnClickListener(this);
        birthdayRy.setOnClickListener(this);
        nicknameRy.setOnClickListener(this);
        companyRy.setOnClickListener(this);
        headRy.setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.tab_setting);
        top_content.setText(R.string.myinfo);
        headIV = (ImageView) findViewById(R.id.headIV);
        headRy = (RelativeLayout) findViewById(R.id.headRy);
        signRy = (RelativeLayout) findViewById(R.id.signRy);
        nicknameRy = (RelativeLayout) findViewById(R.id.nicknameRy);
        genderRy = (RelativeLayout) findViewById(R.id.genderRy);
        birthdayRy = (RelativeLayout) findViewById(R.id.birthdayRy);
        signTV = (TextView) findViewById(R.id.signTV);
        nicknameTV = (TextView) findViewById(R.id.nicknameTV);
        idnumTV = (TextView) findViewById(R.id.idnumTV);
        genderTV = (TextView) findViewById(R.id.genderTV);
        birthdayTV = (TextView) findViewById(R.id.birthdayTV);
        companyLy = (LinearLayout) findViewById(R.id.companyLy);
        companyRy = (RelativeLayout) findViewById(R.id.companyRy);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.headRy:
                createHeadView();
                break;
            case R.id.nicknameRy:
                intent = new Intent();
                intent.setClass(activity, SettingNicknameActivity.class);
                intent.putExtra("leftText", R.string.info);
                intent.putExtra("nickname", nicknameTV.getText().toString());
                activity.startActivityForResult(intent, 5);
                break;
            case R.id.genderRy:
                createGenderView();
                break;
            case R.id.birthdayRy:
                createBirthdayView();
                break;
            case R.id.signRy:
                intent = new Intent();
                intent.setClass(activity, SettingSignActivity.class);
                intent.putExtra("leftText", R.string.info);
                activity.startActivityForResult(intent, 4);
                break;
            case R.id.companyRy:
                // The company page opens only for a positive company id; otherwise the tap does
                // nothing.
                if (StringUtils.getCoid() > 0) {
                    intent = new Intent();
                    intent.setClass(activity, CompanyInfoActivity.class);
                    intent.putExtra("coid", StringUtils.getCoid());
                    intent.putExtra("noAdd", true);
                    intent.putExtra("leftText", R.string.myinfo);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Bottom sheet for gender. "1" is shown as boy and "2" as girl, matching updateUi, and any
     * other value leaves both check marks hidden.
     */
    private void createGenderView() {
        Builder builder = new Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_gender, null);
        RelativeLayout boyButton = (RelativeLayout) view.findViewById(R.id.boy);
        RelativeLayout girlButton = (RelativeLayout) view.findViewById(R.id.girl);
        final ImageView boychecked = (ImageView) view.findViewById(R.id.boychecked);
        final ImageView girlchecked = (ImageView) view.findViewById(R.id.girlchecked);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        if ("1".equals(userEntity.getGender())) {
            boychecked.setVisibility(View.VISIBLE);
            girlchecked.setVisibility(View.INVISIBLE);
        } else if ("2".equals(userEntity.getGender())) {
            boychecked.setVisibility(View.INVISIBLE);
            girlchecked.setVisibility(View.VISIBLE);
        } else {
            boychecked.setVisibility(View.INVISIBLE);
            girlchecked.setVisibility(View.INVISIBLE);
        }
        boyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                boychecked.setVisibility(View.VISIBLE);
                girlchecked.setVisibility(View.INVISIBLE);
                // Sends only the gender, as the third argument, with the other fields null, then
                // closes the sheet.
                UserHttp.getInstance().setUserInfo(StringUtils.getUid(), null, "1", null, null, db,
                        SettingMyinfoActivity.this);
                dialog.dismiss();
            }
        });
        girlButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                boychecked.setVisibility(View.INVISIBLE);
                girlchecked.setVisibility(View.VISIBLE);
                UserHttp.getInstance().setUserInfo(StringUtils.getUid(), null, "2", null, null, db,
                        SettingMyinfoActivity.this);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The content view and window settings are applied after show(). This replaces the layout
        // AlertDialog installs when it is first shown and makes the sheet span the full width at
        // the bottom.
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    private void createBirthdayView() {
        // A fresh Calendar each time, so picks from a dialog that was dismissed without finishing
        // are dropped.
        mDate = Calendar.getInstance();
        // start from the date the picker shows, so finishing without a change keeps it
        mDate.set(yearr, monthh, dayy);
        Builder builder = new Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.diglog_timepicker, null);
        TextView tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
        TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        DatePicker dp_birthday = (DatePicker) view.findViewById(R.id.dp_birthday);
        tv_finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Formats mDate as yyyyMMdd, for example 15 March 1990 becomes "19900315", and
                // sends it as the fourth argument.
                UserHttp.getInstance().setUserInfo(StringUtils.getUid(), null, null,
                        getStringDate(mDate.getTimeInMillis()), null, db, SettingMyinfoActivity.this);
                dialog.dismiss();
            }
        });
        tv_birthday.setText(R.string.birthtime);
        // Opens on the stored date and registers this activity, so each change calls
        // onDateChanged.
        dp_birthday.init(yearr, monthh, dayy, this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Bottom sheet offering a camera shot or an existing image for the avatar.
     */
    private void createHeadView() {
        Builder builder = new Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_headim, null);
        RelativeLayout cameraRL = (RelativeLayout) view.findViewById(R.id.cameraRL);
        RelativeLayout albumRL = (RelativeLayout) view.findViewById(R.id.albumRL);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        // Makes sure the image directory exists before the camera is asked to write into it.
        FileUtils.createDirFile(ContentValue.IMAGE_PATH);

        cameraRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // A random UUID name keeps each shot from overwriting an earlier one.
                mTakePicturePath = ContentValue.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
                File file = FileUtils.createNewFile(mTakePicturePath);
                // "output" is the capture intent's output extra. If the file cannot be created,
                // the camera is started without it.
                if (file != null) {
                    intent.putExtra("output", Uri.fromFile(file));
                }
                activity.startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        albumRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoUtils.selectPhoto(SettingMyinfoActivity.this);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        String picturePath;
        switch (requestCode) {
            case 0:
                if (data != null)
                    if (resultCode == RESULT_OK) {
                        if (data == null || data.getData() == null) {
                            return;
                        }
                        // Without an SD card, a toast is shown and the picked image is dropped.
                        if (!FileUtils.isSdcardExist()) {
                            UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
                            return;
                        }
                        uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolves the returned Uri to a file path through the media DATA column.
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                picturePath = cursor.getString(column_index);
                                try {
                                    File file = new File(picturePath);
                                    Uri uriMaybe = Uri.parse(picturePath);
                                    // When the EXIF orientation is positive, the image is decoded
                                    // within screen bounds and written back over the same file as
                                    // quality-100 JPEG. With zero orientation the file is left as
                                    // is.
                                    int degree = ExifUtils.getExifOrientation(picturePath);
                                    if (degree > 0) {
                                        Bitmap cbitmap = DecodeUtils.decode(this, uriMaybe, widthPixels, heightPixels);
                                        if (cbitmap != null) {
                                            FileOutputStream fos = new FileOutputStream(file);
                                            try {
                                                cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            } finally {
                                                fos.close();
                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                                // Any failure in the rewrite is swallowed, so cropping still runs
                                // on the unchanged file.
                                PhotoUtils.cropPhoto(this, this, picturePath);
                            }
                        } else {
                            String path = data.getDataString();
                            picturePath = path.replace("file://", "");
                            try {
                                File file = new File(picturePath);
                                Uri uriMaybe = Uri.parse(picturePath);
                                int degree = ExifUtils.getExifOrientation(picturePath);
                                if (degree > 0) {
                                    Bitmap cbitmap = DecodeUtils.decode(this, uriMaybe, widthPixels, heightPixels);
                                    if (cbitmap != null) {
                                        FileOutputStream fos = new FileOutputStream(file);
                                        try {
                                            cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        } finally {
                                            fos.close();
                                        }
                                    }
                                }
                            } catch (Exception ex) {

                            }
                            PhotoUtils.cropPhoto(this, this, picturePath);
                        }
                    }
                break;
            // The camera returns no path; the photo is at mTakePicturePath, which was chosen
            // before launch.
            case 1:
                if (resultCode == RESULT_OK) {
                    picturePath = mTakePicturePath;
                    try {
                        File file = new File(picturePath);
                        Uri uriMaybe = Uri.parse(picturePath);
                        int degree = ExifUtils.getExifOrientation(picturePath);
                        if (degree > 0) {
                            Bitmap cbitmap = DecodeUtils.decode(this, uriMaybe, widthPixels, heightPixels);
                            if (cbitmap != null) {
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    PhotoUtils.cropPhoto(this, this, picturePath);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // A missing "path" extra means nothing is uploaded.
                    picturePath = data.getStringExtra("path");
                    if (picturePath != null) {
                        upload(picturePath);
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // The child page has saved the value, so the row is re-read to show it, and
                    // the page is marked as changed.
                    isUpdate = true;
                    updateUi();
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    isUpdate = true;
                    updateUi();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the profile from the database and refreshes every label.
     */
    public void updateUi() {
        // Looks up the row whose uid equals the current user's id. When no row matches, the
        // previously loaded entity is kept.
        List<UserEntity> list = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
        if (list != null && list.size() > 0) {
            userEntity = list.get(0);
        }
        String head = userEntity.getHeader();

        String hdurl = userEntity.getHdurl();
        String sign = userEntity.getSign();

        String nickname = userEntity.getNickname();
        String idnum = userEntity.getUid();
        String gender = userEntity.getGender();
        String birthday = userEntity.getBirthday();

        // Loads the avatar into headIV from hdurl and head, using the options built in onCreate.
        StringUtils.getIsNotUrl(hdurl, head, headIV, options, imageLoader);
        if (StringUtils.isNotEmpty(sign)) {
            signTV.setText(sign);
        } else {
            signTV.setText("");
        }

        if (StringUtils.isNotEmpty(idnum)) {
            idnumTV.setText(idnum);
        } else {
            idnumTV.setText("");
        }

        if (StringUtils.isNotEmpty(nickname)) {
            nicknameTV.setText(nickname);
        } else {
            nicknameTV.setText("");
        }

        if (StringUtils.isNotEmpty(gender)) {
            if ("1".equals(gender)) {
                genderTV.setText(R.string.boy);
            } else if ("2".equals(gender)) {
                genderTV.setText(R.string.girl);
            } else {
                genderTV.setText(R.string.unknow);
            }
        } else {
            genderTV.setText(R.string.unknow);
        }

        // Only an eight-character yyyyMMdd value is shown. "19900315" becomes "1990年03月15日", and
        // the picker gets year 1990, month 2 (Calendar months start at 0) and day 15. Any other
        // value shows unknown and starts the picker on today.
        if (StringUtils.isNotEmpty(birthday)) {
            if (birthday.length() == 8) {
                birthdayTV.setText(birthday.substring(0, 4) + "年" + birthday.substring(4, 6) + "月" + birthday.substring(6, 8) + "日");
                yearr = Integer.parseInt(birthday.substring(0, 4));
                monthh = Integer.parseInt(birthday.substring(4, 6)) - 1;
                dayy = Integer.parseInt(birthday.substring(6, 8));
            } else {
                birthdayTV.setText(R.string.unknow);
                Calendar c = Calendar.getInstance();
                yearr = c.get(Calendar.YEAR);
                monthh = c.get(Calendar.MONTH);
                dayy = c.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            birthdayTV.setText(R.string.unknow);
            Calendar c = Calendar.getInstance();
            yearr = c.get(Calendar.YEAR);
            monthh = c.get(Calendar.MONTH);
            dayy = c.get(Calendar.DAY_OF_MONTH);
        }

        // The company section is shown only when the user has a positive company id.
        if (userEntity.getCoid() > 0) {

            companyLy.setVisibility(View.VISIBLE);
        } else {
            companyLy.setVisibility(View.GONE);
        }

        SqlInfo sqlInfo = new SqlInfo();
        // Copies the avatar fields and signature into the friend data via
        // FriendSql.updateFselfinfo, so that data matches the profile.
        sqlInfo.setSql(FriendSql.getInstance().updateFselfinfo(StringUtils.getUid(), hdurl, head, sign));
        db.exeSqlInfo(sqlInfo);

        // Two broadcasts on the CenterBroadcast action, with types "8" and "11", are sent after
        // every refresh.
        Intent intent = new Intent();
        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent.putExtra("type", "8");
        sendBroadcast(intent);

        Intent myinfointent = new Intent();
        myinfointent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        myinfointent.putExtra("type", "11");
        sendBroadcast(myinfointent);

    }

    @Override
    public void onBackPressed() {
        // Without a change, no result is set, so the caller gets the default canceled result.
        if (isUpdate) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void leftClick() {// 左键处理
        if (isUpdate) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels uploads for the keys in filekeys before the activity goes away.
        MsgHttp.getInstance().cancelFileupload(filekeys);
        super.onDestroy();
    }

    /**
     * Starts the avatar upload for the current uid. isUpdate is set as soon as the request is
     * made, not when the upload finishes.
     */
    public void upload(String m_strFileName) {
        PhotoHttp.getInstance().uploadPhoto(StringUtils.getUid(), m_strFileName, db, this);
        isUpdate = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across recreation; onCreate reads it back.
        outState.putString("mTakePicturePath", mTakePicturePath);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        mDate.set(year, month, day);
    }

    /**
     * Formats epoch milliseconds as yyyyMMdd in the default time zone. A new formatter is made on
     * each call.
     */
    public String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateString = formatter.format(date);
        return dateString;
    }

}
