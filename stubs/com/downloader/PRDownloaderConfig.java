/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader;

/**
 * With the database enabled, a partial file left by an earlier request is resumed by a new
 * request for the same file; without it a new request starts from zero unless given
 * setDownloadedBytes.
 */
public class PRDownloaderConfig {

    final boolean databaseEnabled;

    private PRDownloaderConfig(Builder builder) {
        databaseEnabled = builder.databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean databaseEnabled = false;

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
