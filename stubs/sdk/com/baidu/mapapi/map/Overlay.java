// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): something drawn on a map,
// kept by the BaiduMap it was added to.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;

	public int getZIndex() {
		return zIndex;
	}
}
