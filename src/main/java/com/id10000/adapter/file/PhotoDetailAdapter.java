/*
 * Fills a grid of square image cells from an array of local image paths, with a parallel boolean
 * array that marks which cells are selected. Each cell is sized width by width and keeps its
 * holder under R.id.tag_photo_detail for reuse. The thumbnail is requested from BitmapLoader at a
 * size that depends on the file suffix. A semi-transparent overlay and a checked or unchecked mark
 * are drawn from the flag at the same position.
 */
package com.id10000.adapter.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.id10000.R;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.file.PhotoDetailActivity;

public class PhotoDetailAdapter extends BaseAdapter {
    private String[] imgPathlist;
    /**
     * Indexed by the same position as imgPathlist, so it must be at least as long as the path
     * array.
     */
    private boolean[] ischecked;
    private PhotoDetailActivity activity;
    /**
     * Side length of each cell, used for the square layout params and for the requested decode
     * size.
     */
    private int width;

    public PhotoDetailAdapter(String[] imgPathlist, boolean[] ischecked, PhotoDetailActivity activity, int width) {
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
        return position < imgPathlist.length ? imgPathlist[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String imgPath = getItem(position);
        // A null or empty path yields no view for that position.
        if (!StringUtils.isNotEmpty(imgPath)) {
            return null;
        }
        PhotoDetailViewHolder viewHolder;
        if (convertView != null && convertView.getTag(R.id.tag_photo_detail) != null) {
            viewHolder = (PhotoDetailViewHolder) convertView.getTag(R.id.tag_photo_detail);
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_photoupload, null);
            // Forces every cell to be square at the given width.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            viewHolder = new PhotoDetailViewHolder();
            viewHolder.imageItem = (ImageView) convertView.findViewById(R.id.imageItem);
            viewHolder.checked = (ImageView) convertView.findViewById(R.id.checked);
            viewHolder.checkedBackground = (ImageView) convertView.findViewById(R.id.checkedBackground);
            viewHolder.imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(R.id.tag_photo_detail, viewHolder);
        }
        // The suffix is the text after the last dot. With no dot, lastIndexOf returns -1 and the
        // whole path becomes the suffix. The check is case-sensitive, so "PNG" takes the else
        // branch.
        String suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length());
        if ("png".equals(suffix)) {
            // PNG files are decoded at two thirds of the cell width and other formats at one
            // third; with width 300 that is 200 versus 100 pixels.
            BitmapLoader.getInstance().displayLocalBitmap(viewHolder.imageItem, position, imgPath, width * 2 / 3, width * 2 / 3,
                    R.drawable.photo_load, R.drawable.img_fail, false);
        } else {
            BitmapLoader.getInstance().displayLocalBitmap(viewHolder.imageItem, position, imgPath, width / 3, width / 3,
                    R.drawable.photo_load, R.drawable.img_fail, false);
        }

        // Both branches set visibility and the mark image because a recycled cell keeps the state
        // of the photo it showed before.
        if (ischecked[position]) {
            viewHolder.checkedBackground.setVisibility(View.VISIBLE);
            // 128 of 255 makes the overlay about half transparent.
            viewHolder.checkedBackground.getBackground().setAlpha(128);
            viewHolder.checked.setImageResource(R.drawable.photo_checked_normal);
        } else {
            viewHolder.checkedBackground.setVisibility(View.GONE);
            viewHolder.checked.setImageResource(R.drawable.photo_unchecked_normal);
        }
        return convertView;
    }

    private static class PhotoDetailViewHolder {
        private ImageView imageItem; // 图片
        private ImageView checked; // 标记按钮
        private ImageView checkedBackground; // 标记按钮背景
    }

}
