/*
 * Release callback base: two success hooks and one failure hook, each a no-op by default.
 */
package com.id10000.ui.tasklaunch.listener;

public abstract class LaunchReleaseListener {

	/*
	 * orderno 订单编号
	 */
	public void onSuccess(String orderno,String money,String title,String desc){}
	
	public void onSuccess2(){}
	public void onFailure(final String result){}

}
