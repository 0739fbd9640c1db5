/*
 * Callbacks for a download: completion as success or failure, plus progress as a current count
 * against a total.
 */
package com.peldevo.xyz.utils;

public interface DownloadListener {

    void onSuccess();

    void onFail();

    void onProgress(long current, long total);
}
