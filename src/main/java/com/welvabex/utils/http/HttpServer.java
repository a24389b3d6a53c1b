/*
 * Runs one HTTP request off the UI thread through the AsyncTask lifecycle. onPreExecute fires the
 * optional pre callback. doInBackground hands the request to a MultipartUtility acting as a
 * SendUtility, choosing between a call without fields and one with fields plus optional files. If
 * that throws, it moves on to the next URL passed to execute. onPostExecute then passes the
 * response text, or null, to the post callback. Every constructor needs a non-null field map,
 * because doInBackground calls isEmpty on it.
 */
package com.welvabex.utils.http;

import android.os.AsyncTask;
import android.util.Log;

import com.welvabex.utils.ConfigSetting;

import java.io.File;
import java.util.HashMap;

public class HttpServer extends AsyncTask<String, String, String> {

	private static final String TAG = "SendToServer";
	private OnPreResponse mPreExecute = null;
	private OnPostResponse mPostExecute = null;
	private HashMap<String, String> mPostfields;
	/**
	 * Index into the URL varargs. It advances after each failed attempt and is never reset, so an
	 * instance works through its list only once.
	 */
	private int mCurIndex = 0;
	/**
	 * Null selects the field-posting call with no files.
	 */
	private HashMap<String, File> mUploadFiles = null;
	public interface OnPreResponse {
		public void trigger();
	}

	public interface OnPostResponse {
		public void trigger(String response);
	}

	public HttpServer(OnPostResponse postExec , OnPreResponse preExcute , HashMap<String, String> postfields) {
		mPostExecute = postExec;
		mPreExecute = preExcute;
		mPostfields = postfields;
	}
	
	/**
	 * This constructor leaves mPreExecute null, so onPreExecute does nothing.
	 */
	public HttpServer(OnPostResponse postExec , HashMap<String, String> postfields , HashMap<String,File> uploadFiles) {
		mPostExecute = postExec;
		mPostfields = postfields;
		mUploadFiles = uploadFiles;
	}

	@Override
	protected void onPreExecute() {
		if (mPreExecute != null)
			mPreExecute.trigger();
		super.onPreExecute();
	}

	public HttpServer(HashMap<String, String> postfields) {
		this(null, null, postfields);
	}

	public HttpServer() {
		this(null, null, new HashMap<String, String>());
	}

	public HttpServer(OnPostResponse postExec, HashMap<String, String> postfields) {
		this(postExec, null, postfields);
	}
	
	public HttpServer(OnPostResponse postExec) {
		this(postExec, null, new HashMap<String, String>());
	}
	
	public HttpServer(OnPostResponse postExec, OnPreResponse preExec) {
		this(postExec, preExec, new HashMap<String, String>());
	}
	
	

	@Override
	protected void onPostExecute(String result) {
		// Exceptions thrown by the callback are swallowed, so super.onPostExecute still runs.
		try {
			if (mPostExecute != null)
				mPostExecute.trigger(result);
		} catch (Exception e) {
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... url) {
		try {

			if (ConfigSetting.DEBUG)
				Log.i(TAG, "SendToServer URL Login: " + url[mCurIndex]);
			SendUtility su = new MultipartUtility();
			String response = "";
			// With an empty field map, the overload without fields is used and there is never an
			// upload, even if files were given.
			if (mPostfields.isEmpty()){
				response = su.contentFromURL(url[mCurIndex], null);
			}
			else{
				if(this.mUploadFiles==null)
					response = su.contentFromURL(url[mCurIndex], mPostfields, null, this);
				else
					response = su.contentFromURL(url[mCurIndex], mPostfields, mUploadFiles, this);
			}
			if (this.isCancelled()){
				return null;
			}
			return response;

		} catch (Exception e) {
			// fall back to the next URL in the list, if any
			if ((++mCurIndex) < url.length){
				return doInBackground(url);
			}
			else
				e.printStackTrace();
		}
		return null;

	}
}
