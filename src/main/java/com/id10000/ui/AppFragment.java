/*
 * Builds the work-apps grid of trends, OA, customers, CRM, memo, attendance, friend search, QR
 * scan, company account and mall, and launches each screen on tap. Entries that need a company are
 * shown or hidden from the user's userTB row, which gives the coid and csright fields. setTip runs
 * setTipData on a background executor to load the OA unread count and that row from FinalDb. It
 * then runs setTipPage on the UI thread to apply visibility and badges from those shared fields.
 * The CRM entry is decided once in onCreateView from StringUtils.getCoid and an access check, not
 * from the coid field.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.attendance.AttendanceTimeActivity;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.customer.CustomerActivity;
import com.id10000.ui.findfriend.FriendSearchActivity;
import com.id10000.ui.notice.MyMemoActivity;
import com.id10000.ui.service.OAActivity;
import com.id10000.ui.sweep.CaptureActivity;

import java.util.List;

public class AppFragment extends Fragment implements View.OnClickListener {
	private CenterActivity activity;
	private LinearLayout trendsLy;
	private RelativeLayout trendsRy;
	private RelativeLayout find_friendRy;
	private RelativeLayout rl_oa;
	private RelativeLayout rl_customer;
	private RelativeLayout rl_crm;
	private RelativeLayout rl_sweep;

	private RelativeLayout rl_notice;
	private RelativeLayout rl_attendance;
	private RelativeLayout rl_companyno;
	private RelativeLayout rl_wymall;

	private TextView trends_tip;
	private TextView notice_tip;
	private TextView oa_tip;
	private ImageView iv_crm_tip;

	/**
	 * Read from userTB. Only the value 2 makes the customer entry visible.
	 */
	private long csright;

	/**
	 * The company id from this user's userTB row. It stays 0 until a query finds that row, and it
	 * is also the value sent to the attendance screen.
	 */
	private long coid;

	/**
	 * Created in onCreateView. setTipData does nothing while it is null.
	 */
	private FinalDb db;
	/**
	 * The OA unread count written by setTipData and shown by setTipPage.
	 */
	private int unviewCount2;
	private int unviewCount3;
	public AlertDialog dialog;

	public static AppFragment newInstance() {
		AppFragment fragment = new AppFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The activity and db are set before inflating, so the background load started by setTip
		// at the end has a database to read.
		activity = (CenterActivity) getActivity();
		db = FinalDb.create(activity);
		View view = inflater.inflate(R.layout.fragment_app, container, false);

		trendsLy = (LinearLayout) view.findViewById(R.id.trendsLy);
		trendsRy = (RelativeLayout) view.findViewById(R.id.trendsRy);
		trends_tip = (TextView) view.findViewById(R.id.trends_tip);
		rl_oa = (RelativeLayout) view.findViewById(R.id.rl_oa);
		oa_tip = (TextView) view.findViewById(R.id.oa_tip);
		rl_customer = (RelativeLayout) view.findViewById(R.id.rl_customer);
		rl_notice = (RelativeLayout) view.findViewById(R.id.rl_notice);
		notice_tip = (TextView) view.findViewById(R.id.notice_tip);
		find_friendRy = (RelativeLayout) view.findViewById(R.id.find_friendRy);
		rl_sweep = (RelativeLayout) view.findViewById(R.id.rl_sweep);
		rl_attendance = (RelativeLayout) view.findViewById(R.id.rl_attendance);
		rl_crm = (RelativeLayout) view.findViewById(R.id.rl_crm);
		rl_companyno = (RelativeLayout) view.findViewById(R.id.rl_companyno);
		rl_wymall = (RelativeLayout) view.findViewById(R.id.rl_wymall);
		iv_crm_tip = (ImageView) view.findViewById(R.id.iv_crm_tip);

		trendsRy.setOnClickListener(this);
		rl_oa.setOnClickListener(this);
		rl_customer.setOnClickListener(this);
		rl_notice.setOnClickListener(this);
		find_friendRy.setOnClickListener(this);
		rl_sweep.setOnClickListener(this);
		rl_attendance.setOnClickListener(this);
		rl_crm.setOnClickListener(this);
		rl_companyno.setOnClickListener(this);
		rl_wymall.setOnClickListener(this);

		// CRM entry needs a company and the CRM access right
		if (StringUtils.getCoid() > 0) {
			if (!StringUtils.hasThisAccess(512)) {
				rl_crm.setVisibility(View.GONE);
			}
		} else {
			rl_crm.setVisibility(View.GONE);
		}

		setTip();
		return view;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_customer:
				Intent mIntent4 = new Intent();
				mIntent4.setClass(activity, CustomerActivity.class);
				mIntent4.putExtra("leftText", R.string.tab_app);
				activity.startActivity(mIntent4);
				break;
			case R.id.rl_crm:
				StringUtils.setPrefsBoolean("iv_crm_tip"
						+ StringUtils.getUid(), false);
				setTip();
				Intent mIntent3 = new Intent();
				mIntent3.setClass(activity, CrmMainActivity.class);
				// Passes the host's current message count to the CRM screen.
				mIntent3.putExtra("msgcount", activity.getMsgCount());
				activity.startActivity(mIntent3);
				break;
			case R.id.trendsRy:
				Intent mIntent1 = new Intent();
				mIntent1.setClass(activity, TrendsListActivity.class);
				activity.startActivity(mIntent1);
				break;
			case R.id.rl_oa:
				Intent mIntent2 = new Intent();
				mIntent2.setClass(activity, OAActivity.class);
				mIntent2.putExtra("leftText", R.string.tab_app);
				mIntent2.putExtra("content", R.string.oa);
				mIntent2.putExtra("sid", "1");
				activity.startActivity(mIntent2);
				break;
			case R.id.rl_notice:
				Intent intent = new Intent(activity, MyMemoActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_attendance:
				Intent mIntent8 = new Intent();
				mIntent8.setClass(activity, AttendanceTimeActivity.class);
				mIntent8.putExtra("uid", StringUtils.getUid());
				// Sends the coid field, which stays 0 if no tip load has found the user's row yet.
				mIntent8.putExtra("coid", coid);
				mIntent8.putExtra("leftText", R.string.tab_app);
				activity.startActivity(mIntent8);
				break;
			case R.id.find_friendRy:
				Intent mIntent6 = new Intent();
				mIntent6.setClass(getActivity(), FriendSearchActivity.class);
				mIntent6.putExtra("leftText", R.string.tab_app);
				startActivity(mIntent6);
				break;
			case R.id.rl_sweep:
				Intent mIntent7 = new Intent();
				mIntent7.setClass(activity, CaptureActivity.class);
				mIntent7.putExtra("leftText", R.string.tab_app);
				activity.startActivity(mIntent7);
				break;
			case R.id.rl_wymall:
				Intent mIntent10 = new Intent();
				mIntent10.setClass(getActivity(), TrendsDetailActivity.class);
				mIntent10.putExtra("url",
						getResources().getString(R.string.wymall_url));
				startActivity(mIntent10);
				break;
			case R.id.rl_companyno:
				Intent mIntent9 = new Intent();
				mIntent9.setClass(activity, CompanynoActivity.class);
				activity.startActivity(mIntent9);
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	public void setTip() {
		// Loads data off the UI thread, then applies it to views in onPostExecute on the UI
		// thread. The two steps share the unviewCount2, coid and csright fields.
		AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... arg0) {
				setTipData();
				return null;
			}

			protected void onPostExecute(Void result) {
				setTipPage();
			}
		};
		// executeOnExecutor exists only from API 11, which is why NewApi is suppressed above.
		// Older devices fall back to execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			mAsyncTask.execute();
		}
	}

	/**
	 * Fills unviewCount2 from the first matching MsgViewEntity row for this uid with the arguments
	 * "1" and "11". It then loads coid and csright from userTB.
	 */
	public void setTipData() {
		if (db != null) {
			// Resets both counts first, so a query that finds no rows gives 0 and does not leave a
			// stale badge.
			unviewCount2 = 0;
			unviewCount3 = 0;
			List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class,
					MsgViewSql.getInstance().getWhereBySelectOne1(StringUtils.getUid(), "1", "11"));
			if (mvlist != null && mvlist.size() > 0) {
				MsgViewEntity entity = mvlist.get(0);
				unviewCount2 = entity.getUnview();
			}

			// If no userTB row exists for the uid, coid and csright keep their earlier values.
			DbModel dbmodel1 = db.findDbModelBySQL("select coid,branchid,csright from userTB where uid='"
					+ StringUtils.getUid() + "'");
			if (dbmodel1 != null) {
				coid = dbmodel1.getLong("coid");
				csright = dbmodel1.getInt("csright");
			}
		}
	}

	/**
	 * Must run on the UI thread because it changes views. setTip calls it from onPostExecute.
	 */
	public void setTipPage() {
		if (StringUtils.getPrefsBoolean("iv_crm_tip" + StringUtils.getUid())) {
			iv_crm_tip.setVisibility(View.VISIBLE);
		} else {
			iv_crm_tip.setVisibility(View.GONE);
		}
		if (activity != null) {
			activity.updateApptip();
		}

		// Retries the userTB lookup when no company id has been found yet. This query runs on the
		// calling thread, and db is created first if it is missing.
		if (coid == 0) {
			if (db == null) {
				db = FinalDb.create(activity);
			}
			DbModel dbmodel1 = db.findDbModelBySQL("select coid,branchid,csright from userTB where uid='"
					+ StringUtils.getUid() + "'");
			if (dbmodel1 != null) {
				coid = dbmodel1.getLong("coid");
				csright = dbmodel1.getInt("csright");
			}
		}
		// Trends, OA and attendance need a company id. The customer entry also needs csright equal
		// to 2, and all four are hidden when coid is 0.
		if (coid > 0) {
			trendsLy.setVisibility(View.VISIBLE);
			rl_oa.setVisibility(View.VISIBLE);
			rl_attendance.setVisibility(View.VISIBLE);
			if (csright == 2) {
				rl_customer.setVisibility(View.VISIBLE);
			} else {
				rl_customer.setVisibility(View.GONE);
			}
		} else {
			trendsLy.setVisibility(View.GONE);
			rl_oa.setVisibility(View.GONE);
			rl_customer.setVisibility(View.GONE);
			rl_attendance.setVisibility(View.GONE);
		}

		// The badge is capped. An unread count of 150 shows "99+", 5 shows "5", and 0 or less
		// hides it.
		if (unviewCount2 > 0) {
			if (unviewCount2 > 99) {
				oa_tip.setText("99+");
				oa_tip.setVisibility(View.VISIBLE);
			} else {
				oa_tip.setText("" + unviewCount2);
				oa_tip.setVisibility(View.VISIBLE);
			}
		} else {
			oa_tip.setVisibility(View.GONE);
		}

		// The memo badge is always hidden here, whatever the data.
		notice_tip.setVisibility(View.GONE);
	}

	/**
	 * Returns null before onCreateView has bound the view.
	 */
	public RelativeLayout getRlNotice() {
		if (rl_notice != null) {
			return rl_notice;
		} else {
			return null;
		}
	}

	/**
	 * rl_wymall is bound in onCreateView, so call this only after the view exists.
	 */
	public void showwymall(boolean show) {
		if (show) {
			rl_wymall.setVisibility(View.VISIBLE);
		} else {
			rl_wymall.setVisibility(View.GONE);
		}
	}
}
