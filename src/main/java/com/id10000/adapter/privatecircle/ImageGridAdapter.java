/*
 * Displays PicEntity images in a grid and loads each one through the shared ImageLoader with the
 * options the caller supplies. When type is 1, the grid is capped at nine cells. Type 0 uses cells
 * 84 dp high, and any other type uses cells 96 dp high. For remote URLs, the loader is given a
 * 160x160 variant of the URL instead of the original.
 */
package com.id10000.adapter.privatecircle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片九宫格控件适配器
 */
public class ImageGridAdapter extends BaseAdapter{

	private List<PicEntity> list;
	private Activity context;
	private int type;
	/**
	 * The constructor always overwrites this default with the caller's value.
	 */
	private int columns = 2; //图片多列显示

	/**
	 * 图片九宫格控件适配器
	 *
	 * @param context
	 * @param list
	 * @param options
	 * @param type  1 时最多显示9张
	 */
	public ImageGridAdapter( Activity context, List<PicEntity> list,
	                         DisplayImageOptions options, int type,int columns) {
		super();
		this.context = context;
		this.list = list;
		this.type =type;
		this.options = options;
		this.columns = columns;

	}

	@Override
	public int getCount() {
		// For example, 12 pictures with type 1 give 9 cells, and with type 0 they give all 12.
		int num = list.size();
		if(num>9&&type==1){
			return 9;
		}
		return num;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){
			// Inflated without a parent; the image's layout params are set explicitly below.
			view=View.inflate(context, R.layout.circle_item_img_griditem, null);
		}
		
		PicEntity picEntity = list.get(position);
		
		ImageView img_note_griditem = (ImageView) view.findViewById(R.id.img_cirlcle_griditem);
		
		String pic = picEntity.getUrl();
		// URLs containing "http" get "_160x160" plus the original extension appended, for example
		// "a/b.jpg" becomes "a/b.jpg_160x160.jpg"; any other path is used unchanged.
		StringBuffer sb = new StringBuffer();
		sb.append(pic);
		if (pic.contains("http")){
			sb.append("_160x160").append(pic.substring(pic.lastIndexOf(".")));
		}
		
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width fills the cell and only the height depends on type, converted from dp to pixels.
		if (type == 0) {
			params.height = (int) DensityUtil.convertDpToPixel(84, context);
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			params.height = (int) DensityUtil.convertDpToPixel(96, context);
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		img_note_griditem.setLayoutParams(params);
		imageLoader.displayImage(sb.toString(), img_note_griditem, options);
		return view;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

}
