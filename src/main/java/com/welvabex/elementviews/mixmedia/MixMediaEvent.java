/*
 * Listener registered through MixElement.setMediaListener, receiving the source on prepare, start
 * and destroy.
 */
package com.welvabex.elementviews.mixmedia;

public interface MixMediaEvent
{
	void startSource(MixMediaActions mix);
	void destroySource(MixMediaActions mix);
	void prepareSource(MixMediaActions mix);
}
