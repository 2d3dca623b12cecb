package com.id10000.adapter.privatecircle;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.id10000.R;
import com.id10000.ui.privatecircle.DynamicActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 发表动态时的最近照片（十分钟内拍的）列表，点击一张即加入已选图片
 */
public class DynamicLeastPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> least_imgsPathList;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public DynamicLeastPicAdapter(DynamicActivity activity, ArrayList<String> least_imgsPathList) {
		this.least_imgsPathList = least_imgsPathList;
		this.inflater = LayoutInflater.from(activity);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_load)
				.showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return least_imgsPathList.size();
	}

	@Override
	public Object getItem(int position) {
		return least_imgsPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dynamic_leastpic, parent, false);
			holder = new ViewHolder();
			holder.iv_leastpic = (ImageView) convertView.findViewById(R.id.iv_leastpic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage("file://" + least_imgsPathList.get(position), holder.iv_leastpic, options);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_leastpic;
	}
}
