/*
 * Logging contract with debug, error, info, verbose and warning levels; each level takes a tag and
 * message, has an overload that also takes a throwable, and returns an int.
 */
package com.id10000.frame.ui.photoview.log;

public interface Logger {

	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable tr);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable tr);

	public int v(String tag, String msg);

	public int v(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);

}
