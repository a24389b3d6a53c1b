/*
 * Shows a dialog that runs a list of diagnostic checks one after another, each row showing a name,
 * an HTML message and a status icon. Callers add rows with createList and attach actions with
 * setCheckAction before showing the dialog, because onCreate starts the first row. Each row runs
 * its action in an AsyncTask whose onPostExecute records the result and calls nextCheck, which
 * starts the following row or, after the last, stops and shows Done. Cancel, Exit, dismiss and
 * cancel() all go through stopChecking, which cancels the running task once and marks the run
 * stopped.
 */
package com.welvabex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvabex.R;

public class DiagnosticDialog extends Dialog {
	private final String TAG = "DiagnosticDialog";
	/**
	 * Index of the row being checked; the message methods act on this row.
	 */
	private int mCurrentIndex = 0;
	private LinearLayout mChkLayout;
	private Button mCancelBtn;
	private Button mExitBtn;
	private Button mDoneBtn;
	private Button mWifiBtn;
	private Button mShowLog;
	/**
	 * Once true it is never reset, so stopChecking does its work a single time and later
	 * setActiveMsg calls are ignored.
	 */
	private boolean mHasStopped = false;
	/**
	 * Text captured by saveActiveMsg and restored by updateSavedMsg; cleared whenever the next row
	 * starts.
	 */
	private CharSequence mSaveMsg = null;
	private boolean mStopOnFailed = false;
	/* 現在的 Activity */
	private final Activity mActivity;
	private OnStopChecking mOnStopChecking = null;
	private OnShowLog mOnShowLog = null;
	public DiagnosticDialog(Context context) {
		this(context, R.style.Theme_cyb_white);
	}

	public DiagnosticDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity, since messages are posted through runOnUiThread and the
		// Wi-Fi picker is started from it.
		mActivity = (Activity)context;
		setContentView(new MainLayout(getContext(), null));

		init();
	}
	
	public void stopOnFailed(boolean yes){
		mStopOnFailed = yes;
	}
	
	public void setOnStopChecking(OnStopChecking onStop){
		mOnStopChecking = onStop;
	}
	/**
	 * Show Log Button
	 * @param onShowLog
	 */
	public void setOnShowLog(OnShowLog onShowLog){
		mOnShowLog = onShowLog;
		// The log button starts hidden in init and appears only once a listener is supplied.
		mShowLog.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void dismiss() {
		stopChecking();
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getItemLayout(mCurrentIndex).performCheck();
	}
	
	@Override
	public void cancel() {
		stopChecking();
		super.cancel();
	}

	private void init() {
		mChkLayout = (LinearLayout)findViewById(R.id.layContent);
		mChkLayout.removeAllViews();
		// 設定取消按鈕
        mCancelBtn = (Button)findViewById(R.id.btnCancel);
        // Cancel stops checking but keeps the dialog open, swapping in the Exit button.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopChecking();
				showButton(mExitBtn);
			}
		});
        mExitBtn = (Button)findViewById(R.id.btnExit);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopChecking();
				dismiss();
			}
		});
        mDoneBtn = (Button)findViewById(R.id.btnDone);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopChecking();
				dismiss();
			}
		});
        mWifiBtn = (Button)findViewById(R.id.btnWifi);
        mWifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showWifiSetting();
			}
		});
        mShowLog = (Button)findViewById(R.id.btnShowLog);
        mShowLog.setVisibility(View.GONE);
        mShowLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnShowLog != null){
					mOnShowLog.click();
				}
			}
		});
        showButton(mCancelBtn);
	}
	
	/**
	 * Exactly one of Cancel, Exit and Done is visible at a time; the Wi-Fi and log buttons are not
	 * affected.
	 */
	private void showButton(Button btn){
		mCancelBtn.setVisibility(btn == mCancelBtn ? View.VISIBLE : View.GONE);
		mExitBtn.setVisibility(btn == mExitBtn ? View.VISIBLE : View.GONE);
		mDoneBtn.setVisibility(btn == mDoneBtn ? View.VISIBLE : View.GONE);
		btn.requestFocus();
	}
	
	/**
	 * Resets the index but appends rows after any existing ones; each new row starts INITIAL with
	 * an empty message.
	 */
	public void createList(String[] nameList){
		mCurrentIndex = 0;
		CheckItemLayout item;
		for (int idx = 0; idx < nameList.length; ++idx) {
			item = new CheckItemLayout(getContext(), null);
			item.setName(nameList[idx]);
			item.setMessage("", false);
			item.setStatus(STATUS.INITIAL);
			mChkLayout.addView(item);
		}
	}
	
	public void stopChecking(){
		if(mHasStopped) return;
		// A row interrupted mid-check goes back to INITIAL rather than keeping the animated icon.
		if(getItemLayout(mCurrentIndex).getStatus() == STATUS.CHECKING){
			getItemLayout(mCurrentIndex).setStatus(STATUS.INITIAL);
		}
		getItemLayout(mCurrentIndex).cancelCheck();
		if(mOnStopChecking != null){
			mOnStopChecking.run();
		}
		mHasStopped = true;
	}

	public void setCheckAction(int index, PerformCheck action) {
		CheckItemLayout item = getItemLayout(index);
		if (item != null)
			item.setCheckAction(action);
	}
	
	/**
	 * 在 UI thread 設定目前檢查項目的訊息
	 */
	public void setActiveMsg(final String msg, final boolean append){
		// The update is posted to the UI thread so this can be called from a check action's
		// background thread; msg is parsed as HTML with newlines turned into line breaks.
		if(mHasStopped) return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getItemLayout(mCurrentIndex).setMessage(msg, append);
			}
		});
	}
	
	/**
	 * 保留先前訊息，將 msg 文字加在後面
	 * @param msg
	 */
	public void updateSavedMsg(final String msg){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getItemLayout(mCurrentIndex).setMessage(mSaveMsg, msg);
			}
		});
	}
	/**
	 * 用於暫時保留之前訊息
	 */
	public void saveActiveMsg(){
		// The capture runs later on the UI thread, so mSaveMsg may not be set yet when this method
		// returns.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSaveMsg = getActiveMsg();
			}
		});
	}
	
	public void showWifiSetting(){
		Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        mActivity.startActivity(intent);
	}
	
	public void setActiveMsg(final String msg){
		setActiveMsg(msg, true);
	}
	/**
	 * 取得目前訊息
	 * @return CharSequence
	 */
	public CharSequence getActiveMsg(){
		return getItemLayout(mCurrentIndex).getMessageText();
	}
	private CheckItemLayout getItemLayout(int index){
		// Returns null for an index past the last row.
		if(index < mChkLayout.getChildCount()){
			return (CheckItemLayout)mChkLayout.getChildAt(index);
		}
		return null;
	}
	
	private void nextCheck(){
		mSaveMsg = null;
		mCurrentIndex++;
		if (mCurrentIndex < mChkLayout.getChildCount() && !mHasStopped) {
			
			getItemLayout(mCurrentIndex).performCheck();
		} else {
			// Example with three rows: after row 2 finishes the index becomes 3, so it is pulled
			// back to 2 and stopChecking works on a real row before Done appears.
			mCurrentIndex = mChkLayout.getChildCount() - 1;
			stopChecking();
			showButton(mDoneBtn);
		}
	}

	public static enum STATUS {
		INITIAL, CHECKING, SUCCESS, FAILED
	}

	public static interface PerformCheck {
		public boolean run();
	}
	
	public static interface OnStopChecking{
		public void run();
	}
	public static interface OnShowLog {
		public void click();
	}
	
	private class MainLayout extends RelativeLayout {

		public MainLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) context.getSystemService(service);
			li.inflate(R.layout.diagnostic_dialog, this);
		}
	}

	private class CheckItemLayout extends RelativeLayout {
		private final TextView mTxtName;
		private final TextView mTxtResponse;
		private final ImageView mImgStatus;
		private STATUS mStatus = STATUS.INITIAL;
		/**
		 * The AsyncTask running this row's action, kept so cancelCheck can cancel it.
		 */
		private AsyncTask<Void, Void, Boolean> mTheadChecking;
		private PerformCheck mPerformCheckAction = null;

		public CheckItemLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(service);
			li.inflate(R.layout.check_item, this);
			
			mTxtName = (TextView) findViewById(R.id.txtName);
			mTxtResponse = (TextView) findViewById(R.id.txtResponse);
			mImgStatus = (ImageView) findViewById(R.id.imgStatus);
		}

		public CheckItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(service);
			li.inflate(R.layout.check_item, this);
			
			mTxtName = (TextView) findViewById(R.id.txtName);
			mTxtResponse = (TextView) findViewById(R.id.txtResponse);
			mImgStatus = (ImageView) findViewById(R.id.imgStatus);
		}

		public void setName(String name) {
			mTxtName.setText(name);
		}
		
		public CharSequence getMessageText(){
			return mTxtResponse.getText();
		}
		
		public void setMessage(CharSequence preCS, String msg){
			// With a null saved message only the append happens, so the current text is kept.
			if(preCS != null){
				mTxtResponse.setText(preCS);
			}
			setMessage(msg, true);
		}

		public void setMessage(String msg, boolean append) {
			if(append){
				mTxtResponse.append(Html.fromHtml(msg.replaceAll("\n", "<br>"), null, null));
			}else{
				mTxtResponse.setText(Html.fromHtml(msg.replaceAll("\n", "<br>"), null, null));
			}
		}

		/**
		 * Stores the status and shows the matching icon; any unlisted value falls back to the
		 * initial icon.
		 */
		public void setStatus(STATUS status) {
			mStatus = status;

			switch (STATUS.values()[status.ordinal()]) {
				case INITIAL:
				default:
					mImgStatus.setImageResource(R.drawable.check_init);
					break;
				case CHECKING:
					mImgStatus.setImageResource(R.drawable.check_animate);
					break;
				case SUCCESS:
					mImgStatus.setImageResource(R.drawable.check_success);
					break;
				case FAILED:
					mImgStatus.setImageResource(R.drawable.check_failed);
					break;
				}
			
		}
		
		/**
		 * 狀態和要顯示的文字都設定
		 * @param status 狀態
		 * @param msg 要顯示的文字
		 */
		public void setStatus(STATUS status, String msg) {
			setStatus(status);
			if(msg != null)
				setMessage(msg, false);
		}

		public STATUS getStatus() {
			return mStatus;
		}

		/**
		 * cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
		 * onPostExecute, so nextCheck is not reached from this row.
		 */
		public void cancelCheck() {
			if (mTheadChecking != null)
				mTheadChecking.cancel(true);
		}

		public void performCheck() {
			if (mPerformCheckAction != null) {
				setStatus(STATUS.CHECKING);
				mTheadChecking = new AsyncTask<Void, Void, Boolean>() {
					protected Boolean doInBackground(Void... params) {
						// The action runs off the UI thread; its boolean result picks SUCCESS or
						// FAILED.
						return mPerformCheckAction.run();
					}

					protected void onPostExecute(Boolean ret) {
						if (ret) {
							setStatus(STATUS.SUCCESS);
						} else {
							setStatus(STATUS.FAILED);
							// With stopOnFailed the chain ends here: Exit is shown and nextCheck
							// is not called, so later rows stay INITIAL.
							if(mStopOnFailed){
								showButton(mExitBtn);
								return;
							}
						}
						nextCheck();
					};
				};
				mTheadChecking.execute();
			} else {
				// A row without an action counts as failed with its message cleared, and the run
				// moves straight on even when stopOnFailed is set.
				setStatus(STATUS.FAILED, "");
				nextCheck();
			}
		}

		public void setCheckAction(PerformCheck action) {
			mPerformCheckAction = action;
		}
	}
}
