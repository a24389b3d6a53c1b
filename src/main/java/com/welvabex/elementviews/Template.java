/*
 * Holds one template's JSON record and turns it into Element views placed inside a FrameLayout.
 * loadData reads the id, reference size and schedule flags, and checkDisabled strips video sources
 * from the record when video is off. display then sorts the element records by layer and builds
 * each Element, scaling it from the template's reference size to the staging layer or draw area.
 * Play, pause, prepare, start and destroy calls are passed on to every built element, and
 * scheduling getters prefer the attached ScheduleTime over the template's own data. Elements exist
 * only between display and closetemplate, which destroys and clears them so display can run again.
 */
package com.welvabex.elementviews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvabex.common.AppConfig;
import com.welvabex.localstorage.TemplateImporter;
import com.welvabex.schedule.ScheduleJSON;
import com.welvabex.schedule.ScheduleTime;
import com.welvabex.serversync.SyncElement;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template {
	final static private String TAG = "Template";
	public boolean created;
	public JSONObject data;
	public String usbmode = "0";
	/**
	 * Pre-incremented for each element built and never reset here, so element ids start at 1 and
	 * keep growing across redisplays and reloads.
	 */
	private int eid = 0;
	public String mModifiedTime;
	/**
	 * Filled only by _createElement and emptied by destroyallelements; the list object itself is
	 * never reassigned.
	 */
	private ArrayList<Element> elements = new ArrayList<Element>();	
	/**
	 * Reference size of the template's coordinate space; these are the divisors when element
	 * positions are scaled in _createElement.
	 */
	private int width, height;
	public boolean visible = false;
	public FrameLayout mStagingLayer;	
	public boolean isportrait = false;
	public String name = "";
	public int user_template_id = 0;
	private int mLayerIndex = 0;
	public int mRequireSchedule = 1;
	/**
	 * When set, its width and height replace the staging layer's layout size as the target that
	 * elements are scaled to.
	 */
	public Rect mDrawArea = null;
	private ScheduleTime mSchedule;
	/**
	 * Returned by isRequireSchedule while no schedule is attached; loadData resets it to 0.
	 */
	private int mSetbySchedule = 0;
	public boolean keepActive = false;
	private boolean mActive = false;
	private boolean mPrepared = false;
	private boolean mDisabled = false;
	/**
	 * Static, so it is shared by every template; it lets getOverlapMode turn SINGLE into LOOPING.
	 */
	public static boolean HAS_LOOPING = false;


	public Template(JSONObject data) {
		loadData(data);
	}

	/**
	 * Identity is the id alone, so a re-sent template with changed content still counts as the
	 * same; isModified catches the change.
	 */
	public boolean isSame(Template jt) {
		return (user_template_id == jt.user_template_id);
	}

	public boolean isModified(Template jt) {
		// mModifiedTime stays null unless some loaded data had modified_time; two null times
		// compare as equal.
		return !Objects.equals(this.mModifiedTime, jt.mModifiedTime);
	}
	
	public void loadData(final JSONObject data)
	{
		created = false;
		this.data = data;
		keepActive = false;
		
		// The close is posted to the UI thread, so it runs after this method returns and may see
		// the newly loaded data.
		if(visible) AppConfig.APP_Context.runOnUiThread(new Runnable() { @Override
		public void run(){ closetemplate();}});
		
		try {		
			// Without an id, created stays false and the remaining fields keep their earlier
			// values.
			if (!data.has("user_template_id")) 
				return;
			
			user_template_id = this.data.getInt("user_template_id");
			width = this.data.getInt("width");
			height = this.data.getInt("height");			

			name = this.data.getString("user_template_name");		
			if(data.has("usbmode")) usbmode = this.data.getString("usbmode");
			if(data.has("modified_time")) mModifiedTime = this.data.getString("modified_time");
			mRequireSchedule = 1;
			if(data.has("require_schedule")) mRequireSchedule = this.data.getInt("require_schedule");

			if (this.data.has("layer")) {mLayerIndex = this.data.getInt("layer");}			
			
			// Reached only when id, width, height and name were all read; a missing one throws
			// first and leaves created false.
			created = true;
			mSetbySchedule = 0;
			
			checkDisabled();

		} catch (Exception e){
			if(AppConfig.DEBUG) Log.i(TAG,"TEMPLATE RECORD FAILED");
			e.printStackTrace();
		}
	}

	/**
	 * Edits the element sources inside data in place, so display later sees the stripped lists.
	 * Example: an element with two video sources loses both and marks the template disabled; one
	 * with a video and an image keeps the image and does not.
	 */
	private void checkDisabled() {
		mDisabled = false;
		try {
			JSONArray elements = JSONHandler.getJsonParam(data, "elements", new JSONArray());

			boolean defaultDisable = false;
			// On KitKat or older, except release 4.4.4, video defaults to disabled, but only when
			// the device's rotation setting is not 0.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) defaultDisable = !Build.VERSION.RELEASE.equals("4.4.4");
			if(defaultDisable) {
				defaultDisable = !(AppConfig.APP_Context.mInitializecheck.getDeviceInfo("rotation", 0) == 0);
			}
			
			// An explicit video_disable device setting wins over the computed default.
			boolean isVideoDisabled= AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_disable",defaultDisable);
			boolean sourceActionTaken = false;
			
			for (int m = 0; m < elements.length(); m++) {
				if(!elements.getJSONObject(m).has("sources")
						|| elements.getJSONObject(m).getJSONArray("sources").length()==0) {
					continue;
				}

				JSONArray jsonSources = elements.getJSONObject(m).getJSONArray("sources");
				
				int removedItemCount = 0;

				for (int n = 0; n < jsonSources.length(); n++) {
					if(jsonSources.getJSONObject(n).getString("type").equals("video") && isVideoDisabled ) {
						JSONHandler.remove(jsonSources, n);						
						
						// Removal shifts later sources down one place; stepping back keeps the
						// next source from being skipped.
						n--;
						sourceActionTaken = true;
						removedItemCount++;
					}
				}
				
				// Only elements emptied by this removal count; elements whose sources were already
				// empty were skipped above.
				if(removedItemCount>0 && jsonSources.length()==0 ) {
					mDisabled = true;
				}
			}
			
			if(sourceActionTaken) {
				// The reason is "setting" when video_disable is explicitly true, otherwise
				// "device", meaning the version and rotation default caused it.
				LogDevice.code(394, true, new String[] {"video",AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_disable",false)?"setting":"device"});
			}
		} catch (JSONException e) {
		}
	}

	public boolean forcerefresh() {
		for(int i = 0; i < elements.size(); i++){
			Element el = elements.get(i);

			try{
				// The first crashed element ends the scan; an exception from the check is ignored
				// and the scan goes on.
				if(el.hascrashed()) {
					if(AppConfig.DEBUG) Log.e(TAG, "element has crashed");
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}

	public void checkElements() {
		if(elements == null) return;

		for(int i = 0; i < elements.size(); i++){
			// Only MixElement gets the media-crash check, and it is sent as a handler message
			// rather than run here.
			if(elements.get(i) instanceof MixElement){
				((MixElement)elements.get(i)).triggerHandler(MixElement.MSG_VIEW.CHECK_MEDIA_CRASH);
			}
		}

	}

	public void pauseElements() {
		if(elements == null) return;
		for (Element el : elements) el.pause();		
	}

	public Element getLongestElements() {
		if(elements == null) return null;
		// Stays null when there are no elements, which is then the result.
		Element e = null;
		int longest = 0;
		for (Element el : elements) {
			// Keeps the element with the longest duration (the last of equals); a missing duration
			// counts as 0.
			int duration = JSONHandler.getJsonParam(el.getJsonData(), "duration", 0);
			if(duration >= longest) { longest = duration; e = el; }
		}
		return e;
	}

	public void playElements() {
		if(elements == null) return;
		for (Element el : elements) el.play();		
	}

	public Element getElement(int element_id) {
		if(elements == null) return null;
		for (Element el : elements) {
			if(el.element_id == element_id) return el;
		}
		return null;
	}

	/**
	 * closetemplate acts only while visible, so calling this on a hidden template just builds its
	 * elements on the remembered layer.
	 */
	public void redrawDisplay() {
		if(mStagingLayer == null) return;
		closetemplate();
		display(mStagingLayer);		
	}

	public void display(boolean prepared) {
		display(mStagingLayer,prepared);		
	}
	public void display(FrameLayout LL){
		display( LL, true);
	}
	public void display(FrameLayout LL, boolean prepared) {
		// A visible template is left as it is; it must be closed before it can be displayed again.
		if(visible) return;
		mStagingLayer = LL;
		if(AppConfig.DEBUG) Log.i(TAG,"DISPLAY: "+name);

		try {
			//--Display Elements
			JSONArray elements_array = JSONHandler.getJsonParam(data, "elements", new JSONArray());

			ArrayList<JSONObject> sortedList = new ArrayList<JSONObject>();
			for (int m = 0; m < elements_array.length(); m++) {
				
				// Records with an empty sources array, including those emptied by checkDisabled,
				// are skipped; records with no sources key are kept.
				if(elements_array.getJSONObject(m).has("sources")) {
					if(elements_array.getJSONObject(m).getJSONArray("sources").length()==0) {
						continue;
					}
				}
				
				sortedList.add((JSONObject) elements_array.getJSONObject(m));
			}

			// Ascending by layer, with a missing layer counting as 0, so higher layers are created
			// later; the sort is stable, so equal layers keep their JSON order.
			Collections.sort(sortedList,
					(jo1,jo2) -> Integer.compare(JSONHandler.getJsonParam(jo1, "layer", 0),JSONHandler.getJsonParam(jo2, "layer", 0)));

			for(JSONObject jo: sortedList){
				createElement( jo, prepared);			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Recorded so that startElements knows whether it still has to prepare the elements.
		mPrepared = prepared; 
		visible = true;
	}

	public void createElement(JSONObject data, boolean prepared) {
		try {
			_createElement(data, width, height, mStagingLayer, prepared);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales position and size by target size over reference size. Example: a 1920x1080 template
	 * on a 960x540 layer puts x=100, w=400 at 50 and 200. A missing w or h defaults to the layer's
	 * layout size, which is then scaled too.
	 */
	private void _createElement(JSONObject data, int ref_width,int ref_height, FrameLayout LL, boolean prepared) throws JSONException {
		try{
			if(AppConfig.DEBUG) Log.i(TAG,"Creating Element");
			String type = JSONHandler.getJsonParam(data, "type", "");
			if(AppConfig.DEBUG) Log.i(TAG,"type:"+type);

			int x = JSONHandler.getJsonParam(data, "x", 0);
			int y = JSONHandler.getJsonParam(data, "y", 0);
			if(AppConfig.DEBUG) Log.i(TAG,"dims gotten");

			if(AppConfig.DEBUG) Log.i(TAG,"sources gotten");
			
			DisplayMetrics metrics = new DisplayMetrics();
			AppConfig.APP_Context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int TLL_W = LL.getLayoutParams().width, TLL_H = LL.getLayoutParams().height;
			int ew = JSONHandler.getJsonParam(data, "w", TLL_W);
			int eh = JSONHandler.getJsonParam(data, "h", TLL_H);
			
			int modw = TLL_W;
			int modh = TLL_H;
			
			if(mDrawArea!=null) {				
				// Absolute values keep the size positive even when the draw area's edges are
				// reversed.
				modw = Math.abs(mDrawArea.right - mDrawArea.left);
				modh = Math.abs(mDrawArea.bottom- mDrawArea.top);
			}			

			if(AppConfig.DEBUG) Log.i(TAG,"divisions here");
			// The ratio is computed in float and the product truncated toward zero when cast to
			// int.
			int pos_x = (int) (x * (modw * 1.f / ref_width));
			int pos_y = (int) (y * (modh * 1.f / ref_height));
			
			int w = (int) (ew * (modw * 1.f / ref_width));
			int h = (int) (eh * (modh * 1.f / ref_height));
			if(AppConfig.DEBUG) Log.i(TAG,"divisions okay");

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = pos_x;
			params.topMargin = pos_y;
			params.width = w;
			params.height = h;

			LL.measure(0, 0);
			if(AppConfig.DEBUG) Log.i(TAG,"gotten past params");

			// The unscaled element size in template units, handed to the element with its scaled
			// display rectangle.
			Rect Rect_sourcesize = new Rect(0,0,ew,eh);
			Rect Rect_displaysize = new Rect(params.leftMargin, params.topMargin, params.leftMargin+params.width, params.topMargin+params.height);
			Rect Rect_actualdisplaysize;
			boolean isFirstInTile;
			
			if(SyncElement.enableSync) {
				// In sync mode the local rectangle is scaled into shared wall coordinates; an
				// element that does not touch this device's viewable area is never created or
				// added.
				Rect_actualdisplaysize = new Rect(	Math.round(Rect_displaysize.left * AppConfig.APP_Context.mScaleW) + 0,
						Math.round(Rect_displaysize.top * AppConfig.APP_Context.mScaleH) + 0, 
						Math.round(Rect_displaysize.right * AppConfig.APP_Context.mScaleW) + 0, 
						Math.round(Rect_displaysize.bottom * AppConfig.APP_Context.mScaleH) + 0);
				
				if(!Rect.intersects(Rect_actualdisplaysize, AppConfig.APP_Context.mRectViewable)) {
					return;
				}
				
				// While mirroring, only the master is first in tile; otherwise the element is
				// first in tile when its top-left corner lies inside this device's offset viewable
				// area.
				isFirstInTile = SyncElement.IsDeviceMirroring? SyncElement.IsMaster : AppConfig.APP_Context.mRectViewableWithOffset.contains(Rect_actualdisplaysize.left, Rect_actualdisplaysize.top);
			}else {
				// Without sync, actual and local positions match and every element counts as first
				// in tile.
				Rect_actualdisplaysize = Rect_displaysize;
				isFirstInTile = true;
			}
			
			if(isportrait && AppConfig.DEBUG) Log.i(TAG,"Element in portrait mode");
			if(AppConfig.DEBUG) Log.i(TAG, "element about to be created");
			Element e = Element.create(this, type, data,
					Rect_sourcesize, Rect_displaysize, isportrait, modw, modh, ++eid, LL, params, prepared);
			if( e == null) {
				if(AppConfig.DEBUG) Log.i(TAG,"error creating element of type:"+type);
				return;
			}
			
			e.mActualPosX = Rect_actualdisplaysize.left;
			e.mActualPosY = Rect_actualdisplaysize.top;
			e.mFirstInTile = isFirstInTile;
			
			if(AppConfig.DEBUG) Log.i(TAG, "Element Pos("+type+", "+SyncElement.IsMaster+":"+e.mFirstInTile+" - "+JSONHandler.getJsonParam(data, "element_id", 0)+") "+ (e.mFirstInTile?"FirstInTile" : "")+": Actual("+Rect_actualdisplaysize.toString()+"): virtual ("+AppConfig.APP_Context.mRectViewable.toString()+")");
			elements.add(e);
		} catch(Exception e){
			if(AppConfig.DEBUG) Log.e(TAG,"Failed to create element");
		}	
	}

	/**
	 * Returns the live list, so callers see later additions and clears.
	 */
	public ArrayList<Element> getElements() {
		return elements;
	}

	public void closetemplate() {
		if(visible) closetemplate(false);
	}

	/**
	 * Elements are always destroyed; only with removecontainer true is the staging layer also
	 * detached from its parent, and the reference to it is kept for later.
	 */
	public void closetemplate(boolean removecontainer) {		
		destroyallelements();
		visible = false;
		keepActive = false;
		if(!removecontainer) return;
		if(mStagingLayer == null) return;
		try{
			if(mStagingLayer.getParent() != null)
				((ViewGroup)mStagingLayer.getParent()).removeView(mStagingLayer);
		} catch(Exception e) {e.printStackTrace();}
	}

	public void startElements() {
		// Elements are prepared first when display ran unprepared or destroySources has run since.
		if(!mPrepared) prepareElements();
		for(Element el : elements) el.start();		
	}

	public void prepareElements() {
		for(Element el : elements) el.prepare();
		mPrepared = true;
	}
	
	public void destroySources() {
		// Cleared so that the next startElements prepares the elements again.
		mPrepared = false;
		for(Element el : elements) el.destroySources();		
	}
	
	private void destroyallelements() {
		for(Element el : elements) el.destroyElement();

		// Clearing leaves the list empty until the next display, so the element-wide calls do
		// nothing in between.
		elements.clear();
	}

	public void deviceInfoChanged(JSONObject jsonobject) {
		for(Element el : elements) el.deviceInfoChanged(jsonobject);
	}

	public void deviceOnlineChanged() {
		for(Element el : elements) el.deviceOnlineChanged();
	}
	
	public boolean isNewFileAdded(List<File> files) {
		// Wraps this template's record in a one-item array, the form getFileList takes; only file
		// names are compared, not paths.
		JSONArray j = new JSONArray();
		j.put(this.data);
		String[] fileList = TemplateImporter.getFileList(j);
	
		for(File f : files) {
			for(int i = 0; i < fileList.length; i++) {
				if(f.getName().equals(fileList[i])) return true;
			}			
		}
		return false;
	}

	public void drawVideoToCanvas(Canvas canvas) {
		if(elements == null) return;
		for(int i = 0; i < elements.size(); i++){
			elements.get(i).getScreenShot(canvas);
		}
	}

	public void setSchedule(ScheduleTime schedule) {
		mSchedule = schedule;		
	}

	public ScheduleJSON.OverlapMode getOverlapMode() {
		if(mSchedule==null) return ScheduleJSON.OverlapMode.CONCURRENT;

		// With no schedule the mode is CONCURRENT; SINGLE becomes LOOPING only when HAS_LOOPING is
		// set and the enable_overlap_override setting, true by default, allows it.
		if(mSchedule.mOverlapMode==ScheduleJSON.OverlapMode.SINGLE && AppConfig.APP_Context.mInitializecheck.getDeviceInfo("enable_overlap_override", true) && HAS_LOOPING) 
			return ScheduleJSON.OverlapMode.LOOPING;

		return mSchedule.mOverlapMode;
	}

	public int isRequireSchedule() {
		if(mSchedule==null) return mSetbySchedule;

		return mSchedule.mRequireSchedule;
	}

	public int getDuration() {
		if(mSchedule==null) return JSONHandler.getJsonParam(data, "duration", 0);

		// The schedule's own duration wins; otherwise the template's duration is used, and 0 if
		// neither has one.
		return JSONHandler.getJsonParam(mSchedule.mData, "duration", JSONHandler.getJsonParam(data, "duration", 0));
	}

	public int getOrdering() {
		// The schedule's layer index wins over the template's own layer value.
		if(mSchedule==null) return mLayerIndex;

		return mSchedule.mlayerIndex;
	}

	public ScheduleTime getSchedule() {

		return mSchedule;
	}

	public void setActive(boolean b) {mActive = b;		
	}

	public boolean getActive() 	{return mActive;		}

	public boolean isDisabled() { return mDisabled;	}

	public void cleanUpData()	{
		// Passes cleanup to each element but keeps them in the list; destroyallelements is what
		// clears it.
		for(Element el : elements) el.cleanUp();		
	}
}
