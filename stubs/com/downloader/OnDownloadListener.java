/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
