/*
 * Abstract base for a displayable content element: the static create method builds a MixElement,
 * attaches it to a FrameLayout (wrapped in a RotateLayout when the alias is "rotate-N"), loads its
 * JSON sources and settings through setSources, copies the geometry, then calls setup and, when
 * asked, prepare and start. The element keeps its JSON, its view and a list of MixWeb objects that
 * target it; destroyElement notifies that list. Static helpers turn transition names into enter or
 * exit Animations and read parameters from the first entry of a "param_source" array.
 */
package com.welvabex.elementviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.welvabex.R;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.utils.JSONHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Element {

	private static final String TAG = "Element";
	protected static int times;
	/**
	 * Names that a "random" transition picks from in getAnimation.
	 */
	public static String[] mTransitionList = { "fade", "slide right", "slide left", "slide down", "slide up", "page right", "page left", "page down", "page up" };
	/**
	 * dst is the element's rectangle; getLocationRect offsets it by the parent's draw area.
	 */
	public Rect src, dst;
	protected FrameLayout.LayoutParams mflayLayoutParams;

	/**
	 * Read from the "element_id" key in setSources, 0 when absent.
	 */
	public int element_id = 0;
	/**
	 * Set to the tile index passed to create.
	 */
	protected int eid = 0;
	
	protected int displaywidth, displayheight;
	protected Context context;
	protected JSONArray sources;
	protected View view;

	protected View secondaryview = null;
	private Template mParent;
	public boolean mFirstInTile = true;
	public int mActualPosX = 0;
	public int mActualPosY = 0;
	/**
	 *  This contained element would be targeted by following MixWeb.
	 */
	ArrayList<MixWeb> mTargetedWeb = new ArrayList<MixWeb>();

	/**
	 * Replaced by setSources; getJsonData may add view_x, view_y, view_w and view_h keys to this
	 * same object.
	 */
	private JSONObject mJsonData = new JSONObject();

	public boolean mEnableLooping = true;			// enable looping
	// transition between elements
	private String mTransition = "";
	private int mTransitionTimer = 0;		// show for how long, zero for default setting
	/**
	 * Holds the "element_setting" object, from which setSources reads the transition and its
	 * timer.
	 */
	private JSONObject mElementSetting = new JSONObject();

	/**
	 * create calls this a second time under a rotate alias, so the layout held at the end is the
	 * inner frame inside the RotateLayout.
	 */
	protected void setMainLayout(FrameLayout fLayout, FrameLayout.LayoutParams fLayLayoutParams) {
		mflay = fLayout;
		mflayLayoutParams = fLayLayoutParams;
	}

	protected void setContext(Context c) {
		context = c;
	}

	protected FrameLayout mflay = null;

	public void setTransition(String transition, int duration) {
		mTransition = transition;
		mTransitionTimer = duration;
	}

	/**
	 * Passes the stored name through the one-argument overload, which in this class returns it
	 * unchanged.
	 */
	public String getTransition() {
		return getTransition(mTransition);
	}
	public int getTransitionTimer() {
		return mTransitionTimer;
	}

	/**
	 * Get element setting, like transition, source definition 
	 */
	public JSONObject getSetting() {
		return mElementSetting;
	}

	protected void setSources(Template localTemplate, JSONObject srcs) {
		mJsonData = srcs;

		this.element_id = JSONHandler.getJsonParam(mJsonData, "element_id", 0);

		mElementSetting = JSONHandler.getJsonParam(mJsonData, "element_setting", new JSONObject());
		// Defaults are "fade" and -1; a timer of -1 keeps the animation resource's own duration,
		// since getAnimation applies only positive timers.
		this.setTransition(JSONHandler.getJsonParam(mElementSetting, "transition", "fade"),
				JSONHandler.getJsonParam(mElementSetting, "transition_timer", -1));

		this.mParent = localTemplate;

		// optJSONArray yields null when the key is missing or not an array, which is replaced
		// below by an empty array so callers can iterate without checks.
		sources = mJsonData.optJSONArray("sources");
		if (sources == null) {
			// ignore the empty, bypass the null pointer exception
			sources =  new JSONArray();
		}
	}

	public JSONObject getJsonData() {
		//
		// get the latest view size info
		//
		if (JSONHandler.hasJsonParam(mJsonData, "view_x") == false &&
				view != null) {

			int pos[] = new int[2];
			// Screen coordinates are absolute, not relative to the parent layout.
			view.getLocationOnScreen(pos);
			try {
				mJsonData.put("view_x", pos[0]);
				mJsonData.put("view_y", pos[1]);
				mJsonData.put("view_w", view.getWidth());
				mJsonData.put("view_h", view.getHeight());
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		return mJsonData;
	}

	public JSONArray getSources() {
		return sources;
	}

	/**
	 * Base elements report source 0 and ignore setActiveSource.
	 */
	public int getActiveSource() {
		return 0;
	}

	public void setActiveSource(int idx) {
	}

	public void setSourceText(int idx, String txt) {}
	public void setSlideshow(boolean mode) {}


	static public Animation getAnimation(boolean isAppear, String transition, int timer) {
		Animation aniamtion;

		if (transition == null || transition.isEmpty()) {
			transition = "";
		}
		// Picks index floor(random * 9), so each of the nine names in mTransitionList can come up.
		if (transition.equalsIgnoreCase("random")) {
			transition = mTransitionList[(int)(Math.random() * mTransitionList.length)];
		}

		if (isAppear) {
			if (transition.equalsIgnoreCase("fade")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, android.R.anim.fade_in);
			} else if (transition.equalsIgnoreCase("slide right") || transition.equalsIgnoreCase("page right")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_right_in);
			} else if (transition.equalsIgnoreCase("slide left") || transition.equalsIgnoreCase("page left")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_left_in);
			} else if (transition.equalsIgnoreCase("slide down") || transition.equalsIgnoreCase("page down")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_down_in);
			} else if (transition.equalsIgnoreCase("slide up") || transition.equalsIgnoreCase("page up")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_up_in);        			
			} else {
				// empty animation, most often it's due to empty transition 
				aniamtion = new Animation() {};
			}
		} else {
			if (transition.equalsIgnoreCase("fade")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, android.R.anim.fade_out);
			} else if (transition.equalsIgnoreCase("slide right")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_right_out);
			} else if (transition.equalsIgnoreCase("slide left")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_left_out);
			} else if (transition.equalsIgnoreCase("slide down")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_down_out);
			} else if (transition.equalsIgnoreCase("slide up")) {
				aniamtion = AnimationUtils.loadAnimation(AppConfig.APP_Context, R.anim.slide_up_out);        			
			} else {
				// empty animation, most often it's due to empty transition
				aniamtion = new Animation() {};
			}
		}
		// A timer of 0 or less keeps the duration set in the resource, e.g. the -1 default from
		// setSources.
		if (timer > 0) {
			aniamtion.setDuration(timer);
		}

		return aniamtion;
	}

	public void play() {}
	public abstract void prepare();
	public abstract void start();
	public abstract void setup();
	public abstract void cleanUp();
	public abstract boolean hascrashed();
	public void pause() {}
	public void destroySources() {};


	/**
	 * Returns the first object of the "param_source" array, or null when jsonData is null, the key
	 * is missing, the value is not an array or the array is empty (getJSONObject(0) then throws
	 * and is caught).
	 */
	private static JSONObject getParamSource(JSONObject jsonData) {
		if (jsonData == null) return null;

		// get the param_source part
		try {
			if (jsonData.has("param_source")) {
				JSONArray array = jsonData.getJSONArray("param_source");
				return array.getJSONObject(0);
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * The overloads differ only in value type; each hands the possibly null param object and the
	 * default to JSONHandler.
	 */
	public static String getSourceParam(JSONObject jsonData, String key, String defaultValue) {
		JSONObject paramSource = getParamSource(jsonData);
		return JSONHandler.getJsonParam(paramSource, key, defaultValue);
	}

	public static int getSourceParam(JSONObject jsonData, String key, int defaultValue) {
		JSONObject paramSource = getParamSource(jsonData);
		return JSONHandler.getJsonParam(paramSource, key, defaultValue);
	}

	public static boolean getSourceParam(JSONObject jsonData, String key, boolean defaultValue) {
		JSONObject paramSource = getParamSource(jsonData);
		return JSONHandler.getJsonParam(paramSource, key, defaultValue);
	}

	/**
	 * Maps the name "mix" to MixElement.
	 */
	static private Map<String, Class<? extends Element>> map = new HashMap<String, Class<? extends Element>>();

	static {
		map.put("mix", MixElement.class);
	}	

	public static Element create(Template localTemplate, 
			String elename, 
			JSONObject element, 
			Rect src, Rect dst,
			boolean isportrait, 
			int displaywidth, int displayheight, 
			int tilei, 
			FrameLayout mflay,
			FrameLayout.LayoutParams rparams,
			boolean start) {

		// A MixElement is built whatever elename holds.
		Element e = new MixElement();

		//
		// create new layout and rotate the content
		// process rotate-n alias
		// 
		e.setMainLayout(mflay, rparams);

		String alias = JSONHandler.getJsonParam(element, "alias", "");
		// For alias "rotate-90" the length is 9, the prefix matches ignoring case and substring(7)
		// gives 90; a bare "rotate-" fails the length check, and a non-numeric tail throws
		// NumberFormatException, which is caught, leaving no rotation.
		if (alias.length() > 7 && alias.substring(0, 7).equalsIgnoreCase("rotate-")) {
			try {
				int rotateAngle = Integer.parseInt(alias.substring(7));
				// Zero or negative angles leave the element on the original layout.
				if (rotateAngle > 0) {
					FrameLayout rotateFl = new FrameLayout(AppConfig.APP_Context);
					FrameLayout.LayoutParams rotateFl_params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, 
							FrameLayout.LayoutParams.MATCH_PARENT);
					RotateLayout rotateLayout = new RotateLayout(AppConfig.APP_Context);
					rotateLayout.addView(rotateFl);
					// The RotateLayout takes the caller's layout params on the original frame,
					// while the inner frame fills it with MATCH_PARENT and becomes the element's
					// main layout.
					mflay.addView(rotateLayout, rparams);
					// swap w/ rotate layout
					mflay = rotateFl;
					rparams = rotateFl_params;
					e.setMainLayout(mflay, rparams);
					rotateLayout.updateRotation(rotateAngle);
				}
			} catch (Exception err) {
				// ignore
			}
		}

		e.setContext(AppConfig.APP_Context);
		e.setSources(localTemplate, element);
		e.eid = tilei;
		e.src = src;
		e.dst = dst;
		e.displaywidth = displaywidth;
		e.displayheight = displayheight;
		e.isportrait = isportrait;
		// setup runs after context, sources, index and geometry are assigned, so it can read them.
		e.setup();

		// Without start the element is returned after setup only, with prepare and start not yet
		// called.
		if (start) {
			e.prepare();
			e.start();
		}
		return e;
	}

	/**
	 * getPackageInfo throws when the package is not found, which reaches the caller through the
	 * throws clause.
	 */
	public static String getDataDir(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
	}

	public void destroyElement() {
		// Lets every MixWeb that registered through beingTargeted react to this element going
		// away.
		for (MixWeb mix : mTargetedWeb) {
			mix.targetDestroy(this);
		}
	}

	public View getSecondaryView() {
		return secondaryview;
	}

	public View getView() {
		return view;
	}

	public void getScreenShot(Canvas c) {
	}

	/**
	 * Builds a DummyElement with only context and sources, without layout, geometry or setup.
	 */
	private static Element dummyElement(Template localTemplate, Context ctx, JSONObject element) {
		DummyElement e = new DummyElement();
		e.setContext(ctx);
		e.setSources(localTemplate, element);
		return e;
	}

	protected boolean isportrait = false;
	private boolean mRequestDownloads = false;

	/**
	 * Needs setSources to have set mParent and dst to be set. Example: dst (10,20,110,70) with
	 * draw area left 5, top 8 gives (15,28,115,78); with no draw area dst is copied as is.
	 */
	public Rect getLocationRect() {

		int left, right, top, bottom, w, h;

		if (mParent.mDrawArea != null) {
			left = this.dst.left + mParent.mDrawArea.left;
			top = this.dst.top + mParent.mDrawArea.top;
			// Math.abs keeps width and height positive even if dst has its edges swapped.
			w = Math.abs(this.dst.right - this.dst.left);
			h = Math.abs(this.dst.bottom - this.dst.top);
			right = left + w;
			bottom = top + h;

			return new Rect(left, top, right, bottom);
		}
		return new Rect(this.dst.left, this.dst.top, this.dst.right, this.dst.bottom);
	}

	public void deviceInfoChanged(JSONObject deviceInfo) {

	}
	public void deviceOnlineChanged() {}
	public String getTransition(String transition) { return transition; }

	public void beingTargeted(MixWeb mix) {
		// The contains check keeps each MixWeb in the list at most once.
		if (mTargetedWeb.contains(mix) == false) {
			mTargetedWeb.add(mix);
		}
	}

	public void unTargeted(MixWeb mix) {
		if (mTargetedWeb.contains(mix)) {
			mTargetedWeb.remove(mix);
		}
	}

	public void showElement(boolean appear, String transition) {
		// Duration -1 keeps the resource's default duration.
		showElement(appear, transition, -1);
	}

	public void showElement(boolean appear, String transition, int duration) {
		// No animation runs when the view is already in the requested state; a GONE view asked to
		// disappear takes the last branch and becomes INVISIBLE with an exit animation.
		if (view.getVisibility() == View.VISIBLE && appear == true) {
		} else if (view.getVisibility() == View.INVISIBLE && appear == false) {
		} else {
			if (transition == null)
				transition = "";    				

			Animation animation = getAnimation(appear, transition, duration);
			view.setAnimation(animation);
			view.setVisibility(appear ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
