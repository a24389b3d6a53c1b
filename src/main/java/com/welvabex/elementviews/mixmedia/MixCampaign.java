/*
 * Hosts a campaign Template inside a FrameLayout as one source of a MixElement. setSource looks up
 * the template by campaign_id and gives it a copy of the parent's draw rectangle. prepareSource
 * displays it at alpha 0 and picks continuous mode, startSource makes it opaque and starts its
 * elements, and destroySource closes it. The other methods use mTemplate without a null check, so
 * they need setSource to have found the campaign.
 */
package com.welvabex.elementviews.mixmedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.JSONHandler;

import org.json.JSONObject;

public class MixCampaign extends FrameLayout implements MixMediaActions
{
	private MixElement			mParent;
	private JSONObject 			mSource = null;
	private Template			mTemplate;
	private final static String TAG = "MixCampaign";
	private boolean				mRunForever=false;
	private boolean				mIsContinuous=false;

	public MixCampaign(Context context)
	{
		super(context);
	}

	@Override
	public int preloadTimer(){ return Element.getSourceParam(mSource, "preload_timer", 2000); }
	@Override
	public void setContinuous(boolean enable) 
	{
		mIsContinuous = enable;
		// Example: duration 30000 with a longest element of 30500 lies within 29500 to 31500, so
		// that element drives the end and getDuration returns -1.
		Element child = mTemplate.getLongestElements();
		//when continuous the longest element loops; otherwise, if its length matches this source's
		//duration (within a second), it drives the end of this source without looping
		if (child != null)
		{
			if (mIsContinuous)
			{
				mRunForever = true;
				child.mEnableLooping = true;
				if (child instanceof MixElement)
					((MixElement)child).setParent(null);
			}
			else
			{
				mRunForever = false;
				int duration = Element.getSourceParam(mSource, "duration", 0);
				int maxDuration = JSONHandler.getJsonParam(child.getJsonData(), "duration", 0);
				if (maxDuration != 0 && duration >= (maxDuration-1000) && duration <= (maxDuration+1000) && child instanceof MixElement)
				{
					mRunForever = true;
					child.mEnableLooping = false;
					((MixElement)child).setParent(mParent);
				}
			}
		}
	}

	@Override
	public boolean checkHasCrashed(){ mTemplate.checkElements(); return mTemplate.forcerefresh(); }
	
	@Override
	public void setSourceText(String sourceid){ }
	
	@Override
	public void setSource(MixElement parent, JSONObject source) 
	{
		mParent = parent;
		mSource = source;
		
		mTemplate = AppConfig.APP_Context.getCampaign(Element.getSourceParam(mSource, "campaign_id", 0));		
		// A copied Rect, so later changes to the parent's dst do not move the template.
		if (mTemplate != null)
			mTemplate.mDrawArea = new Rect(mParent.dst);
		
		setTag(this);
	}

	public boolean isDisable()
	{
		return mTemplate.isDisabled();
	}
	
	@Override
	public JSONObject getJsonSource()
	{ 	
		if (mSource == null) 
			mSource = new JSONObject();
			
		return mSource; 
	}

	@Override
	public void prepareSource() 
	{
		// Nothing is prepared until the template has been created.
		if (mTemplate.created == false)
			return;
		
		setVisibility(View.VISIBLE);
		// Alpha 0 keeps the displayed template hidden until startSource sets it to 1.
		setAlpha(0);
		
		if (mTemplate.visible == false)
		{
			mTemplate.display(this, false);
			// Continuous mode is chosen when the parent has at most one child view.
			setContinuous(mParent.getChildCount() <= 1);
		}
		mTemplate.prepareElements();
	}
	
	public void pause() 
	{
		mTemplate.pauseElements();
	}
	
	public void play() 
	{
		mTemplate.playElements();
	}
	
	@Override
	public void startSource()
	{	
		setAlpha(1);
		// Templates marked keepActive are not restarted here.
		if (mTemplate.visible && mTemplate.keepActive == false)
			mTemplate.startElements();
	}
	
	@Override
	public void destroySource() 
	{
		// While the parent is being destroyed the template is closed even if keepActive is set;
		// otherwise keepActive templates stay open.
		if (mParent.mBeingDestroyed)
		{
			mTemplate.closetemplate();
			removeAllViews();
		}
		else if (mTemplate.keepActive == false)
		{
			mTemplate.closetemplate();
			removeAllViews();
		}
	}
	
	@Override
	public void deviceOnlineChanged()
	{
		mTemplate.deviceOnlineChanged();
	}
	
	@Override
	public void deviceInfoChanged(JSONObject deviceInfo)
	{
		mTemplate.deviceInfoChanged(deviceInfo);
	}
	
	@Override
	public void addToScreenShot(Canvas recordCanvas) 
	{
		// Draws the template's video into the canvas.
		mTemplate.drawVideoToCanvas(recordCanvas);
	}

	@Override
	public String getTransition(){ return mParent.getTransition( Element.getSourceParam(mSource, "transition", mParent.getTransition())); }
	@Override public int getTransitionTimer(){ return Element.getSourceParam(mSource, "transition_timer", mParent.getTransitionTimer()); }
	@Override public int getDuration()
	{ 
		// A value of -1 replaces the configured duration.
		if (mRunForever)
			return -1;
		
		return Element.getSourceParam(mSource, "duration", 0);
	}
	@Override
	public String generateThumb(int elementId) 
	{
		return "";
	}
	@Override
	public MixElement getParentElement() { return mParent; }
	
	public Template getTemplate(){ return mTemplate; }
}
