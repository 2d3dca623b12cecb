/*
 * Shows photo albums in a list, one row per album name, with a local thumbnail and a caption of
 * the form directory (count). The name list drives the rows, and each name is a key into three
 * maps supplied by the caller: thumbnail path, directory label and photo count. Thumbnails are
 * loaded through BitmapLoader as squares sized by width.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.photo.PhotoListActivity;

import java.util.List;
import java.util.Map;

public class PhotoListAdapter extends BaseAdapter {
  private List<String> list;
  private PhotoListActivity activity;
  private int width;
  private Map<String, String> picMap;
  private Map<String, String> dirMap;
  private Map<String, Integer> countMap;

  public PhotoListAdapter(List<String> list, Map<String, String> picMap, Map<String, String> dirMap, Map<String, Integer> countMap, int width, PhotoListActivity activity) {
    this.list = list;
    this.activity = activity;
    this.picMap = picMap;
    this.dirMap = dirMap;
    this.countMap = countMap;
    this.width = width;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  public String getItem(int position) {
    return position < list.size() ? list.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    String displayname = getItem(position);
    // A null or empty name, including any position past the end, produces no row view.
    if (!StringUtils.isNotEmpty(displayname)) {
      return null;
    } else {
      String pic = picMap.get(displayname);
      String dir = dirMap.get(displayname);
      // Every listed name needs an entry in countMap, because the Integer is unboxed to int here.
      int count = countMap.get(displayname);
      PhotoListViewHolder viewHolder;
      if (convertView == null || convertView.getTag(R.id.tag_photolist) == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_photolist, null);
        viewHolder = new PhotoListViewHolder();
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
        viewHolder.discription = (TextView) convertView.findViewById(R.id.discription);
        convertView.setTag(R.id.tag_photolist, viewHolder);
      } else {
        viewHolder = (PhotoListViewHolder) convertView.getTag(R.id.tag_photolist);
      }
      // The thumbnail is requested as a width-by-width square, with the position passed along and
      // separate drawables for the loading and failure states.
      BitmapLoader.getInstance().displayLocalBitmap(viewHolder.icon, position, pic, width, width, R.drawable.photo_load, R.drawable.img_fail, false);
      // Caption example: dir Camera with count 12 gives "Camera (12) " with a trailing space.
      viewHolder.discription.setText(dir + " (" + count + ") ");
    }
    return convertView;
  }

  private static class PhotoListViewHolder {
    private ImageView icon;
    private TextView discription;
  }

}
