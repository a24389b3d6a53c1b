/*
 * Hosts a WebView as one source of a MixElement and gives the page a JavaScript bridge to the
 * player and the device. The hosting element calls setSource, then prepareSource to build or reuse
 * the WebView and load either a remote URL or a local HTML file, then startSource to enter the
 * static registry of live web sources, and finally destroySource to blank the page and, depending
 * on flags, drop it. Pages register JavaScript function names through the bridge. Native events
 * such as online changes, device info, NFC scans, broadcasts, push messages, logs, touches,
 * installs and HTTP requests are later delivered by loading javascript: URLs that call those
 * names. Bridge calls arrive off the UI thread, so much of the work is posted to the main looper,
 * and the callback lists and flags are shared between those posts and the lifecycle methods.
 */
package com.welvabex.elementviews.mixmedia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.welvabex.activities.BaseActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.common.Common;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.Template;
import com.welvabex.service.WelvabexService;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.DeviceTimeSync;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixWeb extends FrameLayout implements MixMediaActions {
	
	/**
	 * Request code for the chooser launched in onShowFileChooser; activityResult ignores any other
	 * code, so the activity must forward results with this value.
	 */
	public static final int FILECHOOSER_RESULTCODE=2888;
	
	

	/**
	 * Source JSON for this item; url, weblocal, webbody, viewport and cache flags are read from it
	 * on demand, so setSource must run before prepareSource or createWebView.
	 */
	private JSONObject mSource;
	/**
	 * Page functions that notifyWeb calls with element status; filled by monitorElementStatus,
	 * which skips duplicates.
	 */
	private ArrayList<String> mWebNotifierCallback=new ArrayList<String>();
	/**
	 * Names registered by monitorDestroy; cleared on every destroySource call that gets past the
	 * keepActive check.
	 */
	private ArrayList<String> mTargetElementCallback=new ArrayList<String>();
	private ArrayList<String> mWebNfcCallback=new ArrayList<String>();
	private ArrayList<String> mWebLogCallback=new ArrayList<String>();
	/**
	 * Maps a route key such as "/status_GET" (see routeKey) to the page function that answers
	 * requests on that route; the first function registered for a key is kept.
	 */
	private HashMap<String,String> mWebServerCallback=new HashMap<String, String>();
	/**
	 * Maps a broadcast action to one page function; registering the same action again replaces the
	 * earlier function.
	 */
	private HashMap<String,String> mWebBroadcastCallback=new HashMap<String,String>();
	/**
	 * Read from "source_list_id"; names the generated local HTML file, tags the WebView and is
	 * passed to pages in the device info.
	 */
	public int mSourceListId=0;
	/**
	 * Viewport width range in dp used by scaleView; 0 at either end leaves that end open, and 0 at
	 * both ends turns scaling off. setWebParam("viewscale") can change it at runtime.
	 */
	private int mViewportMinWidth=0;
	private int mViewportMaxWidth=0;
	private ArrayList<String> mWebPushMsgCallback=new ArrayList<String>();
	private ArrayList<String> mInstalledCallback=new ArrayList<String>();
	private String TAG="MixWeb";

	/**
	 * Set by the gesture detector on a double tap, with the time stored in the next field;
	 * onTouchEvent consumes events while the flag is set and the double-tap timeout has not yet
	 * passed.
	 */
	private AtomicBoolean mPreventAction=new AtomicBoolean(false);
	private AtomicLong mPreventActionTime=new AtomicLong(0);
	private GestureDetector mGestureDetector;
	/**
	 * Element size in pixels taken from the parent's dst rectangle; it is the reference size for
	 * scaleView and is reported to pages as element_width and element_height.
	 */
	private int mMediaWidth=0, mMediaHeight=0;
	
	

	/**
	 * Page functions called with true or false by deviceOnlineChanged whenever the server status
	 * changes.
	 */
	public ArrayList<String> mMonitorOnlineStatusJsFunction = new ArrayList<String>();
	/**
	 * Page functions that deviceInfoChanged calls with a fresh device JSON string.
	 */
	public ArrayList<String> mRequestedDeviceInfo = new ArrayList<String>();
	/**
	 * True from prepareSource until destroySource; every native-to-page notifier checks it, so
	 * nothing is pushed into a page that is not showing.
	 */
	private boolean mIsWebShowing=false;
	/**
	 * When true (the default unless "enable_double_tap" is set), onTouchEvent filters out double
	 * taps and events from extra pointers.
	 */
	public boolean disableDoubleTap=true;
	/**
	 * Set by onPageFinished and cleared by onReceivedError; prepareSource returns early only while
	 * it is true, and deviceOnlineChanged reloads the URL while it is false.
	 */
	private boolean mIsLoadedSuccess=false;
	/**
	 * Marks that prepareSource has already run for this source; setSource resets it, and so does
	 * destroySource for local or reloading sources.
	 */
	public boolean mAlreadyLoaded=false;
	/**
	 * Set by the page through monitorDeviceTouch; deviceTouched forwards touches only when it is
	 * true.
	 */
	public boolean mMonitorDeviceTouch=false;

	private WebView mWebView=null;
	/**
	 * Element that the bridge calls without an element id act on; setSource points it at the
	 * hosting element and setTargetElement can switch it.
	 */
	private MixElement mTargetElement=null;
	private MixElement mParent;
	/**
	 * Layout parameters saved by setFullScreen(true) and restored by setFullScreen(false).
	 */
	private ViewGroup.LayoutParams mSaveLayoutParam;
	/**
	 * Entries queued by triggerOnDestory; each entry is either an intent object or a {"callback":
	 * name} object, and triggerDestroyIntents runs and empties the list.
	 */
	private JSONArray mJsonDestroyIntents=new JSONArray();
	/**
	 * Shared by all instances: startSource adds to it, destroySource removes from it, and
	 * notifyDeviceTouched delivers each touch to every entry.
	 */
	private static ArrayList<MixWeb> mMixWebList= new ArrayList<MixWeb>();


	public MixWeb(Context context) {
		super(context);
		// The detector only records when a double tap happened; onTouchEvent feeds events to it
		// and makes the decision to consume them.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mPreventAction.set(true);
				mPreventActionTime.set(System.currentTimeMillis());
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				mPreventAction.set(true);
				mPreventActionTime.set(System.currentTimeMillis());
				return true;
			}
		});
	}
	
	public void loadUrl(String url) {
		try {
			// With no WebView, either before prepareSource has created one or after destroySource
			// has dropped it, the call does nothing.
			if(mWebView!=null)
				mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void scaleView(WebView webView, int viewportWidth) {
		// Uses the one width as both the lower and the upper bound, and passes 0 sizes so that the
		// screen size is used instead.
		scaleView(webView, viewportWidth, viewportWidth, 0, 0);
	}
	
	public static void scaleView(final WebView webView, final int viewportMinWidth, final int viewportMaxWidth, int elementwidth, int elementheight) {
		if(webView==null)
			return ;
		
		
		// Screen metrics give the density, and they also give the fallback size when the element
		// size is 0.
		final DisplayMetrics metrics = new DisplayMetrics();
		AppConfig.APP_Context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (elementwidth==0)
			elementwidth = metrics.widthPixels;
		if (elementheight==0)
			elementheight = metrics.heightPixels;
		
		float density = metrics.density;
		// Element width in dp; with density 2, an element 1920 px wide is 960 dp, which passes
		// unchanged for a range of 800 to 1200 but is scaled for a minimum of 1280.
		float webDpWidth = elementwidth / density;
		// Only rescale when the element width is outside the requested viewport range
		if (((webDpWidth >= viewportMinWidth || viewportMinWidth <= 0) && (webDpWidth <= viewportMaxWidth || viewportMaxWidth <= 0))
				|| (viewportMinWidth <= 0 && viewportMaxWidth <= 0))
			return;
	 	
		// Target layout width in px is the lower bound, or the upper bound when the element is
		// wider than a set maximum; in the 960 dp example with a minimum of 1280 this gives 2560
		// px.
		float newScale = viewportMinWidth * density;
		if (webDpWidth > viewportMaxWidth && viewportMaxWidth > 0) {
			newScale = viewportMaxWidth * density;
		}
		
		// Continuing the example: scale is 2560/1920 = 1.333 and inverseScale is 0.75, so a
		// 1920x1080 element gets a 2560x1440 layout and a difference of -640 by -360.
		float scale = newScale / elementwidth;
		float inverseScale = 1 / scale;
		float scaledWidth = elementwidth * scale;
		float scaledHeight = elementheight * scale;
		float diffWidth = elementwidth - scaledWidth;
		float diffHeight = elementheight - scaledHeight;
		
		// Scaling by 0.75 around the default centre pivot shrinks the 2560 px layout back to 1920
		// px on screen; shifting by half the difference (-320, -180) aligns its left and top edges
		// with the element.
		webView.setScaleX(inverseScale);
		webView.setScaleY(inverseScale);
		webView.setX(diffWidth/2);
		webView.setY(diffHeight/2);
		// The WebView is laid out at the enlarged size, so the page formats itself for the wider
		// viewport while it is displayed at the element's size.
		webView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(scaledWidth), Math.round(scaledHeight)));
	}
	
	public static void clearData(Context context) {
		//Clear Cookies
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		//Clear Webview Data
		WebView webView = new WebView(context);
		webView.clearHistory();
		webView.clearFormData();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		context.deleteDatabase("webviewCookiesChromiumPrivate.db");
		context.deleteDatabase("webviewCookiesChromium.db");
		webView.clearCache(true);
	}
	
	@Override
	public MixElement getParentElement() {
		return mParent;
	}

	@Override
	public void setSource(MixElement parent, JSONObject source) {
		// mParent must not be null, because the next lines read its dst rectangle; Math.abs keeps
		// the size positive even when the rectangle's edges are reversed.
		mParent=parent;
		mSource=source;
		mMediaWidth = Math.abs(mParent.dst.right-mParent.dst.left);
		mMediaHeight= Math.abs(mParent.dst.bottom-mParent.dst.top);
		mSourceListId=JSONHandler.getJsonParam(mSource,"source_list_id", 0);
		// Resetting mAlreadyLoaded makes the next prepareSource load the new source, and the
		// target falls back to the hosting element until the page picks another.
		mAlreadyLoaded=false;
		mTargetElement=getParentElement();
	}

	@Override
	public void setSourceText(String text) {
		loadUrl(text);
	}
	
	@Override
	public int preloadTimer() {
		return Element.getSourceParam(mSource, "preload_timer", 0);
	}

	@Override
	public String getTransition() {
		// The "transition" source parameter overrides the parent's transition, and the parent's
		// getTransition(String) then turns it into the value that is used.
		return mParent.getTransition(Element.getSourceParam(mSource, "transition", mParent.getTransition()));
	}

	@Override
	public int getTransitionTimer() {
		return Element.getSourceParam(mSource, "transition_timer", mParent.getTransitionTimer());
	}

	@Override
	public JSONObject getJsonSource() {
		return mSource;
	}

	@Override
	public int getDuration() {
		return Element.getSourceParam(mSource, "duration", 0);
	}

	@Override
	public void startSource() {
		// Being in the static list is what lets this instance receive touch notifications; the
		// contains check keeps a single entry when a source is started again.
		if (!mMixWebList.contains(this)) {
			mMixWebList.add(this);
		}

		// Focus moves to this container when the source starts, so key input reaches the page.
		this.requestFocus();
	}

	@Override
	public void prepareSource() {
		// Returns early only when a previous load succeeded and "reload_between_slide" is off;
		// otherwise it continues, although a WebView that still exists is only reset below rather
		// than reloaded.
		if (mIsLoadedSuccess && mAlreadyLoaded && !Element.getSourceParam(mSource, "reload_between_slide",false)) {
			return ;
		}
		mAlreadyLoaded=true;
		mIsWebShowing=true;
		// A WebView is built only when none exists; destroySource drops it for local pages, for
		// reloading sources and when the element is being destroyed, and that is what makes the
		// next call load again.
		if (mWebView == null) {
			setWebview(createWebView());
			if (isWebLocal()) {
				File file = getHtmlFile();
				// "webbody" holds HTML that comes with the source. It is written to the file only
				// when the file is missing, behind a base tag that carries the source list id and
				// device info as data attributes and uses href './' so relative links resolve next
				// to the file. Caching is turned off so the file is read fresh.
				if (!Element.getSourceParam(mSource, "webbody","").isEmpty()) {
					mWebView.getSettings().setAppCacheEnabled(false);
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					if(!file.exists())
						CommonUtil.writeToFile("<base id='devicebase' data-id='"+mSourceListId+"' data-device='"+getDeviceInfo(false)+"' href='./' />\n" + Element.getSourceParam(mSource, "webbody",""), file.getParent(), file.getName());
					loadUrl("file://"+file.getAbsolutePath());
				} else {
					// Without webbody the local file must already exist, for example from setBody
					// or writeFile; if it is missing, nothing is loaded.
					if (file.exists()) {
						mWebView.getSettings().setAppCacheEnabled(false);
						mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						loadUrl("file://"+file.getAbsolutePath());
					}
				}
			} else {
				// Remote pages use normal caching while the server is reachable and cache-first
				// loading while it is not; deviceOnlineChanged revisits this choice later.
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
				if (!AppConfig.APP_Context.getServerStatus())
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				loadUrl(Element.getSourceParam(mSource, "url",""));
			}
		} else {
			// An existing WebView keeps its page; it is only scrolled back to the top, re-enabled
			// and focused for the new showing.
			mWebView.scrollTo(0, 0);
			mWebView.setEnabled(true);
			mWebView.requestFocus();
		}
	}
	
	private File getHtmlFile() {
		// For source list id 42 this is <element dir>/web/42_local.html; prepareSource writes and
		// loads it, and cleanUp deletes it.
		return new File(FileDetector.getDirElement()+"/web/"+mSourceListId+"_local.html");
	}

	/**
	 * Runs what the page registered for its destroy: a "callback" entry calls that JavaScript
	 * function, the other entries are triggered as intents. The list is then cleared.
	 */
	private void triggerDestroyIntents() {
		if (mJsonDestroyIntents.length()>0) {
			JSONArray localIntents=new JSONArray();
			// Entries that fail to parse are skipped silently; callback entries run at once
			// through loadUrl, while intents are collected and handed over in a single
			// triggerIntent call.
			for(int i=0;i<mJsonDestroyIntents.length();i++) {
				try {
					JSONObject json=mJsonDestroyIntents.getJSONObject(i);
					if (json.has("callback")) {
						loadUrl("javascript:"+json.getString("callback")+"()");
					} else {
						localIntents.put(json);
					}
				} catch (JSONException e) {

				}
			}

			if (localIntents.length()>0) {
				AppConfig.APP_Context.mInitializecheck.triggerIntent(localIntents, false);
			}
			mJsonDestroyIntents=new JSONArray();
		}
	}

	@Override
	public void destroySource() {
		// While the template is kept active (a page can set this through keepActive) and the
		// element is not being torn down, the source stays fully alive: registered, loaded and
		// showing.
		if (mParent.getParentTemplate().keepActive && !mParent.mBeingDestroyed)
			return ;
		
		mMixWebList.remove(this);
		// Destroy callbacks run before the blank page replaces the page that defined them, and the
		// blank page is loaded before the reference is dropped, because loadUrl does nothing once
		// mWebView is null.
		if(mParent.mBeingDestroyed) {
			triggerDestroyIntents();
			loadUrl("file:///android_asset/blank.html");
			mIsWebShowing=false;
			mWebView=null;
		} else if(Element.getSourceParam(mSource, "reload_between_slide",false) || isWebLocal()) {
			triggerDestroyIntents();
			loadUrl("file:///android_asset/blank.html");
			mIsWebShowing=false;
			mMonitorOnlineStatusJsFunction.clear();
			mRequestedDeviceInfo.clear();
			mWebNfcCallback.clear();
			mWebLogCallback.clear();
			mWebBroadcastCallback.clear();
			mWebPushMsgCallback.clear();
			mInstalledCallback.clear();
			mAlreadyLoaded=false;
			mWebView=null;
		}
		// Reached on every path past the keepActive check, so target-element callbacks never
		// outlive a showing.
		mIsWebShowing=false;
		mTargetElementCallback.clear();
	}
	
	public void setWebview(WebView webView) {
		// Replaces any previous child, then applies the source's viewport range against the
		// element size recorded in setSource.
		removeAllViews();
		mWebView=webView;
		addView(mWebView);
		mViewportMinWidth=Element.getSourceParam(mSource, "viewport_min_width", 0);
		mViewportMaxWidth=Element.getSourceParam(mSource, "viewport_max_width", 0);
		
		scaleView(mWebView, mViewportMinWidth, mViewportMaxWidth, mMediaWidth, mMediaHeight);
	}

	@Override
	public String generateThumb(int samples) {
		return "";
	}
	
	@Override
	public void addToScreenShot(Canvas canvas) {
		//Do nothing.
	}

	@Override
	public void setContinuous(boolean continuous) {
		
	}
	
	@Override
	public boolean checkHasCrashed() {
		return false;
	}
	
	public void notifyWeb(int playerId, int currentIndex,String source, int sourceListId, JSONObject sourceData) {
		// Each registered function receives the player id, the current index, the source as a
		// quoted string, the source list id, the source data as a JSON literal and the synced
		// device time as a quoted string.
		for(String js:mWebNotifierCallback) {
			loadUrl("javascript:"+js+"("+playerId+","+currentIndex+", '"+source+"', "+sourceListId+", "+sourceData.toString()+",'"+DeviceTimeSync.getSqlTime()+"')");
		}
	}
	
	@Override
	public void deviceInfoChanged(JSONObject device) {
		// Runs only when a page monitors device info and is showing; the calls are posted to the
		// main looper because WebView calls belong there.
		if (!mRequestedDeviceInfo.isEmpty() && mIsWebShowing) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// This local shadows the parameter, so the page receives a device string
					// rebuilt by getDeviceInfo(true) rather than the JSON that was passed in.
					String device =getDeviceInfo(true);
					for(String js:mRequestedDeviceInfo) {
						loadUrl("javascript:"+js + "('"+device+"')");
					}
				}
			});
		}
	}
	
	@Override
	public void deviceOnlineChanged() {
		// Does nothing until prepareSource has run for this source.
		if (!mAlreadyLoaded)
			return ;
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		if (!AppConfig.APP_Context.getServerStatus())
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// A remote page whose last load failed is reloaded as soon as the server becomes reachable
		// again while the page is showing.
		if (AppConfig.APP_Context.getServerStatus() && !mIsLoadedSuccess && mIsWebShowing && !Element.getSourceParam(mSource, "weblocal",false))
			loadUrl(Element.getSourceParam(mSource, "url",""));
		
		// Each monitoring function is called with true when the server is reachable and with false
		// when it is not.
		if (!mMonitorOnlineStatusJsFunction.isEmpty() && mIsWebShowing) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for(String js:mMonitorOnlineStatusJsFunction) {
						if (AppConfig.APP_Context.getServerStatus()) {
							loadUrl("javascript:"+js+"(true)");
						} else {
							loadUrl("javascript:"+js+"(false)");
						}
					}
				}
			});
		}
	}

	/**
	 * Bridge object that createWebView adds to each WebView under the name "Android", so page
	 * scripts call Android.method(...). Its methods run on the WebView's JavaScript thread rather
	 * than the UI thread, so view work is posted to the main looper or to runOnUiThread, and
	 * results go back by loading javascript: URLs that call the page function named in the
	 * request.
	 */
	public class JavaScriptInterface {
		private MixWeb mMixWeb=null;

		public JavaScriptInterface(MixWeb mixweb) {
			mMixWeb=mixweb;
		}

		@JavascriptInterface
		public void log(final String message) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Toasts must be shown from the UI thread, hence the post.
					Toast.makeText(AppConfig.APP_Context, message, Toast.LENGTH_LONG).show();
				}
			});
		}

		@JavascriptInterface
		public void disableKeyboard() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Goes through disableKeyboard(true), which records the flag and switches to
					// the hidden keyboard.
					mMixWeb.disableKeyboard(true);
				}
			});
		}

		@JavascriptInterface
		public void setKeyboard(final String id) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mMixWeb.setKeyboard(id);
				}
			});
		}

		@JavascriptInterface
		public void enableKeyboard() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mMixWeb.disableKeyboard(false);
				}
			});
		}

		@JavascriptInterface
		public void closeKeyboard() {
			// Only asks the input manager to hide the keyboard when it is reported as shown.
			if (Common.isKeyboardShown()) {
				mMixWeb.closeKeyboard();
			}
		}

		@JavascriptInterface
		public void monitorDeviceTouch() {
			mMixWeb.mMonitorDeviceTouch=true;
		}

		@JavascriptInterface
		public void setTargetElement(int elementId) {
			setTargetElement(elementId, "");
		}

		@JavascriptInterface
		public void setTargetElement(int elementId, final String callback) {
			Element element=null;
			// Reuses the current target when the id matches, which avoids a search; otherwise the
			// search covers the hosting template first and then the whole template view tree.
			if (mTargetElement !=null && mTargetElement.element_id==elementId) {
				element=mTargetElement;
			}

			if (element==null)
				element=getElementById(elementId, mParent.getParentTemplate());

			// Only MixElement results are accepted; any other result, or none, leaves the previous
			// target in place.
			if (element instanceof MixElement) {
				mTargetElement=(MixElement)element;
				mTargetElement.beingTargeted(mMixWeb);
			}

			// The callback gets true whenever a target is set, and that may still be the earlier
			// target if this lookup found nothing.
			if(!callback.isEmpty()) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mTargetElement==null)
							mMixWeb.loadUrl("javascript:"+callback+"(false)");
						else
							mMixWeb.loadUrl("javascript:"+callback+"(true)");
					}
				});
			}
		}

		@JavascriptInterface
		public void requestElementData(final String callback) {
			if (mTargetElement!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The JSON text passes through addSlashes so it fits inside the
						// single-quoted argument, and the page has to parse it back into an
						// object.
						mMixWeb.loadUrl("javascript:"+callback+"('"+addSlashes(mTargetElement.getJsonData().toString())+"')");
					}
				});
			}
		}

		@JavascriptInterface
		public void requestElementData(int elementId, final String callback) {
			// Unknown ids and elements that are not MixElement get no callback at all.
			final Element element=getElementById(elementId, mParent.getParentTemplate());

			if (element instanceof MixElement) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mMixWeb.loadUrl("javascript:" + callback + "('" + addSlashes(((MixElement) element).getJsonData().toString()) + "')");
					}
				});
			}
		}

		@JavascriptInterface
		public void requestSourceData(int elementId, final int index, final String callback) {

			final Element element=getElementById(elementId, mParent.getParentTemplate());

			if (element instanceof MixElement) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Sends the JSON source of the item at the given index in that element's
						// source list.
						mMixWeb.loadUrl("javascript:"+callback+"('"+addSlashes(((MixElement)element).getItem(index).getJsonSource().toString())+"')");
					}
				});
			}
		}

		/**
		 * Shared by the generateThumbs overloads: the ones without a count pass 0, and the ones
		 * without an element id use the current target.
		 */
		private void generateThumbs(final String callback, final int times, final Element element) {
			if (element instanceof MixElement) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mMixWeb.loadUrl("javascript:" + callback + "('" + addSlashes(((MixElement) element).generateThumbSources(times).toString()) + "')");
					}
				});
			}
		}

		@JavascriptInterface
		public void generateThumbs(int elementId, final String callback) {
			generateThumbs(callback, 0, getElementById(elementId, mParent.getParentTemplate()));
		}

		@JavascriptInterface
		public void generateThumbs(int elementId, final String callback, int times) {
			generateThumbs(callback, times, getElementById(elementId, mParent.getParentTemplate()));
		}

		@JavascriptInterface
		public void generateThumbs(final String callback) {
			generateThumbs(callback, 0, mTargetElement);
		}

		@JavascriptInterface
		public void generateThumbs(final String callback, int times) {
			generateThumbs(callback, times, mTargetElement);
		}

		@JavascriptInterface
		public void requestCampaignData(final String callback) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sends the hosting template's data JSON, escaped for a single-quoted string.
					String data=mParent.getParentTemplate().data.toString();
					mMixWeb.loadUrl("javascript:"+callback+"('"+addSlashes(data)+"')");
				}
			});
		}

		@JavascriptInterface
		public void requestActiveCampaigns(final String callback) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Before serialization, each active template's own data object is given
					// "showing", "overlap_mode" (the enum ordinal) and "ordering", so those keys
					// stay in the template's data afterwards.
					JSONArray mjRunningTemplates=new JSONArray();
					for(Template template: AppConfig.APP_Context.getActiveTemplates(null, false)) {
						try {
							template.data.put("showing", template.visible);
							template.data.put("overlap_mode", template.getOverlapMode().ordinal());
							template.data.put("ordering", template.getOrdering());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mjRunningTemplates.put(template.data);
					}

					String data=mjRunningTemplates.toString();
					mMixWeb.loadUrl("javascript:"+callback+"('"+addSlashes(data)+"')");
				}
			});
		}

		@JavascriptInterface
		public void hideCampaign(int campaign_id) {
			// The short show and hide forms pass an empty transition and a timer of -1 to
			// setCampaign.
			setCampaign(campaign_id, false, "", -1);
		}

		@JavascriptInterface
		public void hideCampaign(int campaign_id, String transition, int tranTime) {
			setCampaign(campaign_id, false, transition, tranTime);
		}

		@JavascriptInterface
		public void showCampaign(int campaign_id) {
			setCampaign(campaign_id, true, "", -1);
		}

		@JavascriptInterface
		public void showCampaign(int campaign_id, String transition, int tranTime) {
			setCampaign(campaign_id, true, transition, tranTime);
		}
		
		@JavascriptInterface
		public void setCampaign(final int campaign_id, final boolean show, final String transition, final int tranTimer) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Template localRootTemplate=null;
					// Picks the first active template whose user_template_id matches and ignores
					// unknown ids; the staging layer's animation is set before showCampaign so
					// that the change plays it.
					for(Template template: AppConfig.APP_Context.getActiveTemplates(null, false)) {
						if (template.user_template_id== campaign_id) {
							localRootTemplate=template;
							break;
						}
					}
					if (localRootTemplate!=null) {
						localRootTemplate.mStagingLayer.setAnimation(Element.getAnimation(show, transition, tranTimer));
						AppConfig.APP_Context.showCampaign(localRootTemplate, show);
					}
				}
			});
		}

		/**
		 * Shared by the setActiveSource overloads: shorter forms pass a null transition and a -1
		 * timer, forms without an element id use the current target, and targets that are not
		 * MixElement are ignored.
		 */
		private void setActiveSource(final Element element, final int index, final String transation, final int timer) {
			if (element instanceof MixElement) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						((MixElement) element).setActiveSource(index, transation, timer);
					}
				});
			}
		}

		@JavascriptInterface
		public void setActiveSource(final int sourceIndex) {
			setActiveSource(mTargetElement, sourceIndex, null, -1);
		}

		@JavascriptInterface
		public void setActiveSource(final int sourceIndex, final String transition) {
			setActiveSource(mTargetElement, sourceIndex, transition, -1);
		}

		@JavascriptInterface
		public void setActiveSource(final int sourceIndex, final String transition, final int transitionTimer) {
			setActiveSource(mTargetElement, sourceIndex, transition, transitionTimer);
		}
		
		@JavascriptInterface
		public void setActiveSource(int element_id, final int sourceIndex) {
			setActiveSource(getElementById(element_id, mParent.getParentTemplate()), sourceIndex, null, -1);
		}

		@JavascriptInterface
		public void setActiveSource(int element_id, final int sourceIndex, final String transition) {
			setActiveSource(getElementById(element_id, mParent.getParentTemplate()), sourceIndex, transition, -1);
		}

		@JavascriptInterface
		public void setActiveSource(int element_id, final int sourceIndex, final String transition, final int transitionTimer) {
			setActiveSource(getElementById(element_id, mParent.getParentTemplate()), sourceIndex, transition, transitionTimer);
		}
		@JavascriptInterface
		public void requestActiveSource(final String callback) {
			if (mTargetElement instanceof MixElement) {
				AppConfig.APP_Context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The active source value is written into the call as a bare argument, not
						// as a string.
						mMixWeb.loadUrl("javascript:"+callback+"("+mTargetElement.getActiveSource()+")");
					}
				});
			}
		}
		@JavascriptInterface
		public void requestActiveSource(int element_id, final String callback) {
			final Element element=getElementById(element_id, mParent.getParentTemplate());
			// Unlike the form without an id, any element that is found is accepted here, not only
			// a MixElement.
			if (element!=null) {
				AppConfig.APP_Context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMixWeb.loadUrl("javascript:"+callback+"("+element.getActiveSource()+")");
					}
				});
			}
		}

		@JavascriptInterface
		public void setSourceText(final int sourceIndex, final String text) {
			if (mTargetElement instanceof MixElement) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Changes the text of the item at sourceIndex in the current target's
						// source list.
						mTargetElement.setSourceText(sourceIndex, text);
					}
				});
			}
		}

		@JavascriptInterface
		public void setSourceText(int element_id, final int sourceIndex, final String text) {
			final Element element=getElementById(element_id, mParent.getParentTemplate());
			if (element!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						element.setSourceText(sourceIndex, text);
					}
				});
			}
		}


		@JavascriptInterface
		public void setSlideshow(boolean valid) {
			if(mTargetElement!=null) {
				mTargetElement.setSlideshow(valid);
			}
		}

		@JavascriptInterface
		public void setSlideshow(int elementId, final boolean valid) {
			final Element element=getElementById(elementId, mParent.getParentTemplate());
			if(element!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						element.setSlideshow(valid);
					}
				});
			}
		}

		@JavascriptInterface
		public void setBody(String source) {
			// Writes the page HTML with the same base tag prefix that prepareSource uses, then
			// reloads the copy in the web folder on the UI thread.
			CommonUtil.writeToFile(AppConfig.APP_Context, "<base id='devicebase' data-id='"+mSourceListId+"' data-device='"+getDeviceInfo(false)+"' href='./' />" + source, mSourceListId+"_local.html");
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String device=getDeviceInfo(true);
					loadUrl("file://" + FileDetector.getDirElement() + "/web/"+mSourceListId+"_local.html");
				}
			});
		}

		@JavascriptInterface
		public void writeFile(String content, String file) {
			// With no path given, the file goes into the web folder under the element directory.
			writeFile(content, file , FileDetector.getDirElement()+"/web");
		}

		@JavascriptInterface
		public void writeFile(String content, String file, String path) {
			// The joined path must resolve inside the player folder; otherwise the call does
			// nothing, silently.
			if (isInPlayerDir(new File(path, file)))
				CommonUtil.writeToFile(content, path, file);
		}
		
		@JavascriptInterface
		public void writeBase64File(String content, String file, String path) {
			// CommonUtil.writeBase64File takes the file name before the path, the opposite of
			// writeToFile.
			if (isInPlayerDir(new File(path, file)))
				CommonUtil.writeBase64File(content, file, path);
		}

		@JavascriptInterface
		public void deleteFile(String file) {
			// Empty paths and paths outside the player folder are ignored, and only regular files
			// are deleted.
			if (file.isEmpty() || !isInPlayerDir(new File(file)))
				return ;

			File toBeDeleted=new File(file);
			if (toBeDeleted.exists() && toBeDeleted.isFile())
				toBeDeleted.delete();
		}

		@JavascriptInterface
		public void readFile(final String file, final String callback) {
			if (file.isEmpty())
				return ;

			final File toBeRead = new File(file);
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread: a readable file goes through readFromFile, an
					// unreadable one through a shell cat with the path quoted by shellQuote, and a
					// missing file gets callback(path, null).
					if (toBeRead.exists() && toBeRead.isFile()) {
						if(toBeRead.canRead()) {
							String content = CommonUtil.readFromFile(toBeRead);
							mMixWeb.loadUrl("javascript:" + callback + "('" + file + "','" + addSlashes(content) + "')");
						} else {
							String content = CommonUtil.sudoForResult("cat -- "+shellQuote(file));
							mMixWeb.loadUrl("javascript:" + callback + "('" + file + "','" + addSlashes(content) + "')");
						}
					} else
						mMixWeb.loadUrl("javascript:" + callback + "('" + file+ "',null)");
				}
			});
		}

		@JavascriptInterface
		public void readFileBase64(String file, final String callback) {
			if (file.isEmpty())
				return ;

			final File toBeRead = new File(file);
			// Unlike readFile, a missing file is detected here on the bridge thread and gets no
			// callback; the check is repeated on the UI thread before reading.
			if (!toBeRead.exists() || !toBeRead.isFile()) {
				return;
			}
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (toBeRead.exists() && toBeRead.isFile()) {
						byte[] content = CommonUtil.readBytesFromFile(toBeRead);
						mMixWeb.loadUrl("javascript:" + callback + "('" + file + "','" + CommonUtil.bytesToBase64(content) + "')");
					} else
						mMixWeb.loadUrl("javascript:" + callback + "('" + file+ "',null)");
				}
			});
		}

		@JavascriptInterface
		public void deleteDirectory(String directory) {
			if (directory.isEmpty() || !isInPlayerDir(new File(directory)))
				return;

			File toBeDeleted=new File(directory);
			if (toBeDeleted.exists() && toBeDeleted.isDirectory()) {
				// The directory must exist and lie inside the player folder before its files are
				// deleted.
				CommonUtil.deleteFiles(directory);
			}
		}

		@JavascriptInterface
		public void requestDeviceInfo() {
			// Uses "androidDeviceInfo" as the default callback name.
			requestDeviceInfo("androidDeviceInfo");
		}

		@JavascriptInterface
		public void requestDeviceInfo(final String jsCallback) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// getDeviceInfo(true) escapes double quotes and turns ' into &apos;, which
					// keeps the single-quoted argument intact.
					String device=getDeviceInfo(true);
					mMixWeb.loadUrl("javascript:"+jsCallback+"('"+device+"')");
				}
			});
		}

		@JavascriptInterface
		public void monitorDeviceInfo(final String jsCallback) {
			// Registration only; deviceInfoChanged makes the calls later, and duplicates are
			// skipped.
			if (!mMixWeb.mRequestedDeviceInfo.contains(jsCallback)) {
				mMixWeb.mRequestedDeviceInfo.add(jsCallback);
			}
		}

		@JavascriptInterface
		public void monitorOnlineStatus(final String jsCallback) {
			// Registration only; deviceOnlineChanged calls each name later with true or false, and
			// duplicates are skipped.
			if (!mMixWeb.mMonitorOnlineStatusJsFunction.contains(jsCallback)) {
				mMixWeb.mMonitorOnlineStatusJsFunction.add(jsCallback);
			}
		}

		@JavascriptInterface
		public void showElement(int elementId) {
			// All show and hide overloads end in the four-argument showElement, with a null
			// transition and a -1 timer as defaults.
			showElement(elementId, true, null);
		}

		@JavascriptInterface
		public void hideElement(int elementId) {
			showElement(elementId, false, null);
		}

		@JavascriptInterface
		public void showElement(int elementId,String transition) {
			showElement(elementId, true, transition);
		}

		@JavascriptInterface
		public void hideElement(int elementId,String transition) {
			showElement(elementId, false, transition);
		}

		@JavascriptInterface
		public void showElement(int elementId,String transition, int transitionTimer) {
			showElement(elementId, true, transition, transitionTimer);
		}

		@JavascriptInterface
		public void hideElement(int elementId,String transition, int transitionTimer) {
			showElement(elementId, false, transition, transitionTimer);
		}

		@JavascriptInterface
		public void pauseElement(int elementId) {
			final Element element=getElementById(elementId, mParent.getParentTemplate());
			if (element!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						element.pause();
					}
				});
			}
		}

		@JavascriptInterface
		public void resumeElement(int elementId) {
			final Element element=getElementById(elementId, mParent.getParentTemplate());
			if (element!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						element.play();
					}
				});
			}
		}

		@JavascriptInterface
		public void showElement(int elementId, final boolean show,final String transation) {
			showElement(elementId, show, transation, -1);
		}

		@JavascriptInterface
		public void showElement(int elementId, final boolean show, final String transation, final int timer) {
			// Unknown ids are ignored; the change itself is posted to the main looper.
			final Element element=getElementById(elementId, mParent.getParentTemplate());
			if (element!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						element.showElement(show, transation, timer);
					}
				});
			}
		}

		@JavascriptInterface
		public void setElementTransition(int elementId, String transition) {
			setElementTransition(elementId, transition, -1);
		}

		@JavascriptInterface
		public void setElementTransition(int elementId, String transition, int timer) {
			Element element=getElementById(elementId, mParent.getParentTemplate());
			if (element!=null)
				element.setTransition(transition, timer);
		}

		@JavascriptInterface
		public void monitorElementStatus() {
			if (mTargetElement!=null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The parameterless form always reports through the fixed page function
						// "notifyElementStatus".
						if (!mMixWeb.mWebNotifierCallback.contains("notifyElementStatus")) {
							mMixWeb.mWebNotifierCallback.add("notifyElementStatus");
						}
						mTargetElement.setMonitorElement(mMixWeb);
					}
				});
			}
		}

		@JavascriptInterface
		public void monitorElementStatus(int elementId) {
			monitorElementStatus(elementId, "notifyElementStatus");
		}

		@JavascriptInterface
		public void monitorElementStatus(int elementId, final String callback) {
			final Element element=getElementById(elementId, mParent.getParentTemplate());
			if (element instanceof MixElement) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The callback name is added once, and the element is told to report
						// status to this MixWeb, which passes it on through notifyWeb.
						if (!mMixWeb.mWebNotifierCallback.contains(callback)) {
							mMixWeb.mWebNotifierCallback.add(callback);
						}
						((MixElement) element).setMonitorElement(mMixWeb);
					}
				});
			}
		}

		@JavascriptInterface
		public void monitorNotification(final String jsFunction) {
			if (!mMixWeb.mWebPushMsgCallback.contains(jsFunction)) {
				mMixWeb.mWebPushMsgCallback.add(jsFunction);
			}
		}

		@JavascriptInterface
		public void sendNotification(String topic, String msg) {
			// Publishes the message on the given topic through WelvabexService, using this view's
			// context.
			WelvabexService.publish(MixWeb.this.getContext(), topic, msg);
		}

		@JavascriptInterface
		public void sendInternalNotificaion(String action, String msg) {
			// This spelling forwards to sendInternalNotification, so pages that use either name
			// reach the same action.
			sendInternalNotification(action, msg);
		}

		@JavascriptInterface
		public void sendInternalNotification(String action, String msg) {
			WelvabexService.actionInternalPushMsg(MixWeb.this.getContext(), action, msg);
		}

		@JavascriptInterface
		public void setPreference(String key, String value) {
			// Page values live in the private preferences file "WelvabexWEB"; apply writes to disk
			// asynchronously, but the in-memory value is updated at once, so a getPreference
			// issued right afterwards sees it.
			SharedPreferences.Editor pref=MixWeb.this.getContext().getSharedPreferences("WelvabexWEB", Activity.MODE_PRIVATE).edit();
			pref.putString(key, value);
			pref.apply();
		}

		@JavascriptInterface
		public void getPreference(final String key, final String callback) {
			getPreference(key, callback, "");
		}

		@JavascriptInterface
		public void getPreference(final String key, final String callback, final String defaultValue) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences preferences = MixWeb.this.getContext().getSharedPreferences("WelvabexWEB", Activity.MODE_PRIVATE);
					// A missing key yields defaultValue, which is "" in the two-argument form;
					// both key and value are escaped for the single-quoted arguments.
					String value = preferences.getString(key, defaultValue);
					mMixWeb.loadUrl("javascript:" + callback + "('" + addSlashes(key) + "','" + addSlashes(value) + "')");
				}
			});
		}

		@JavascriptInterface
		public void monitorNFC(final String callback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The callback name is added once, while the NFC reader is activated on every
					// call.
					if (!mMixWeb.mWebNfcCallback.contains(callback)) {
						mMixWeb.mWebNfcCallback.add(callback);
					}
					AppConfig.APP_Context.activateNfcReader();
				}
			});
		}

		@JavascriptInterface
		public void writeNFC(final String strContent) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AppConfig.APP_Context.writeNfc(strContent);
				}
			});
		}
		
		@JavascriptInterface
		public void monitorBroadcast(final String action, final String callback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// One function per action: a later registration for the same action replaces
					// the earlier one, and the activity is asked to monitor the action each time.
					mMixWeb.mWebBroadcastCallback.put(action, callback);
					AppConfig.APP_Context.monitorBroadcast(action);
				}
			});
		}

		@JavascriptInterface
		public void setScrollbarFading(final boolean enabled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mMixWeb.getWebview().setScrollbarFadingEnabled(enabled);
				}
			});
		}

		@JavascriptInterface
		public void setVerticalScrollBar(final boolean enabled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mMixWeb.getWebview().setVerticalScrollBarEnabled(enabled);
				}
			});
		}

		@JavascriptInterface
		public void setHorizontalScrollBar(final boolean enabled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mMixWeb.getWebview().setHorizontalScrollBarEnabled(enabled);
				}
			});
		}


		@JavascriptInterface
		public void triggerIntent(String jsonString) {
			try {
				// A single object is wrapped so that one loop handles both forms, for example
				// '{"action":"x"}' becomes '[{"action":"x"}]'; parsing happens on the bridge
				// thread and invalid JSON is only logged.
				if (jsonString.substring(0,1).equals("{")) {
					jsonString="["+jsonString+"]";
				}
				final JSONArray jsonArray = new JSONArray(jsonString);
				new Handler(Looper.getMainLooper()).post(() -> {
                    JSONObject jsonObj;
                    for(int i=0;i<jsonArray.length();i++) {
                        try {
                            jsonObj=(JSONObject)jsonArray.get(i);
                            CommonUtil.intent(AppConfig.APP_Context, jsonObj);
                        } catch (JSONException e) {

                        }
                    }
                });
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		@JavascriptInterface
		public void triggerOnDestory(String jsonString) {
			try {
				// Text that is neither an object nor an array is taken as a function name, so
				// 'cleanup' becomes '[{"callback":"cleanup"}]' and triggerDestroyIntents later
				// calls cleanup().
				if (jsonString.substring(0,1).equals("{")) {
					jsonString="["+jsonString+"]";
				}
				
				if (!jsonString.substring(0,1).equals("[")) {
					jsonString="[{\"callback\":\""+jsonString+"\"}]";
				}
				
				JSONArray jsonIntents = new JSONArray(jsonString);
				for(int i=0;i<jsonIntents.length();i++) {
					// Entries are appended to the queue, so several calls add up until the next
					// destroy.
					mMixWeb.mJsonDestroyIntents.put(jsonIntents.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		@JavascriptInterface
		public void setFullScreen(final boolean enabled) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(enabled) {
						// Saves the current parameters, fills the parent (-1 is MATCH_PARENT) with
						// zero margins, and rescales against the staging layer's size instead of
						// the element's.
						mSaveLayoutParam=mMixWeb.getLayoutParams();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
						params.leftMargin=0;
						params.topMargin=0;
						mMixWeb.setLayoutParams(params);

						int stagingWidth=mMixWeb.getParentElement().getParentTemplate().mStagingLayer.getLayoutParams().width;
						int stagingHeight=mMixWeb.getParentElement().getParentTemplate().mStagingLayer.getLayoutParams().height;
						scaleView(mMixWeb.mWebView, mViewportMinWidth, mViewportMaxWidth, stagingWidth, stagingHeight);
					} else {
						if (mSaveLayoutParam!=null)
							mMixWeb.setLayoutParams(mSaveLayoutParam);
						
						// Restores the saved parameters and scales against the element size again.
						scaleView(mMixWeb.mWebView, mViewportMinWidth, mViewportMaxWidth, mMediaWidth, mMediaHeight);
					}
				}
			});
		}

		@JavascriptInterface
		public void setWebParam(String type, final String val) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						// The type is matched case-insensitively. "viewscale" takes "min,max" in
						// dp, so "800,1280" sets 800 and 1280 and "1024" sets a minimum of 1024
						// with no maximum, then rescales; "settextzoom" takes a percentage. Parse
						// errors and unknown types are ignored.
						switch(type.toLowerCase()) {
							case "viewscale":
								String[] viewPort=val.split(",");
								mViewportMinWidth=viewPort.length>0?Integer.parseInt(viewPort[0]):0;
								mViewportMaxWidth=viewPort.length>1?Integer.parseInt(viewPort[1]):0;
								scaleView(mMixWeb.mWebView, mViewportMinWidth, mViewportMaxWidth, mMediaWidth, mMediaHeight);
								break;
							case "settextzoom":
								mMixWeb.getWebview().getSettings().setTextZoom(Integer.parseInt(val));
								break;
						}
					} catch (Exception e) {

					}
				}
			});
		}

		@JavascriptInterface
		public void keepActive(boolean val) {
			// destroySource reads this flag: while it is true and the element is not being
			// destroyed, every web source of the template stays alive.
			mMixWeb.getParentElement().getParentTemplate().keepActive=val;
		}

		@JavascriptInterface
		public void closeApp() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Posts RELOADTEMPLATE to the activity's handler.
					AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.RELOADTEMPLATE);
				}
			});
		}

		@JavascriptInterface
		public void monitorDestroy(final String callback) {
			// The name is added once; destroySource clears the list.
			if (!mMixWeb.mTargetElementCallback.contains(callback)) {
				mMixWeb.mTargetElementCallback.add(callback);
			}
		}

		@JavascriptInterface
		public void installApk(final String json, String jsCallback) {

			// The callback is registered before the check, so the installedApp results below reach
			// it.
			if (!mMixWeb.mInstalledCallback.contains(jsCallback)) {
				mMixWeb.mInstalledCallback.add(jsCallback);
			}
			try {
				JSONObject jsonObject=new JSONObject(json);
				// The "package" key wins over "package_name".
				String packageName=JSONHandler.getJsonParam(jsonObject, "package", JSONHandler.getJsonParam(jsonObject,"package_name", ""));
				if (!packageName.isEmpty()) {
					try {
						ApplicationInfo applicationInfo=AppConfig.APP_Context.getPackageManager().getApplicationInfo(packageName, 0);
						// Without "apk_version", any installed copy counts; with it, the installed
						// versionCode must be at least that value, so installed 12 against
						// apk_version 15 falls through to the download. NameNotFoundException
						// means the package is not installed and also falls through.
						if (!JSONHandler.hasJsonParam(jsonObject, "apk_version")) {
							if (applicationInfo.enabled) {
								mMixWeb.installedApp(packageName, "installed");
							} else {
								mMixWeb.installedApp(packageName, "disabled");
							}
							return ;
						} else {
							int installedVer=AppConfig.APP_Context.getPackageManager().getPackageInfo(packageName,0).versionCode;
							int otherVer=JSONHandler.getJsonParam(jsonObject, "apk_version", 0);
							if (installedVer >= otherVer) {
								if (applicationInfo.enabled) {
									mMixWeb.installedApp(packageName, "installed");
								} else {
									mMixWeb.installedApp(packageName, "disabled");
								}
								return ;
							}
						}
					} catch (PackageManager.NameNotFoundException e) {

					}

					// The URL comes from "url", or else from "url_download". The keys are
					// normalised to package_name, url_download and auto_run (default true) before
					// the PACKAGE message is sent, and without a URL nothing happens.
					String url=JSONHandler.getJsonParam(jsonObject,"url", JSONHandler.getJsonParam(jsonObject, "url_download", ""));
					if (!url.isEmpty()) {
						jsonObject.put("package_name", packageName);
						jsonObject.put("url_download",url);
						jsonObject.put("auto_run", JSONHandler.getJsonParam(jsonObject,"auto_run", true));
						AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.PACKAGE,jsonObject);
					}
				}
			} catch (JSONException e) {
				// Text that is not a JSON object only produces a short toast.
				Toast.makeText(AppConfig.APP_Context, "JSON Object required for installation", Toast.LENGTH_SHORT).show();
			}

		}

		@JavascriptInterface
		public void runInBackground() {
			// Sends STAY_IN_BACKGROUND to the activity's handler.
			AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.STAY_IN_BACKGROUND);
		}

		@JavascriptInterface
		public void getInstalled(final String callback) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONArray packages=CommonUtil.getInstalledApk(AppConfig.APP_Context);
					// The installed package list is passed as a JSON array literal.
					mMixWeb.loadUrl("javascript:"+callback+"("+packages.toString()+")");
				}
			});
		}

		@JavascriptInterface
		public void isPackageRunning(final String packageName,final String callback) {
			AppConfig.APP_Context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The result of getRunningPackage is written into the call as a bare argument.
					mMixWeb.loadUrl("javascript:"+callback+"("+CommonUtil.getRunningPackage(AppConfig.APP_Context,packageName)+")");
				}
			});
		}
		
		@JavascriptInterface
		public void serverRoute(String route, final String callback, String method) {
			// The method is upper-cased, so ("/status", "cb", "get") registers under the key
			// "/status_GET". The first callback for a key is kept, while WEB_SERVER_START is sent
			// on every call.
			final JSONObject params=new JSONObject();
			try {
				params.put("route", route);
				params.put("method", method.toUpperCase());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String path=routeKey(params);
					if (!mWebServerCallback.containsKey(path)) {
						mWebServerCallback.put(path, callback);
					}
					WelvabexService.actionTrigger(AppConfig.APP_Context, "WEB_SERVER_START", params);
				}
			});
		}
		
		@JavascriptInterface
		public void serverPort(final int port) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The port goes to the service as {"port": n}; JSON errors are ignored.
					JSONObject json=new JSONObject();
					try {
						json.put("port", port);
						WelvabexService.actionTrigger(AppConfig.APP_Context, "WEB_SERVER_PORT", json);
					} catch (JSONException e) {
					}
				}
			});
		}
		
		@JavascriptInterface
		public void serverResponse(final String response) {
			// The shorter forms default to "text/html" and status 200.
			serverResponse(response, "text/html", 200);
		}
		
		@JavascriptInterface
		public void serverResponse(final String response, final String mime) {
			serverResponse(response, mime, 200);
		}
		
		@JavascriptInterface
		public void serverResponse(final String response, final String mime, final int status) {
			JSONObject json=new JSONObject();
			try {
				// The mime type is stored under the key "mine", and the service's reader must use
				// the same key.
				json.put("response", response);
				json.put("mine", mime);
				json.put("status", status);
				WelvabexService.actionTrigger(AppConfig.APP_Context, "WEB_SERVER_RESPONSE", json);
			} catch (JSONException e) {

			}
		}

		@JavascriptInterface
		public void monitorLogs(final String callback) {
			new Handler(Looper.getMainLooper()).post(() -> {
                // The name is added once on the main looper; logNotify calls each one with level,
                // tag and message.
                if (!mMixWeb.mWebLogCallback.contains(callback)) {
                    mMixWeb.mWebLogCallback.add(callback);
                }
            });
		}
	}
	
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessageList;
	private String mFileChooserPath;

	/**
	 * File.createTempFile adds a unique part, giving names such as
	 * img_<yyyyMMdd_HHmmss>_<unique>.jpg in the external cache directory; any IOException goes to
	 * the caller.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "img_"+timeStamp+"_";
		File storageDir = AppConfig.APP_Context.getExternalCacheDir();
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	private WebView createWebView() {
		WebView webView=new WebView(getContext());
		// The tag is the source list id.
		webView.setTag(mSourceListId);
		webView.setBackgroundColor(Element.getSourceParam(mSource, "background_color", 0));
		webView.setVerticalScrollBarEnabled(Element.getSourceParam(mSource, "vertical_scrollbar", false));
		webView.setHorizontalScrollBarEnabled(Element.getSourceParam(mSource, "horizontal_scrollbar", false));
		webView.setScrollbarFadingEnabled(Element.getSourceParam(mSource, "scrollbar_fading", true));
		// Remote debugging of page contents is turned on only in DEBUG builds on KitKat or later.
		if (AppConfig.DEBUG) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A pending callback from an earlier chooser is answered with null before it is
				// replaced, so it is not left open.
				if (mUploadMessageList != null) {
					mUploadMessageList.onReceiveValue(null);
				}

				mUploadMessageList = filePathCallback;
				// The camera is offered only when some activity handles capture; the photo goes to
				// a temp file whose file: URI is kept in mFileChooserPath, and activityResult
				// falls back to it when the result carries no data.
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (takePictureIntent.resolveActivity(AppConfig.APP_Context.getPackageManager()) != null) {
					File photoFile = null;
					try {
						photoFile = createImageFile();
						takePictureIntent.putExtra("PhotoPath", mFileChooserPath);
					} catch (IOException ex) {
						Log.e("Webview", "Image file creation failed", ex);
					}
					if (photoFile != null) {
						mFileChooserPath = "file:" + photoFile.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					} else {
						takePictureIntent = null;
					}
				}
				// The chooser offers any openable file and adds the camera as an extra first
				// choice when one is available; the result returns through activityResult with
				// FILECHOOSER_RESULTCODE.
				Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentSelectionIntent.setType("*/*");

				Intent[] intentArray;
				if(takePictureIntent != null) {
					intentArray = new Intent[]{takePictureIntent};
				} else {
					intentArray = new Intent[0];
				}
				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
				AppConfig.APP_Context.runInBackground();
				AppConfig.APP_Context.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Console messages are toasted only in DEBUG builds; returning true marks them as
				// handled either way.
				if (AppConfig.DEBUG) {
					Toast.makeText(getContext(), cm.message(), Toast.LENGTH_LONG).show();
				}
				return true;
			}
			
			@Override
			public void onPermissionRequest(final PermissionRequest request) {
				AppConfig.APP_Context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						request.grant(request.getResources());
					}
				});
			}

			@Override
			public void onShowCustomView(View view, final CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

				// For a full-screen video whose focused child is a VideoView, that VideoView is
				// detached from the frame and started.
				if (view instanceof FrameLayout) {
					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView) {
						VideoView video = (VideoView) frame.getFocusedChild();
						frame.removeView(video);
						video.start();
						return;
					}
				}

			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// Shared between this client's callbacks so that a page finish can tell whether an
			// error came before it.
			public boolean mHasError=false;
			@Override
			public void onPageFinished(WebView view, String url) {
				// After an error the client loads about:blank; that blank page's finish must not
				// mark the page as loaded, so mIsLoadedSuccess stays false and deviceOnlineChanged
				// can retry.
				if((url.equalsIgnoreCase("about:blank") || url.equals("file:///android_asset/blank.html")) && mHasError) {
                    return ;
                }
				if (mWebView!=null)
					mWebView.invalidate();
				mIsLoadedSuccess=true;
				mHasError=false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On an error the page is replaced with about:blank and the failure is recorded
				// for the next onPageFinished.
				view.loadUrl("about:blank");
				mIsLoadedSuccess=false;
				mHasError=true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("web_ssl_ignore",false)) {
					handler.proceed();
				} else {
					super.onReceivedSslError(view, handler, error);
				}
			}


		});

		// Device setting "web_hardware_accelerator", falling back to true above API 19; when it is
		// off, this container (not the WebView) is switched to a software layer.
		if (!AppConfig.APP_Context.mInitializecheck.getDeviceInfo("web_hardware_accelerator", Build.VERSION.SDK_INT>19)) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.getSettings().setLoadsImagesAutomatically(true);
		// The bridge is added before any page loads, so scripts can call Android from their first
		// run.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCachePath(AppConfig.APP_Context.getCacheDir().getPath());
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		try {
		    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Method my_method = WebSettings.class.getMethod("setMixedContentMode", new Class[]{int.class});
				if(my_method != null)
					my_method.invoke(webView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				CookieManager.getInstance().setAcceptCookie(true);
		    } else {
		       CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		       webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		    }
		} catch (Exception e) {

		}
		// An explicit database path is set only below API 19.
		if (Build.VERSION.SDK_INT < 19)
			webView.getSettings().setDatabasePath(FileDetector.getDataDir()+"/cache/databases/");
		
		// An initial scale of 0 keeps the WebView default, and a text zoom of 100 leaves text
		// unchanged.
		webView.setInitialScale(Element.getSourceParam(mSource, "set_initial_scale", 0));
		webView.getSettings().setTextZoom(Element.getSourceParam(mSource, "set_text_zoom", 100));
		webView.getSettings().setLoadWithOverviewMode(Element.getSourceParam(mSource, "zoom_to_fit", true));
		webView.getSettings().setUseWideViewPort(Element.getSourceParam(mSource, "wide_view_port", true));
		webView.getSettings().setLightTouchEnabled(true);
		// Both touch listeners report only ACTION_DOWN to every registered MixWeb and return false
		// so the event still reaches the view; both pass a MixWeb as the view, so deviceTouched
		// takes its MixMediaActions branch.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)  {
					MixWeb.notifyDeviceTouched(view, event);
				}
				return false;
			}
		});
		
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)  {
					MixWeb.notifyDeviceTouched(MixWeb.this, event);
				}
				return false;
			}
		});

		// Double-tap filtering in onTouchEvent is on unless the source sets "enable_double_tap".
		disableDoubleTap=!Element.getSourceParam(mSource, "enable_double_tap", false);
		Element.getSourceParam(mSource, "enable_long_press", true);
		// Long presses are consumed and turned off, so no selection or context menu appears on the
		// page.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
		
		// A non-empty "user_agent" replaces the WebView's user agent string.
		if (!Element.getSourceParam(mSource, "user_agent", "").equals("")) {
			webView.getSettings().setUserAgentString(Element.getSourceParam(mSource, "user_agent", ""));
		}
		
		return webView;
	}

	public void notifyBroadcastIntent(final Intent intent) {
		// Runs only while showing and only for an action that a page registered through
		// monitorBroadcast.
		if (!mIsWebShowing || mWebBroadcastCallback.size()==0 || !mWebBroadcastCallback.containsKey(intent.getAction()))
			return ;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String webCallback=mWebBroadcastCallback.get(intent.getAction());
				// The page function receives the intent extras as a JSON literal, the action and
				// the synced time.
				JSONObject json=JSONHandler.bundleToJsonObj(intent.getExtras());
				loadUrl("javascript:"+webCallback+"("+json.toString()+",'"+intent.getAction()+"','"+DeviceTimeSync.getSqlTime()+"')");
			}
		});
	}
	
	public void notifyWebHttpRequest(final JSONObject params) {
		new Handler(Looper.getMainLooper()).post(() -> {
            // The request's route and method form the same key that serverRoute registered;
            // requests with no registered key are dropped.
            String path= routeKey(params);
            if (mWebServerCallback.containsKey(path)) {
                loadUrl("javascript:"+mWebServerCallback.get(path)+"("+params.toString()+")");
            }
        });
	}

	/**
	 * True when any page route is registered on this instance.
	 */
	public boolean hasWebHttpRequest() {
		return !mWebServerCallback.isEmpty();
	}

	public boolean hasWebHttpRequest(JSONObject request) {
		return mWebServerCallback.containsKey(routeKey(request));
	}

	/** The key serverRoute registers a page's callback under: route_METHOD. */
	private static String routeKey(JSONObject request) {
		// A missing method counts as "GET", so {"route":"/a"} gives "/a_GET".
		return JSONHandler.getJsonParam(request, "route", "")+"_"+ JSONHandler.getJsonParam(request, "method", "GET");
	}


	
	public void deviceTouched(final View v, final MotionEvent event) {
		// Both the showing flag and the page's monitorDeviceTouch opt-in are required.
		if (!mIsWebShowing || !mMonitorDeviceTouch)
			return ;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The page must define deviceTouched and elementTouched; the latter gets the
				// element id and the current index of the touched source's element.
				loadUrl("javascript:deviceTouched()");
				if (v instanceof MixMediaActions) {
					MixElement element=((MixMediaActions)v).getParentElement();
					loadUrl("javascript:elementTouched("+element.element_id+","+element.getCurrentIndex()+")");
				} else if (v instanceof WebView){
					MixElement element=((MixWeb)v.getTag()).getParentElement();
					loadUrl("javascript:elementTouched("+element.element_id+","+element.getCurrentIndex()+")");
				}
			}
		});
	}
	
	public static void notifyDeviceTouched(View v, MotionEvent ev) {
		// Each instance checks its own flags, so one touch can reach several showing pages.
		for(MixWeb web:MixWeb.getAllWebElement()) {
			web.deviceTouched(v, ev);
		}
	}

	public static ArrayList<MixWeb> getAllWebElement() {
		return mMixWebList;
	}

	private static String shellQuote(String s) {
		// Every single quote becomes '\'' (close, escaped quote, reopen), so a'b becomes 'a'\''b'
		// and the shell reads it as one word.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/** Whether the file lies inside the player's folder (welvabex, above the elements), the only one a page writes or deletes in. */
	private static boolean isInPlayerDir(File file) {
		try {
			// Canonical paths resolve ".." and links before comparing, and the trailing separator
			// stops a sibling such as ".../welvabex2" from matching ".../welvabex"; an IOException
			// counts as outside.
			return file.getCanonicalPath().startsWith(new File(FileDetector.getDirElement()).getParentFile().getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static String addSlashes(String s) {
        // Backslashes are doubled first so the backslashes added later are not doubled again; then
        // newline, carriage return, NUL and single quote are escaped, so "it's" becomes "it\'s"
        // inside a single-quoted JavaScript string.
        String nVal=s.replaceAll("\\\\", "\\\\\\\\");
        nVal=nVal.replaceAll("\\n", "\\\\n");
        nVal=nVal.replaceAll("\\r", "\\\\r");
        nVal=nVal.replaceAll("\\00", "\\\\0");
        nVal=nVal.replaceAll("'", "\\\\'");
        return nVal;
    }

	public String getDeviceInfo(boolean addquotes) {
		// Starts from the device parameters, lets the initializer add its values, then removes
		// internal settings before the map is given to pages.
		HashMap<String,String> deviceMap = Common.getDeviceParam();
		AppConfig.APP_Context.mInitializecheck.setParams(deviceMap);

		deviceMap.remove("cache_url");
		deviceMap.remove("schedule_url");
		deviceMap.remove("screenshot_interval");
		deviceMap.remove("checkin_interval");
		deviceMap.remove("restart");
		deviceMap.remove("mini_space");
		deviceMap.remove("padding_v");
		deviceMap.remove("padding_h");
		deviceMap.remove("show_action_bar");
		deviceMap.remove("disabled_keycodes");
		deviceMap.remove("enable_external");

		// device_time comes from DeviceTimeSync's time, while system_time formats the raw system
		// clock.
		deviceMap.put("device_time", DeviceTimeSync.getSqlTime());
		deviceMap.put("system_time", DeviceTimeSync.getSqlTime(System.currentTimeMillis()));
		Template localRootTemplate=mParent.getParentTemplate();
		if (localRootTemplate!=null) {
			deviceMap.put("campaign_name",localRootTemplate.name);
			deviceMap.put("user_template_id",""+localRootTemplate.user_template_id);
		} else {
			deviceMap.put("campaign_name","");
			deviceMap.put("user_template_id","0");
		}
		deviceMap.put("local_path", "file://"+FileDetector.getDirElement()+"/");
		deviceMap.put("source_list_id",""+mSourceListId);
		deviceMap.put("element_id",""+mParent.element_id);
		deviceMap.put("element_width", ""+mMediaWidth);
		deviceMap.put("element_height", ""+mMediaHeight);
		deviceMap.put("element_path", FileDetector.getDirElement()+"/");
		File cacheDir= AppConfig.APP_Context.getExternalCacheDir();
		deviceMap.put("external_cache_path", cacheDir!=null?cacheDir.getAbsolutePath():"");

		File extStorage= Environment.getExternalStorageDirectory();
		deviceMap.put("external_path", extStorage!=null?extStorage.getAbsolutePath():"");
		deviceMap.put("is_front", AppConfig.APP_Context.mIsActive+"");

		HashMap<String, String> destinationMAP=new HashMap<String, String>();
		// Backslashes are always doubled; double quotes are escaped only with addquotes set, the
		// form used for JavaScript calls rather than the base tag.
		for(String key: deviceMap.keySet()) {
			String value=deviceMap.get(key);
			value=value.replace("\\", "\\\\");
			if (addquotes) {
				value=value.replace("\"", "\\\"");
			}
			destinationMAP.put(key, value);
		}

		// Single quotes become &apos; because the result is placed inside single-quoted HTML
		// attributes and JavaScript arguments.
		return JSONHandler.hashMapToJson(destinationMAP).toString().replace("'","&apos;");
	}
	
	public void targetDestroy(Element element) {
		
	}

	public void closeKeyboard() {
		// Hides the soft keyboard for this view's window.
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(),0);
	}

	public WebView getWebview() {
		return mWebView;
	}

	public void disableKeyboard(boolean disable) {
		// The flag is recorded first; enabling only clears the flag and does not switch the input
		// method back.
		Common.setHiddenKeyboard(disable);
		
		if (!disable)
			return ;
		// An input method id has the form package/class.
		String id= "com.welvabex.keyboards" + "/" + ".HiddenKeyboard";
		setKeyboard(id);
	}

	public void setKeyboard(String id) {
		setKeyboard(id, true);
	}
	public void setKeyboard(String id, boolean useAgain) {
		ContentResolver resolver = AppConfig.APP_Context.getContentResolver();
		// Nothing changes when the id is already the default. With WRITE_SECURE_SETTINGS the id is
		// added to the enabled list if needed and then made the default.
		if (!Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD).equals(id)) {
			if (CommonUtil.checkPermission(AppConfig.APP_Context, "android.permission.WRITE_SECURE_SETTINGS")) {
				InputMethodManager imeManager = (InputMethodManager) AppConfig.APP_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
				StringBuilder builder = new StringBuilder();
				boolean found=false;
				for (InputMethodInfo inputMethod : imeManager.getEnabledInputMethodList()) {
					if (inputMethod.getId().equals(id)) {
						found=true;
					}

					// Builds the colon-separated list of enabled ids, so "a/.A:b/.B" plus "c/.C"
					// becomes "a/.A:b/.B:c/.C".
					if (builder.length() > 0) {
						builder.append(":");
					}
					builder.append(inputMethod.getId());
				}
				if (!found) {
					if (builder.length() > 0) {
						builder.append(":");
					}
					builder.append(id);
					Settings.Secure.putString(resolver, Settings.Secure.ENABLED_INPUT_METHODS, builder.toString());
				}
				Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, id);
			} else if (useAgain){
				CommonUtil.sudoForResult("pm grant com.welvabex android.permission.WRITE_SECURE_SETTINGS");
				setKeyboard(id, false);
			} else {
				// When the retry still lacks the permission, the system input method picker is
				// shown for the user to choose.
				InputMethodManager imeManager = (InputMethodManager) AppConfig.APP_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imeManager.showInputMethodPicker();
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches this container closes a shown keyboard.
		if (Common.isKeyboardShown()) {
			closeKeyboard();
		}
		if (!disableDoubleTap)
			return super.onTouchEvent(event);
		
		 // The pointer index sits in the action's upper bits (shift 8); an event whose pointer at
		 // that index is not id 0 comes from an extra finger and is consumed here.
		 if (event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8) != 0) {
			 return true;
		 }
			
		 // The detector sets mPreventAction on the second tap, so that second down is caught by
		 // the check right below it.
		 mGestureDetector.onTouchEvent(event);
		 if(mPreventAction.get()){
			 // Events are consumed within the double-tap timeout after the last double-tap event;
			 // after that the flag is cleared and normal handling resumes.
			 if ((System.currentTimeMillis() - mPreventActionTime.get())<=ViewConfiguration.getDoubleTapTimeout()) {
				 return true;
			 } else {
			     mPreventAction.set(false);
			 }
		 }
		 return super.onTouchEvent(event);
	 }

	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the file chooser request are handled.
		if (requestCode!=FILECHOOSER_RESULTCODE)
			return ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Uri[] results=null;
			if (mUploadMessageList == null || resultCode != Activity.RESULT_OK) {
				if (mUploadMessageList != null) {
					mUploadMessageList.onReceiveValue(null);
					mUploadMessageList = null;
				}
				return;
			}

			// A result with no data is taken as a camera capture and answered with the saved photo
			// URI; otherwise the picked content URI is used, and a result with neither answers
			// null.
			if (data == null) {
				if (mFileChooserPath !=null)
					results=new Uri[]{Uri.parse(mFileChooserPath)};
			} else {
				String dataString = data.getDataString();
				if (dataString != null) {
					results=new Uri[]{Uri.parse(dataString)};
				}
			}
			mUploadMessageList.onReceiveValue(results);
			mUploadMessageList = null;
		} else {
			if (mUploadMessage == null) {
				return;
			}
			Uri result = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	public boolean isWebLocal() {
		return Element.getSourceParam(mSource, "weblocal", false);
	}

	public static Element getElementById(int elementId, Template rootView) {
		// The given template is searched first, and the whole template view tree only if that
		// fails.
		Element element = rootView.getElement(elementId);
		if (element!=null)
			return element;
		else
			return getElementById(elementId);
	}
	
	public static Element getElementById(int elementId) {
		// Starts the tree search at the activity's template view.
		return getElementById(AppConfig.APP_Context.getTemplateView(), elementId);
	}
	
	private static Element getElementById(ViewGroup view, int elementId) {
		
		View element=null;
		// Depth-first search through child view groups: a Template tag is searched directly,
		// MixCampaign children and tags through their templates, and every group is then searched
		// recursively.
		for (int i=0;i<view.getChildCount();i++) {
			element=view.getChildAt(i);
			if(element instanceof ViewGroup) {
				Element localElement=null;
				if (element.getTag() instanceof Template) {
					localElement = ((Template)element.getTag()).getElement(elementId);
					if (localElement!=null)
						return localElement;
				} else {
					// The search ends at the first ViewFlipper: it checks the flipper's
					// MixCampaign children and then returns the recursive result, found or null,
					// without looking at later siblings.
					if(element instanceof ViewFlipper) {
						for (int j = 0; j < ((ViewFlipper) element).getChildCount(); j++) {
							View child=((ViewFlipper) element).getChildAt(j);
							if (child instanceof MixCampaign) {
								localElement = ((MixCampaign) child).getTemplate().getElement(elementId);
								if (localElement == null) {
									localElement = getElementById(((ViewGroup) child), elementId);
								}
							}
							if (localElement!=null) {
								return localElement;
							}
						}
						return getElementById(((ViewGroup)element), elementId);
					}
					
					if (element.getTag() instanceof MixCampaign) {
						localElement=((MixCampaign) element.getTag()).getTemplate().getElement(elementId);
						if (localElement!=null) {
							return localElement;
						}
					}
				}
				
				localElement=getElementById((ViewGroup)element, elementId);
				if (localElement!=null)
					return localElement;
			}
		}
		
		return null;
	}

	public void installedApp(final String packageName, final String jscript) {
		// Runs only while showing and while some page has asked through installApk; each callback
		// gets the package name and a status such as "installed" or "disabled".
		if (!mIsWebShowing || mInstalledCallback.size()==0)
			return ;
		new Handler(Looper.getMainLooper()).post(() -> {
            for(String js:mInstalledCallback) {
                loadUrl("javascript:"+js+"('"+addSlashes(packageName)+"', '"+addSlashes(jscript)+"')");
            }
        });
	}

	public void nfcMessage(final String message) {
		// Every registered NFC callback receives the escaped message, and only while showing.
		if (!mIsWebShowing || mWebNfcCallback.size()==0)
			return ;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for(String js:mWebNfcCallback) {
					loadUrl("javascript:"+js+"('"+addSlashes(message)+"')");
				}
			}
		});
	}

	public void logNotify(final int level, final String tag, final String message) {
		// Each log callback receives level, tag and message, with the tag and message escaped.
		if (!mIsWebShowing || mWebLogCallback.size()==0)
			return ;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for(String js:mWebLogCallback) {
					loadUrl("javascript:"+js+"("+level+",'"+addSlashes(tag)+"','"+addSlashes(message)+"');");
				}
			}
		});
	}

	public void pushMessage(final String topic, final String msg) {
		// Each push callback receives the topic and the escaped message, and only while showing.
		if (!mIsWebShowing || mWebPushMsgCallback.size()==0)
			return ;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for(String js:mWebPushMsgCallback) {
					loadUrl("javascript:"+js+"('"+topic+"','"+addSlashes(msg)+"')");
				}
			}
		});
	}

	public void cleanUp() {
		// Only files generated from webbody are deleted; local files that came from elsewhere are
		// left in place, and a failed delete is ignored.
		if (isWebLocal() && !Element.getSourceParam(mSource,"webbody", "").isEmpty()) {
			try {
				getHtmlFile().delete();
			} catch (Exception e) {

			}
		}
	}

}

/*
 *
 *

Functions Available on JavaScript Side during view.

 * function requestDeviceInfo(); Android.requestDeviceInfo();
 * Description: requests device related data like device_time, is_front, campaign_name, local_path, source_list_id etc.
 * Returns : notifies javascript function "androidDeviceInfo"
 
 * function requestDeviceInfo(str_javascript_function_name); Android.requestDeviceInfo("androidDeviceInfo");
 * Description: requests device related data like campaign_name, local_path, source_list_id etc.
 * Returns : notifies javascript function defined by str_javascript_function_name;
 
 * function monitorDeviceInfo(js_function_name); Android.monitorDeviceInfo("androidDeviceInfo");
 * Description : This will just add the name to string array which will notify device data subsequently
 * Returns: None
 
 * function monitorElementStatus(); Android.monitorElementStatus();
 * Description: Monitors the current element status.
 * Returns: notifies javascript function "notifyElementStatus"
 
 * function monitorElementStatus(elementid); Android.monitorElementStatus(3);
 * Description: Monitors the element status for element Id.
 * Returns: notifies javascript function "notifyElementStatus"
 
 * function monitorElementStatus(elementid, jsfunction); Android.monitorElementStatus(3,"androidElementData");
 * Description: Monitors the element status for element Id.
 * Returns: notifies javascript function defined by jsfunction

 * function monitorOnlineStatus(js_function_name); Android.monitorOnlineStatus("androidOnlineStatus");
 * Description: To monitor online status to your Javascript callback function.
 * Returns: js_function_name is called with true or false based on the status.
 
 * function monitorNotification(js_function_name); Android.monitorNotification("newMessage");
 * Description: js_function_name is called with the topic and the message of each pushed message.

 * function sendInternalNotification(string js_action, string js_notify_message); Android.sendInternalNotification("action" , "message");
 * Action : Used to monitored by other Javascript for message processing.
 * Message : The message to be send across.

 * function sendNotification(js_channel, js_notify_message); Android.sendNotification("general" , "message");
 * Description: publishes messages for those subscribed to
 * Message : The message to be send across.
 
 * function closeApp(); Android.closeApp();
 * Description: This reloads the templates
 
 * function installApk(strJSON, str_javascript_function_name); Android.installApk('{"package_name":"com.example.app", "url_download":"http://203.0.113.10/local.apk", "auto_run":true}', 'androidInstalledApk');
 * Description: Installs or download and install APK files
 
 * function monitorNFC(str_javascript_function_name); Android.monitorNFC('androidMonitorNfc');
 * Description: Monitors NFC scans
 
 * function writeFile(str_content, str_file_name, str_path); Android.writeFile("<div>Device Code: </div>", "file.html", "/storage/emulated/0/Android/welvabex/element");
 * Description: to write text to a file
 * str_content : Data to write into the file
 * str_file_name : File name to write into
 * str_path : path to the directory of the file
 
 * function deleteFile(str_path); Android.deleteFile("/storage/emulated/0/Android/welvabex/element/temp.jpg");
 * Description: deletes a file
 * str_path : full path of the file to delete
 
 * function deleteDirectory(str_path); Android.deleteDirectory("/storage/emulated/0/Android/welvabex/element/");
 * Description: Delete all files in a directory
 * str_path : Path of DirectoryName
 
 * function readFile(str_path, str_javascript_function_name); Android.readFile("/storage/emulated/0/Android/welvabex/element/device.html","androidReadFile");
 * Description: reads the file content to a function utilizing Android.readFile
 * str_path : full path to the file
 * str_javascript_function_name : Javascript function call with content written in function variable.
 
 * function readFileBase64(str_path, str_javascript_function_name); Android.readFileBase64("/storage/emulated/0/Android/welvabex/element/device.png","androidReadFileBase64");
 * Description: reads the file content to a function utilizing Android.readFileBase64
 * str_path : full path to the file
 * str_javascript_function_name : Javascript function call with content written in function variable.
 
 * function triggerIntent(str_json_intent); Android.triggerIntent('{"action":"com.welvabex.speakmessage", "extras":{"anounce":"poke"}, "data":"https://site.example"}');
 * Description: This creates an intent in Android to be used to call across to another Android system to do something.
 * action : This is the app the Intent is meant for.
 * extrars: This is any additional data used by the Intent
 * data : extra app data

 * function triggerIntent(json_intent_array); Android.triggerIntent('[{"action":"com.welvabex.speakmessage", "extras":{"anounce":"poke"}, "data":"https://site.example"},{"action":"com.welvabex.speakmessage","data":"https://site.example"}]');
 * Description: This creates an intent in Android to be used to call across to another Android system to do something.
 * action : This is the app the Intent is meant for.
 * extrars: This is any additional data used by the Intent
 * data : extra app data
 
 * function triggerOnDestory(str_json_intent);  Android.triggerOnDestory('[{"action":"com.welvabex.speakmessage", "extras":{"anounce":"poke"}, "data":"https://site.example"},{"action":"com.welvabex.speakmessage","data":"https://site.example"}]');
 * Description: This creates an intent in Android to be used to call across to another Android system.
 * action : This is the app the Intent is meant for.
 * extrars: This is any additional data used by the Intent
 * data : extra app data
 *
 * function triggerOnDestory(javascript_function_name);  Android.triggerOnDestory("javascript_function_name");
 * Description : On destroy the Javascript function will be called.
 
 * function setPreference(strKey, strValue); Android.setPreference("temperature","32C");
 * Description: add a value to a preference. 
 * strKey : Key Name to retrieve the value later.
 * strValue : value to be associated with the key
 
 * function getPreference(strKey, strFunction); Android.getPreference("temperature", "androidPreference");
 * Description: Retrieve value from a preference
 * strKey : Key Name with which the value was added
 * strFunction : javascript function to accept the text
 
 * function showCampaign(int_campaign_id); Android.showCampaign(0);
 
 * function hideCampaign(int_campaign_id); Android.hideCampaign(0);

 * function getInstalled(str_javascript_function_name); Android.getInstalled("androidInstalled");

 * function writeNFC(str_message); Android.writeNFC("My Information");

 * function monitorBroadcast(str_action, str_javascript_function_name); Android.monitorBroadcast("com.example.AndroidV1RevTest.READ", "broadcastMessage");
 
 * function monitorLogs(str_javascript_function_name); Android.monitorLogs("monitor");

 * function setSourceText(int_element_id, int_source_item, str_text); Android.setSourceText(int_element_id, int_source_item, str_text);
 * int_element_id: Element id showing in the Console.
 * int_source_item: The Item in the list to be updated.
 * str_text: The text to set

 * function setSourceText(int_source_item, str_text); Android.setSourceText(int_source_item, str_text);
 * int_source_item: The Item in the list to be updated.
 * str_text: The text to set

 *function setKeyboard(str_keyboard_name) example "com.google.android.inputmethod.latin/.LatinIME"
 *
 *function setActiveSource(int_source_index)
 *function setActiveSource(int_element_id, int_source_index)
 *
 */
