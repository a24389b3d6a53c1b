/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader;

/**
 * Why a download failed. A connection error is a failure to reach the server or a broken
 * transfer; an HTTP error status or a local file error is not.
 */
public class Error {

    public Exception exception;
    private final boolean connectionError;

    public Error(Exception exception, boolean connectionError) {
        this.exception = exception;
        this.connectionError = connectionError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
