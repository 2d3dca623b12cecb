/*
 * Backs a photo-picker grid in which each cell shows one local image from a path array. A selected
 * cell, as marked in the matching boolean array, also shows a check mark and a translucent
 * overlay. Both arrays are indexed by the same position, so ischecked must be at least as long as
 * imgPathlist. The activity swaps either array through the setters, and a selection change shows
 * only after the grid rebinds. Cells are width-by-width squares, and images are decoded at a
 * fraction of that size.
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
import com.id10000.ui.photo.PhotoSelectActivity;

public class PhotoSelectAdapter extends BaseAdapter {
  private String[] imgPathlist;
  private boolean[] ischecked;
  private PhotoSelectActivity activity;
  private int width;

  public PhotoSelectAdapter(String[] imgPathlist, boolean[] ischecked, PhotoSelectActivity activity, int width) {
    this.imgPathlist = imgPathlist;
    this.ischecked = ischecked;
    this.activity = activity;
    this.width = width;
  }

  @Override
  public int getCount() {
    return imgPathlist.length;
  }

  public String getItem(int position) {
    return position < imgPathlist.length ? imgPathlist[position] : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    String imgPath = getItem(position);
    if (!StringUtils.isNotEmpty(imgPath)) {
      return null;
    } else {
      PhotoUploadViewHolder viewHolder;
      if (convertView == null || convertView.getTag(R.id.tag_photoupload) == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_photoupload, null);
        // Layout params are set only when a cell is first inflated, so recycled cells keep the
        // width they were created with.
        convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        viewHolder = new PhotoUploadViewHolder();
        viewHolder.imageItem = (ImageView) convertView.findViewById(R.id.imageItem);
        viewHolder.checked = (ImageView) convertView.findViewById(R.id.checked);
        viewHolder.checkedBackground = (ImageView) convertView.findViewById(R.id.checkedBackground);
        viewHolder.imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
        convertView.setTag(R.id.tag_photoupload, viewHolder);
      } else {
        viewHolder = (PhotoUploadViewHolder) convertView.getTag(R.id.tag_photoupload);
      }
      // The extension is the text after the last dot, so a/b.png gives png; a path with no dot
      // yields the whole path. The match below is case-sensitive, so PNG takes the other branch.
      String type = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length());
      // PNG images are decoded at two thirds of the cell width and all others at one third; with
      // width 300 that is 200 by 200 versus 100 by 100.
      if ("png".equals(type)) {
        BitmapLoader.getInstance().displayLocalBitmap(viewHolder.imageItem,
            position, imgPath, ((width * 2) / 3), ((width * 2) / 3), R.drawable.photo_load, R.drawable.img_fail, false);
      } else {
        BitmapLoader.getInstance().displayLocalBitmap(viewHolder.imageItem,
            position, imgPath, (width / 3), (width / 3), R.drawable.photo_load, R.drawable.img_fail, false);
      }
      // Both branches set the overlay and the check icon, so a recycled cell never keeps the
      // previous cell's selection state.
      if (ischecked[position]) {
        viewHolder.checkedBackground.setVisibility(View.VISIBLE);
        // Alpha 128 out of 255 makes the overlay background about half transparent.
        viewHolder.checkedBackground.getBackground().setAlpha(128);
        viewHolder.checked.setImageResource(R.drawable.photo_checked_normal);
      } else {
        viewHolder.checkedBackground.setVisibility(View.GONE);
        viewHolder.checked.setImageResource(R.drawable.photo_unchecked_normal);
      }
    }
    return convertView;
  }

  private static class PhotoUploadViewHolder {
    private ImageView imageItem;
    private ImageView checked;
    private ImageView checkedBackground;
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

}
