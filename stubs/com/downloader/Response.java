/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader;

/**
 * Outcome of executeSync(). A paused request is neither successful nor has an error.
 */
public class Response {

    private final boolean successful;
    private final Error error;

    public Response(boolean successful, Error error) {
        this.successful = successful;
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
