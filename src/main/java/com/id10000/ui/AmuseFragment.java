/*
 * Builds the app's feature grid of wallet, payment, QR scan, call-fee, shake, nearby and
 * private-circle entries, and opens the matching screen when one is tapped. onCreateView binds the
 * views, registers this fragment as every entry's click listener, builds the avatar image options
 * and then calls setTip. setTip reads per-user flags from preferences through StringUtils, each
 * key suffixed with the current uid, and shows or hides the tip markers. The click handlers for
 * private circle, shake, call fee and nearby first clear their flag and call setTip, so the marker
 * is gone before the new screen opens.
 */
package com.id10000.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.contacts.PhoneBillActivity;
import com.id10000.ui.findfriend.NearFriendActivity;
import com.id10000.ui.pay.PayCodeActivity;
import com.id10000.ui.privatecircle.PrivateCircleHomeActivity;
import com.id10000.ui.shake.CShakeActivity;
import com.id10000.ui.sweep.CaptureActivity;
import com.id10000.ui.wallet.MainWalletActivity;
import com.id10000.ui.wallet.MyWalletActivity;
import com.id10000.ui.wallet.PayNoticeActivity;
import com.id10000.ui.wallet.setting.BindBankMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AmuseFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * The host activity, cast in onCreateView. setTip does nothing while this is still null, so
	 * calls made before the view exists have no effect.
	 */
	private CenterActivity activity;
	private RelativeLayout rl_private_circle;

	private LinearLayout ll_swallet;
	private LinearLayout ll_qrcode;
	private LinearLayout ll_callfee;
	private LinearLayout ll_shake;
	private LinearLayout ll_near;

	/**
	 * A plain marker for private-circle updates. rl_private_circle_head shows an avatar instead,
	 * and setTip never leaves both of them visible at once.
	 */
	private ImageView iv_private_circle;
	private ImageView iv_shake_tip;
	private ImageView iv_callfee_tip;
	private TextView tv_callfee_tip;
	private ImageView iv_near_tip;

	private LinearLayout ll_paycode;
	private LinearLayout ll_purse;
	private LinearLayout ll_bank;
	private LinearLayout ll_bill;

	private RelativeLayout rl_private_circle_head;
	private ImageView tv_private_circle_head;
	/**
	 * Display settings for the private-circle avatar. They are built in onCreateView, before the
	 * first setTip that uses them.
	 */
	protected DisplayImageOptions options;

	public static AmuseFragment newInstance() {
		AmuseFragment fragment = new AmuseFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_amuse, container, false);
		// The host must be a CenterActivity, or this cast throws ClassCastException.
		activity = (CenterActivity) getActivity();

		rl_private_circle = (RelativeLayout) view
				.findViewById(R.id.rl_private_circle);
		ll_swallet = (LinearLayout) view.findViewById(R.id.ll_swallet);
		ll_qrcode = (LinearLayout) view.findViewById(R.id.ll_qrcode);
		ll_callfee = (LinearLayout) view.findViewById(R.id.ll_callfee);
		ll_shake = (LinearLayout) view.findViewById(R.id.ll_shake);
		iv_private_circle = (ImageView) view
				.findViewById(R.id.iv_private_circle);

		ll_paycode = (LinearLayout) view.findViewById(R.id.ll_paycode);
		ll_purse = (LinearLayout) view.findViewById(R.id.ll_purse);
		ll_bank = (LinearLayout) view.findViewById(R.id.ll_bank);
		ll_bill = (LinearLayout) view.findViewById(R.id.ll_bill);
		ll_near = (LinearLayout) view.findViewById(R.id.ll_near);

		iv_shake_tip = (ImageView) view.findViewById(R.id.iv_shake_tip);
		iv_callfee_tip = (ImageView) view.findViewById(R.id.iv_callfee_tip);
		tv_callfee_tip = (TextView) view.findViewById(R.id.tv_callfee_tip);
		iv_near_tip = (ImageView) view.findViewById(R.id.iv_near_tip);

		rl_private_circle_head = (RelativeLayout) view
				.findViewById(R.id.rl_private_circle_head);
		tv_private_circle_head = (ImageView) view
				.findViewById(R.id.tv_private_circle_head);

		rl_private_circle.setOnClickListener(this);
		ll_swallet.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		ll_callfee.setOnClickListener(this);
		ll_shake.setOnClickListener(this);
		ll_paycode.setOnClickListener(this);
		ll_purse.setOnClickListener(this);
		ll_bank.setOnClickListener(this);
		ll_bill.setOnClickListener(this);
		ll_near.setOnClickListener(this);

		// Uses the default head image while loading, for an empty URI and on failure. It caches in
		// memory and on disk, and decodes as RGB_565, which uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Runs last, so every view setTip touches is already bound.
		setTip();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qrcode:
			Intent mIntent5 = new Intent();
			mIntent5.setClass(getActivity(), CaptureActivity.class);
			// "leftText" carries the int resource id of R.string.tab_app, not the resolved text.
			mIntent5.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent5);
			break;
		case R.id.ll_purse:
			Intent mIntent7 = new Intent();
			mIntent7.setClass(getActivity(), MyWalletActivity.class);
			mIntent7.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent7);
			break;
		case R.id.ll_paycode:
			Intent mIntent6 = new Intent();
			mIntent6.setClass(getActivity(), PayCodeActivity.class);
			mIntent6.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent6);
			break;
		case R.id.ll_bank:
			Intent mIntent8 = new Intent();
			mIntent8.setClass(getActivity(), BindBankMainActivity.class);
			mIntent8.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent8);
			break;
		case R.id.ll_bill:
			Intent mIntent9 = new Intent();
			mIntent9.setClass(getActivity(), PayNoticeActivity.class);
			mIntent9.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent9);
			break;
		case R.id.rl_private_circle:
			// Clears both private-circle flags and resets the per-user "1id", "2id" and "3id"
			// values to "0", then re-renders. private_circle_uid_count is not reset here, so if it
			// is above zero the avatar stays visible after the tap.
			StringUtils.setPrefsBoolean("iv_private_circle"
					+ StringUtils.getUid(), false);
			StringUtils.setPrefsBoolean("iv_private_circle_count"
					+ StringUtils.getUid(), false);
			StringUtils.setPrefsString("1id" + StringUtils.getUid(), "0");
			StringUtils.setPrefsString("2id" + StringUtils.getUid(), "0");
			StringUtils.setPrefsString("3id" + StringUtils.getUid(), "0");
			setTip();
			Intent mIntent1 = new Intent();
			// Started through the host activity, with the current uid and coid as extras.
			mIntent1.setClass(activity, PrivateCircleHomeActivity.class);
			mIntent1.putExtra("uid", StringUtils.getUid());
			mIntent1.putExtra("coid", StringUtils.getCoid());
			activity.startActivity(mIntent1);
			break;
		case R.id.ll_shake:
			// Clears this user's shake flag and re-renders before launching, so the marker is
			// already hidden when the user returns.
			StringUtils.setPrefsBoolean("iv_shake_tip" + StringUtils.getUid(),
					false);
			setTip();
			Intent mIntent4 = new Intent();
			mIntent4.setClass(getActivity(), CShakeActivity.class);
			mIntent4.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent4);
			break;
		case R.id.ll_callfee:
			StringUtils.setPrefsBoolean("iv_callfee_tip" + StringUtils.getUid(),
					false);
			setTip();
			Intent mIntent2 = new Intent();
			mIntent2.setClass(activity, PhoneBillActivity.class);
			activity.startActivity(mIntent2);

			break;
		case R.id.ll_near:
			StringUtils.setPrefsBoolean("iv_near_tip" + StringUtils.getUid(),
					false);
			setTip();
			Intent mIntent11 = new Intent();
			mIntent11.setClass(getActivity(), NearFriendActivity.class);
			mIntent11.putExtra("leftText", R.string.tab_app);
			startActivity(mIntent11);
			break;
		case R.id.ll_swallet:
			Intent mIntent3 = new Intent();
			mIntent3.setClass(activity, MainWalletActivity.class);
			activity.startActivity(mIntent3);
			break;

		default:
			break;
		}
	}

	/**
	 * Redraws every tip marker from preferences and then reports the private-circle count to the
	 * host. For the private circle, a count of 3 shows the avatar. A count of 0 with either
	 * private-circle flag true shows the plain marker. A count of 0 with both flags false hides
	 * both.
	 */
	public void setTip() {
		if (activity != null) {
			int private_circle_uid_count = StringUtils.getPrefsInt("private_circle_uid_count"
					+ StringUtils.getUid());
			// Hides both only when there is no positive count and neither flag is set. A count of
			// zero or below counts as no new items.
			if (private_circle_uid_count <= 0
					&& !StringUtils.getPrefsBoolean("iv_private_circle"
							+ StringUtils.getUid())
					&& !StringUtils.getPrefsBoolean("iv_private_circle_count"
							+ StringUtils.getUid())) {
				iv_private_circle.setVisibility(View.GONE);
				rl_private_circle_head.setVisibility(View.GONE);
			} else {

				// The avatar values are read only on this branch, and only used when the count is
				// positive.
				String hdurl = StringUtils.getPrefsString("private_circle_uid_hdurl"
						+ StringUtils.getUid());
				String header = StringUtils.getPrefsString("private_circle_uid_header"
						+ StringUtils.getUid());
				if (private_circle_uid_count > 0) {
					iv_private_circle.setVisibility(View.GONE);
					rl_private_circle_head.setVisibility(View.VISIBLE);
					// Passes the stored hdurl and header values, the avatar view, the options
					// built in onCreateView and the shared ImageLoader to StringUtils.getIsNotUrl
					// to fill the avatar.
					StringUtils.getIsNotUrl(hdurl, header,
							tv_private_circle_head, options,
							ImageLoader.getInstance());
				} else {
					iv_private_circle.setVisibility(View.VISIBLE);
					rl_private_circle_head.setVisibility(View.GONE);
				}
			}

			// Each of the shake, nearby and call-fee markers simply mirrors its per-user boolean.
			// The call-fee entry shows or hides its icon and its text together.
			if (StringUtils.getPrefsBoolean("iv_shake_tip"
					+ StringUtils.getUid())) {
				iv_shake_tip.setVisibility(View.VISIBLE);
			} else {
				iv_shake_tip.setVisibility(View.GONE);
			}
			if (StringUtils.getPrefsBoolean("iv_near_tip"
					+ StringUtils.getUid())) {
				iv_near_tip.setVisibility(View.VISIBLE);
			} else {
				iv_near_tip.setVisibility(View.GONE);
			}
			if (StringUtils.getPrefsBoolean("iv_callfee_tip"
					+ StringUtils.getUid())) {
				iv_callfee_tip.setVisibility(View.VISIBLE);
				tv_callfee_tip.setVisibility(View.VISIBLE);
			} else {
				iv_callfee_tip.setVisibility(View.GONE);
				tv_callfee_tip.setVisibility(View.GONE);
			}
			// Sends the raw count to the host even when it is zero or negative, after all markers
			// here are updated.
			activity.updateAmusetip(private_circle_uid_count);
		}
	}
}
