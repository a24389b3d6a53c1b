/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader.request;

public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final boolean databaseEnabled;

    public DownloadRequestBuilder(String url, String dirPath, String fileName, boolean databaseEnabled) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.databaseEnabled = databaseEnabled;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, databaseEnabled);
    }
}
