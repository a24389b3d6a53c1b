package com.selnelor.dtv.play;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.record.PVREncryption;

/**
 * Abstract control of live playback. Most operations return an int result code defined by the
 * implementation, so check the value rather than assume success.
 */
public abstract class Player {

	/**
	 * Returns the channel last set by
	 * {@link Player#changeChannel(Channel)}.
	 * 
	 * @return the current channel.
	 */
	public abstract Channel getCurrentChannel();

	/**
	 * Switches to the specified channel.
	 * 
	 * @param channel
	 *            channel to play.
	 * @return result code.
	 */
	public abstract int changeChannel(Channel channel);

	/**
	 * Starts playing the current program.
	 * 
	 * @return result code.
	 */
	public abstract int play();

	public abstract int pause();

	/**
	 * Stops the current program.
	 * 
	 * @param newState
	 *            The type of stop mode.
	 */
	public abstract int stop(EnStopType newState);

	public abstract EnStopType getStopMode();

	public abstract int setStopMode(EnStopType mode);

	public abstract EnPlayStatus getStatus();

	/**
	 * Window and clip are set through separate calls, each taking an android.graphics.Rect.
	 */
	public abstract Rect getWindowRect();

	public abstract int setWindowRect(Rect rect);

	public abstract Rect getClipRect();

	public abstract int setClipRect(Rect rect);

	public abstract int setZOrder(EnZOrder order);

	public abstract boolean getMuteStatus();

	public abstract int setMute(boolean mute);

	/**
	 * The volume is a plain int with no range enforced at this level.
	 */
	public abstract int setVolume(int volume);

	public abstract int getVolume();

	public abstract int showVideo(boolean visible);

	public abstract int freezeVideo(boolean freeze);

	/**
	 * Pairs with freezeVideo(boolean) and reports the frozen state as a boolean.
	 */
	public abstract boolean isVideoFreezed();

	public abstract Tuner getTuner();

	/**
	 * The delay is passed as an int, and the unit is set by the implementation.
	 */
	public abstract int releaseResource(int delay);

	public abstract int resumeResource();

	/**
	 * Starts trick play.
	 * 
	 * @param mode
	 *            trick mode.
	 * @return result code.
	 */
	public abstract int trickPlay(EnTrickMode mode);

	/**
	 * Reads the mode that trickPlay(EnTrickMode) works with.
	 */
	public abstract EnTrickMode getTrickMode();


	/**
	 * Returns the audio track mode.
	 * 
	 * @return (AudioTrackMode) articular Type of Stereo/Left channel /Right
	 *         channel .
	 */
	public abstract EnAudioTrackMode getAudioTrackMode();

	/**
	 * Sets the audio track mode.
	 * 
	 * @param mode
	 *            EnAudioTrackMode Object .
	 * 
	 * @return result code.
	 */
	public abstract int setAudioTrackMode(EnAudioTrackMode mode);

	/**
	 * return to current Audio!
	 * 
	 * @return AudioComponent current audio component
	 */
	public abstract AudioComponent getCurrentAudio();

	/**
	 * select current Audio!
	 * 
	 * @param audio
	 *            AudioComponent Object.
	 * 
	 * @return result code.
	 */
	public abstract int selectAudio(AudioComponent audio);

	/**
	 * setDolbyRange current DolbyRange!
	 * 
	 * @param dolbyRange Dolby Range.
	 * @return result code.
	 */
	public abstract int setDolbyRange(int dolbyRange);

	/**
	 * get current Dolby stream type!
	 * 
	 * @return Dolby stream type value.
	 *
	 */
	public abstract int getDolbyInfoStreamType();

	/**
	 * get current acmod!
	 * 
	 * @return Dolby acmod value.
	 *
	 */
	public abstract int getDolbyInfoAcmod();

	/**
	 * set Audio lang and channel!
	 * 
	 * @param audioLang
	 *             audio lang.
	 * @param audioChannel
	 *            audio channel.
	 * 
	 * @return result code.
	 */
	public abstract int SetAudioLanguage(String audioLang, String audioChannel);

	/**
	 * Snap shot of current Video!
	 * 
	 * @param filepath
	 *            path of capture file.
	 * 
	 * @return result code.
	 */
	public abstract int snapshot(String filepath);

	public abstract int getFPS();

	public abstract boolean isSubtitleVisible();

	/**
	 * show or hide Subtitle!
	 * 
	 * @param visible
	 *            boolean FROM UI.
	 * 
	 * @return result code.
	 */
	public abstract int showSubtitle(boolean visible);

	/**
	 * Get Current SubtitleComponent!
	 * 
	 * @return {@link SubtitleComponent} object .
	 */
	public abstract SubtitleComponent getCurrentSubtitle();

	/**
	 * selectSubtitle current Subtitle!
	 * 
	 * @param subtitle
	 *            SubtitleComponent Object.
	 * 
	 * @return result code.
	 */
	public abstract int selectSubtitle(SubtitleComponent subtitle);

	/**
	 * pause current Subtitle!
	 * 
	 * @return result code.
	 */
	public abstract int pauseSubtitle();

	/**
	 * resume current Subtitle!
	 * 
	 * @return result code.
	 */
	public abstract int resumeSubtitle();

	/**
	 * SetSubtitleLanguage current Subtitle!
	 * 
	 * @param language
	 *            String.
	 * @param subtitle
	 *            String.
	 * 
	 * @return result code.
	 */
	public abstract int SetSubtitleLanguage(String language,
			String subtitle);

	/**
	 * TimeShift! return TimeShiftInfo Object
	 * 
	 * @return {@link TimeShiftInfo} object.
	 */
	public abstract TimeShiftInfo getTimeShiftInfo();

	/**
	 * stopTimeShift @return result code.
	 */
	public abstract int stopTimeShift();

	/**
	 * seek Time change new floatTime
	 * 
	 * @param floatTime
	 *            long value
	 * 
	 * @return result code.
	 */
	public abstract int seek(long floatTime);

	/**
	 * Returns the teletext control.
	 * 
	 * @return {@link TeletextControl} object.
	 */
	public abstract TeletextControl getTeletextControl();

	/**
	 * The filter limits which kind of channel is returned.
	 */
	public abstract Channel getPreviousChannel(EnTVRadioFilter filter);

	/**
	 * The video surface is given as an android SurfaceHolder.
	 */
	public abstract int setSurface(SurfaceHolder surfaceHolder);

	public abstract AdControl getAdControl();

	public abstract int getVideoResolutionWidth();

	public abstract int getVideoResolutionHeight();

	public abstract int startAudioStreamOutput();
	public abstract int stopAudioStreamOutput();
	public abstract int getDRARawChannel();
	public abstract int ewsActionControl(boolean startShow);
	/**
	 * set subtitle hi status.
	 * @param enable
	 *            true or false
	 */
	public abstract int setSubtitleHiStatus(boolean enable);
	/**
	 * set subtitle hi available.
	 * @param enable
	 *            true or false
	 */
	public abstract int setSubtitleHiAvailable(boolean enable);
	/**
	 * set timeshift encryption method.
	 * @param encrypt encryption settings.
	 */
	public abstract int setTimeShiftEncryption(PVREncryption encrypt);
}
