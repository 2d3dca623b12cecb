/*
 * Callbacks for upload success with a path, progress counts, and failure text.
 */
package com.id10000.frame.urlconnection.listener;

public interface FileUploadListener {
    void onSuccess(String path);
    void onLoading(long count, long current);
    void onFailure(String error);
}
