/*
 * Downloads a remote file into a subfolder of the app's private files directory on a background
 * thread and passes the local path to an optional callback. The task is executed with three
 * strings: the URL, a subfolder appended to the files directory, and the file name. An existing
 * file is returned without network access, and any failure deletes the partial file and delivers
 * an empty string. The three-argument constructor also posts a progress dialog counting kilobytes,
 * which onPostExecute dismisses before the callback runs.
 */
package com.welvabex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask extends AsyncTask<String, Void, String> {
	private final static String TAG = "DownloadFileTask";
			
	/**
	 * 透過 OnPostLoaded implements 載入完成資料
	 */
	public interface OnPostLoaded {
		/**
		 * Receives the absolute local path on success, or an empty string when the download
		 * failed.
		 */
		public void trigger(final String result);
	}
	
	private Context mContext;
	
	private OnPostLoaded mPostLoaded = null;
	/* 下載進度顯示 */
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler;
	private int mfileSize;		//檔案大小
	private int DOWNLOAD_BUFFER_SIZE = 4096;
	private FileOutputStream fileStream;
	private BufferedInputStream inStream;
	private BufferedOutputStream outStream;
	/**
	 * @brief 非同步下載檔案
	 */
	public DownloadFileTask(Context context){
		mContext = context;
	}
	
	public DownloadFileTask(Context context, OnPostLoaded listener){
		this(context);
		mPostLoaded = listener;
	}
	
	public DownloadFileTask(Context context, OnPostLoaded listener, String title){
		this(context);
		mPostLoaded = listener;
		setProgressDialog(context, title);
	}
	
	/**
	 * The dialog is built inside a posted Runnable, so mProgressDialog stays null until that
	 * Runnable runs, and doInBackground only touches the dialog once it exists.
	 */
	private void setProgressDialog(final Context context, final String title){
		mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setTitle(title);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgress(0);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
		});
	}
	
	@Override
	protected String doInBackground(String... params) {
		String remoteURL = params[0];
		String localPath = "";
		
		try{
			//要求兩部份的資料，["path", "filename"]
			//default path
			File baseDir = mContext.getFilesDir();
			
			// params[1] is joined without a separator, so it should begin with a slash, e.g.
			// "/media" gives filesDir/media.
			File targetFolder = new File(baseDir.getAbsolutePath() + params[1]);
			if(!targetFolder.exists()) targetFolder.mkdirs();
			
			File localFile = new File(targetFolder, params[2]);
			localPath = localFile.getAbsolutePath();
			
			// A file with the same name counts as already downloaded and is never fetched again.
			if(localFile.exists()) return localPath;
			
			URL url = new URL(remoteURL);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(1000*10);
			conn.setReadTimeout(1000*10);
			if(mProgressDialog != null){
				mfileSize = conn.getContentLength();
				mHandler.post(new Runnable() {
		            public void run() {
		        		// The maximum is in kilobytes to match the progress units, e.g. a
		        		// 204800-byte length gives 200.
		        		mProgressDialog.setMax(((int) mfileSize / 1024));
		            }
		        });
			}
			
			inStream = new BufferedInputStream(conn.getInputStream());
			fileStream = new FileOutputStream(localFile);
			outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);
			
			byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
			int totalBytesRead = 0; //(for calculating the bytes read)
			int bytesRead = 0;
			
			// read returns -1 at end of stream, ending the loop; each pass writes exactly the
			// bytes just read.
			while ((bytesRead = inStream.read(data, 0, DOWNLOAD_BUFFER_SIZE)) >= 0) {
				outStream.write(data, 0, bytesRead);
	
				//To calculate the downloaded size for the progress
				totalBytesRead += bytesRead;
				int totalRead = (int)totalBytesRead / 1024;
				
				if(mProgressDialog != null){
					mProgressDialog.setProgress(totalRead);
				}		
			}
		}	catch (Exception eMsg) {
			// localPath is only set once the target file is known, so nothing is deleted when the
			// failure happens earlier.
			if(localPath.length() > 0) new File(localPath).delete();
			localPath = "";
		} finally {
			try{
				outStream.close();
			} catch(Exception e){
				if (AppConfig.DEBUG)Log.i(TAG, "Error closing out stream");
			}
			try{
				fileStream.close();
			} catch(Exception e){
				if (AppConfig.DEBUG)Log.i(TAG, "Error closing file stream");
			}
			try{
				inStream.close();
			} catch(Exception e){
				if (AppConfig.DEBUG)Log.i(TAG, "Error closing in stream");
			}
		}
		
		return localPath;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(mProgressDialog != null){
			try{
				mProgressDialog.dismiss();
			}catch(Exception e){}
		}
		if(mPostLoaded != null){
			mPostLoaded.trigger(result);
		}
	}

}
