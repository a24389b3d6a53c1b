/*
 * Hosts an external video input inside a media element. setSource picks one backend: an app
 * registered for the input, the camera, or a manufacturer input wrapper; the element then drives
 * it through prepareSource, startSource and destroySource. Remote keys, text commands and the
 * stored selection all lead into setInput, which keeps mCurrentInput and mCurrentChannelRef in
 * step with the input list the backend reports. App-backed inputs use the nested
 * ExternalApkWrapper, which talks to the app by broadcast, and the static list from
 * getAllExternalElement lets outside code route incoming intents to them. Key handling and channel
 * stepping do nothing until prepareSource has set mIsPrepared.
 */
package com.welvabex.elementviews.mixmedia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welvabex.camera.CameraActivityOne;
import com.welvabex.common.AppConfig;
import com.welvabex.common.Common;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.external.BroadcastHelper;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;
import com.quabenix.ExternalActions;
import com.galnetro.MstarWrapper;
import com.selnelor.SelneLorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The layout itself is the view layer handed to the backend in setInitial, so backend surfaces are
 * added as its children.
 */
public class MixExternal extends FrameLayout implements MixMediaActions {
	private static final String TAG = "MixExternal";
	
	/**
	 * Backend chosen by setSource. It stays null when nothing matched, when camera permission is
	 * missing or when the input went to requestExternal, and the lifecycle calls then return
	 * early.
	 */
	private ExternalActions					mExternalAction = null;
	private boolean							mIsPrepared = false;
	private JSONObject						mSource;
	private MixElement						mParent;
	/**
	 * Index into mInputSources of the active input. setInput recomputes it with
	 * getInputSourceIndex, which falls back to 0 when the type is not listed.
	 */
	private int								mCurrentInput=0;
	/**
	 * Position within the active input's channels array, not the channel's own "index" value. It
	 * stays -1 until setInput first resolves one.
	 */
	private int								mCurrentChannelRef = -1;
	/**
	 * Filled once by prepareSource from the backend's getInputInfo and kept across later prepares.
	 * It stays null for an app backend.
	 */
	private JSONArray						mInputSources;
	private View.OnKeyListener keyListener;
	private int mSaveChannel = -1;
	/**
	 * Trimmed, upper-cased "name" of the source, for example " hdmi1 " becomes "HDMI1". It selects
	 * the backend and is the input type startSource asks for.
	 */
	private String mSaveType = "";
	/**
	 * Shared by all instances and holds only app-backed ones. setSource adds to it; destroySource
	 * and resetSource remove from it.
	 */
	private static ArrayList<MixExternal>  mMixExternalList = new ArrayList<>();
	/**
	 * Input names a manufacturer wrapper may serve. Other names go to requestExternal unless a
	 * registered app or the camera claims them.
	 */
	private final List<String> mInputs = Arrays.asList("TV", "HDMI", "HDMI1", "HDMI2", "HDMI3", "HDMI4");
	/**
	 * Every channel scan end restarts the whole app with restartApp(true), whatever the cancelled
	 * flag says.
	 */
	private ExternalActions.OnScanningExit mOnScanningExit = new ExternalActions.OnScanningExit() {
		@Override
		public void run(boolean cancelled) {
			AppConfig.APP_Context.restartApp(true);
		}
	};

	public MixExternal(Context context) {
		super(context);
	}
	
	@Override
	public int preloadTimer() {
		// Falls back to 1500 when the source has no "preload_timer".
		return Element.getSourceParam(mSource, "preload_timer", 1500);
	}

	/**
	 * The manufacturer comes from the device info "set_manufacturer", falling back to the system
	 * value. Only the two matched manufacturers get a call; any other does nothing.
	 */
	public static void setTVInput(boolean fromTvSettings) {
		String manufacturer = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("set_manufacturer", CommonUtil.getDeviceManufacturer());
		if (manufacturer.equalsIgnoreCase("MStar Semiconductor, Inc."))
			MstarWrapper.setTVInput(fromTvSettings);
		else if (manufacturer.equalsIgnoreCase("Selnelor"))
			SelneLorWrapper.setTVInput(fromTvSettings);
	}

	/**
	 * Registration entry from "external_list" that claims this input. deviceInfoChanged compares
	 * against it to detect a changed registration.
	 */
	private JSONObject mApkInfo = null;
	
	@Override
	public void setSource(MixElement parent, JSONObject source) {
		mParent = parent;
		mSource = source;
		mSaveType = JSONHandler.getJsonParam(source,"name","").trim().toUpperCase();
		String manufacturer = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("set_manufacturer", CommonUtil.getDeviceManufacturer());

		// Check if an APK has been registered to serve this input
		mApkInfo = ExternalApkWrapper.getSupportedApkInfo(
				AppConfig.APP_Context.mInitializecheck.getDeviceInfo("external_list",new JSONArray()), mSaveType);
		
		if (mApkInfo != null && mApkInfo.has("support")) {
			mExternalAction = new ExternalApkWrapper();
			try {
				// Storing apk_info in the source lets ExternalApkWrapper.setSource read the
				// package name and options from the same JSON.
				mSource.put("apk_info", mApkInfo);
				// The check keeps the static list free of duplicates when setSource runs again on
				// a reset.
				if (!mMixExternalList.contains(this))
					mMixExternalList.add(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (mSaveType.equals("CAMERA")) {
			// Runtime permission checks apply only from API 23 on.
			if (Build.VERSION.SDK_INT >= 23) {
				if (AppConfig.APP_Context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Without the permission, the app goes to the background, the request is
					// raised and setSource returns before the save_path default and any backend
					// setup.
					AppConfig.APP_Context.runInBackground();
					AppConfig.APP_Context.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 226372);
					Toast.makeText(AppConfig.APP_Context, android.Manifest.permission.CAMERA + " Permission Required!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			mExternalAction = new CameraActivityOne(getContext());
		}
		else if (mInputs.contains(mSaveType) && manufacturer.equalsIgnoreCase("MStar Semiconductor, Inc.")) {
			mExternalAction = new MstarWrapper();
		} else if (mInputs.contains(mSaveType) && manufacturer.equalsIgnoreCase("Selnelor")) {
			mExternalAction = new SelneLorWrapper();
		}  else {
			// No local backend exists, so the type is passed to requestExternal and
			// mExternalAction is left as it was.
			AppConfig.APP_Context.requestExternal(mSaveType);
		}
		String path = JSONHandler.getJsonParam(mSource,"save_path","");

		// An empty "save_path" is replaced with the element directory before the backend reads the
		// source.
		if ("".equals(path)){
			try {
				mSource.put("save_path",
						FileDetector.getDirElement());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (mExternalAction == null)
			return;
		// Backend events go to the parent as SOURCE_EVENT. Code 0 is also logged as an error, with
		// the data's "error" field.
		mExternalAction.setSource(mSource, (action,event_code,data) -> {
			if(event_code == 0){
				LogDevice.code(392,true,new String[]{"External", mSaveType + " - "+JSONHandler.getJsonParam(data, "error", "")});
			}
			mParent.triggerHandler(MixElement.MSG_VIEW.SOURCE_EVENT, event_code, data);
		});
		// The backend receives the parent's dst rect and this layout as its view layer.
		mExternalAction.setInitial(mParent.dst, AppConfig.APP_Context, this);
	}

	/**
	 * Writes {"type","channel"} only when "remember_channel" is not "0". With source_list_id 7 the
	 * file is external/7_input.json under the element directory, and loadSelection reads the same
	 * path.
	 */
	private void saveSelection(String type, int channel) {
		if (Element.getSourceParam(mSource, "remember_channel", "0").equals("0"))
			return;
		JSONObject info = new JSONObject();
		try {
			info.put("type", type);
			info.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonUtil.writeToFile(info.toString(), FileDetector.getDirElement() + "/external/", JSONHandler.getJsonParam(mSource, "source_list_id", "0") + "_input.json");
	}
	/**
	 * Returns an empty object when the read text is empty or not valid JSON, so the caller's
	 * defaults apply.
	 */
	private JSONObject loadSelection() {
		File file = new File(FileDetector.getDirElement() + "/external/", JSONHandler.getJsonParam(mSource, "source_list_id", "0") + "_input.json");
		String info = CommonUtil.readFromFile(file);
		JSONObject ret = new JSONObject();
		if (!info.isEmpty()) {
			try {
				ret = new JSONObject(info);
			} catch (JSONException e) {}
		}
		return ret;
	}

	
	@Override
	public JSONObject getJsonSource() {
		// input_list is computed once and cached in mSource. A backend with no list, such as the
		// app wrapper, yields an empty array.
		if (!mSource.has("input_list")) {
			JSONArray sourceList = new JSONArray();

			if (!mIsPrepared) {
				prepareSource();
			}
			if (mInputSources != null)
				sourceList = mInputSources;
			try {
				mSource.put("input_list", sourceList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mSource;
	}
		
	@Override
	public void prepareSource() {
		if (mExternalAction == null)
			return;
		mExternalAction.prepare();
		if (mInputSources == null)
			mInputSources = mExternalAction.getInputInfo();
		setRemoteKeyInput();
		mIsPrepared = true;
	}
	
	/**
	 * Removes any earlier listener first so registrations never stack. A "lock_channel" other than
	 * "0" (from the source, else device info) leaves remote keys unhandled. The listener object is
	 * built once and reused.
	 */
	private void setRemoteKeyInput() {
		if (keyListener != null)
			AppConfig.APP_Context.removeKeyListener(keyListener);
		if (!JSONHandler.getJsonParam(mSource, "lock_channel", AppConfig.APP_Context.mInitializecheck.getDeviceInfo("lock_channel", "0")).equals("0"))
			return;

		if (keyListener == null) {
			keyListener = new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// An app backend gets every key-down as an instruction, for example keyCode 19
					// becomes {"type":"KeyInput","keyCode":19}. Other backends react only to the
					// input and channel keys.
					if (mExternalAction instanceof ExternalApkWrapper) {
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							mExternalAction.setInstruction("{\"type\":\"KeyInput\",\"keyCode\":" + keyCode + "}");
					}
					else {
						switch (keyCode) {
							case KeyEvent.KEYCODE_TV_INPUT:
							case 2002:
								if (event.getAction() == KeyEvent.ACTION_DOWN)
									switchNextInput();
								break;
							case KeyEvent.KEYCODE_CHANNEL_UP:
								if (event.getAction() == KeyEvent.ACTION_DOWN)
									channelUp();
								break;
							case KeyEvent.KEYCODE_CHANNEL_DOWN:
								if (event.getAction() == KeyEvent.ACTION_DOWN)
									channelDown();
								break;
						}
					}
					// Every key is reported as not consumed.
					return false;
				}
			};
		}
		AppConfig.APP_Context.setKeyListener(keyListener);
	}
	/**
	 * Works only on a TV input with channels. It steps the position and wraps: with 3 channels at
	 * position 2 it moves to 3, then wraps to 0. That channel's "index" then goes to setInput.
	 * JSON errors are ignored.
	 */
	private void channelUp() {
		if (!mIsPrepared || mExternalAction == null) return;
		try {
			JSONObject input = mInputSources.getJSONObject(mCurrentInput);
			if (!JSONHandler.getJsonParam(input, "type", "TV").equals("TV"))
				return;
			JSONArray channels = input.getJSONArray("channels");
			if (channels.length() == 0)
				return;
			mCurrentChannelRef++;
			if (mCurrentChannelRef >= channels.length())
				mCurrentChannelRef = 0;
			JSONObject chan = channels.getJSONObject(mCurrentChannelRef);
			setInput("TV", JSONHandler.getJsonParam(chan,"index",-1));
		} catch (JSONException e) {
				
		}
	}

	/**
	 * Mirror of channelUp. Position 0 with 3 channels steps to -1 and wraps to 2; a starting -1
	 * steps to -2 and also wraps to the last channel.
	 */
	private void channelDown() {
		if (!mIsPrepared || mExternalAction == null) return;
		try {
			JSONObject input = mInputSources.getJSONObject(mCurrentInput);
			if (!JSONHandler.getJsonParam(input, "type", "TV").equals("TV"))
				return;
			JSONArray channels = input.getJSONArray("channels");
			if (channels.length() == 0)
				return;
			mCurrentChannelRef--;
			if (mCurrentChannelRef < 0)
				mCurrentChannelRef = channels.length()-1;
			JSONObject chan = channels.getJSONObject(mCurrentChannelRef);
			setInput("TV", JSONHandler.getJsonParam(chan,"index",-1));
		} catch (JSONException e) {
				
		}
	}
	
	/**
	 * Cycles through the inputs, for example from 2 of 3 back to 0. It asks for channel -1, so
	 * setInput keeps any channel position already set. A missing "type" counts as TV.
	 */
	private void switchNextInput() {
		if (!mIsPrepared || mExternalAction == null || mInputSources == null) return;
		mCurrentInput++;
		if (mCurrentInput >= mInputSources.length())
			mCurrentInput = 0;
		try {
			JSONObject inputSource = mInputSources.getJSONObject(mCurrentInput);
			setInput(JSONHandler.getJsonParam(inputSource,"type","TV"),-1);
		} catch (JSONException e) {}
	}
	
	/**
	 * Returns the first entry whose "type" matches. It gives 0 when the list is null, nothing
	 * matches or entries lack a "type".
	 */
	private int getInputSourceIndex(String type) {
		if (mInputSources != null)
			for (int i = 0; i < mInputSources.length(); i++) {
				try {
					if (mInputSources.getJSONObject(i).getString("type").equals(type))
						return i;
				} catch (JSONException e) {}
			}
		return 0;
	}
	
	@Override
	public void startSource() {
		if (mExternalAction == null) return;
		if (!mIsPrepared)
			prepareSource();
		mExternalAction.start();
		if (mExternalAction instanceof ExternalApkWrapper) {
			int chan = getChannelNo(Element.getSourceParam(mSource,"default_channel_name",AppConfig.APP_Context.mInitializecheck.getDeviceInfo("default_channel_name","")));
			mExternalAction.setSourceData(ExternalActions.TV_SOURCE.EXTERNAL, chan);
		}
		else {
			JSONObject selection = loadSelection();
			setInput(mSaveType, JSONHandler.getJsonParam(selection, "channel", getChannelNo(Element.getSourceParam(mSource,"default_channel_name",AppConfig.APP_Context.mInitializecheck.getDeviceInfo("default_channel_name","")))));
		}
	}
	
	/**
	 * Empty names give -1. Without an input list the name is parsed as a number, so "5" gives 5
	 * and "News" gives -1. With a list, the first TV channel whose name matches supplies its
	 * "index".
	 */
	private int getChannelNo(String channelName) {
		if (channelName.isEmpty())
			return -1;
		if (mInputSources == null) {
			try {
				return Integer.parseInt(channelName);
			} catch (NumberFormatException e) {
				return -1;
				}
		}
		try {
			for (int i = 0; i < mInputSources.length(); i++) {
				JSONObject inputSource = mInputSources.getJSONObject(i);
				if (JSONHandler.getJsonParam(inputSource,"type","").equals("TV")) {
					JSONArray channels = inputSource.getJSONArray("channels");
					for (int chan = 0; chan < channels.length(); chan++) {
						JSONObject channel = channels.getJSONObject(chan);
						if (JSONHandler.getJsonParam(channel, "name", "").equals(channelName))
							return JSONHandler.getJsonParam(channel,"index",-1);
					}
				}
			}
		} catch (JSONException e) {
			
		}
		return -1;
	}
	
	/**
	 * Resolves a channel name to its "index" within the active input, then calls the int overload.
	 * When the channel list is empty and auto_scan is on, it returns whether or not a scan starts,
	 * unlike the int overload.
	 */
	private void setInput(String type, String channelName) {
		int channelRef = -1;
		if (ExternalActions.TV_SOURCE.valueOf(type.toUpperCase()) == ExternalActions.TV_SOURCE.TV) {
			try {
				JSONArray channels = mInputSources.getJSONObject(mCurrentInput).getJSONArray("channels");

				if (channels.length() == 0 && "1".equals(JSONHandler.getJsonParam(mSource, "auto_scan", "1"))){
					SharedPreferences sreset = AppConfig.APP_Context.getSharedPreferences("WelvabexBootReset", 0);
					// Scanning not done more than once every boot point
					if (!sreset.getBoolean("stop-scanning-channels", false) || AppConfig.APP_Context.mHasRebooted) {
						sreset.edit().putBoolean("stop-scanning-channels", true).apply();
						mExternalAction.scanChannels(mOnScanningExit);
					}
					return;
				}
				for (int i = 0; i < channels.length(); i++) {
					JSONObject chan = channels.getJSONObject(i);
					if (JSONHandler.getJsonParam(chan,"name","").equals(channelName)) {
						channelRef = JSONHandler.getJsonParam(chan,"index",-1);
						break;
					}
				}
			} catch (JSONException e) {}
		}
		setInput(type, channelRef);
	}
	

	/**
	 * Looks up the name of the channel with the given "index" in the active TV input. It returns
	 * "" when the input is not TV, nothing matches or the JSON is malformed.
	 */
	private String getChannelName(int channelRef) {
		try {
			JSONObject input = mInputSources.getJSONObject(mCurrentInput);
			if (JSONHandler.getJsonParam(input,"type","").equals("TV")) {
				JSONArray channels = input.getJSONArray("channels");
				for (int i = 0; i < channels.length(); i++) {
					JSONObject chan = channels.getJSONObject(i);
					if (JSONHandler.getJsonParam(chan,"index",-1) == channelRef)
						return JSONHandler.getJsonParam(chan,"name","");
				}
			}
		} catch (JSONException e) {
			
		}
		return "";
	}
	
	/**
	 * Converts a channel "index" to its array position. -1 first asks the backend for its current
	 * channel, and with no input list the index is returned unchanged. For channels
	 * [{index:4},{index:9}] an index of 9 gives 1, and an unknown index gives 0.
	 */
	private int getChannelRef(int channelRef) {
		try {
			if (channelRef == -1)
				channelRef = mExternalAction.getCurrentChannel();

			if (mInputSources == null)
				return channelRef;

			JSONObject input = mInputSources.getJSONObject(mCurrentInput);
			if (JSONHandler.getJsonParam(input,"type","").equals("TV")) {
				JSONArray channels = input.getJSONArray("channels");
				for (int i = 0; i < channels.length(); i++) {
					JSONObject chan = channels.getJSONObject(i);
					if (JSONHandler.getJsonParam(chan,"index",-1) == channelRef) {
						return i;
					}
				}
			}
		} catch (JSONException e) {
			
		}
		return 0;
	}

	/**
	 * Sets the msource channel
	 * @param type type of TV_SOURCE (i.e "TV", "CAMERA", "HDMI")
	 * @param channelRef current channel index
	 */
	private void setInput(String type, int channelRef) {
		try {
			// valueOf throws for a type that is not in TV_SOURCE. The outer catch swallows it, so
			// an unknown type changes nothing.
			ExternalActions.TV_SOURCE input_source = ExternalActions.TV_SOURCE.valueOf(type.toUpperCase());
			mCurrentInput = getInputSourceIndex(type);
			if (input_source == ExternalActions.TV_SOURCE.TV && mInputSources != null) {
				try {
					JSONObject input = mInputSources.getJSONObject(mCurrentInput);
					// An empty channel list with "auto_scan" at "1" (the default) starts a scan at
					// most once per boot. The "stop-scanning-channels" flag is written before
					// scanning, and only mHasRebooted lets a scan run again. A started scan returns
					// without calling setSourceData.
					if (input.getJSONArray("channels").length() == 0 && "1".equals(JSONHandler.getJsonParam(mSource, "auto_scan", "1"))){
						SharedPreferences sreset = AppConfig.APP_Context.getSharedPreferences("WelvabexBootReset", 0);
						// Scanning not done more than once every boot point
						if (!sreset.getBoolean("stop-scanning-channels", false) || AppConfig.APP_Context.mHasRebooted) {
							sreset.edit().putBoolean("stop-scanning-channels", true).apply();
							mExternalAction.scanChannels(mOnScanningExit);
							return;
						}
					}
					// Follows every channel asked for, so channelUp/channelDown step from it; a
					// request for -1 keeps the position once one is set.
					if (mCurrentChannelRef == -1 || channelRef != -1)
						mCurrentChannelRef = getChannelRef(channelRef);
					// The requested index is saved as given, -1 included.
					saveSelection(type, channelRef);
					if (channelRef == -1)
						JSONHandler.getJsonParam(input.getJSONArray("channels").getJSONObject(mCurrentChannelRef),"name","");
					else
						getChannelName(channelRef);
				} catch (JSONException e) {}
			}
			else if (input_source == ExternalActions.TV_SOURCE.CAMERA) {
			}
			// Also reached for non-TV inputs, for TV without an input list (an app serves it) and
			// after a JSONException in the TV branch.
			mExternalAction.setSourceData(input_source, channelRef);
		} catch (Exception e) { }

	}
	
	@Override
	public void destroySource() {
		removeAllViews();
		mIsPrepared = false;
		AppConfig.APP_Context.removeKeyListener(keyListener);
		mMixExternalList.remove(this);
		if (mExternalAction == null) return;
		mExternalAction.destroy(mParent.mBeingDestroyed);
	}
	
	/**
	 * When prepared, teardown is posted with mBeingDestroyed set, and a restart is posted 300 ms
	 * later that clears the flag and reruns setSource, prepareSource and startSource. When not
	 * prepared, an app backend is dropped with its apk_info so setSource chooses afresh.
	 */
	public void resetSource(boolean restart) {
		if (mMixExternalList.contains(this))
			mMixExternalList.remove(this);
		if (mIsPrepared) {
			getHandler().post(() -> {
				mParent.mBeingDestroyed = true;
				destroySource();
			});
			getHandler().removeCallbacks(null);
			if (restart) {
				getHandler().postDelayed(new Runnable() {
										 @Override
										 public void run() {
											 mParent.mBeingDestroyed = false;
											 setSource(mParent, mSource);
											 prepareSource();
											 startSource();
										 }
									 },
						300);
			}
		}
		else {
			if (mExternalAction instanceof ExternalApkWrapper) {
				mExternalAction = null;
				mSource.remove("apk_info");
			}
			setSource(mParent, mSource);
		}
	}
	
	@Override
	public void deviceInfoChanged(JSONObject json) {
		setRemoteKeyInput();
		
		// The APK registration for this input might have changed
		JSONObject new_apkinfo = ExternalApkWrapper.getSupportedApkInfo(
				AppConfig.APP_Context.mInitializecheck.getDeviceInfo("external_list",new JSONArray()), mSaveType);
		boolean inmode = new_apkinfo != null;
		if (!JSONHandler.jsonEqual(new_apkinfo, mApkInfo))
			resetSource(inmode);
		else if (mExternalAction != null) {
			JSONObject instruction = null;
			try {
				instruction = new JSONObject(JSONHandler.getJsonParam(mApkInfo,"device-change","{\"type\":\"device-change\"}"));
				instruction.put("device", Common.getDeviceParamToJson());
			} catch (JSONException e) { e.printStackTrace(); };
			if (instruction != null && instruction.length() > 0)
				mExternalAction.setInstruction(instruction.toString());
		}
	}

	/**
	 * Returns the static list itself, so changes by either side show in both.
	 */
	public static ArrayList<MixExternal> getAllExternalElement(){
		return mMixExternalList;
	}

	@Override
	public void deviceOnlineChanged() {
		if (mExternalAction != null) {
			JSONObject instruction = null;
			try {
				instruction = new JSONObject(JSONHandler.getJsonParam(mApkInfo,"device-online","{\"type\":\"device-online\"}"));
				instruction.put("device", Common.getDeviceParamToJson());
			} catch (JSONException e) { e.printStackTrace(); };
			if (instruction != null && instruction.length() > 0)
				mExternalAction.setInstruction(instruction.toString());
		}
	}

	@Override
	public void setSourceText(String text) {
		if (mExternalAction == null) return;
		if (mSaveType.equals("TV")) {
			String[] states = text.split(",");
			int channelRef = -1;
			if (states.length > 1) {
				try {
					channelRef = Integer.parseInt(states[1]);
				} catch (NumberFormatException e) {
				}
				setInput(states[0], channelRef);
			}
			else if (states.length == 1) {
				setInput(states[0], channelRef);
			}
		}
		else
			mExternalAction.setInstruction(text);
	}

	@Override
	public String getTransition() {
		// Uses the source's "transition" or the parent's default, and passes it through the
		// parent's mapping.
		return mParent.getTransition(Element.getSourceParam(mSource, "transition", mParent.getTransition()));
	}

	@Override
	public int getTransitionTimer() {
		return Element.getSourceParam(mSource, "transition_timer", mParent.getTransitionTimer());
	}

	@Override
	public String generateThumb(int type) {
		return "";
	}

	@Override
	public int getDuration() {
		return Element.getSourceParam(mSource, "duration", 0);
	}

	@Override
	public boolean checkHasCrashed() {
		return false;
	}

	@Override
	public void addToScreenShot(Canvas canvas) {
	}

	@Override
	public void setContinuous(final boolean setContinuous) {
	}

	@Override
	public MixElement getParentElement() {
		return mParent;
	}

	/**
	 * Restarts the source only when the newly installed package is the one serving this input.
	 */
	public void installedApp(String packageName, String pn) {
		if (mExternalAction instanceof ExternalApkWrapper) {
			String expkg = ((ExternalApkWrapper)mExternalAction).mPackageName;
			if (expkg.equals(packageName)) {
				resetSource(true);
			}
		}
	}
	/**
	 * Intents for other packages are ignored. When prepared, message and draw intents are handled
	 * on the main thread. When not prepared, the wrapper's setSource reruns with a null listener,
	 * which keeps its handler and rechecks installation. Stop intents are handled in both states
	 * on the calling thread.
	 */
	public void notifyExternalEvent(final Intent intent) {
		if (mExternalAction instanceof ExternalApkWrapper) {
			if (!((ExternalApkWrapper) mExternalAction).mPackageName.equals(intent.getStringExtra("package_name")))
				return;
			if (mIsPrepared) {
				new Handler(Looper.getMainLooper()).post(() -> {
					final int callerid = intent.getIntExtra("caller_id", 0);
					if (intent.getAction().equals("com.welvabex.EXTERNAL_MSG"))
						notifyExternalMsg(callerid, intent);
					else if (intent.getAction().equals("com.welvabex.EXTERNAL_DRAW"))
						notifyExternalDraw(callerid, intent);
				});
			} else
				mExternalAction.setSource(mSource, null);

			if (intent.getAction().equals("com.welvabex.EXTERNAL_STOP")) {
				final int callerid = intent.getIntExtra("caller_id", 0);
				final boolean restart = intent.getBooleanExtra("restart", false);
				notifyExternalStop(callerid, intent, restart);
			}
		}
	}
	
	/**
	 * Null data becomes "", which fails JSON parsing in triggerEvent and here. A "display" message
	 * shows a toast, so channel "5" with msg "News" reads "5 : News", and an empty channel shows
	 * only the msg.
	 */
	private void notifyExternalMsg(int callerid, final Intent intent) {
		int code = intent.getIntExtra("event_code", 0);
		String data = intent.getStringExtra("data");
		((ExternalApkWrapper)mExternalAction).triggerEvent(callerid, code, data == null ? "" : data);
		try {
			JSONObject json = new JSONObject(data == null ? "" : data);
			if (JSONHandler.getJsonParam(json, "type", "").equals("display")) {
				String label = JSONHandler.getJsonParam(json, "channel", "");
				Toast.makeText(AppConfig.APP_Context, label + (label.isEmpty() ? "" : " : ") + JSONHandler.getJsonParam(json, "msg", ""), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) { 	}
	}
	private void notifyExternalStop(int callerid, final Intent intent, boolean restart) {
		// An explicit restart flag wins. Otherwise a prepared source restarts when
		// "restart_unexpected_stop" is true (the default), and an unprepared one does nothing.
		if (mIsPrepared && !restart)
			restart = JSONHandler.getJsonParam(mApkInfo, "restart_unexpected_stop", true);
		if (restart)
			resetSource(true);
	}

	public void notifyExternalDraw(int callerid, Intent intent) {
		// An ImageView whose "uri" path ends in "gif" is drawn as a GifImageView. In every other
		// case null goes back to the helper.
		BroadcastHelper.drawView(intent, this, 1, new BroadcastHelper.OverrideViewCallback() {
			@Override
			public View getView(Intent intent) {
				if (intent.getStringExtra("type").equals("ImageView")) {
					Bundle bndl = intent.getParcelableExtra("params");
					if (bndl.containsKey("uri") && ((Uri)bndl.getParcelable("uri")).getPath().endsWith("gif"))
						return new GifImageView(getContext());
				}
				return null;
			}
		});
	}

	/**
	 * Backend that relays start, instructions and surface changes to an installed app through
	 * BroadcastHelper. It draws into the view layer given by setInitial.
	 */
	private static class ExternalApkWrapper implements ExternalActions, SurfaceHolder.Callback {
		public String mPackageName = "";
		private JSONObject mApkInfo;
		private boolean mIsInstalled = false;
		private ExternalEvents mEventHandler = null;
		private Rect mRect;
		private ViewGroup mViewLayer;
		private int mCallerId = 0;
		private JSONObject mSourceInfo;
		
		/**
		 * Matches case-insensitively against each comma-separated, trimmed "support" entry, so
		 * "tv, hdmi1" matches "HDMI1". Non-object entries are skipped, the first match wins and no
		 * match gives null.
		 */
		public static JSONObject getSupportedApkInfo(JSONArray externalList, String inputType) {
			for (int i = 0; i < externalList.length(); i++) {
				JSONObject json;
				try {
					json = externalList.getJSONObject(i);
				} catch (JSONException e) { continue; }
				for (String input : JSONHandler.getJsonParam(json, "support", "").split(",")) {
					if (input.trim().compareToIgnoreCase(inputType) == 0)
						return json;
				}
			}
			return null;
		}
		
		@Override
		public void setSource(JSONObject source, ExternalEvents listener) {
			if (listener != null)
				mEventHandler = listener;
			mSourceInfo = source;
			mApkInfo = JSONHandler.getJsonParam(mSourceInfo, "apk_info", new JSONObject());
			mPackageName = JSONHandler.getJsonParam(mApkInfo, "package_name", "");
			mIsInstalled = !mPackageName.isEmpty() && CommonUtil.isInstalled(AppConfig.APP_Context, mPackageName);
			mCallerId = JSONHandler.getJsonParam(mSourceInfo, "source_list_id", 0);
			if (mIsInstalled) {
				BroadcastHelper.notifyStart(AppConfig.APP_Context, mPackageName, mCallerId, mSourceInfo.toString());
			}
		}
		/**
		 * Events are dropped when the app is not installed or no handler is set. Data that is not
		 * JSON is only printed.
		 */
		public void triggerEvent(int callerid, final int code, final String data) {
			if (mIsInstalled && mEventHandler != null) {
				try {
					JSONObject json = new JSONObject(data);
					mEventHandler.onChange(this, code, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	

		@Override
		public void setInstruction(String instruction) {
		if(mIsInstalled)
			BroadcastHelper.notifyInstruction(AppConfig.APP_Context, mPackageName, mCallerId, instruction);
		}

		@Override
		public void setSourceData(TV_SOURCE type, int channelRef) {
			// prepare the initial msg with configurations
			JSONObject info;
			String inputName = JSONHandler.getJsonParam(mSourceInfo, "name", "").trim().toUpperCase();
			try {
				info = new JSONObject(JSONHandler.getJsonParam(mApkInfo,"initial","{\"type\":\"source\"}"));
				if (info.length() > 0) {
					info.put("input", inputName);
					info.put("channel", channelRef);
					info.put("device", Common.getDeviceParamToJson());
					BroadcastHelper.notifyInstruction(AppConfig.APP_Context, mPackageName, mCallerId, info.toString());
				}
			} catch (JSONException e) {}
		}

		@Override
		public void setInitial(Rect rect, Context ctx, ViewGroup view) {
			mViewLayer = view;
			mRect = rect;
		}
		@Override
		public void prepare() {
			// Needs setInitial first for mViewLayer. The child-count check makes a repeated
			// prepare add only one surface view.
			if (!mIsInstalled || mViewLayer.getChildCount() != 0)
				return;
			// Launches when "launch_once" is false or the package is not reported running. start()
			// uses the same test for "launch_on_start".
			if (JSONHandler.getJsonParam(mApkInfo, "launch_on_prepare", false) && (!JSONHandler.getJsonParam(mApkInfo, "launch_once", true) || !CommonUtil.getCurRunningActivityPackageNameTuning(AppConfig.APP_Context, mPackageName))) {
				// "cyb_in_bg" defaults to true, sending this app to the background before the
				// launch.
				if (JSONHandler.getJsonParam(mApkInfo, "cyb_in_bg", true))
					AppConfig.APP_Context.runInBackground();
				Intent intent = AppConfig.APP_Context.getPackageManager().getLaunchIntentForPackage(mPackageName);
				intent.putExtra("welvabex_start", true);
				AppConfig.APP_Context.startActivity(intent);
			}
			// With the default "surface" type, SurfaceView holder callbacks relay to the app. Any
			// other type uses a plain View whose attach and detach call the surface methods with a
			// null holder.
			if (JSONHandler.getJsonParam(mApkInfo, "surface_type", "surface").equals("surface")) {
				SurfaceView view = new SurfaceView(mViewLayer.getContext());
				view.getHolder().addCallback(this);
				mViewLayer.addView(view);
			}

			else {
				View view = new View(mViewLayer.getContext());
				view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
						surfaceCreated(null);
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						surfaceDestroyed(null);
					}
				});
				mViewLayer.addView(view);
			}

		}

		@Override
		public void start() {
			if (!mIsInstalled)
				return;
			if (JSONHandler.getJsonParam(mApkInfo, "launch_on_start", false) && (!JSONHandler.getJsonParam(mApkInfo, "launch_once", true) || !CommonUtil.getCurRunningActivityPackageNameTuning(AppConfig.APP_Context, mPackageName))) {
				if (JSONHandler.getJsonParam(mApkInfo, "cyb_in_bg", true))
					AppConfig.APP_Context.runInBackground();

				Intent intent = AppConfig.APP_Context.getPackageManager().getLaunchIntentForPackage(mPackageName);
				intent.putExtra("welvabex_start", true);
				AppConfig.APP_Context.startActivity(intent);
				Log.e("MixExternal", "intent.getAction launch_on_start");
			}
		}

		@Override
		public void destroy(boolean sourceRemoved) {
			mViewLayer.removeAllViews();
			if (sourceRemoved && mIsInstalled)
				BroadcastHelper.notifyStop(AppConfig.APP_Context, mPackageName);
		}

		@Override
		public JSONArray getInputInfo() {
			return null;
		}

		@Override
		public int getCurrentChannel() {
			return 0;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Notify the APK that the surface is created and available
			BroadcastHelper.notifyStartSurface(AppConfig.APP_Context, mPackageName, mCallerId, holder, mRect);
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Notify the APK that the surface has changed
			BroadcastHelper.notifyChangeSurface(AppConfig.APP_Context, mPackageName, mCallerId, holder, mRect);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Notify the APK that the surface is no longer needed
			BroadcastHelper.notifyStopSurface(AppConfig.APP_Context, mPackageName, mCallerId);
		}

		@Override
		public void scanChannels(OnScanningExit onScanningExit) {
		}
	}
}
