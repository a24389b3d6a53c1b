package com.welvabex.checkin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welvabex.R;
import com.welvabex.activities.BaseActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.JSONHandler;

import java.io.File;

import org.json.JSONObject;

public class WebDialog extends Dialog {

	private final String TAG = WebDialog.class.getSimpleName();
	private final BaseActivity mActivity;
	private WebView mWebView = null;
	private FrameLayout mLayout;
	private JSONObject mData;
	private static WebDialog InstanceWebDialog = null;
	private File mTempWeb = null;

	public WebDialog(Context context, int theme) {
		super(context, theme);
		mActivity = (BaseActivity) context;
	}

	public WebDialog(Context context) {
		this(context, R.style.Theme_web_dialog);
	}

	public static WebDialog getInstanceWebDialog() {
		if (InstanceWebDialog == null)
			return new WebDialog(AppConfig.APP_Context);
		return InstanceWebDialog;
	}

	public static boolean isShown() {
		if (InstanceWebDialog == null)
			return false;
		else
			return InstanceWebDialog.isShowing();
	}

	public static void showData(JSONObject data) {
		if (InstanceWebDialog != null) {
			if (JSONHandler.getJsonParam(data, "message", "").isEmpty()) {
				remove();
				return;
			}
			if (JSONHandler.jsonEqual(data, InstanceWebDialog.getData()))
				return;
			else
				remove();
		}
		if (JSONHandler.getJsonParam(data, "message", "").isEmpty())
			return;
		InstanceWebDialog = getInstanceWebDialog();
		InstanceWebDialog.loadData(data);
		InstanceWebDialog.show();
	}

	public static void remove() {
		if (InstanceWebDialog != null) {
			InstanceWebDialog.dismiss();
			InstanceWebDialog = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		if (JSONHandler.getJsonParam(mData, "full-width", true)) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			super.show();
			getWindow().setAttributes(lp);
		} else {
			super.show();
		}
		mActivity.showLogo(!JSONHandler.getJsonParam(mData, "hide_logo", true));
	}

	@Override
	public void dismiss() {
		if (mTempWeb.exists())
			mTempWeb.delete();
		mActivity.showLogo(false);
		super.dismiss();
	}

	public void initial() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(0x00000000);

		if (AppConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			WebView.setWebContentsDebuggingEnabled(true);

		mWebView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// bind javascript
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void log(final String msg) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
					}
				});
			}

			@JavascriptInterface
			public void closeDialog() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						dismiss();
					}
				});
			}

			@JavascriptInterface
			public void closeApp() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						mActivity.finishNoRestart();
					}
				});
			}

			@JavascriptInterface
			public void trigger(String msg) {
				AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.valueOf(msg));
			}

		}, "Android");
	}

	public JSONObject getData() {
		return mData;
	}

	public void loadData(JSONObject data) {
		mData = data;

		if (!JSONHandler.getJsonParam(data, "modal-background", false)) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (JSONHandler.getJsonParam(mData, "exit-on-cancel", true))
					mActivity.finishNoRestart();
			}
		});

		if (mWebView == null) {
			mWebView = new WebView(mActivity);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			mLayout = new FrameLayout(mActivity);
			setContentView(mLayout);
			mLayout.addView(mWebView, params);

			initial();
		}

		mWebView.setHorizontalScrollBarEnabled(JSONHandler.getJsonParam(mData, "h-scroll", false));
		mWebView.setVerticalScrollBarEnabled(JSONHandler.getJsonParam(mData, "v-scroll", false));

		File cacheDir = mActivity.getCacheDir();
		if (cacheDir != null) {
			CommonUtil.writeToFile(JSONHandler.getJsonParam(mData, "message", ""), cacheDir.getAbsolutePath(), "temp.html");
			mTempWeb = new File(cacheDir.getAbsolutePath(), "temp.html");
			if (mTempWeb.exists())
				mWebView.loadUrl("file://" + mTempWeb.getAbsolutePath());
			else
				mWebView.loadData(JSONHandler.getJsonParam(mData, "message", ""), "text/html", "UTF-8");
		} else
			mWebView.loadData(JSONHandler.getJsonParam(mData, "message", ""), "text/html", "UTF-8");

		DisplayMetrics metrics = new DisplayMetrics();
		AppConfig.APP_Context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		MixWeb.scaleView(mWebView, JSONHandler.getJsonParam(mData, "width", 1280));

		setCancelable(JSONHandler.getJsonParam(mData, "cancelable", true));
		if (JSONHandler.getJsonParam(mData, "duration", 0) > 0)
			AppConfig.APP_Context.triggerHandler(JSONHandler.getJsonParam(mData, "duration", 0), BaseActivity.MSG_ACTION.HIDE_DIALOG);
	}

}
