// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map): resources are
// decoded with the context given to SDKInitializer, views are drawn into a bitmap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = SDKInitializer.getContext();
		Bitmap bitmap = null;
		if (context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
