/*
 * Admin menu for one discussion group, driven by the uid, did and roleid extras it is launched
 * with. onCreate sets the base-class fields, reads the extras, finds the rows, hides the
 * owner-only rows and registers the activity as their click handler. Taps open the edit,
 * member-assignment or member-management screens, or show a confirm dialog that asks
 * DiscussionHttp to end the group. When the assignment screen returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and closes.
 */
package com.id10000.ui.discussion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.DiscussionSelectFriendActivity;

public class DiscussionManageActivity extends BaseActivity {
private LinearLayout ll_assignment,ll_manage,ll_dissolve,ll_dis_update;
private FinalDb db;
/**
 * All three come from the launching intent; roleid is compared with "2" to decide which rows show,
 * and it is forwarded to the child screens.
 */
private String uid,did,roleid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These base-class fields are assigned before super.onCreate. After that, init must run
		// before initDate, which reads roleid, and initView must run before initListener, which
		// uses the rows it finds.
		BACK_STATE = true;
		activity = this;
		layoutId = R.layout.activity_discussion_manage;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}
	private void init() {
		db = FinalDb.create(this);
		uid = getIntent().getStringExtra("uid");
		did = getIntent().getStringExtra("did");
		roleid = getIntent().getStringExtra("roleid");
	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.discussion_admin);
		ll_assignment = (LinearLayout) findViewById(R.id.ll_assignment);
		ll_manage  = (LinearLayout) findViewById(R.id.ll_manage);
		ll_dissolve = (LinearLayout) findViewById(R.id.ll_dissolve);
		ll_dis_update =(LinearLayout) findViewById(R.id.ll_dis_update);
	}
	private void initDate() {
		// Only roleid "2" keeps dissolve and assignment visible. Any other value, for example "1",
		// leaves just the edit and member-management rows.
		if(!roleid.equals("2")){
			ll_dissolve.setVisibility(View.GONE);
			ll_assignment.setVisibility(View.GONE);
		}
	}
	private void initListener() {
		// The activity itself is the listener, and onClick dispatches on the tapped view's id.
		ll_assignment.setOnClickListener(this);
		ll_manage.setOnClickListener(this);
		ll_dissolve.setOnClickListener(this);
		ll_dis_update.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		 switch (v.getId()) {
		case R.id.ll_dis_update:
			Intent intent3 = new Intent();
			intent3.setClass(activity, DiscussionUpdateActivity.class);
			intent3.putExtra("did", did);
			activity.startActivity(intent3);
			break;
		case R.id.ll_assignment:
			  Intent intent = new Intent();
			  intent.setClass(activity, DiscussionSelectFriendActivity.class);
			  intent.putExtra("uid", uid);
			  intent.putExtra("did", did);
			  intent.putExtra("admin", true);
			  intent.putExtra("type", 0);
              intent.putExtra("roleid",roleid);
			  // The title is passed as an int resource id, not as text. Request code 1 is the one
			  // onActivityResult waits for.
			  intent.putExtra("title", R.string.discussion_assignment);
			  activity.startActivityForResult(intent, 1);
			break;
		case R.id.ll_manage:
			Intent intent2 = new Intent();
			intent2.setClass(activity, DiscPeopleActivity.class);
			intent2.putExtra("uid", uid);
			intent2.putExtra("did", did);
			intent2.putExtra("roleid", roleid);
			activity.startActivity(intent2);
			break;
		case R.id.ll_dissolve:
			// Nothing is sent here; the request goes out only from the dialog's confirm button.
			createDissolveView(uid,did,db,activity);
			break;

		default:
			break;
		}
	}
	protected void createDissolveView(final String uid, final String did, final FinalDb db,final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		TextView message = (TextView) view.findViewById(R.id.message);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.discussion_dissolve);
		message.setText(R.string.dis_dissolve_content);

		sureBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The dialog is closed first, then the dissolve request that DiscussionHttp builds
				// for this uid and did is handed to addHttpHandler.
				addHttpHandler(DiscussionHttp.getInstance().endDisc(
						uid, did, db, activity));
			}
		});
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// A touch outside the dialog does not close it, but the back key does, because cancelable
		// stays true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		// The custom view is set after show(), once AlertDialog has built its own content, so this
		// view replaces that content. The window is then stretched to full width.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	@Override
	protected void onActivityResult(int request, int response, Intent intent) {
		super.onActivityResult(request, response, intent);
		// A successful assignment closes this screen and passes RESULT_OK on to its caller.
		if (response == RESULT_OK) {
			switch (request) {
			case 1:
				this.setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void rightClick() {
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
	protected void onDestroy() {
		super.onDestroy();
	}
}
