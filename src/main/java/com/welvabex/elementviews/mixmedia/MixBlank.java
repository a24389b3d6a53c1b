/*
 * Placeholder media source that plays nothing. It records its parent and JSON description, becomes
 * visible on startSource, and leaves every other action empty.
 */
package com.welvabex.elementviews.mixmedia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.welvabex.R;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;

import org.json.JSONObject;

public class MixBlank extends View implements MixMediaActions {
	private JSONObject 			mSource = null;
	private MixElement			mParent;
	public MixBlank(Context context) 
	{
		super(context);
	}

	@Override
	public int preloadTimer(){ return Element.getSourceParam(mSource, "preload_timer", 0); }
	@Override
	public void setSourceText(String sourceid){ }
	@Override public void prepareSource(){}

	@Override
	public void setSource(MixElement parent, JSONObject source) 
	{
		mParent = parent;
		mSource = source;
		
		// In debug builds the blank area gets a half-transparent blue background and stays hidden
		// until startSource shows it.
		if (AppConfig.DEBUG)
		{
			setBackgroundResource(R.drawable.blue);
			setAlpha(.5f);
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public JSONObject getJsonSource()
	{ 	
		// Creates an empty object on demand so callers never receive null.
		if (mSource == null) 
			mSource = new JSONObject();
			
		return mSource; 
	}

	@Override
	public void setContinuous(boolean enable) 
	{
	}

	@Override
	public void startSource() 
	{
		// Showing the view is the only effect of starting this source.
		setVisibility(View.VISIBLE);
	}

	@Override
	public void destroySource() 
	{
	}

	/**
	 * Transition and timer fall back to the parent's values when the source JSON lacks them.
	 */
	@Override public String getTransition(){ return mParent.getTransition( Element.getSourceParam(mSource, "transition", mParent.getTransition())); }
	@Override public int getTransitionTimer(){ return Element.getSourceParam(mSource, "transition_timer", mParent.getTransitionTimer()); }
	/**
	 * Duration defaults to 0 when the key is missing.
	 */
	@Override public int getDuration(){ return Element.getSourceParam(mSource, "duration", 0); }
	@Override public MixElement getParentElement() { return null; }
	@Override
	public String generateThumb(int elementId) {
		return "";
	}

	@Override
	public void addToScreenShot(Canvas canvas) {
		
	}

	@Override
	public boolean checkHasCrashed() {
		return false;
	}

	@Override
	public void deviceInfoChanged(JSONObject deviceInfo) {
		
	}

	@Override
	public void deviceOnlineChanged() {
		
	}
}
