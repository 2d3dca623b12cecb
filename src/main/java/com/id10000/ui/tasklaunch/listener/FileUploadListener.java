/*
 * Upload callback base: progress, success URL or failure per position; every hook defaults to
 * no-op.
 */
package com.id10000.ui.tasklaunch.listener;

public abstract class FileUploadListener {

	public boolean isupload=true;

	public void onLoading(long current, long total, int position){}

	public void onSuccess(String url, final int position){}

	public void onFailure(final String result, final int position){}

}
