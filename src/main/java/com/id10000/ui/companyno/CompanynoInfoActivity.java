/*
 * Shows a public account's profile from intent extras, stores those extras locally, and lets the
 * user follow or unfollow the account. onCreate reads coid, logo, coname, cosign and menu, fills
 * the views, and requests fresh details through AppHttp with this activity passed along. It then
 * inserts or updates the matching CompanyEntity row. updatePage redraws the views from a fetched
 * entity. updateAddattention rereads the current user's followed ids, which drive the follow
 * button, the detail button and the result code returned on leaving.
 */
package com.id10000.ui.companyno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.RoundImageView;
import com.id10000.http.AppHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.service.ServiceActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CompanynoInfoActivity extends BaseActivity{
	private RoundImageView headImage;
	private ImageView headImage2;
	private TextView conameTV,coidTV,cosignTV;
	private ImageView certification;
	private Button viewdetail;
	private LinearLayout addattentionLy;
	private ImageView addattentionIV;
	private TextView addattentionTV;
    private String coname,cosign,logo,menu;
    private long coid;
	private FinalDb db;
	/**
	 * Ids parsed from the current user's minepublic field. updateAddattention rebuilds this list,
	 * and onClick, leftClick and onBackPressed consult it to decide the followed state.
	 */
	private List<Long> minepublics=new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=this;
		layoutId=R.layout.activity_companyno_info;
		STATUS_COLOR=true;
		super.onCreate(savedInstanceState);
		UIUtil.updateTranslucentStateResource(this,R.drawable.status_companynoinfo);
		db=FinalDb.create(this);
		// A missing coid extra gives 0. That skips the local save below and the id text, and the
		// account then always counts as not followed.
		coid=getIntent().getLongExtra("coid",0l);
		logo=getIntent().getStringExtra("logo");
		coname=getIntent().getStringExtra("coname");
		cosign=getIntent().getStringExtra("cosign");
		menu=getIntent().getStringExtra("menu");
		initView();
		addHttpHandler(AppHttp.getInstance().getPublicInfo(coid,db,this,null));
		if (coid>0) {
			// Upsert keyed on coid: an existing row is overwritten with the intent's values, nulls
			// included, and otherwise a new row is saved.
			List<CompanyEntity> clist=db.findAllByWhere(CompanyEntity.class,"coid="+coid);
			if (clist!=null&&clist.size()>0) {
				CompanyEntity c=clist.get(0);
				c.setCoid(coid);
				c.setLogo(logo);
				c.setMenu(menu);
				c.setConame(coname);
				c.setCosign(cosign);
				db.update(c);
			}else{
				CompanyEntity c=new CompanyEntity();
				c.setCoid(coid);
				c.setLogo(logo);
				c.setMenu(menu);
				c.setConame(coname);
				c.setCosign(cosign);
				db.save(c);
			}
		}
	};
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		rl_top.setBackgroundResource(0);
		top_leftLy.setBackgroundResource(0);
		top_leftButton.setBackgroundResource(R.drawable.back2_btn);
		headImage=(RoundImageView) findViewById(R.id.headImage);
		headImage2=(ImageView) findViewById(R.id.headImage2);
		conameTV=(TextView) findViewById(R.id.conameTV);
		certification=(ImageView) findViewById(R.id.certification);
		coidTV=(TextView) findViewById(R.id.coidTV);
		addattentionIV=(ImageView) findViewById(R.id.addattentionIV);
		addattentionTV=(TextView) findViewById(R.id.addattentionTV);
		cosignTV=(TextView) findViewById(R.id.cosignTV);
		viewdetail=(Button) findViewById(R.id.viewdetail);
		addattentionLy=(LinearLayout) findViewById(R.id.addattentionLy);
		addattentionLy.setOnTouchListener(new ButtonTouchListener());
		addattentionLy.setOnClickListener(this);
		viewdetail.setOnClickListener(this);
		
		// With no logo URL the round image is hidden, and the plain view shows the bundled logo160
		// drawable instead.
		if (StringUtils.isNotEmpty(logo)) {
			headImage.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(logo,headImage,options);
		}else{
			headImage.setVisibility(View.GONE);
			headImage2.setVisibility(View.VISIBLE);
			headImage2.setImageResource(R.drawable.logo160);
		}
		if (StringUtils.isNotEmpty(coname)) {
			conameTV.setText(coname);
		}
		if (StringUtils.isNotEmpty(cosign)) {
			cosignTV.setText(cosign);
		}
		if (coid>0) {
			coidTV.setText(""+coid);
		}
		updateAddattention();
	}
	/**
	 * Fields are replaced only when result is non-null, so a null result redraws from the values
	 * already held. An empty name or signature leaves the previous text on screen. The
	 * certification badge shows only when auth_state equals 3.
	 */
	public void updatePage(CompanyEntity result){
		if (result!=null) {
			logo=result.getLogo();
			menu=result.getMenu();
			coname=result.getConame();
			cosign=result.getCosign();
		}
		if (StringUtils.isNotEmpty(logo)) {
			headImage.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(logo,headImage,options);
		}else{
			headImage.setVisibility(View.GONE);
			headImage2.setVisibility(View.VISIBLE);
			headImage2.setImageResource(R.drawable.logo160);
		}
		if (StringUtils.isNotEmpty(coname)) {
			conameTV.setText(coname);
		}
		if (StringUtils.isNotEmpty(cosign)) {
			cosignTV.setText(cosign);
		}
		if (result!=null&&result.getAuth_state()==3) {
			certification.setVisibility(View.VISIBLE);
		}else{
			certification.setVisibility(View.GONE);
		}
	}
	public void updateAddattention() {
		minepublics.clear();
		// minepublic holds comma-separated ids, and entries that fail isNumeric are skipped, so
		// "12,x,34" yields 12 and 34.
		List<UserEntity> ulist=db.findAllByWhere(UserEntity.class,"uid='"+StringUtils.getUid()+"'");
		if (ulist!=null&&ulist.size()>0) {
			UserEntity u=ulist.get(0);
			String minepublic=u.getMinepublic();
			if (StringUtils.isNotEmpty(minepublic)) {
				String[] ss=minepublic.split(",");
				for (int i = 0; i < ss.length; i++) {
					if (StringUtils.isNumeric(ss[i])) {
						minepublics.add(Long.parseLong(ss[i]));
					}
				}
			}
		}
		// When the account is followed, the cancel label and the detail button show. Otherwise the
		// add icon and label show and the detail button is hidden.
		if (coid>0&&minepublics.contains(coid)) {
			addattentionIV.setVisibility(View.GONE);
			addattentionTV.setText("取消关注");
			viewdetail.setVisibility(View.VISIBLE);
		}else {
			addattentionIV.setVisibility(View.VISIBLE);
			addattentionTV.setText("加关注");
			viewdetail.setVisibility(View.GONE);
		}
	}
	/**
	 * Opens ServiceActivity with the account's data plus cono=true, then returns RESULT_OK and
	 * closes. The search screen finishes itself on that result.
	 */
	public void gotoService(){
		Intent intent=new Intent();
		intent.setClass(this, ServiceActivity.class);
		intent.putExtra("cono", true);
		intent.putExtra("coid", coid);
		intent.putExtra("logo", logo);
		intent.putExtra("menu", menu);
		intent.putExtra("coname", coname);
		intent.putExtra("cosign", cosign);
		intent.putExtra("content", R.string.companyno);
		intent.putExtra("contentText", coname);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addattentionLy:
			// followPublic gets 0 when the account is already followed and 1 otherwise, so the
			// same button toggles between the two.
			if (coid>0&&minepublics.contains(coid)) {
				addHttpHandler(AppHttp.getInstance().followPublic(0,coid,db,this,null));
			}else {
				addHttpHandler(AppHttp.getInstance().followPublic(1,coid,db,this,null));
			}
			break;
		case R.id.viewdetail:
			gotoService();
			break;

		default:
			break;
		}
	}
	@Override
	protected void leftClick() {
		// Leaving while not following returns result code 2. Leaving while following sets no
		// result, so the caller sees RESULT_CANCELED. onBackPressed repeats this rule.
		if (coid>0&&minepublics.contains(coid)) {
			finish();
		}else{
			setResult(2);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		if (coid>0&&minepublics.contains(coid)) {
			finish();
		}else{
			setResult(2);
			finish();
		}
	}
}
