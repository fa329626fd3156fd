// Replacement for the coolerfall HTTP download manager, which the registry does not serve.
package com.coolerfall.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads each added request on a pool of threads into its destination directory, under the last
 * path segment of its url, and tells its callback on the main thread.
 */
public final class DownloadManager {

    private final Context context;
    private final OkHttpDownloader downloader;
    private final Logger logger;
    private final ExecutorService pool;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<Integer, Download> running = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    private DownloadManager(Builder builder) {
        context = builder.context.getApplicationContext();
        downloader = builder.downloader;
        logger = builder.logger;
        pool = Executors.newFixedThreadPool(builder.threadPoolSize);
    }

    public int add(DownloadRequest request) {
        // Ids count up from 1, and a request that is already downloading is added again under a
        // new id, unlike the coolerfall library, which returns -1 for such a request.
        Download download = new Download(lastId.incrementAndGet(), request);
        running.put(download.id, download);
        pool.execute(download);
        return download.id;
    }

    public boolean isDownloading(int downloadId) {
        return running.containsKey(downloadId);
    }

    public void cancel(int downloadId) {
        Download download = running.remove(downloadId);
        if (download != null) {
            download.cancel();
        }
    }

    public void release() {
        for (Integer downloadId : running.keySet()) {
            cancel(downloadId);
        }
        pool.shutdownNow();
    }

    private final class Download implements Runnable {

        final int id;
        final DownloadRequest request;
        final DownloadCallback callback;
        volatile boolean cancelled;
        volatile Call call;
        File file;

        Download(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.callback = request.downloadCallback;
        }

        void cancel() {
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            logger.log("cancel " + id);
        }

        @Override
        public void run() {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || (request.allowedNetworkTypes & (1 << network.getType())) == 0) {
                fail(0, "network not allowed");
                return;
            }
            for (int attempt = 0; !cancelled; attempt++) {
                try {
                    download();
                    return;
                } catch (IOException e) {
                    // A failed attempt deletes what it wrote, and the next attempt starts again
                    // from byte zero, unlike the coolerfall library, which resumes a partial
                    // download from the bytes it already has.
                    if (file != null) {
                        file.delete();
                    }
                    if (cancelled) {
                        return;
                    }
                    if (attempt == request.retryTime) {
                        fail(0, String.valueOf(e));
                        return;
                    }
                    logger.log("retry " + id + " after " + e);
                    mainThread.post(() -> callback.onRetry(id));
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException stopped) {
                        return;
                    }
                }
            }
        }

        private void download() throws IOException {
            call = downloader.newCall(request.url);
            if (cancelled) {
                return;
            }
            logger.log("download " + id + " from " + request.url);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    fail(response.code(), response.message());
                    return;
                }
                ResponseBody body = response.body();
                long totalBytes = body.contentLength();
                mainThread.post(() -> callback.onStart(id, totalBytes));
                File directory = new File(request.destinationDirectory);
                directory.mkdirs();
                // The file name is the url's text after its last slash, query included, unlike the
                // coolerfall library, whose downloader detects the file name for the download.
                file = new File(directory, request.url.substring(request.url.lastIndexOf('/') + 1));
                long bytesWritten = 0;
                long reported = System.currentTimeMillis();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                        bytesWritten += count;
                        long now = System.currentTimeMillis();
                        if (now - reported >= request.progressIntervalMillis) {
                            reported = now;
                            progress(bytesWritten, totalBytes);
                        }
                    }
                }
                progress(bytesWritten, totalBytes);
                String filePath = file.getPath();
                running.remove(id);
                logger.log("success " + id + ": " + filePath);
                mainThread.post(() -> callback.onSuccess(id, filePath));
            }
        }

        private void progress(long bytesWritten, long totalBytes) {
            mainThread.post(() -> callback.onProgress(id, bytesWritten, totalBytes));
        }

        private void fail(int statusCode, String message) {
            running.remove(id);
            logger.log("failure " + id + ": " + statusCode + " " + message);
            mainThread.post(() -> callback.onFailure(id, statusCode, message));
        }
    }

    public static final class Builder {

        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize;
        private Logger logger;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
