/*
 * Screen for editing a discussion group's head image, topic, tag, region, industry and
 * introduction. It first loads the cached industries from the local database, then requests the
 * group's details, and updateView fills the rows and only then attaches their click handlers.
 * Topic, tag and introduction are edited in child activities whose results come back through
 * onActivityResult. Region and industry are picked on wheels in bottom dialogs and sent with
 * setDiscussion_new, and a new head image goes through camera or album, cropping and upload. The
 * discussion field, tradeList and the cached provinceList are shared by the loader, the pickers
 * and the update callbacks, and handlers for returned changes set RESULT_OK for the caller.
 */
package com.id10000.ui.discussion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.entity.RegionsEntity;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DecodeUtils;
import com.id10000.frame.common.ExifUtils;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.wheel.OnWheelChangedListener;
import com.id10000.frame.wheel.OnWheelScrollListener;
import com.id10000.frame.wheel.WheelView;
import com.id10000.frame.wheel.adapters.AbstractWheelTextAdapter;
import com.id10000.http.DiscussionHttp;
import com.id10000.http.PhotoHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.EditDiscussionTopicActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 修改讨论组信息
 */
public class DiscussionUpdateActivity extends BaseActivity {
    /**
     * Tapping this frame opens the camera/album chooser, while iv_head shows the 150x150 thumbnail
     * or the default discussion drawable.
     */
    private FrameLayout fl_head;
    private ImageView iv_head;
    private LinearLayout ll_name, ll_tab, ll_address, ll_industry, ll_content;
    private TextView tv_name, tv_tab, tv_address, tv_industry, tv_content;
    private FinalDb db;
    /**
     * Discussion id from the "did" intent extra, passed to every server request and edit screen
     * started from here.
     */
    private String did;
    /**
     * Starts as an empty object so the pickers and update callbacks can run before updateView
     * replaces it with the loaded discussion.
     */
    private RecommendDiscussion discussion = new RecommendDiscussion();
    /**
     * Industries from the local table, with a "不限" entry of id 0 put at index 0 by init; the
     * industry wheel shows this list in this order.
     */
    private List<CompanyTrades> tradeList;
    /**
     * Progress dialog for the info request, dismissed through failComplete, including from
     * onDestroy.
     */
    private AlertDialog dialog;
    /**
     * Target file for the camera shot. It is kept across recreation through onSaveInstanceState
     * because case 1 of onActivityResult reads it after the camera app returns.
     */
    private String mTakePicturePath = "";

    public void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned before super.onCreate so they are already set when
        // the base class initializes.
        BACK_STATE = true;
        activity = this;
        layoutId = R.layout.activity_disc_update;
        super.onCreate(savedInstanceState);
        // Restores the camera path when the system recreated the activity while the camera app was
        // in front.
        if (savedInstanceState != null) {
            mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
        }
        // Order matters: init opens db and builds tradeList, initView binds the views, and
        // initDate then starts the request, and updateView needs all of these.
        init();
        initView();
        initDate();
    }

    private void init() {
        db = FinalDb.create(this);
        did = getIntent().getStringExtra("did");
        // findAll returns the cached industry rows; inserting the placeholder at index 0 shifts
        // every real industry up by one position.
        tradeList = db.findAll(CompanyTrades.class);
        CompanyTrades trades = new CompanyTrades();
        trades.setId(0L);
        trades.setTrades("不限");
        tradeList.add(0, trades);
        // Head image options: the default discussion drawable for empty URIs and load failures,
        // memory and disk caching, EXIF-aware rotation, and RGB_565 so each pixel takes two bytes.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_discussion) // resource or drawable
                .showImageOnFail(R.drawable.head_discussion) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.dis_update);
        fl_head = (FrameLayout) findViewById(R.id.fl_head);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_industry = (LinearLayout) findViewById(R.id.ll_industry);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_industry = (TextView) findViewById(R.id.tv_industry);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * Starts the info request; cancelling the progress dialog stops it. The row listeners are wired
     * in updateView, so taps on the rows do nothing until the discussion info has loaded.
     */
    private void initDate() {
        dialog = UIUtil.createProgressDialogById(activity, R.string.finding);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                DiscussionUpdateActivity.this.stopHttpHandler();
            }
        });
        addHttpHandler(DiscussionHttp.getInstance().getDiscInfo(did, activity));
    }

    /**
     * Fills every row from the loaded discussion, resolves the region code to a name through the
     * local regions table, and only at the end attaches the row listeners.
     */
    public void updateView(RecommendDiscussion discussion) {
        this.discussion = discussion;
        tv_name.setText(discussion.getTopic());
        tv_tab.setText(discussion.getTab());
        // The literal string "null" is treated like an empty URL, so the default drawable is
        // shown.
        if (StringUtils.isNotEmpty(discussion.getHdurl()) && !discussion.getHdurl().equals("null")) {
            StringBuffer sb = new StringBuffer();
            // Thumbnail URL is the original URL plus "_150x150" plus its own extension, e.g.
            // "p/a.jpg" becomes "p/a.jpg_150x150.jpg".
            sb.append(discussion.getHdurl()).append("_150x150").append(discussion.getHdurl().substring(discussion.getHdurl().lastIndexOf(".")));
            ImageLoader.getInstance().displayImage(sb.toString(), iv_head, options);
        } else {
            iv_head.setImageResource(R.drawable.head_discussion);
        }
        // With a country of 0 or below the query gets an empty string, and the label falls back to
        // "不限" further down.
        StringBuffer sb = new StringBuffer();
        if (discussion.getCountry() > 0) {
            sb.append(discussion.getCountry());
        }
        Map<Long, String> citymap = new HashMap<Long, String>();
        // Each row gives a region code1 and up to three name parts. The parts that are non-empty
        // and not "null" are joined with trailing spaces, e.g. "A B " for result1 A, result2 B and
        // an empty result3.
        List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfos(sb.toString()));
        if (ll != null && ll.size() > 0) {
            for (int i = 0; i < ll.size(); i++) {
                StringBuffer llsb = new StringBuffer();
                DbModel dbmodel = ll.get(i);
                long code1 = dbmodel.getLong("code1");//得到地址的code
                String result1 = dbmodel.getString("result1");
                String result2 = dbmodel.getString("result2");
                String result3 = dbmodel.getString("result3");
                if (StringUtils.isNotEmpty(result1) && !"null".equals(result1)) {
                    llsb.append(result1).append(" ");
                }
                if (StringUtils.isNotEmpty(result2) && !"null".equals(result2)) {
                    llsb.append(result2).append(" ");
                }
                if (StringUtils.isNotEmpty(result3) && !"null".equals(result3)) {
                    llsb.append(result3).append(" ");
                }
                // Rows with no usable name part are left out of the map, so their code ends up
                // shown as "不限".
                if (llsb.length() > 0) {
                    citymap.put(code1, llsb.toString());
                }
            }
        }
        // The long country value is autoboxed to Long for containsKey and get, matching the map's
        // Long keys.
        if (discussion.getCountry() > 0 && citymap.containsKey(discussion.getCountry())) {
            discussion.countryString = citymap.get(discussion.getCountry());
        } else {
            discussion.countryString = "不限";
        }
        tv_address.setText(discussion.getCountryString());
        // The trade value is used directly as an index into tradeList, so trade 0 shows the "不限"
        // placeholder and trade n shows tradeList.get(n).
        tv_industry.setText(tradeList.get(discussion.getTrade()).getTrades());
        tv_content.setText(discussion.getText());
        // Listeners are attached each time updateView runs, replacing earlier ones on the same
        // rows.
        initListener();
    }

    /**
     * Request codes 3, 4 and 5 match the onActivityResult cases that write the returned text back
     * into the name, tag and introduction rows.
     */
    private void initListener() {
        ll_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, EditDiscussionTopicActivity.class);
                intent.putExtra("uid", StringUtils.getUid());
                intent.putExtra("did", did);
                // The current label text is passed so the edit screen starts from what is shown.
                intent.putExtra("topic", tv_name.getText().toString());
                activity.startActivityForResult(intent, 3);
            }
        });
        ll_tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, DiscussionEditUpdateActivity.class);
                intent.putExtra("uid", StringUtils.getUid());
                intent.putExtra("did", did);
                // The same edit screen serves tag and introduction, told apart by the type extra
                // (0 here, 4 for the introduction) and by request codes 4 and 5.
                intent.putExtra("type", 0);
                intent.putExtra("content", tv_tab.getText().toString());
                activity.startActivityForResult(intent, 4);
            }
        });
        fl_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createHeadView();
            }
        });
        ll_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, DiscussionEditUpdateActivity.class);
                intent.putExtra("uid", StringUtils.getUid());
                intent.putExtra("did", did);
                intent.putExtra("type", 4);
                intent.putExtra("content", tv_content.getText().toString());
                activity.startActivityForResult(intent, 5);
            }
        });
        ll_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createCityPopWin();
            }
        });
        ll_industry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createTradePopWin();
            }
        });
    }

    /**
     * Does nothing when the progress dialog was never created.
     */
    public void failComplete() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //显示头像
    public void updateHead(String url) {
        // A null, empty or "null" URL leaves both the current image and the result code unchanged.
        if (StringUtils.isNotEmpty(url) && !url.equals("null")) {
            // RESULT_OK tells the caller the discussion changed, so the caller can refresh.
            setResult(RESULT_OK);
            StringBuffer sb = new StringBuffer();
            sb.append(url).append("_150x150").append(url.substring(url.lastIndexOf(".")));
            ImageLoader.getInstance().displayImage(sb.toString(), iv_head, options);
        }
    }

    //修改行业
    public void updateTrade(String content) {
        setResult(RESULT_OK);
        // content is the trade id as decimal text; a non-numeric value throws
        // NumberFormatException after setResult but before the discussion is changed.
        int trade = Integer.parseInt(content);
        discussion.setTrade(trade);
        // Ids above 0 index tradeList directly, the same index rule as updateView, and 0 or a
        // negative id shows "不限".
        if (discussion.getTrade() > 0) {
            tv_industry.setText(tradeList.get(discussion.getTrade()).getTrades());
        } else {
            tv_industry.setText("不限");
        }
    }

    //修改地址
    public void updateCountry(String content) {
        setResult(RESULT_OK);
        // Only the code is stored here. The label shows countryString, which the region picker's
        // finish handler fills before it sends its request, so no lookup is done.
        discussion.setCountry(Long.parseLong(content));
        tv_address.setText(discussion.getCountryString());
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Bottom dialog offering camera, album and cancel; each choice dismisses it.
     */
    private void createHeadView() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_headim, null);
        RelativeLayout cameraRL = (RelativeLayout) view.findViewById(R.id.cameraRL);
        RelativeLayout albumRL = (RelativeLayout) view.findViewById(R.id.albumRL);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        //创建路径
        FileUtils.createDirFile(ContentValue.IMAGE_PATH);
        cameraRL.setOnClickListener(new OnClickListener() {//拍照
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A random UUID name gives each shot its own file, and the path is stored in the
                // field so case 1 of onActivityResult can find it.
                mTakePicturePath = ContentValue.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
                File file = FileUtils.createNewFile(mTakePicturePath);
                // If the file could not be created, the camera is started without EXTRA_OUTPUT
                // while mTakePicturePath still holds the planned path.
                if (file != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                // Request code 1 routes the result to the camera case of onActivityResult.
                activity.startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        albumRL.setOnClickListener(new OnClickListener() {//从相册选择
            @Override
            public void onClick(View view) {
                PhotoUtils.selectPhoto(DiscussionUpdateActivity.this);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // show() runs before setContentView so the custom view replaces the content the
        // AlertDialog builds when shown; the window is then anchored to the bottom at full width
        // with the dialogstyle animation.
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Reuses the three-wheel region layout, hiding the outer wheels and filling the middle wheel
     * with tradeList.
     */
    private void createTradePopWin() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_country, null);
        final WheelView wv_province = (WheelView) view.findViewById(R.id.wv_province);
        final WheelView wvTrades = (WheelView) view.findViewById(R.id.wv_city);
        final WheelView wv_area = (WheelView) view.findViewById(R.id.wv_area);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        tv_title.setText("选择行业");
        tv_finish.setOnTouchListener(new ButtonTouchListener());
        wv_province.setVisibility(View.GONE);
        wv_area.setVisibility(View.GONE);
        wvTrades.setVisibleItems(7);
        wvTrades.setViewAdapter(new TradesAdapter(activity, tradeList));
        tv_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel position indexes tradeList, so the "不限" row sends id 0. The request is
                // type 3 with the id as text, and this method does not change the industry label
                // itself.
                long trade = tradeList.get(wvTrades.getCurrentItem()).getId();
                addHttpHandler(DiscussionHttp.getInstance().setDiscussion_new(did, StringUtils.getUid(), 3, "" + trade, activity, db, null));
                dialog.dismiss();
            }
        });
        // Preselects the row whose id equals the current trade; there is no break, so with
        // duplicate ids the last match wins.
        if (tradeList != null && tradeList.size() > 0) {
            for (int i = 0; i < tradeList.size(); i++) {
                CompanyTrades entity = tradeList.get(i);
                if (entity.getId() == discussion.getTrade()) {
                    wvTrades.setCurrentItem(i);
                }
            }
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Province tree built once by createCityPopWin and reused on later openings; each province
     * holds its cities and each city its counties, every list led by a "不限" entry.
     */
    public List<RegionsEntity> provinceList;
    /**
     * Province, city and county code1 values of the current country, set while the picker opens
     * and left as before when the lookup returns no rows.
     */
    private RegionsEntity cocity;
    /**
     * True while the province wheel is being dragged; its change events then skip rebuilding the
     * city wheel until the drag ends.
     */
    private boolean scrolling = false;
    /**
     * Same for the city wheel: while it is dragged, the county wheel is not rebuilt on each
     * change.
     */
    private boolean scrolling2 = false;

    @SuppressLint("NewApi")
    private void createCityPopWin() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_select_country, null);
        final WheelView wvProvince = (WheelView) view.findViewById(R.id.wv_province);
        final WheelView wvCity = (WheelView) view.findViewById(R.id.wv_city);
        final WheelView wvArea = (WheelView) view.findViewById(R.id.wv_area);
        final TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        tv_finish.setOnTouchListener(new ButtonTouchListener());
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The tree is built only when the cached list is still null.
                    if (provinceList == null) {
                        provinceList = new ArrayList<RegionsEntity>();

                        // Rows are read in findAll order, and a city is attached to the latest
                        // province and a county to the latest city, so each parent must come
                        // before its children in that order.
                        List<RegionsEntity> regionList = db.findAll(RegionsEntity.class);
                        for (RegionsEntity re : regionList) {
                            // Codes decoding to a multiple of 16777216 (low 24 bits zero) are
                            // skipped. A multiple of 65536 is a province, a multiple of 256 a
                            // city, anything else a county; e.g. 0x110000 is a province, 0x110100
                            // a city and 0x110101 a county.
                            if (Integer.decode(re.getCode()) % 16777216 != 0) {
                                //省和直辖市
                                if (Integer.decode(re.getCode()) % 65536 == 0) {
                                    provinceList.add(re);
                                } else {
                                    if (Integer.decode(re.getCode()) % 256 == 0) {
                                        //市
                                        if (provinceList.size() > 0) {
                                            RegionsEntity province = provinceList.get(provinceList.size() - 1);
                                            // The XOR of the top 16 bits is 0 only when city and
                                            // province share them. For example, 0x110100 against
                                            // 0x110000 gives 0, so that city is added, while
                                            // 0x120100 would be dropped.
                                            if (((Integer.decode(province.getCode()) & 0xFFFF0000) ^ (Integer.decode(re.getCode()) & 0xFFFF0000)) == 0) {
                                                province.regions.add(re);
                                            }

                                        }
                                    } else {
                                        //县或区
                                        if (Integer.decode(re.getCode()) % 1 == 0) {
                                            if (provinceList.size() > 0) {
                                                RegionsEntity province = provinceList.get(provinceList.size() - 1);
                                                if (province.regions.size() > 0) {
                                                    RegionsEntity city = province.regions.get(province.regions.size() - 1);
                                                    // The same test on the top 24 bits ties a county to
                                                    // the latest city, e.g. 0x110101 matches 0x110100.
                                                    if (((Integer.decode(city.getCode()) & 0xFFFFFF00) ^ (Integer.decode(re.getCode()) & 0xFFFFFF00)) == 0) {
                                                        city.regions.add(re);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The "不限" province is inserted before the loops below, so it too gets a
                        // "不限" city, and every city, including each inserted "不限" city, gets a
                        // "不限" county.
                        RegionsEntity re = new RegionsEntity();
                        re.setRegion("不限");
                        re.setCode("0");
                        re.setCode1(0L);
                        provinceList.add(0, re);

                        // After this every province has at least one city and every city at least
                        // one county, which lets onPostExecute read get(0).regions.get(0) and lets
                        // the finish handler index all three wheels.
                        for (RegionsEntity entity : provinceList) {
                            RegionsEntity w = new RegionsEntity();
                            w.setRegion("不限");
                            w.setCode("0");
                            w.setCode1(0L);
                            entity.regions.add(0, w);

                            for (RegionsEntity entity2 : entity.regions) {
                                RegionsEntity w2 = new RegionsEntity();
                                w2.setRegion("不限");
                                w2.setCode("0");
                                w2.setCode1(0L);
                                entity2.regions.add(0, w2);
                            }
                        }
                    }

                } catch (Exception e) {
                    // The exception is printed and the task still returns, so onPostExecute runs
                    // with the list as far as it was built.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    wvProvince.setVisibleItems(7);
                    wvCity.setVisibleItems(7);
                    wvArea.setVisibleItems(7);

                    wvProvince.setViewAdapter(new RegionAdapter(activity, provinceList));
                    // The lower wheels start with the cities of the first province, the "不限"
                    // entry, and the counties of its first city.
                    wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(0).regions));
                    wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(0).regions.get(0).regions));

                    // A province change loads that province's cities and resets to the first city
                    // and its counties, unless the matching wheel is being dragged.
                    wvProvince.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            try {
                                if (!scrolling) {
                                    if (provinceList.size() > newValue) {
                                        wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(newValue).regions));
                                        wvCity.setCurrentItem(0);
                                    }
                                }
                                if (!scrolling2) {
                                    if (provinceList.size() > newValue && provinceList.get(newValue).regions.size() > 0) {
                                        wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(newValue).regions.get(0).regions));
                                        wvArea.setCurrentItem(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    wvProvince.addScrollingListener(new OnWheelScrollListener() {

                        @Override
                        public void onScrollingStarted(WheelView wheel) {
                            scrolling = true;
                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel) {
                            // When a province drag ends, the city wheel is rebuilt
                            // unconditionally, catching up on the changes skipped while scrolling
                            // was true.
                            scrolling = false;
                            try {
                                if (provinceList.size() > wheel.getCurrentItem()) {
                                    wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(wheel.getCurrentItem()).regions));
                                    wvCity.setCurrentItem(0);
                                }
                                if (!scrolling2) {
                                    if (provinceList.size() > wheel.getCurrentItem() && provinceList.get(wheel.getCurrentItem()).regions.size() > 0) {
                                        wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wheel.getCurrentItem()).regions.get(0).regions));
                                        wvArea.setCurrentItem(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // A city change loads the counties of that city within the currently selected
                    // province.
                    wvCity.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            try {
                                if (!scrolling2) {
                                    if (provinceList.size() > wvProvince.getCurrentItem() && provinceList.get(wvProvince.getCurrentItem()).regions.size() > newValue) {
                                        wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wvProvince.getCurrentItem()).regions.get(newValue).regions));
                                        wvArea.setCurrentItem(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    wvCity.addScrollingListener(new OnWheelScrollListener() {

                        @Override
                        public void onScrollingStarted(WheelView wheel) {
                            scrolling2 = true;
                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel) {
                            // After a city drag the county wheel is rebuilt for the city where the
                            // wheel stopped.
                            scrolling2 = false;
                            try {
                                if (provinceList.size() > wvProvince.getCurrentItem() && provinceList.get(wvProvince.getCurrentItem()).regions.size() > wheel.getCurrentItem()) {
                                    wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wvProvince.getCurrentItem()).regions.get(wheel.getCurrentItem()).regions));
                                    wvArea.setCurrentItem(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    tv_finish.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clones are taken at the three wheel positions. The deepest level
                            // with a nonzero code1 supplies the code, and the names of all nonzero
                            // levels form the text, e.g. province P with code1 5 and "不限" below
                            // gives "P " and code 5.
                            RegionsEntity provinceEntity = provinceList.get(wvProvince.getCurrentItem()).clone();
                            RegionsEntity cityEntity = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).clone();
                            RegionsEntity areaEntity = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).regions.get(wvArea.getCurrentItem()).clone();
                            String region = "";
                            long code = 0;
                            if (provinceEntity.getCode1() != 0) {
                                region += provinceEntity.getRegion() + " ";
                                code = provinceEntity.getCode1();
                            }
                            if (cityEntity.getCode1() != 0) {
                                region += cityEntity.getRegion() + " ";
                                code = cityEntity.getCode1();
                            }
                            if (areaEntity.getCode1() != 0) {
                                region += areaEntity.getRegion();
                                code = areaEntity.getCode1();
                            }
                            // countryString is set before the type 2 request is sent with the code
                            // as decimal text; in the shown code the numeric code reaches
                            // discussion only through updateCountry.
                            discussion.setCountryString(region);
                            addHttpHandler(DiscussionHttp.getInstance().setDiscussion_new(did, StringUtils.getUid(), 2, "" + code, activity, db, null));
                            dialog.dismiss();
                        }
                    });

                    // Looks up the current country's chain; result1 to result3 are read as the
                    // code1 values of up to three levels.
                    List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfos2(discussion.getCountry() + ""));
                    if (ll != null && ll.size() > 0) {
                        for (int i = 0; i < ll.size(); i++) {
                            StringBuffer llsb = new StringBuffer();
                            DbModel dbmodel = ll.get(i);
                            long code1 = dbmodel.getLong("code1");
                            long result1 = dbmodel.getLong("result1");
                            long result2 = dbmodel.getLong("result2");
                            long result3 = dbmodel.getLong("result3");
                            // Moves a short chain upward: with no first level, result3 becomes the
                            // province, and with a first but no second level, result3 becomes the
                            // city. E.g. (0, 0, 7) becomes (7, 0, 0) and (3, 0, 9) becomes (3, 9,
                            // 0).
                            if (result1 == 0) {
                                result1 = result3;
                                result3 = 0;
                            } else {
                                if (result2 == 0) {
                                    result2 = result3;
                                    result3 = 0;
                                }
                            }
                            // cocity is replaced for each row, so with several rows only the last
                            // one is used for preselection.
                            cocity = new RegionsEntity();
                            cocity.setCode1(result1);
                            RegionsEntity city = new RegionsEntity();
                            city.setCode1(result2);
                            RegionsEntity prefectures = new RegionsEntity();
                            prefectures.setCode1(result3);
                            city.regions.add(prefectures);
                            cocity.regions.add(city);
                        }
                    }
                    // Walks province, then city, then county, matching code1 values and setting
                    // each wheel; each level stops at its first match, and a miss leaves the lower
                    // wheels where they were.
                    if (cocity != null && provinceList != null && provinceList.size() > 0) {
                        for (int i = 0; i < provinceList.size(); i++) {
                            RegionsEntity entity = provinceList.get(i);
                            if (entity.getCode1() == cocity.getCode1()) {
                                wvProvince.setCurrentItem(i);
                                if (cocity.regions.size() > 0) {
                                    if (entity.regions != null && entity.regions.size() > 0) {
                                        for (int j = 0; j < entity.regions.size(); j++) {
                                            RegionsEntity entity2 = entity.regions.get(j);
                                            if (entity2.getCode1() == cocity.regions.get(0).getCode1()) {
                                                wvCity.setCurrentItem(j);
                                                if (cocity.regions.get(0).regions.size() > 0) {
                                                    if (entity2.regions != null && entity2.regions.size() > 0) {
                                                        for (int k = 0; k < entity2.regions.size(); k++) {
                                                            RegionsEntity entity3 = entity2.regions.get(k);
                                                            if (entity3.getCode1() == cocity.regions.get(0).regions.get(0).getCode1()) {
                                                                wvArea.setCurrentItem(k);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }

                        }
                    }
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    dialog.setContentView(view);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // From Honeycomb on, the task runs on the application's executorMian; earlier platforms
        // use plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            task.execute();
        }
    }

    /**
     * Wheel adapter showing each entity's region name; it keeps the list it was given, so the
     * count follows that list.
     */
    private class RegionAdapter extends AbstractWheelTextAdapter {
        List<RegionsEntity> regions;

        protected RegionAdapter(Context context, List<RegionsEntity> regions) {
            super(context, R.layout.country_layout, 0);
            setItemTextResource(R.id.country_name);
            this.regions = regions;
        }

        @Override
        public int getItemsCount() {
            return regions.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return regions.get(index).getRegion();
        }
    }


    /**
     * Shows each industry name with the same item layout as the region wheels; a wheel position
     * equals the index in tradeList.
     */
    private class TradesAdapter extends AbstractWheelTextAdapter {
        private List<CompanyTrades> list;

        protected TradesAdapter(Context context, List<CompanyTrades> list) {
            super(context, R.layout.country_layout, 0);
            setItemTextResource(R.id.country_name);
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index).getTrades();
        }
    }


    /**
     * Only RESULT_OK is handled; any other result is ignored. The request codes are 0 album,
     * 1 camera, 2 crop, and 3 to 5 for the text rows started in initListener.
     */
    protected void onActivityResult(int request, int response, Intent intent) {
        super.onActivityResult(request, response, intent);
        if (response == RESULT_OK) {
            // path receives the image file path in the album and camera cases before cropping.
            String path = "";
            Bitmap cbitmap;
            FileOutputStream fos;
            switch (request) {
                case 0:// 相册
                    // A null intent or missing data URI is ignored without any message.
                    if (intent != null) {
                        if (intent.getData() != null) {
                            // Without external storage only a toast is shown, and the crop is
                            // never started.
                            if (!FileUtils.isSdcardExist()) {
                                UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
                                break;
                            }
                            Uri uri = intent.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // managedQuery resolves the content URI to a file path through the
                            // DATA column; when no cursor comes back, the else branch uses the
                            // URI's own path.
                            Cursor cursor = managedQuery(uri, proj, null, null, null);
                            if (null != cursor) {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    path = cursor.getString(column_index);
                                    try {
                                        File file = new File(path);
                                        Uri outputUri = Uri.parse(path);
                                        // When EXIF reports a rotation above 0, the image is
                                        // decoded through DecodeUtils with the screen width and
                                        // height and written back over the same file as JPEG at
                                        // quality 100 before cropping.
                                        int degree = ExifUtils.getExifOrientation(path);
                                        //旋转图片
                                        if (degree > 0) {
                                            cbitmap = DecodeUtils.decode(this, outputUri, widthPixels, heightPixels);
                                            if (null != cbitmap) {
                                                fos = new FileOutputStream(file);
                                                try {
                                                    cbitmap.compress(CompressFormat.JPEG, 100, fos);
                                                } finally {
                                                    fos.close();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Any failure while reading EXIF or rewriting the file is
                                    // swallowed, so cropping still runs on the file as it is.
                                    PhotoUtils.cropPhoto(this, this, path);
                                }
                            } else {
                                // The URI's own path is used as the file path and goes through the
                                // same rotation and crop steps.
                                path = uri.getPath();
                                try {
                                    File file = new File(path);
                                    Uri outputUri = Uri.parse(path);
                                    int degree = ExifUtils.getExifOrientation(path);
                                    //旋转图片
                                    if (degree > 0) {
                                        cbitmap = DecodeUtils.decode(this, outputUri, widthPixels, heightPixels);
                                        if (null != cbitmap) {
                                            fos = new FileOutputStream(file);
                                            try {
                                                cbitmap.compress(CompressFormat.JPEG, 100, fos);
                                            } finally {
                                                fos.close();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                PhotoUtils.cropPhoto(this, this, path);
                            }
                        }
                    }
                    break;
                case 1:// 相机
                    // The path comes from the field, not the intent, because the camera wrote to
                    // the file named in EXTRA_OUTPUT.
                    path = mTakePicturePath;
                    try {
                        File file = new File(path);
                        Uri outputUri = Uri.parse(path);
                        int degree = ExifUtils.getExifOrientation(path);
                        //旋转图片
                        if (degree > 0) {
                            cbitmap = DecodeUtils.decode(this, outputUri, widthPixels, heightPixels);
                            if (null != cbitmap) {
                                fos = new FileOutputStream(file);
                                try {
                                    cbitmap.compress(CompressFormat.JPEG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    PhotoUtils.cropPhoto(this, this, path);
                    break;
                case 2:// 裁剪
                    // The cropped file's path is read from the "path" extra, and only a non-null
                    // path is uploaded.
                    path = intent.getStringExtra("path");
                    if (path != null) {
                        upload(path);
                    }
                    break;
                case 3://修改名字

                    // RESULT_OK is passed on so the caller learns the topic changed; the label
                    // shows the returned "topic" extra.
                    setResult(RESULT_OK);
                    String topic = intent.getStringExtra("topic");
                    tv_name.setText(topic);
                    break;

                case 4://修改标签

                    setResult(RESULT_OK);
                    tv_tab.setText(intent.getStringExtra("content"));
                    break;

                case 5://修改简介
                    setResult(RESULT_OK);
                    tv_content.setText(intent.getStringExtra("content"));
                    break;
                default:
                    break;

            }
        }
    }


    /**
     * 上传头像
     */
    public void upload(String path) {
        // Only starts the upload with the user id, discussion id and cropped file path; this
        // method does not touch iv_head.
        PhotoHttp.getInstance().uploadDiscPhoto(StringUtils.getUid(), did, path, db, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera path survives recreation.
        outState.putString("mTakePicturePath", mTakePicturePath);
    }


    @Override
    protected void leftClick() {
        // Closes without setting a result here, so any RESULT_OK set by an earlier edit stays in
        // effect.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back just finishes, the same as the top-left button, keeping any result already set.
        finish();
    }

    @Override
    protected void rightClick() {

    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed first so it does not outlive the activity's window.
        failComplete();
        super.onDestroy();
    }
}
