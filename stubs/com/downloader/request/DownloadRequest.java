/*
 * Replacement for the PRDownloader library, which is not served here. Written from its callers
 * (com.welvabex.utils.FileInfo and ConfigSetting) with only the members they use.
 */
package com.downloader.request;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;
import com.downloader.Response;
import com.downloader.Status;
import com.downloader.httpclient.DefaultHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

/**
 * One download of url into dirPath/fileName. The bytes go to dirPath/fileName.temp, which is
 * renamed to the file name once complete, so an unfinished download never replaces the file.
 * A partial .temp file is resumed with a Range request. executeSync() runs on the calling thread
 * and calls the listeners there; start() runs on a pool thread and calls the listeners on the
 * main thread.
 */
public class DownloadRequest {

    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 20000;
    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final boolean databaseEnabled;
    private final int downloadId;

    private volatile Status status = Status.QUEUED;
    private long downloadedBytes = 0;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private Handler mainHandler;

    DownloadRequest(String url, String dirPath, String fileName, boolean databaseEnabled) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.databaseEnabled = databaseEnabled;
        this.downloadId = sNextId.getAndIncrement();
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Tells the request that an earlier one already wrote this many bytes, so the partial file is
     * resumed even with the database disabled.
     */
    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * Setting PAUSED while running stops the transfer after the current block and keeps the
     * partial file for a later request.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Response executeSync() {
        return download();
    }

    public void start(final OnDownloadListener listener) {
        mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Response response = download();
                if (listener == null || status == Status.PAUSED) {
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(response.getError());
                        }
                    }
                });
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    private Response fail(Exception e, boolean connectionError) {
        status = Status.FAILED;
        return new Response(false, new Error(e, connectionError));
    }

    private HttpURLConnection connect(long offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (Build.VERSION.SDK_INT < 21 && conn instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) conn).setSSLSocketFactory(DefaultHttpClient.getSSLSocketFactoryAPI20());
            } catch (Exception e) {
                // keeps the default factory
            }
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // identity keeps Content-Length and Range in bytes of the file itself
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return conn;
    }

    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Response download() {
        if (status == Status.PAUSED) {
            return new Response(false, null);
        }
        status = Status.RUNNING;
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        dir.mkdirs();
        if (!databaseEnabled && downloadedBytes <= 0 && temp.exists()) {
            temp.delete();
        }
        long offset = temp.exists() ? temp.length() : 0;

        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            int code;
            String message;
            try {
                conn = connect(offset);
                code = conn.getResponseCode();
                if (code == 416 && offset > 0) {
                    // the partial file does not fit the file on the server: start again
                    conn.disconnect();
                    offset = 0;
                    conn = connect(0);
                    code = conn.getResponseCode();
                }
                message = conn.getResponseMessage();
            } catch (IOException e) {
                return fail(e, true);
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return fail(new IOException("HTTP " + code + " " + message + " for " + url), false);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server ignored the Range header and sends the whole file
                offset = 0;
            }
            long length = contentLength(conn);
            long total = length < 0 ? -1 : offset + length;

            try {
                out = new RandomAccessFile(temp, "rw");
                out.setLength(offset);
                out.seek(offset);
            } catch (IOException e) {
                return fail(e, false);
            }

            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                return fail(e, true);
            }

            if (onStartOrResumeListener != null) {
                final OnStartOrResumeListener listener = onStartOrResumeListener;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStartOrResume();
                    }
                });
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            long current = offset;
            long lastReport = 0;
            while (true) {
                int read;
                try {
                    read = in.read(buffer);
                } catch (IOException e) {
                    return fail(e, true);
                }
                if (read == -1) {
                    break;
                }
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    return fail(e, false);
                }
                current += read;
                downloadedBytes = current;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    reportProgress(current, total);
                }
                if (status == Status.PAUSED) {
                    reportProgress(current, total);
                    return new Response(false, null);
                }
            }
            if (total >= 0 && current < total) {
                return fail(new IOException("Connection closed after " + current + " of " + total + " bytes"), true);
            }
            reportProgress(current, total);

            try {
                out.close();
                out = null;
            } catch (IOException e) {
                return fail(e, false);
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return fail(new IOException("Cannot rename " + temp + " to " + target), false);
            }
            status = Status.COMPLETED;
            return new Response(true, null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void reportProgress(long current, long total) {
        if (onProgressListener == null) {
            return;
        }
        final OnProgressListener listener = onProgressListener;
        final Progress progress = new Progress(current, total);
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }
}
