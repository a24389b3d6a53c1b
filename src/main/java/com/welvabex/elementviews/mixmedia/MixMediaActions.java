/*
 * Contract shared by the media source views of a MixElement. The shown implementations need
 * setSource to run before the other calls, then follow prepareSource, startSource and
 * destroySource.
 */
package com.welvabex.elementviews.mixmedia;

import android.graphics.Canvas;

import com.welvabex.elementviews.MixElement;

import org.json.JSONObject;

public interface MixMediaActions 
{
	int preloadTimer();
	void setSourceText(String text);
	void prepareSource();
	void startSource();
	void destroySource();
	String getTransition();
	int getTransitionTimer();
	int getDuration();
	void setSource(MixElement parent, JSONObject source);
	JSONObject getJsonSource();
	MixElement getParentElement();
	void setContinuous(boolean enable);
	void addToScreenShot(Canvas screenShot);
	String generateThumb(int elementId);
	boolean checkHasCrashed();
	void deviceInfoChanged(JSONObject deviceInfo);
	void deviceOnlineChanged();
}
