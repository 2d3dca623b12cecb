/*
 * Shows local images as square, selectable grid cells, each with a checkmark overlay driven by a
 * boolean array indexed in parallel with the path array. The owning activity supplies both arrays
 * and can swap them through the setters. The flag array must be at least as long as the path
 * array. Cells are recycled through a holder kept under a view tag, and thumbnails are decoded
 * through the shared bitmap loader at a fraction of the cell width.
 */
package com.id10000.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.id10000.R;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.photo.PhotoUploadActivity;

public class PhotoUploadAdapter extends BaseAdapter {
	private String[] imgPathlist;
	private boolean[] ischecked;
	private PhotoUploadActivity activity;
	/**
	 * Side length in pixels of each square cell, and the basis for the thumbnail decode size.
	 */
	private int width;
	
	public PhotoUploadAdapter(String[] imgPathlist, boolean[] ischecked, PhotoUploadActivity activity, int width){
		this.imgPathlist = imgPathlist;
		this.ischecked = ischecked;
		this.activity = activity;
		this.width = width;
	}
	
	@Override
	public int getCount() {
		return imgPathlist.length;
	}

	@Override
	public String getItem(int position) {
		return position<imgPathlist.length?imgPathlist[position]:null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View v = null;
		String imgPath = getItem(position);
		// A null or empty path produces no view; v stays null and is returned as such.
		if(StringUtils.isNotEmpty(imgPath)){
			PhotoUploadViewHolder holder;
			// Only a recycled view carrying this adapter's holder tag is reused; any other view is
			// replaced by a fresh inflate.
			if(cv==null || cv.getTag(R.id.tag_photoupload) == null){
				v = LayoutInflater.from(activity).inflate(R.layout.item_photoupload, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
				v.setLayoutParams(lp);
				holder = new PhotoUploadViewHolder();
				holder.imageItem = (ImageView)v.findViewById(R.id.imageItem);
				holder.checked = (ImageView)v.findViewById(R.id.checked);
				holder.checkedBackground = (ImageView)v.findViewById(R.id.checkedBackground);
				holder.imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(R.id.tag_photoupload, holder);
			}else{
				v=cv;
				holder = (PhotoUploadViewHolder)v.getTag(R.id.tag_photoupload);
			}
			// The extension is the text after the last dot. PNGs decode at two thirds of the cell
			// width and others at one third, so a width of 300 gives 200x200 versus 100x100.
			if("png".equals(imgPath.substring(imgPath.lastIndexOf(".")+1, imgPath.length()))){
				BitmapLoader.getInstance().displayLocalBitmap(holder.imageItem, position, imgPath, width*2/3, width*2/3, R.drawable.photo_load, R.drawable.img_fail, false);
			}else{
				BitmapLoader.getInstance().displayLocalBitmap(holder.imageItem, position, imgPath, width/3, width/3, R.drawable.photo_load, R.drawable.img_fail, false);
			}
			 
			if(ischecked[position]){
				holder.checkedBackground.setVisibility(View.VISIBLE);
				// Alpha 128 out of 255 makes the selection overlay about half transparent.
				holder.checkedBackground.getBackground().setAlpha(128);
				holder.checked.setImageResource(R.drawable.photo_checked_normal);
			}else{
				holder.checkedBackground.setVisibility(View.GONE);
				holder.checked.setImageResource(R.drawable.photo_unchecked_normal);
			}
		}
		return v;
	}

	public String[] getImgPathlist() {
		return imgPathlist;
	}

	public void setImgPathlist(String[] imgPathlist) {
		this.imgPathlist = imgPathlist;
	}

	public boolean[] getIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean[] ischecked) {
		this.ischecked = ischecked;
	}
	
	private static class PhotoUploadViewHolder{
		private ImageView imageItem;//图片
		private ImageView checked;//选中
		private ImageView checkedBackground;//选中背景
	}
}
