/*
 * Shows the latest known positions of chosen colleagues as avatar markers on a Baidu map, with a
 * detail card for a tapped marker. On create it calls LocusHttp.getLastTrackLog for the company
 * and hands over this activity. In this class, map, user_type and branchidArray are written only
 * through their public setters. The friend and branch buttons open pickers with request code 1. A
 * returned comma-separated "uids" list drives updateView, which queries the matching FriendEntity
 * rows and draws one marker per friend that has a known position. Each marker's z-index holds that
 * friend's index in friendEntities, which is how a tap finds its friend.
 */
package com.id10000.ui.locus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.ImageUtils;
import com.id10000.http.LocusHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.locus.entity.LocusTrackEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Boss个人定位
 */
public class LocusBossActivity extends BaseActivity {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TextView tv_name;//联系人名字
    private TextView tv_address;//地理位置
    private TextView tv_group;//员工所属部门
    private LinearLayout ll_info;
    private LinearLayout ll_search;
    private Button b_locus_user;//定位
    long coid;//公司ID
    private ImageView iv_locus_head;//头像
    private String uid;//用户ID
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options2;//图片缓存工具
    /**
     * Every marker icon created in updateView is kept here, so recycle can free them before
     * markers are redrawn and when the screen is destroyed.
     */
    List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
    /**
     * Rows of the current selection. Marker z-index i maps back to element i, so this list is
     * replaced only in updateView, right after the old markers are cleared.
     */
    List<FriendEntity> friendEntities;//好友
    /**
     * Keyed by friend id (fid). A friend gets a marker only if its fid is present here.
     */
    Map<String, LocusTrackEntity> map = new HashMap<String, LocusTrackEntity>();//员工当前定位集合
    private Button b_friend_search;//选择好友
    private Button b_grouop_search;//选择部门
    private FinalDb db;
    /**
     * Sent to the friend picker as "uids". updateView uses its own parameter and never writes this
     * field.
     */
    private String uidArray = "";//选中好友的集合
    /**
     * onClick reads this with equals, so it must be set through setUser_type before either search
     * button is tapped. A value of "3" changes the isAll flag sent to the pickers.
     */
    private String user_type;//用户类型
    private ImageView iv_center_vertical;
    private String branchidArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_boss_user;
        super.onCreate(savedInstanceState);
        // init through initListener look up views with findViewById, so they run only after
        // super.onCreate.
        init();
        initView();
        initDate();
        initListener();
    }

    /**
     * 初始化参数
     */
    private void init() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //设置地图初始位置
        LatLng cenpt = new LatLng(35.586848, 104.632469);
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(13).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(msu);
        mMapView.showZoomControls(false);
        db = FinalDb.create(this);
        // coid defaults to 0 when the extra is missing. uid limits the friend query in updateView
        // to rows whose uid column matches it.
        coid = getIntent().getLongExtra("coid", 0);
        uid = getIntent().getStringExtra("uid");
        // This assigns the inherited options field used by every avatar load here. The images are
        // cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for
        // ARGB_8888), and drawn rounded.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(100)).build();
    }

    /**
     * init布局控件
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.locus_boos);
        top_rightLy.setVisibility(View.VISIBLE);
        // The right title button acts as a refresh and is handled in rightClick.
        top_rightButton.setBackgroundResource(R.drawable.fresh_btn);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        iv_locus_head = (ImageView) findViewById(R.id.iv_locus_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        b_locus_user = (Button) findViewById(R.id.b_locus_user);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        b_friend_search = (Button) findViewById(R.id.b_friend_search);
        b_grouop_search = (Button) findViewById(R.id.b_grouop_search);
        iv_center_vertical = (ImageView) findViewById(R.id.iv_center_vertical);
    }

    /**
     * 初始化公司数据
     */
    private void initDate() {
        // Passes empty strings as the first two arguments. LocusBranchActivity passes its branch
        // ids as the second of these, so here that filter is left blank for this company id.
        LocusHttp.getInstance().getLastTrackLog("", "", coid, this);
    }

    /**
     * 初始化按钮点击事件
     */
    private void initListener() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // updateView set each z-index to the friend's position in friendEntities, so it
                // indexes straight back to the entity.
                final FriendEntity entity = friendEntities.get(marker.getZIndex());
                ll_info.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(entity.getHdurl())) {
                    // Builds the thumbnail URL from the full URL, then "_100x100", then the
                    // extension again. For example, "a/b.jpg" becomes "a/b.jpg_100x100.jpg".
                    imageLoader.displayImage(entity.getHdurl() + "_100x100"
                            + entity.getHdurl().substring(entity.getHdurl().lastIndexOf(".")), iv_locus_head, options);
                } else if (StringUtils.isNotEmpty(entity.getHeader())) {
                    // Without a URL, header selects a bundled drawable named "head" plus its value
                    // (header "3" looks up "head3"). That drawable is rounded with radius 300.
                    iv_locus_head.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
                            ImageUtils.drawableToBitmap(getResources().getDrawable(UIUtil.getImage("head" + entity.getHeader()))), 300));
                }

                tv_name.setText(StringUtils.getIsNotName(entity.getMarkname(), entity.getNickname(), entity.getFid()));
                // The listener is replaced on every tap, so the button always opens the trail of
                // the most recently tapped friend, with isMy false.
                b_locus_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(LocusBossActivity.this, LocusUserActivity.class);
                        intent.putExtra("uid", entity.getFid());
                        intent.putExtra("name", StringUtils.getIsNotName(entity.getMarkname(),
                                entity.getNickname(), entity.getFid()));
                        intent.putExtra("coid", coid);
                        intent.putExtra("tel", entity.getTel());
                        intent.putExtra("isMy", false);
                        startActivity(intent);
                    }
                });
                // Reads the branch name from the local database. When no row matches, only the
                // bare label is shown.
                List<CompanyBranchsEntity> branchsEntities = db.findAllByWhere(CompanyBranchsEntity.class, "branchid=" + entity.getBranchid());
                if (branchsEntities.size() > 0) {
                    tv_group.setText("部门: " + branchsEntities.get(0).getName());
                } else {
                    tv_group.setText("部门:");
                }
                // The address comes from map, keyed by the same fid that qualified this friend for
                // a marker.
                tv_address.setText("地址: " + map.get(entity.getFid()).getAddr());
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
        b_friend_search.setOnClickListener(this);
        b_grouop_search.setOnClickListener(this);
    }

    /**
     * 更新好友集合
     *
     * @param uidArray
     */
    public void updateView(String uidArray) {
        ll_search.setVisibility(View.VISIBLE);
        // Markers are removed from the map before their icons are recycled.
        mBaiduMap.clear();
        recycle();
        // uidArray is spliced verbatim into the in(...) clause, so it must already form a valid
        // list for that SQL clause.
        friendEntities = db.findAllByWhere(FriendEntity.class, "uid ='" + uid + "' and fid in(" + uidArray + ")");
        ll_info.setVisibility(View.GONE);
        // A point is added for every friend whose position parses, before the avatar branch. A
        // friend with neither hdurl nor header still widens the view but gets no marker.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < friendEntities.size(); i++) {
            final FriendEntity friendEntity = friendEntities.get(i);
            // The final copy of i lets the asynchronous callbacks below use the friend's index.
            final int j = i;
            boolean containsKey = map.containsKey(friendEntity.getFid());
            try {
                if (containsKey) {
                    final View view = LayoutInflater.from(this).inflate(R.layout.item_locus_poi, null);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.iv_head);
                    LocusTrackEntity locusTrackEntity = map.get(friendEntities.get(j).getFid());
                    double latitude = Double.parseDouble(locusTrackEntity.getLatitude());
                    double longitude = Double.parseDouble(locusTrackEntity.getLongitude());
                    final LatLng latLng = new LatLng(latitude, longitude);
                    bounds.include(latLng);
                    if (StringUtils.isNotEmpty(friendEntity.getHdurl())) {
                        // For remote avatars the marker is added only when loading ends. By then
                        // the view's ImageView holds the picture, so fromView captures the avatar.
                        // Such markers can appear after the map has already been refitted at the
                        // end of the loop.
                        imageLoader.displayImage(friendEntity.getHdurl() + "_100x100"
                                + friendEntity.getHdurl().substring(friendEntity.getHdurl().lastIndexOf(".")), imageView, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {
                                try {
                                    imageView.setImageResource(R.drawable.head_default);
                                    // If loading fails, the default head is drawn with radius 200
                                    // and the marker is still added, so a bad URL never hides a
                                    // located friend.
                                    imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
                                            ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.head_default)), 200));
                                    BitmapDescriptor bdGround = BitmapDescriptorFactory.fromView(view);
                                    bitmapDescriptors.add(bdGround);
                                    OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdGround).zIndex(j);
                                    mBaiduMap.addOverlay(ooA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingComplete(String arg0,
                                                          View arg1, Bitmap arg2) {
                                try {
                                    BitmapDescriptor bdGround = BitmapDescriptorFactory.fromView(view);
                                    bitmapDescriptors.add(bdGround);
                                    OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdGround).zIndex(j);
                                    mBaiduMap.addOverlay(ooA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }
                        });
                    } else if (StringUtils.isNotEmpty(friendEntity.getHeader())) {
                        // Bundled avatars are drawn synchronously, so their marker is added inside
                        // the loop.
                        imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(ImageUtils.drawableToBitmap(getResources()
                                .getDrawable(UIUtil.getImage("head" + friendEntity.getHeader()))), 200));
                        BitmapDescriptor bdGround = BitmapDescriptorFactory.fromView(view);
                        bitmapDescriptors.add(bdGround);
                        OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdGround).zIndex(i);
                        mBaiduMap.addOverlay(ooA);
                    }
                }
            } catch (Exception e) {
                // A latitude or longitude string that fails to parse throws before include, which
                // skips only that friend.
                e.printStackTrace();
            }
        }
        // Fits the camera to all included points once the loop ends.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the two search button ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_friend_search:
                Intent intent = new Intent(this, LocusFriendActivity.class);
                intent.putExtra("uids", uidArray);
                // The title is sent as a string resource id, and the pickers read it back with
                // getIntExtra.
                intent.putExtra("title", R.string.selete_friend);
                if (user_type.equals("3")) {
                    intent.putExtra("isAll", false);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.b_grouop_search:
                Intent intent2 = new Intent(this, LocusBranchActivity.class);
                intent2.putExtra("branchids", branchidArray);
                intent2.putExtra("title", R.string.selete_group);
                intent2.putExtra("coid", coid);
                if (user_type.equals("3")) {
                    // When user_type is "3", the branch picker gets isAll true, so it lists every
                    // branch of the company rather than only branchidArray.
                    intent2.putExtra("isAll", true);
                }
                // Both pickers use request code 1 and reply with "uids", so onActivityResult
                // handles them alike.
                startActivityForResult(intent2, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent intent) {
        // A cancelled picker or any other request code leaves the map as it is.
        if (response == RESULT_OK && request == 1) {
            String uids = intent.getStringExtra("uids");
            updateView(uids);
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void rightClick() {
        // Refresh repeats the initial request with the same empty filters.
        LocusHttp.getInstance().getLastTrackLog("", "", coid, this);
    }

    /**
     * Recycles every stored icon, then empties the list so no descriptor is recycled twice.
     */
    private void recycle() {
        for (BitmapDescriptor descriptor : bitmapDescriptors) {
            descriptor.recycle();
        }
        bitmapDescriptors.clear();
    }

    @Override
    protected void onPause() {
        // MapView is told of each pause, resume and destroy so the map follows the activity
        // lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // Destroys the map first, then frees the marker icons it used.
        recycle();
        super.onDestroy();
    }


    public String getUidArray() {
        return uidArray;
    }

    public void setUidArray(String uidArray) {
        this.uidArray = uidArray;
    }

    public Map<String, LocusTrackEntity> getMap() {
        return map;
    }

    public void setMap(Map<String, LocusTrackEntity> map) {
        this.map = map;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        // Types "2" and "4" hide the branch search button and its divider. This method never makes
        // them visible again.
        if (user_type.equals("2") || user_type.equals("4")) {
            b_grouop_search.setVisibility(View.GONE);
            iv_center_vertical.setVisibility(View.GONE);
        }
        this.user_type = user_type;
    }

    public String getBranchidArray() {
        return branchidArray;
    }

    public void setBranchidArray(String branchidArray) {
        this.branchidArray = branchidArray;
    }


}
