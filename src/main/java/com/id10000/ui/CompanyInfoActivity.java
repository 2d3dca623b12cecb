/*
 * Shows a company's profile page for the id passed in the "coid" extra. When it is created, a
 * background task fills the fields from the locally stored company, trade and region tables while
 * a network request for the same company is started with the progress bar visible; updateUi only
 * hides that bar again. Two tappable rows open the QR code screen and the join-confirmation
 * screen, both under request code 1, and a RESULT_OK from either makes this page return RESULT_OK
 * to its own caller and close.
 */
package com.id10000.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.RoundMyinfoImageView;
import com.id10000.http.CompanyHttp;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CompanyInfoActivity extends BaseActivity {

    private RoundMyinfoImageView headIV;
    private TextView nameTV, accountTV, industryTV, copageTV, phoneTV, cofaxTV, cityTV, addressTV,
            producekeyTV, cosignTV;

    /**
     * Company id from the "coid" extra, 0 when the extra is absent; it selects the local row and
     * is sent in the network request.
     */
    private long coid;
    /**
     * Starts as an empty entity rather than null, so the click handlers can read logo and name
     * before the local load finishes or when no row matches; a loaded row replaces it.
     */
    private CompanyEntity cEntity = new CompanyEntity();
    private FinalDb db;
    private ProgressBar fresh_progress;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinearLayout rl_head, addCompanyButton;
    private ImageView iv_bottom;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_qrcode;
    /**
     * String resource id for the back-button label, defaulting to the find-company text when the
     * caller passes none.
     */
    private int leftText;
    // 为 true 时隐藏加入公司按钮及底部栏
    private boolean noAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        coid = getIntent().getLongExtra("coid", 0);
        noAdd = getIntent().getBooleanExtra("noAdd", false);
        activity = this;
        layoutId = R.layout.activity_company_info;
        super.onCreate(savedInstanceState);
        // leftText has to be read before initView, which puts it on the top bar.
        leftText = getIntent().getIntExtra("leftText", R.string.find_company);
        db = FinalDb.create(CompanyInfoActivity.this);
        // Shows a placeholder while loading and a failure image for empty or failed URIs, caches
        // in memory and on disk, honours EXIF rotation, downsamples by powers of two and decodes
        // as RGB_565 (2 bytes per pixel instead of 4).
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load)
                .showImageForEmptyUri(R.drawable.img_fail).showImageOnFail(R.drawable.img_fail)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initView must run first because it assigns fresh_progress, which is used two lines
        // below; initData then shows local data while the network request runs.
        initView();
        initData();
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(CompanyHttp.getInstance().getCompanyInfo(coid, db, this, null, null, null));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the bar on pause means a request still in flight leaves no spinner when the user
        // comes back; otherwise updateUi hides it.
        fresh_progress.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);
        top_content.setText(R.string.company_info);
        fresh_progress = (ProgressBar) this.findViewById(R.id.fresh_progress);
        headIV = (RoundMyinfoImageView) this.findViewById(R.id.headIV);
        nameTV = (TextView) this.findViewById(R.id.nameTV);
        accountTV = (TextView) this.findViewById(R.id.accountTV);
        industryTV = (TextView) this.findViewById(R.id.industryTV);
        copageTV = (TextView) this.findViewById(R.id.copageTV);
        phoneTV = (TextView) this.findViewById(R.id.phoneTV);
        cofaxTV = (TextView) this.findViewById(R.id.cofaxTV);
        cityTV = (TextView) this.findViewById(R.id.cityTV);
        addressTV = (TextView) this.findViewById(R.id.addressTV);
        producekeyTV = (TextView) this.findViewById(R.id.producekeyTV);
        cosignTV = (TextView) this.findViewById(R.id.cosignTV);
        rl_head = (LinearLayout) this.findViewById(R.id.rl_head);
        iv_bottom = (ImageView) this.findViewById(R.id.iv_bottom);
        ll_bottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
        addCompanyButton = (LinearLayout) findViewById(R.id.addCompanyButton);
        rl_qrcode = (RelativeLayout) this.findViewById(R.id.rl_qrcode);

        addCompanyButton.setOnClickListener(this);
        rl_qrcode.setOnClickListener(this);

        // GONE rather than INVISIBLE, so the join button, its divider image and the bottom bar
        // take no space; the QR code row stays.
        if (noAdd) {
            addCompanyButton.setVisibility(View.GONE);
            iv_bottom.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        }

        // Drawable alpha runs from 0 to 255, so 100 leaves the header background about 39% opaque.
        rl_head.getBackground().setAlpha(100);
    }

    public void initData() {
        // "1" is the only mode doInBackground acts on; any other value passes straight through
        // without loading, and onPostExecute then leaves the views unchanged.
        new GetDataTask().execute("1");
    }

    private class GetDataTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            try {
                // 获取公司信息
                if ("1".equals(params[0])) {
                    // Runs on the worker thread and uses only the first matching row; if there is
                    // no row or the query throws (the exception is only printed), cEntity keeps
                    // its previous value, initially the empty entity.
                    List<CompanyEntity> list = db.findAllByWhere(CompanyEntity.class, "coid ="
                            + coid);
                    if (list != null && list.size() > 0) {
                        cEntity = list.get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The mode string is returned so onPostExecute can pick the same branch.
            return params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            if ("1".equals(result)) {
                if (cEntity != null) {
                    // Now on the UI thread; the logo goes through the StringUtils helper with the
                    // shared display options, and the numeric id is shown as text by
                    // concatenation.
                    StringUtils.getIsNotUrl(cEntity.getLogo(), null, headIV, options,
                            imageLoader);
                    nameTV.setText(cEntity.getConame());
                    accountTV.setText(cEntity.getCoid() + "");
                    // The trade and region lookups run here on the main thread, keyed by the
                    // entity's trade id and city code; with no trade row the industry view keeps
                    // its layout text.
                    List<CompanyTrades> clist = db.findAllByWhere(CompanyTrades.class, "id ="
                            + cEntity.getTrade());
                    if (clist != null && clist.size() > 0) {
                        industryTV.setText(clist.get(0).getTrades());
                    }
                    copageTV.setText(cEntity.getCopage());
                    phoneTV.setText(cEntity.getCophone());
                    cofaxTV.setText(cEntity.getCofax());
                    List<DbModel> cityList = db.findDbModelListBySQL(RegionsSql.getInstance()
                            .getCityinfo(cEntity.getCocity()));
                    if (cityList != null && cityList.size() > 0) {
                        DbModel cityModel = cityList.get(0);
                        // The three region levels are joined with spaces and the literal "null"
                        // that concatenation yields for a missing level is then removed, so "A B
                        // null" becomes "A B ".
                        String cityS = cityModel.getString("result1") + " "
                                + cityModel.getString("result2") + " "
                                + cityModel.getString("result3");
                        cityTV.setText(cityS.replaceAll("null", ""));
                    }
                    addressTV.setText(cEntity.getCoaddr());
                    producekeyTV.setText(cEntity.getProducekey());
                    cosignTV.setText(cEntity.getCosign());
                }
            }
            super.onPostExecute(result);
        }
    }

    public void updateUi() {
        fresh_progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The QR screen gets type 1 with the id from the intent extra, while the join branch
            // below sends the loaded entity's id.
            case R.id.rl_qrcode:
                Intent intent = new Intent();
                intent.setClass(activity, MyQrCodeActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("coid", coid);
                intent.putExtra("logo", cEntity.getLogo());
                intent.putExtra("coname", cEntity.getConame());
                // Both launches use request code 1, so onActivityResult cannot tell them apart,
                // and either returning RESULT_OK closes this screen.
                activity.startActivityForResult(intent, 1);
                break;
            case R.id.addCompanyButton:
                intent = new Intent();
                intent.setClass(activity, CompanyConfirmActivity.class);
                intent.putExtra("coid", cEntity.getCoid());
                intent.putExtra("logo", cEntity.getLogo());
                intent.putExtra("coname", cEntity.getConame());
                intent.putExtra("cocity", cEntity.getCocity());
                intent.putExtra("producekey", cEntity.getProducekey());
                // Passes the company-info label so the next screen's back button names this page.
                intent.putExtra("leftText", R.string.company_info);
                activity.startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back key and top-left button both just finish without setting a result, so the caller
        // receives the default RESULT_CANCELED.
        finish();
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        Intent intent = new Intent();
                        // On success from either child this page hands RESULT_OK with an empty
                        // intent to its own caller and closes.
                        activity.setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                    }

                }
                break;

            default:
                break;
        }
    }
}
