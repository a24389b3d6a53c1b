/*
 * Shows a text element described by a JSON source inside a scroll container, either as static HTML
 * or as a marquee that moves the text with a repeating translate animation. The text comes from
 * the "text" param, or from an RSS cache file on disk that loadRssServer refreshes from the
 * server. Work is routed through one Handler whose message codes are TEXT_ACTION ordinals.
 * startSource posts ON_SET_TEXT, which fills mText and mMultiText and calls applyText;
 * prepareSource schedules ON_LOAD_RSS, which fetches and reposts itself; each animation repeat
 * posts NEXT_TEXT to step through marquee segments. setSource must run first, since it builds the
 * views and the handler every other method uses, and URLImageParser resolves inline images in the
 * HTML.
 */
package com.welvabex.elementviews.mixmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;
import com.welvabex.utils.SendToServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixText extends FrameLayout implements MixMediaActions {
	private static String TAG = "text";
	/**
	 * handleMessage decodes Message.what with values()[msg.what], so reordering these constants
	 * changes what any queued message means.
	 */
	private enum TEXT_ACTION {
		ON_SET_TEXT, ON_LOAD_RSS, ON_ANIMATE_END, NEXT_TEXT, ON_ANIMATE_REPEAT
	}
	/**
	 * The integer "direction" param is used as an ordinal: 0 LEFT, 1 RIGHT, 2 UP, 3 DOWN;
	 * applyText indexes values() with it, so a value outside 0..3 throws.
	 */
	private enum SCROLL_DIRECTION {
		LEFT, RIGHT, UP, DOWN
	}

	private MixElement myParent;
	private JSONObject mSource = null;
	private TextView mTextView;
	/**
	 * Holds mTextView; applyText replaces it with a HorizontalScrollView for LEFT/RIGHT or a fresh
	 * ScrollView for UP/DOWN.
	 */
	private ViewGroup mTextSwitcher;
	private Handler handler;
	/**
	 * Full text last loaded by ON_SET_TEXT; loadRssServer compares the rewritten cache against it
	 * to decide whether to redraw.
	 */
	private String mText;
	/**
	 * Marquee segments split on blank lines, and the index of the one showing; an empty array
	 * makes applyText show the whole of mText.
	 */
	private String[] mMultiText = new String[] {};
	private int mMultiTextIndex = 0;

	/**
	 * Create Content from TextView and TextImage
	 */

	public MixText(Context context) {
		super(context);
	}

	@Override
	public void setSource(MixElement parent, JSONObject source) {
		myParent = parent;
		mSource = source;

		// getTextView reads its styling from mSource, so mSource has to be assigned before this
		// call.
		mTextView = getTextView();
		// scroller
		mTextSwitcher = new ScrollView(getContext());
		mTextSwitcher.setHorizontalScrollBarEnabled(false);
		mTextSwitcher.setVerticalScrollBarEnabled(false);

		mTextSwitcher.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mTextSwitcher);

		// A background of 0 takes the transparent branch; the alpha is applied only after
		// setBackgroundColor has created the background drawable.
		if (Element.getSourceParam(mSource, "background", 0)!=0) {
			setBackgroundColor(Element.getSourceParam(mSource, "background", 0));
			getBackground().setAlpha(Element.getSourceParam(mSource, "backgroundalpha", 255));
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}

		// A Handler built without a Looper binds to the calling thread's looper, so setSource must
		// run on a looper thread, and all view updates below happen on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// process recieve queue
				switch (TEXT_ACTION.values()[msg.what]) {
				case NEXT_TEXT:
				case ON_ANIMATE_REPEAT:
					// ON_ANIMATE_REPEAT is only posted when there are no segments, so it ends
					// here.
					if (mMultiText.length==0) break;
					mMultiTextIndex++;
					// Wraps around, e.g. with 3 segments the index goes 2 → 3 → 0.
					if (mMultiTextIndex >= mMultiText.length) mMultiTextIndex = 0;
					
					// Empty segments are skipped by posting NEXT_TEXT again instead of looping
					// here; a lone segment is applied even if empty, since skipping it would only
					// post back to itself.
					if (mMultiText[mMultiTextIndex].isEmpty() && mMultiText.length > 1) {
						Message m = new Message();
						m.what = TEXT_ACTION.NEXT_TEXT.ordinal();
						handler.sendMessage(m);
					} else {
						applyText();
					}
					break;
				case ON_SET_TEXT:
					mMultiTextIndex = 0;
					String inputMode = Element.getSourceParam(mSource, "inputMode", "text");
					if (inputMode.equals("rss")) {
						// The cache path is built from source_list_id in the same way in
						// prepareSource and loadRssServer, and all three must agree.
						String filePath = FileDetector.getDirElement("text")+"/rss_" + JSONHandler.getJsonParam(mSource, "source_list_id", "0") + ".txt";
						String changedText = CommonUtil.readFromFile(new File(filePath), "\n");
						mText = changedText;
						if (Element.getSourceParam(mSource, "marquee", false)) {
							// "<br>" becomes a newline so both forms split alike, e.g.
							// "A<br><br>B" → "A\n\nB" → segments "A" and "B".
							changedText = changedText.replaceAll("<br>", "\n");
							mMultiText = changedText.split("\n\n");
						} else {
							mMultiText = new String[] {};
						}
						applyText();
					} else {
						mText = Element.getSourceParam(mSource, "text", "");
						if (Element.getSourceParam(mSource, "marquee", false)) {
							String changedText = mText.replaceAll("<br>", "\n");
							mMultiText = changedText.split("\n\n");
						} else {
							mMultiText = new String[] {};
						}
						applyText();
					}
					break;
				case ON_LOAD_RSS:
					String inputMode2 = Element.getSourceParam(mSource, "inputMode", "text");
					// When the source is no longer RSS, pending reloads are dropped and the early
					// return also skips super.handleMessage.
					if (!inputMode2.equals("rss")) {
						handler.removeMessages(TEXT_ACTION.ON_LOAD_RSS.ordinal());
						return;
					}
					loadRssServer();
					Message msg2 = new Message();
					// A new Message is needed because the one being handled is recycled by the
					// Looper after dispatch; copyFrom keeps its what, so the new message is again
					// ON_LOAD_RSS.
					msg2.copyFrom(msg);
					// Reschedules the next reload; the default of 3600000 ms is one hour.
					handler.sendMessageDelayed(msg2, Element.getSourceParam(mSource, "rssinterval", 3600000));
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Create TextView for current element mSource
	 * 
	 * @return TextView
	 */
	private TextView getTextView() {
		// Size 36 and blue are overwritten at the end by the "textcolor" and "size" params.
		TextView textView = new TextView(getContext());
		textView.setTextSize(36);
		textView.setTextColor(Color.BLUE);
		textView.setHorizontallyScrolling(false);

		int fontStyle;
		// Compared exactly and case-sensitively; any other value gives NORMAL.
		if (Element.getSourceParam(mSource, "fontstyle", "").equals("BOLD")) {
			fontStyle = Typeface.BOLD;
		} else if (Element.getSourceParam(mSource, "fontstyle", "").equals("ITALIC")){
			fontStyle = Typeface.ITALIC;
		} else if (Element.getSourceParam(mSource, "fontstyle", "").equals("BOLD_ITALIC")) {
			fontStyle = Typeface.BOLD_ITALIC;
		} else {
			fontStyle = Typeface.NORMAL;
		}

		if (!Element.getSourceParam(mSource, "font", "").equals("")) {
			textView.setTypeface(Typeface.create(Element.getSourceParam(mSource, "font", ""), fontStyle));
		} else {
			try {
				// A null family name asks for the default family with the chosen style.
				textView.setTypeface(Typeface.create((String)null, fontStyle));
			} catch (Exception e) {
				if (AppConfig.DEBUG) Log.e(TAG, "cant set font properly");
			}
		}

		if (Element.getSourceParam(mSource, "hasshadow", false)) {
			// The shadow params are strings parsed as floats, so a non-numeric value throws
			// NumberFormatException out of getTextView.
			textView.setShadowLayer(Float.parseFloat(Element.getSourceParam(mSource, "shadowradius", "0")),
					Float.parseFloat(Element.getSourceParam(mSource, "shadowdx", "0")),
					Float.parseFloat(Element.getSourceParam(mSource, "shadowdy", "0")), 
					Element.getSourceParam(mSource, "shadowcolor", Color.TRANSPARENT) );
		} else {
			textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}

		// Align center left right
		int fontGravity;
		String fontalign = Element.getSourceParam(mSource, "fontalign", "left");
		// "centre" and "center" are folded into "ctr" so one branch handles all three spellings;
		// unknown values fall back to LEFT.
		if (fontalign.equals("centre") || fontalign.equals("center")) fontalign = "ctr"; 
		if (fontalign.equals("left")) {
			fontGravity = Gravity.LEFT;
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// setTextAlignment exists from API 17, and TEXT_ALIGNMENT_GRAVITY makes alignment
			// follow the setGravity call below.
			if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				textView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
		} else if (fontalign.equals("right")) {
			fontGravity = Gravity.RIGHT;
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				textView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
		} else if (fontalign.equals("ctr")) {
			fontGravity = Gravity.CENTER;
		} else {
			fontGravity = Gravity.LEFT;
		}
		if (fontalign.equals("ctr")) {

			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				textView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
		}
		textView.setGravity(fontGravity);
		textView.setTextColor(Element.getSourceParam(mSource, "textcolor", Color.BLACK));
		// "size" is a string param parsed to float; setTextSize(float) reads it in scaled pixels.
		textView.setTextSize(Float.parseFloat(Element.getSourceParam(mSource, "size", "30")));

		return textView;
	}

	@Override
	public JSONObject getJsonSource() {
		return mSource;
	}

	@Override
	public void setSourceText(String mText) {
		// DO nothing
	}

	@Override
	public void prepareSource() {
		// Only RSS mode needs preparation; text mode returns without doing anything.
		String inputMode = Element.getSourceParam(mSource, "inputMode", "text");
		if (inputMode.equals("rss")) {
			String filePath = FileDetector.getDirElement("text")+"/rss_" + JSONHandler.getJsonParam(mSource, "source_list_id", "0") + ".txt";
			File file = new File(filePath);
			// On first use the cache is seeded with the "text" param, so ON_SET_TEXT has something
			// to show before the server answers, and a fetch is posted at once.
			if (!file.exists()) {
				CommonUtil.writeToFile(Element.getSourceParam(mSource, "text", ""), FileDetector.getDirElement("text"), "rss_" + JSONHandler.getJsonParam(mSource, "source_list_id", "0") + ".txt");
				Message m = new Message();
				m.what = TEXT_ACTION.ON_LOAD_RSS.ordinal();
				handler.sendMessage(m);
			} else if (System.currentTimeMillis() > file.lastModified() + Element.getSourceParam(mSource, "rssinterval", 3600000) ) {
				Message m = new Message();
				m.what = TEXT_ACTION.ON_LOAD_RSS.ordinal();
				handler.sendMessage(m);
			} else {
				// destroySource drops the pending reload, so it is queued again for when the cache
				// goes stale (once: a source prepared again without destroy keeps one reload).
				handler.removeMessages(TEXT_ACTION.ON_LOAD_RSS.ordinal());
				Message m = new Message();
				m.what = TEXT_ACTION.ON_LOAD_RSS.ordinal();
				// The delay is the time left until the cache goes stale, e.g. written 20 minutes
				// ago with a 60-minute interval → 40 minutes.
				handler.sendMessageDelayed(m, file.lastModified() + Element.getSourceParam(mSource, "rssinterval", 3600000) - System.currentTimeMillis());
			}
		}
	}

	@Override
	public void startSource() {
		// Posting ON_SET_TEXT instead of applying it directly runs it on the handler's thread,
		// behind any ON_LOAD_RSS already queued by prepareSource.
		Message m = new Message();
		m.what = TEXT_ACTION.ON_SET_TEXT.ordinal();
		handler.sendMessage(m);
	}

	@Override
	public void setContinuous(boolean isContinue) {
		// DO NOTHING
	}

	@Override
	public void destroySource() {
		if (mTextView != null) mTextView.clearAnimation();
		// A null token removes every callback and message, including the self-rescheduling
		// ON_LOAD_RSS chain, which only prepareSource starts again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public int preloadTimer() {
		return Element.getSourceParam(mSource, "preload_timer", 0);
	}

	protected void loadRssServer() {
		try {
			// The "link" param is URL-encoded as UTF-8 into the query; any exception while
			// building or starting the request is caught below.
			String url = AppConfig.URL_SERVER+AppConfig.URL_CHECK_DEVICE+"?param=4&link="+URLEncoder.encode(Element.getSourceParam(mSource, "link", ""),"UTF-8");

			if (AppConfig.DEBUG) Log.i(TAG, "loadRssServer to server");
			SendToServer taskSend = new SendToServer(new SendToServer.OnPostResponse() {

				@Override
				public void trigger(String response, SendToServer.ResponseInfo info) {
					if (response != null && !response.isEmpty()) {
						String filePath = FileDetector.getDirElement("text")+"/rss_" + JSONHandler.getJsonParam(mSource, "source_list_id", "0") + ".txt";
						try {
							JSONArray jsonCmdArr = new JSONArray(response);
							// Only the first entry with type "RSS" and a message is used; the
							// return after it ignores any later entries.
							for (int i = 0; i < jsonCmdArr.length(); i++) {
								JSONObject cmdObjTemp = (JSONObject) jsonCmdArr.get(i);
								if (!cmdObjTemp.has("type") || !cmdObjTemp.getString("type").equals("RSS") ||
										!cmdObjTemp.has("message")) continue;

								// The message is trimmed, written, then read back with
								// readFromFile so the comparison uses the same form ON_SET_TEXT
								// will read.
								CommonUtil.writeToFile(cmdObjTemp.getString("message").trim(), FileDetector.getDirElement("text"), "rss_" + JSONHandler.getJsonParam(mSource, "source_list_id", "0") + ".txt");
								String changedText = CommonUtil.readFromFile(new File(filePath), "\n");

								// Redraws only when the content changed; removing queued
								// ON_SET_TEXT first keeps this path from stacking duplicate
								// redraws.
								if (mText == null || !mText.equals(changedText)) {
									handler.removeMessages(TEXT_ACTION.ON_SET_TEXT.ordinal());
									Message msg = new Message();
									msg.what = TEXT_ACTION.ON_SET_TEXT.ordinal();
									handler.sendMessage(msg);
								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else { //If error occurs
						handler.removeMessages(TEXT_ACTION.ON_SET_TEXT.ordinal());
						Message msg = new Message();
						msg.what = TEXT_ACTION.ON_SET_TEXT.ordinal();
						handler.sendMessage(msg);
					}
				}

			}, CommonUtil.getParams(AppConfig.APP_Context, AppConfig.APP_Context.mInitializecheck.getDeviceInfo()));
			taskSend.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void applyText() {
		if (Element.getSourceParam(mSource, "marquee", false)) {
			// Each pass builds a freshly styled TextView, which the direction branches below place
			// into a new container.
			mTextView = getTextView();
			if (mMultiText.length>0) {
				// Newlines are turned back into <br> because Html.fromHtml treats a plain newline
				// as whitespace.
				mTextView.setText(Html.fromHtml(mMultiText[mMultiTextIndex].replaceAll("\n", "<br>"), new URLImageParser(mTextView, AppConfig.APP_Context), null));
			} else {
				mTextView.setText(Html.fromHtml(mText.replaceAll("\n", "<br>"), new URLImageParser(mTextView, AppConfig.APP_Context), null));
			}
			mTextView.setHorizontallyScrolling(false);
			SCROLL_DIRECTION dir = SCROLL_DIRECTION.values()[Element.getSourceParam(mSource, "direction", 0)]; 
			if (dir == SCROLL_DIRECTION.LEFT || dir == SCROLL_DIRECTION.RIGHT) {
				mTextSwitcher.removeAllViews();
				removeAllViews();
				// Single line makes horizontal text measure as one long run, which AnimateInfo
				// uses to size the scroll.
				mTextView.setSingleLine();
				mTextView.setGravity(Gravity.CENTER_VERTICAL);
				mTextSwitcher = new HorizontalScrollView(getContext());
				mTextSwitcher.setHorizontalScrollBarEnabled(false);
				mTextSwitcher.setVerticalScrollBarEnabled(false);
				mTextSwitcher.addView(mTextView);
				addView(mTextSwitcher);
			} else if (dir == SCROLL_DIRECTION.UP || dir == SCROLL_DIRECTION.DOWN) {
				mTextSwitcher.removeAllViews();
				removeAllViews();
				mTextSwitcher = new ScrollView(getContext());
				mTextSwitcher.setHorizontalScrollBarEnabled(false);
				mTextSwitcher.setVerticalScrollBarEnabled(false);
				mTextSwitcher.addView(mTextView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				addView(mTextSwitcher);
				// Fixing the width to this view's measured width makes the text wrap, so only its
				// height grows; the measured width is 0 before the first layout.
				mTextView.setWidth(getMeasuredWidth());
			} else {
				mTextView.setWidth(getMeasuredWidth());
			}

			// Zero for speed or speedrange is replaced by 1 so the ratio below never divides by
			// zero.
			int speed = Element.getSourceParam(mSource, "speed", 25);
			if (speed==0) speed = 1;
			int speedrange = Element.getSourceParam(mSource, "speedrange", 50);
			if (speedrange==0) speedrange = 1;
			float spd = (float) speed / speedrange;

			// Pixels per second = speedmin + (speedmax − speedmin) × speed/speedrange; with the
			// defaults 25/50 = 0.5 gives 1 + 49 × 0.5 = 25.5.
			startScrolling(Float.parseFloat(Element.getSourceParam(mSource, "speedmin", "1")) + (Float.parseFloat(Element.getSourceParam(mSource, "speedmax", "50")) - Float.parseFloat(Element.getSourceParam(mSource, "speedmin", "1"))) * spd, 
					Float.parseFloat(Element.getSourceParam(mSource, "speedbase", "0.09" )), 
					dir, mTextView);
		} else {
			// In static mode the text view from setSource stays in place and long text is
			// ellipsized at its end.
			mTextView.setEllipsize(TextUtils.TruncateAt.END);
			mTextView.setText(Html.fromHtml(mText.replaceAll("\n", "<br>") , new URLImageParser(mTextView, AppConfig.APP_Context), null));
			mTextView.setWidth(getMeasuredWidth());
		}

		// The listener consumes every touch by returning true and reports only ACTION_DOWN.
		mTextSwitcher.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					MixWeb.notifyDeviceTouched(MixText.this, event);
				}
				return true;
			}
		});
	}

	/*
	 * Animation
	 */
	protected void startScrolling(float pixel_per_second, float time_base,
			SCROLL_DIRECTION direction, final TextView text_view) {
		// AnimateInfo measures the text against this MixText, which acts as the visible window.
		AnimateInfo mAnimateInfo = new AnimateInfo(pixel_per_second, time_base,
				direction, this, text_view);
		text_view.clearAnimation();
		// Kept hidden until onAnimationStart, so the text is not seen at its layout position
		// before the first frame applies the offset.
		text_view.setVisibility(INVISIBLE); // pause to load animation in proper position
		Animation animation = getTranslation(mAnimateInfo);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (text_view.getVisibility() == INVISIBLE)
					text_view.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
			}

			// With infinite repeats, each completed cycle lands here; NEXT_TEXT makes applyText
			// build the next segment's view and animation.
			@Override
			public void onAnimationRepeat(Animation arg0) {
				Message msg = new Message();
				if (mMultiText.length>0) {
					msg.what = TEXT_ACTION.NEXT_TEXT.ordinal();
				} else {
					msg.what = TEXT_ACTION.ON_ANIMATE_REPEAT.ordinal();
				}
				handler.sendMessage(msg);
			}
		});

		text_view.startAnimation(animation);
		text_view.setDrawingCacheEnabled(true);
	}

	/**
	 * Holds the scroll geometry; the defaults, such as a 400 px block, remain if measuring throws.
	 */
	private class AnimateInfo {
		public int mBlockSize = 400;
		public int mTotalBlock = 400;
		public int mBlockCount = 1;
		public float mPixelPerSec = 1f;
		public int mTimePerblock = 1000;
		public long mAnimateDur = 1;
		public int mActualLength = 0;
		public SCROLL_DIRECTION mdirection = SCROLL_DIRECTION.LEFT;

		public AnimateInfo(float pixel_per_second, float time_base,
				SCROLL_DIRECTION direction, View container, TextView text_view) {
			mdirection = direction;
			// Measure
			ViewGroup.LayoutParams params = text_view.getLayoutParams();
			if (params != null)
				text_view.setLayoutParams(params);
			// measure(0, 0) passes UNSPECIFIED on both axes, giving the text's natural size
			// without constraints.
			text_view.measure(0, 0);
			try {
				ViewGroup.LayoutParams param = container.getLayoutParams();
				container.setLayoutParams(param);
				container.measure(0, 0);
				if (mdirection == SCROLL_DIRECTION.UP || mdirection == SCROLL_DIRECTION.DOWN) {
					mActualLength = text_view.getMeasuredHeight();
					// getHeight and getWidth are laid-out sizes and read 0 before layout, in which
					// case mBlockCount stays 1.
					mBlockSize = container.getHeight();
				} else {
					mActualLength = text_view.getMeasuredWidth();
					mBlockSize = container.getWidth();
				}
				// Blocks needed to cover the text, e.g. text 1000 px in a 400 px window → 1000/400
				// = 2 in integer division, + 1 = 3 blocks.
				if (mActualLength > mBlockSize && mBlockSize!=0)
					mBlockCount = (int) Math.floor(mActualLength
							/ mBlockSize) + 1;
			} catch (Exception e) {
			}
			// Calculate
			mPixelPerSec = pixel_per_second;
			// Milliseconds per block = blockSize / pixelsPerSec × time_base × 1000, e.g. 400 /
			// 25.5 × 0.09 × 1000 ≈ 1412, so 3 blocks last 4236 ms.
			mTimePerblock = Math.round(mBlockSize / mPixelPerSec * time_base * 1000);
			mAnimateDur = mTimePerblock * mBlockCount;
			mTotalBlock = mBlockSize * mBlockCount;
		}

	}

	private Animation getTranslation(AnimateInfo mAnimateInfo) {

		Animation animTemp = null;
		switch (mAnimateInfo.mdirection) {
		case LEFT:
			// The width is set to the whole covered length so all of the text is drawn while
			// moving from x = blockSize, just past the right edge, to −total; with 400 and 1200
			// that is 400 → −1200.
			mTextView.setWidth(mAnimateInfo.mTotalBlock);
			animTemp = new TranslateAnimation(mAnimateInfo.mBlockSize, -1 * mAnimateInfo.mTotalBlock, 0, 0);
			break;
		case RIGHT:
			mTextView.setWidth(mAnimateInfo.mTotalBlock);
			// Mirrors LEFT: the text moves from −total to just past the right edge.
			animTemp = new TranslateAnimation(-1 * mAnimateInfo.mTotalBlock, mAnimateInfo.mBlockSize, 0, 0);
			break;
		case UP:
			mTextView.setHeight(mAnimateInfo.mTotalBlock);
			// Vertical form of LEFT: the text moves from the bottom edge to fully above the top.
			animTemp = new TranslateAnimation(0, 0, mAnimateInfo.mBlockSize, -1 * mAnimateInfo.mTotalBlock);
			break;
		case DOWN:
			mTextView.setHeight(mAnimateInfo.mTotalBlock);
			animTemp = new TranslateAnimation(0, 0, -1 * mAnimateInfo.mTotalBlock, mAnimateInfo.mBlockSize);
			break;
		}

		animTemp.setDuration(mAnimateInfo.mAnimateDur);
		// Infinite repeats are what trigger onAnimationRepeat each cycle.
		animTemp.setRepeatCount(TranslateAnimation.INFINITE);
		animTemp.setRepeatMode(-1);
		// A linear interpolator keeps the speed constant across the whole cycle.
		animTemp.setInterpolator(AppConfig.APP_Context,
				android.R.anim.linear_interpolator);
		return animTemp;
	}

	@Override
	public String getTransition() {
		// The element's own "transition" defaults to the parent's value, and the result is
		// resolved through the parent.
		return myParent.getTransition(Element.getSourceParam(mSource, "transition", myParent.getTransition()));
	}

	@Override
	public int getTransitionTimer() {
		// Falls back to the parent's timer when the source sets none.
		return Element.getSourceParam(mSource, "transition_timer", myParent.getTransitionTimer());
	}

	@Override
	public int getDuration() {
		return Element.getSourceParam(mSource, "duration", 0);
	}

	@Override
	public MixElement getParentElement() {
		return myParent;
	}

	// not used yet
	@Override
	public void deviceInfoChanged(JSONObject info) {}

	@Override
	public void deviceOnlineChanged() {}

	@Override
	public void addToScreenShot(Canvas canvas) {}

	@Override
	public String generateThumb(int resource) {return "";}

	// not used yet
	@Override
	public boolean checkHasCrashed() {
		return false;
	}

	/* Handle Tags */
	public class URLImageParser implements Html.ImageGetter {
		Context context;
		View container;

		/***
		 * Construct the URLImageParser which will execute AsyncTask and refresh
		 * the container
		 * 
		 * @param container
		 * @param context
		 */
		public URLImageParser(View container, Context context) {
			this.context = context;
			this.container = container;
		}

		@Override
		public Drawable getDrawable(String source) {
			try {
				if (source.matches("data:image.*base64.*")) {
					// The greedy pattern strips everything up to the last "base64" before
					// decoding.
					byte[] decodedString = Base64.decode(source.replaceAll("data:image.*base64", ""), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					Drawable drawable = new BitmapDrawable(context.getResources(), decodedByte);
					// Bounds are set to the intrinsic size, since a drawable with empty bounds
					// draws nothing.
					drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());
					return drawable;
				} else if (source.matches("^/.*")) {
					// Such paths are looked up under the element directory; a missing or
					// unreadable file gives a 1×1 bitmap drawable with no bounds set.
					String local_path = FileDetector.getDirElement()+"/";
					if (new File(local_path + source).exists()) {
						Drawable drawable = Drawable.createFromPath(local_path + source);
						if (drawable!=null) {
							drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());
							return drawable;
						}
					}
					Drawable bitm = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
					return bitm;	
				} else {
					// The URLDrawable is returned at once with empty bounds and gets its image
					// when the download finishes.
					URLDrawable urlDrawable = new URLDrawable();

					// get the actual source
					ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
					asyncTask.execute(source);

					// return reference to URLDrawable which will asynchronously load the image specified in the src tag
					return urlDrawable;
				}
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the failure is logged through LogDevice and null is returned
				// for this image.
				LogDevice.code(160, true, new String[]{" attempting to read text image"});
				return null;
			}
		}

		/***
		 * Async Task to download the image
		 */
		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
			/**
			 * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the
			 * drawable is swapped and the container invalidated only there.
			 */
			URLDrawable urlDrawable;

			public ImageGetterAsyncTask(URLDrawable d) {
				this.urlDrawable = d;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			@Override
			protected void onPostExecute(Drawable result) {
				// Bounds grow to the image's size and the container is invalidated so the newly
				// loaded image is drawn.
				urlDrawable.setBounds(0, 0, 0 + result.getIntrinsicWidth(), 0
						+ result.getIntrinsicHeight());

				// keep the downloaded drawable for drawing
				urlDrawable.drawable = result;

				// redraw the image by invalidating the container
				URLImageParser.this.container.invalidate();
			}

			/***
			 * Get the Drawable from URL
			 * 
			 * @param urlString
			 * @return
			 */
			public Drawable fetchDrawable(String urlString) {
				try {
					InputStream is = fetch(urlString);
					// Any failure here, such as a null drawable, is caught below and replaced by a
					// 1×1 placeholder.
					Drawable drawable = Drawable.createFromStream(is, "src");
					drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(),
							0 + drawable.getIntrinsicHeight());
					return drawable;
				} catch (Exception e) {
					// in case of any issue put empty bitmap to avoid crash
					Drawable bitm = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
					return bitm;
				}
			}

			private InputStream fetch(String urlString) throws MalformedURLException, IOException {
				URL url = new URL(urlString);
				// The cast throws ClassCastException if the content is not a stream, which
				// fetchDrawable's catch turns into the placeholder.
				Object content = url.getContent();
				return (InputStream) content;
			}
		}

		/***
		 * Dummy Drawable
		 */
		public class URLDrawable extends BitmapDrawable {
			// the drawable that you need to set, you could set the initial drawing with the loading image if you need to
			protected Drawable drawable;

			/**
			 * Draws only the wrapped drawable once it is set; until then nothing is painted.
			 */
			@Override
			public void draw(Canvas canvas) {
				// override the draw to facilitate refresh function later
				if (drawable != null) {
					drawable.draw(canvas);
				}
			}
		}

	}

}
