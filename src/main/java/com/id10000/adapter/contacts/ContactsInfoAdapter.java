/*
 * Builds a contact detail list with a phone row and, for company colleagues, branch and duty rows.
 * The constructor looks up the stored FriendEntity whose fid matches the bean, but only when the
 * bean has a uid. That entity decides both the row count and which extra rows are drawn. Branch
 * and duty text come from local FinalDb tables, and a missing duty triggers a UserHttp request
 * that is handed this adapter. Rows are inflated anew on every getView call, and convertView is
 * ignored.
 */
package com.id10000.adapter.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.WorkInfoEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.UserHttp;
import com.id10000.ui.controls.entity.ContactBean;

import java.util.List;
import java.util.Map;

public class ContactsInfoAdapter extends BaseAdapter {

	private ContactBean bean;
	private FriendEntity entity;
	private Context ctx;
	private FinalDb db;
	/**
	 * Maps a phone number to its location text; it must be non-null, since row 0 reads it
	 * directly.
	 */
	private Map<String, String> phoneLocationMap;

	public ContactsInfoAdapter(ContactBean bean, Context ctx, Map<String, String> phoneLocationMap) {
		this.bean = bean;
		this.ctx = ctx;
		this.phoneLocationMap = phoneLocationMap;
		if (!TextUtils.isEmpty(bean.getUid())) {
			// db is created only here, so it stays null whenever the bean has no uid. Rows 1 and 2
			// use it only when entity is non-null, which implies it was created.
			db = FinalDb.create(ctx);
			List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "fid="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(bean.getFid())));
			if(flist != null && flist.size() > 0){
				entity = flist.get(0);
			}else{
				entity = null;
			}
		} else {
			entity = null;
		}

	}

	// Branch and duty rows are only shown for friends belonging to a company
	@Override
	public int getCount() {
		return (entity != null && entity.getCoid()>0) ? 3 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		switch (position) {
		case 0:

			v = LayoutInflater.from(ctx)
					.inflate(R.layout.item_contact_phone, null);
			((TextView) v.findViewById(R.id.tv_number)).setText(bean
					.getPhoneNum());
			// The location line keeps its layout default when the map has no entry, or an empty
			// one, for this number.
			if(!TextUtils.isEmpty(phoneLocationMap.get(bean.getPhoneNum()))){
				((TextView) v.findViewById(R.id.tv_location)).setText(phoneLocationMap.get(bean
						.getPhoneNum()));
			}
			ImageView iv_sendSms = ((ImageView) v.findViewById(R.id.iv_sendSms));
			// The SMS shortcut appears only for numbers belonging to a stored friend, and it opens
			// a composer addressed to the number with no body text.
			if(entity != null){
				iv_sendSms.setVisibility(View.VISIBLE);
				iv_sendSms.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
	                    Uri smsToUri = Uri.parse("smsto:" + bean.getPhoneNum());
	                    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
	                    ctx.startActivity(mIntent);
					}
				});
			}else{
				iv_sendSms.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (entity != null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.item_contact_info,
						null);
				((TextView) v.findViewById(R.id.tv_label))
						.setText(R.string.branch);
				// If no branch row matches, the label still shows, and the content text keeps
				// whatever the layout gives it.
				List<CompanyBranchsEntity> cblist = db.findAllByWhere(CompanyBranchsEntity.class, "branchid = "+entity.getBranchid());
				if(cblist != null && cblist.size() > 0){
					((TextView) v.findViewById(R.id.tv_content))
					.setText(cblist.get(0).getName());
					v.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 2:
			if (entity != null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.item_contact_info,
						null);
				((TextView) v.findViewById(R.id.tv_label))
						.setText(R.string.duty);
				// Duty is keyed by both the current user's uid and the friend's fid, each one
				// quoted by sqlEscapeString.
				List<WorkInfoEntity> wlist = db.findAllByWhere(WorkInfoEntity.class, "uid = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(StringUtils.getUid()))
						+ " and fid = " + DatabaseUtils.sqlEscapeString(String.valueOf(entity.getFid())));
				if(wlist != null && wlist.size() > 0){
					((TextView) v.findViewById(R.id.tv_content))
					.setText(wlist.get(0).getDuty());
					v.setVisibility(View.VISIBLE);
				}else{
					// Duty not cached locally yet; fetch it from the server
					UserHttp.getInstance().getWorkInfo(StringUtils.getUid(),
	                        entity.getFid(), entity.getCoid(),db, null, null, null, this);
				}
			}
			break;
		}

		return v;
	}

}
