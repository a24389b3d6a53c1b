package com.welvabex.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.welvabex.utils.http.MultipartUtility;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Sends a request to the first URL that answers. Each URL passed to execute() is tried in order;
 * an exception (no connection, HTTP status 400 or more) moves on to the next one. When every URL
 * failed, the whole list is tried again up to the retry count, after the retry delay.
 * With no fields it is a GET, otherwise a multipart POST (fields and files) through
 * MultipartUtility.
 * A GET with a tag keeps the last answer under that tag and asks again with If-Modified-Since /
 * If-None-Match; a 304 hands back the kept answer with ResponseInfo.notModified set.
 * The callback gets null when no URL answered.
 */
public class SendToServer extends AsyncTask<String, String, String> {

    private static final String TAG = "SendToServer";

    /**
     * Tag-keyed answers of conditional GETs.
     */
    private static final HashMap<String, CachedResponse> sRequestCache = new HashMap<>();

    private OnPostResponse mPostExecute = null;
    private HashMap<String, String> mPostfields;
    private HashMap<String, File> mUploadFiles = null;
    private int mRetryCount = 0;
    private int mRetryDelay = 0;
    private String mTag = null;
    private ResponseInfo mResponseInfo = new ResponseInfo();

    public interface OnPostResponse {
        void trigger(String response, ResponseInfo info);
    }

    public static class ResponseInfo {
        /**
         * Index, into the URL list, of the URL that answered (the last one tried on failure).
         */
        public int index = 0;
        /**
         * The answer is the kept one, the server replied 304 Not Modified.
         */
        public boolean notModified = false;
    }

    private static class CachedResponse {
        String url;
        String lastModified;
        String eTag;
        String body;
    }

    public SendToServer(OnPostResponse postExec, HashMap<String, String> postfields, HashMap<String, File> uploadFiles) {
        mPostExecute = postExec;
        mPostfields = postfields != null ? postfields : new HashMap<String, String>();
        mUploadFiles = uploadFiles;
    }

    public SendToServer(OnPostResponse postExec, HashMap<String, String> postfields) {
        this(postExec, postfields, null);
    }

    public SendToServer(HashMap<String, String> postfields) {
        this(null, postfields, null);
    }

    public SendToServer(OnPostResponse postExec) {
        this(postExec, new HashMap<String, String>(), null);
    }

    /**
     * @param count extra passes over the URL list after all URLs failed
     * @param delay pause in ms before each extra pass
     */
    public void setRetry(int count, int delay) {
        mRetryCount = count;
        mRetryDelay = delay;
    }

    /**
     * Keeps the answer under this tag and makes the GET conditional.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    public static void clearRequestCache() {
        synchronized (sRequestCache) {
            sRequestCache.clear();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (mPostExecute != null)
                mPostExecute.trigger(result, mResponseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    /**
     * Public so that callers can run the request synchronously on their own thread.
     */
    @Override
    public String doInBackground(String... url) {
        ResponseInfo info = new ResponseInfo();
        mResponseInfo = info;
        if (url == null || url.length == 0)
            return null;
        boolean isGet = mPostfields.isEmpty() && (mUploadFiles == null || mUploadFiles.isEmpty());

        for (int attempt = 0; attempt <= mRetryCount; attempt++) {
            if (attempt > 0 && mRetryDelay > 0) {
                try {
                    Thread.sleep(mRetryDelay);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            for (int i = 0; i < url.length; i++) {
                if (isCancelled())
                    return null;
                info.index = i;
                try {
                    if (ConfigSetting.DEBUG)
                        Log.i(TAG, "SendToServer URL: " + url[i]);
                    MultipartUtility su = new MultipartUtility();
                    if (!isGet)
                        return su.request(url[i], mPostfields, mUploadFiles, this);

                    CachedResponse cached = null;
                    if (mTag != null) {
                        synchronized (sRequestCache) {
                            cached = sRequestCache.get(mTag);
                        }
                        if (cached != null && cached.url.equals(url[i])) {
                            if (cached.lastModified != null)
                                su.addHeader("If-Modified-Since", cached.lastModified);
                            if (cached.eTag != null)
                                su.addHeader("If-None-Match", cached.eTag);
                        } else {
                            cached = null;
                        }
                    }
                    String response = su.request(url[i], null, null, this);
                    if (isCancelled())
                        return null;
                    if (mTag == null)
                        return response;
                    if (su.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
                        info.notModified = true;
                        return cached.body;
                    }
                    CachedResponse fresh = new CachedResponse();
                    fresh.url = url[i];
                    fresh.lastModified = su.getHeaderField("Last-Modified");
                    fresh.eTag = su.getHeaderField("ETag");
                    fresh.body = response;
                    synchronized (sRequestCache) {
                        sRequestCache.put(mTag, fresh);
                    }
                    return response;
                } catch (Exception e) {
                    if (ConfigSetting.DEBUG)
                        Log.e(TAG, "SendToServer failed: " + url[i] + " " + e);
                }
            }
        }
        return null;
    }
}
