/*
 * Wraps one File path with its remote URL, expected size and target modification time, and
 * downloads it with PRDownloader, either blocking or with callbacks. The expected size comes from
 * an explicit setExpectBytes, from the local file length when no URL is set, or from an HTTP HEAD
 * request, and is cached in mExpectBytes. The blocking download keeps the bytes received in
 * mDownloadedByte, reports per-event steps to an OnReadBytes, resumes from that offset on a later
 * call and can be paused by a FileDetector's interrupt flag. On success, a positive time from
 * setLatestTime is applied to the file.
 */
package com.welvabex.utils;

import android.os.Build;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Response;
import com.downloader.Status;
import com.downloader.httpclient.DefaultHttpClient;
import com.downloader.request.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FileInfo {

    private File file;
    /**
     * Applied as the last-modified time after a successful download; 0 leaves the time the write
     * set.
     */
    private long mLatestfiletime = 0;
    /**
     * 0 means unknown and starts a lookup in getExpectBytes; -1 records a failed server lookup.
     */
    private long mExpectBytes = 0;
    public String mDownloadUrl = "";
    private String type;
    private DownloadRequest mRequest;
    private Response mResponse;
    /**
     * Set when the HEAD reply has no Content-Length, which stops any further lookup.
     */
    private boolean mNoDownloadLength = false;
    /**
     * Bytes received so far on this instance; used for progress steps and as the resume offset.
     */
    private long mDownloadedByte = 0;
    private int mDownloadId = 0;

    private static String TAG = "FileInfo";

    public FileInfo(String parent){
        file = new File(parent);
    }

    public FileInfo(String parent, String child){
        file = new File(parent, child);
    }

    /**
     * -1 marks a missing file, so callers can tell it apart from an empty one.
     */
    public long size(){
        if(exists())
            return file.length();
        else
            return -1;
    }

    /**
     * Returns the Content-Length for a 200 reply, 0 when that header is absent, and -1 on any
     * exception or other status code.
     */
    private long getExpectBytesFromServer(){
        long filesize = -1;
        if(!mDownloadUrl.equals("")){
            try {
                URL url = new URL(mDownloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Below API 21, HTTPS connections get the socket factory from DefaultHttpClient;
                // if that throws, the platform default is kept.
                if (Build.VERSION.SDK_INT < 21 && mDownloadUrl.startsWith("https") && conn instanceof HttpsURLConnection) {
                    try {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(DefaultHttpClient.getSSLSocketFactoryAPI20());;
                    } catch (Exception e) {

                    }
                }
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Accept-Encoding", "identity" /* prevents gzip response */);
                conn.setRequestMethod("HEAD");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    filesize = conn.getContentLength();
                    // getContentLength also gives -1 for a header it cannot read as an int, such
                    // as a value above Integer.MAX_VALUE; that case keeps -1 instead of marking
                    // the length unknown.
                    if(filesize == -1 && conn.getHeaderField("Content-Length") == null){
                        mNoDownloadLength = true;
                        filesize = 0;
                    }
                    conn.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return filesize;
    }

    public void setExpectBytes(long bytes){
        mExpectBytes = bytes;
    }

    public long getExpectBytes(){
        // Only the unknown value 0 starts a lookup. A 2048-byte file with no URL yields 2048, and
        // a failed HEAD stores -1, so later calls return -1 without retrying.
        if(mExpectBytes == 0 && mExpectBytes != -1 && !mNoDownloadLength) {
            if (mDownloadUrl.equals("") && file.exists())
                mExpectBytes = file.length();
            else
                mExpectBytes = getExpectBytesFromServer();
        }
        return mExpectBytes;
    }

    public boolean exists(){
        return file.exists();
    }


    public boolean canWrite(){
        return file.canWrite();
    }

    public boolean canRead(){
        return file.canRead();
    }

    public boolean canExecute(){
        return file.canExecute();
    }

    public boolean isFile(){
        return file.isFile();
    }

    public boolean isDir(){
        return file.isDirectory();
    }

    /**
     * Creates missing parent folders first; returns false if the file already exists.
     */
    public boolean createFile() throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        return file.createNewFile();
    }

    public File getFile(){
        return file;
    }

    public void setType(String type){
        this.type = type;
    }

    public String getType(){
        return type;
    }

    /**
     * Returns false if the directory already exists, since both mkdirs and mkdir report false
     * then.
     */
    public boolean createDir(){
        if(file.mkdirs()){
            return true;
        }else{
            return file.mkdir();
        }
    }

    public boolean delete(){
        return file.delete();
    }

    /**
     * A directory gives its entry names, a plain file a one-element array with its own name, and
     * anything else null.
     */
    public String[] list(){
        if(isDir())
            return file.list();
        else if(isFile())
            return new String[]{file.getName()};
        else
            return null;
    }

    public boolean outOfDate(long timeline){
        // A missing file reports lastModified 0, so it counts as out of date for any positive
        // timeline.
        return (file.lastModified() < timeline) ? true : false;
    }

    /**
     * The shorter overloads pass null for the callback, the detector or both.
     */
    public boolean downloadFile(String link) {
        return downloadFile(link, null,null);
    }

    public boolean downloadFile(String link, FileDetector.OnReadBytes onReadBytes){

        return downloadFile(link, onReadBytes, null);
    }

    public boolean downloadFile(String link, FileDetector detector){
        return downloadFile(link, null, detector);
    }

    /**
     * Blocks in executeSync until the transfer ends, and returns true only when the response has
     * no error and reports success.
     */
    public boolean downloadFile(String link, final FileDetector.OnReadBytes onReadBytes, final FileDetector detector) {
        mRequest = PRDownloader.download(link, file.getParent(), file.getName())
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // A nonzero count here means this instance had received bytes before,
                        // which is logged with the file name.
                        if(mDownloadedByte > 0){
                            LogDevice.code(251, true, new String[]{file.getName()});
                        }
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // The step since the previous event is reported: going from 300 to 450
                        // bytes sends 150. Events with an unchanged count are not forwarded.
                        long increased = progress.currentBytes - mDownloadedByte;
                        if(onReadBytes != null && mDownloadedByte != progress.currentBytes){
                            onReadBytes.trigger(increased, progress.totalBytes);
                        }
                        mDownloadedByte = progress.currentBytes;
                        // Checked on every progress event, so a FileDetector interrupt pauses the
                        // request while it is running.
                        if(detector != null && mRequest != null && detector.mThreadInterrupted)
                            mRequest.setStatus(Status.PAUSED);
                    }
                });
        // Hands the saved offset to the request so a second call on this instance continues from
        // it.
        if (mDownloadedByte > 0)
            mRequest.setDownloadedBytes(mDownloadedByte);
        mResponse = mRequest.executeSync();
        mDownloadId = mRequest.getDownloadId();


        if(mResponse.getError() == null){
            // The stored time is applied only when the transfer ended without error.
            if(mLatestfiletime > 0)
                file.setLastModified(mLatestfiletime);
        } else {
            // Connection errors ask the listener to reload the file before the call reports
            // failure.
            if(mResponse.getError().isConnectionError()){
                if(onReadBytes != null) {
                    onReadBytes.reloadFile(file);
                }
            }
            return false;
        }

        return mResponse.isSuccessful();
    }

    /**
     * Starts the same request without blocking. Here trigger gets the absolute byte count, results
     * go to onComplete or onError, and the saved offset is not applied.
     */
    public void downloadFileAsync(String link, final FileDetector.OnReadBytes onReadBytes){
        mRequest = PRDownloader.download(link, file.getParent(), file.getName())
                .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                if(mDownloadedByte > 0){
                                    LogDevice.code(251, true, new String[]{file.getName()});
                                }
                            }
                        })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        long current = progress.currentBytes;
                        if(onReadBytes != null && mDownloadedByte != progress.currentBytes) {
                            onReadBytes.trigger(current, progress.totalBytes);
                        }
                        mDownloadedByte = progress.currentBytes;
                    }
                });

        mRequest.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                if(mLatestfiletime > 0){
                    file.setLastModified(mLatestfiletime);
                }
                if(onReadBytes != null){
                    onReadBytes.onComplete(file);
                }
            }

            @Override
            public void onError(com.downloader.Error error) {
                if(onReadBytes != null){
                    onReadBytes.onError(error.exception);
                }
            }
        });

        mDownloadId = mRequest.getDownloadId();
    }

    public void setLatestTime(long timelines){
        mLatestfiletime = timelines;
    }

    public void setDownloadUrl(String downloadUrl, boolean useHttps){
        // Stores the URL as returned by CommonUtil.secureUrl for the given useHttps flag.
        mDownloadUrl = CommonUtil.secureUrl(downloadUrl, useHttps);
    }

    public static int chmod(File file, int permissions)
            throws Exception
    {
        // Calls android.os.FileUtils.setPermissions through reflection and returns its integer
        // result; any reflection failure reaches the caller as an exception.
        Method chmod = Class.forName("android.os.FileUtils").
                getMethod("setPermissions", String.class, int.class, int.class, int.class);
        return (Integer) chmod.invoke(null, file.getAbsolutePath(), permissions, -1, -1);
    }

}
