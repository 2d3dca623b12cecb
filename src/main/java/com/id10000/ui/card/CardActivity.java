/*
 * Shows the fields read from a business card image. onCreate takes the image path from the intent
 * and passes it with this activity to CardHttp.uploadCard. updateView takes a JSON result string,
 * shows the Save action in the top bar and fills the text views. Tapping the top-right area opens
 * the system insert-contact screen prefilled from those views. When that screen returns with
 * request code 1, the soft keyboard is hidden.
 */
package com.id10000.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.http.CardHttp;
import com.id10000.ui.BaseActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardActivity extends BaseActivity {

	/**
	 * Image path from the "path" intent extra; if the extra is absent it stays null and is still
	 * passed to uploadCard.
	 */
	private String imageFile;
	/**
	 * Value views that updateView fills and that the top-right click reads back into the contact
	 * intent.
	 */
	private TextView tv_name_content, tv_telcell_content, tv_url_content,
			tv_address_content, tv_telwork_content, tv_telfax_content,
			tv_org_content, tv_ysxx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageFile = getIntent().getStringExtra("path");
		activity = this;
		layoutId = R.layout.activity_card;
		// activity and layoutId are assigned before super.onCreate, and the setup that uses the
		// inherited top-bar fields runs after it.
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	@SuppressLint("NewApi")
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		top_content.setText(R.string.card);
		tv_name_content = (TextView) findViewById(R.id.tv_name_content);
		tv_telcell_content = (TextView) findViewById(R.id.tv_telcell_content);
		tv_url_content = (TextView) findViewById(R.id.tv_url_content);
		tv_address_content = (TextView) findViewById(R.id.tv_address_content);
		tv_telwork_content = (TextView) findViewById(R.id.tv_telwork_content);
		tv_telfax_content = (TextView) findViewById(R.id.tv_telfax_content);
		tv_org_content = (TextView) findViewById(R.id.tv_org_content);
	}

	private void initData() {
		// Only starts the request; this method handles no response.
		CardHttp.getInstance().uploadCard(imageFile,this);

	}

	private void initListener() {
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_rightLy:
			// Only the name, mobile phone, organization, URL and address go into the intent; the
			// work phone and fax on screen are not passed.
			Intent intent = new Intent(
					Intent.ACTION_INSERT,
					Uri.withAppendedPath(
							Uri.parse("content://com.android.contacts"),
							"contacts"));
			intent.setType("vnd.android.cursor.dir/person");
			intent.putExtra(ContactsContract.Intents.Insert.NAME,
					tv_name_content.getText());
			intent.putExtra(ContactsContract.Intents.Insert.PHONE,
					tv_telcell_content.getText().toString());
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
					tv_org_content.getText());
			// The URL goes under the raw "data1" key rather than an Insert constant.
			intent.putExtra("data1",
					tv_url_content.getText());
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL,
					tv_address_content.getText());
			// Request code 1 is what onActivityResult matches to hide the keyboard afterwards.
			startActivityForResult(intent, 1);

			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void leftClick() {
		hideSystemKeyBoard();
		finish();
	}

	@Override
	protected void rightClick() {
	}

	@SuppressWarnings("deprecation")
	public void updateView(String result) {
		try {
			// The top bar switches to Save before parsing, so the Save action stays visible even
			// when parsing throws.
			top_rightLy.setVisibility(View.VISIBLE);
			top_rightText.setText(R.string.save);
			top_rightButton.setVisibility(View.GONE);
			JSONObject jobj = new JSONObject(result);
			JSONArray jsonArray = jobj.getJSONArray("data");
			// Every key of every object in "data" is checked, so a later object overwrites an
			// earlier one: with [{"FN":"A"},{"FN":"B"}] the name view ends with "B". Keys that
			// match no case are ignored.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempObj = jsonArray.getJSONObject(i);
				Iterator<String> iterator = tempObj.keys();
				while (iterator.hasNext()) {
					String tmp = iterator.next();
					if (tmp.equals("FN")) {
						tv_name_content.setText(tempObj.getString("FN"));
					} else if (tmp.equals("TEL;CELL;VOICE")) {
						tv_telcell_content.setText(tempObj
								.getString("TEL;CELL;VOICE"));
					} else if (tmp.equals("TEL;WORK;VOICE")) {
						tv_telwork_content.setText(tempObj
								.getString("TEL;WORK;VOICE"));
					} else if (tmp.equals("TEL;WORK;FAX")) {
						tv_telfax_content.setText(tempObj
								.getString("TEL;WORK;FAX"));
					} else if (tmp.equals("URL")) {
						tv_url_content.setText(tempObj.getString("URL"));
					} else if (tmp.equals("ORG")) {
						tv_org_content.setText(tempObj.getString("ORG"));
					} else if (tmp.equals("LABEL;WORK;PREF;")) {
						tv_address_content.setText(tempObj
								.getString("LABEL;WORK;PREF;"));
					} 
				}

			}
		} catch (Exception e) {
			// Bad JSON or a missing "data" array lands here; views filled before the failure keep
			// their text.
			e.printStackTrace();
		}

	}

	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both the focused view and its window token must be non-null before asking the input
		// manager to hide the keyboard.
		if (this.getCurrentFocus() != null) { 
			if (this.getCurrentFocus().getWindowToken() != null) { 
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			} 
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			hideSystemKeyBoard();
			break;
		default:
			break;
		}

	}

}
