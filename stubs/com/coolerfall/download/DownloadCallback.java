// Replacement for the coolerfall HTTP download manager, which the registry does not serve.
package com.coolerfall.download;

/**
 * Hears of one request's download; DownloadManager calls it on the main thread.
 */
public interface DownloadCallback {

    void onStart(int downloadId, long totalBytes);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    void onFailure(int downloadId, int statusCode, String errMsg);
}
