package com.selnelor.dtv.play;

import com.selnelor.dtv.network.service.TeletextComponent;

/**
 * Teletext control, reached through getTeletextControl() on Player and on PVRFilePlayer.
 */
public abstract class TeletextControl {

	/**
	 * Returns the current teletext component.
	 * 
	 * @return {@link TeletextComponent} object
	 */
	public abstract TeletextComponent getCurrentTTX();

	/**
	 * Open or close Teletext window
	 * 
	 * @param visible
	 *            Whether the teletext display mode is open
	 * @return result code.
	 */
	public abstract int showTTX(boolean visible);

	public abstract boolean isTTXVisible();

	/**
	 * ttx control
	 * 
	 * @param command
	 *            Flag of teletext control
	 * @return result code.
	 */
	public abstract int setCommand(EnCMDCode command);

	/**
	 * Setting the teletext language
	 * 
	 * @param language
	 *            Name of teletext language
	 * @return result code.
	 */
	public abstract int setTTXLanguage(String language);
}
