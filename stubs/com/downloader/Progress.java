/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader;

/**
 * currentBytes counts from the start of the file (a resumed part included). totalBytes is -1 when
 * the server sends no length.
 */
public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
