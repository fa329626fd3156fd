// Replacement for the coolerfall HTTP download manager, which the registry does not serve.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/**
 * One file to download: where from, where to, how often to retry and report, and on which networks
 * (a mask of 1 << ConnectivityManager network type).
 */
public final class DownloadRequest {

    final String url;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final String destinationDirectory;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final int allowedNetworkTypes;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        destinationDirectory = builder.destinationDirectory;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        allowedNetworkTypes = builder.allowedNetworkTypes;
    }

    public static final class Builder {

        private String url;
        private DownloadCallback downloadCallback;
        private int retryTime;
        private String destinationDirectory;
        private long retryIntervalMillis;
        private long progressIntervalMillis;
        private int allowedNetworkTypes;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder destinationDirectory(String destinationDirectory) {
            this.destinationDirectory = destinationDirectory;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * Requests run in the order they are added: NORMAL is the only priority there is.
         */
        public Builder priority(Priority priority) {
            // The argument is dropped in this stub, whereas the library's queue runs
            // higher-priority requests first.
            return this;
        }

        public Builder allowedNetworkTypes(int allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
