/*
 * Lists the readers of a notice for CompanyNoticeReadActivity. Each row shows an avatar, a name, a
 * read description and a branch name from a CompanyNoticeDetail. For the avatar,
 * StringUtils.getIsNotUrl receives the hdurl, the header value, the target ImageView, the display
 * options and the shared loader, and it decides which value to show. Rows are recycled through a
 * holder stored under tag_read.
 */
package com.id10000.adapter.companynotice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyNoticeDetail;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.companynotice.CompanyNoticeReadActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompanyNoticeReadAdapter extends BaseAdapter{

	/**
	 * The singleton loader is fetched once per adapter and reused for every row.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CompanyNoticeDetail> list;
	private DisplayImageOptions options;
	private CompanyNoticeReadActivity activity;
	
	public CompanyNoticeReadAdapter(List<CompanyNoticeDetail> list, DisplayImageOptions options, CompanyNoticeReadActivity activity) {
		this.list = list;
		this.options = options;
		this.activity = activity;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CompanyNoticeDetail getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CompanyNoticeDetail cn = getItem(position);
		if (cn == null) {
			// Positions past the end of the list return no view.
			return null;
		}
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_read) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_read);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_read, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.readdesc = (TextView) convertView.findViewById(R.id.readdesc);
			holder.branchname = (TextView) convertView.findViewById(R.id.branchname);
			convertView.setTag(R.id.tag_read, holder);
		}
		// The avatar is rebound on every call, so a recycled row's image is replaced for the
		// current reader.
		StringUtils.getIsNotUrl(cn.getHdurl(), cn.getHeader(), holder.head, options, imageLoader);
		// Each text is reset to empty when missing, so recycled rows never show another reader's
		// name, description or branch.
		if(StringUtils.isNotEmpty(cn.getName())){
			holder.name.setText(cn.getName());
		}else{
			holder.name.setText("");
		}
		if(StringUtils.isNotEmpty(cn.getReaddesc())){
			holder.readdesc.setText(cn.getReaddesc());
		}else{
			holder.readdesc.setText("");
		}
		if(StringUtils.isNotEmpty(cn.getBranchname())){
			holder.branchname.setText(cn.getBranchname());
		}else{
			holder.branchname.setText("");
		}
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView head;
		private TextView name, readdesc, branchname;
	}
}
