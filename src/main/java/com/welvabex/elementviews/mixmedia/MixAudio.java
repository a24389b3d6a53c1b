/*
 * Abstract invisible view that plays one audio source described by JSON and keeps it in step with
 * video playback. setSource resolves the media path and applies mute and volume, startSource adds
 * the instance to a static list of active players and then plays or starts paused, and
 * destroySource releases and unlists it. One static listener shared by all instances pauses every
 * listed player when a video with nonzero volume starts, and resumes them when such a video is
 * destroyed. Subclasses supply the real player through play, pause, release and setPlayerVolume.
 */
package com.welvabex.elementviews.mixmedia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MixAudio extends View implements MixMediaActions {
	protected MixElement 		mParent;
	protected JSONObject 		mSource = null;
	private boolean 			mIsMuted = false;
	/**
	 * Gain before muting; setSource divides the JSON volume by 100, so 100 gives 1.0 and 50 gives
	 * 0.5.
	 */
	private float 				mVolume = 0;
	protected String  			TAG = "MixAudio";
	protected String			mMediaPath="";

	protected int				mRepeat = 0;
	protected boolean			mIsLooping = false;
	protected long				mLastPlayedPosition=-1000;
	protected boolean			mCompleted=false;
	protected boolean			mHasPaused=false;
	protected boolean			mPlayerPrepared = false;
	protected boolean			mHasStopped=false;
	
	/**
	 * Stays true until the first instance reads the device setting in its constructor.
	 */
	private static boolean		mDisablePlayWithVideo = true;
	/**
	 * Shared by every instance; setActiveAudioPlayer keeps entries unique.
	 */
	private static ArrayList<MixAudio> mActiveAudioPlayers = new ArrayList<MixAudio>();
	
	//tracks all playing audio objects so they are paused while a video with sound
	//plays and resumed when the video stops
	private static MixMediaEvent 		mEventVideoPlaying;
	public MixAudio(Context context) 
	{
		super(context);
		setVisibility(View.INVISIBLE);
		// The listener and the play-with-video flag are static and set up by the first instance;
		// every instance registers the listener, as destroyalltemplates drops all media listeners.
		if (mEventVideoPlaying == null)
		{
			mEventVideoPlaying = new MixMediaEvent()
			{
				@Override
				public void prepareSource(MixMediaActions mix){}

				@Override
				public void startSource(MixMediaActions mix) 
				{
					// Only video events matter, and a video with volume 0 leaves audio running.
					if (mix instanceof MixVideo && mDisablePlayWithVideo)
					{
						if (((MixVideo)mix).getVolume() == 0)
							return;
						
						for (MixAudio playing : mActiveAudioPlayers)
							playing.pause();
					}
				}
	
				@Override
				public void destroySource(MixMediaActions mix) 
				{
					// Audio resumes only while at most one video is still in the active video
					// list.
					if (mix instanceof MixVideo && MixVideo.getActivePlayers().size() <= 1 && mDisablePlayWithVideo)
					{
						if (((MixVideo)mix).getVolume() == 0)
							return;
						
						for (MixAudio playing : mActiveAudioPlayers)
							playing.play();
					}
				}
				
			};
			
			//audio is paused during video unless the device allows playing both
			mDisablePlayWithVideo = (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("play_audio_and_video", false) == false);
		}
		// When the device allows audio and video together, the listener is not registered, so
		// videos never pause audio.
		if (mDisablePlayWithVideo)
			MixElement.setMediaListener(mEventVideoPlaying);
	}

	@Override
	public int preloadTimer(){ return Element.getSourceParam(mSource, "preload_timer", 0); }
	@Override
	public void setSourceText(String sourceid){ }
	@Override
	public void prepareSource(){}
	@Override
	public void setContinuous(boolean continuous){}

	@Override
	public void setSource(MixElement parent, JSONObject source) 
	{
		mParent = parent;
		mSource = source;
		// Looping defaults to false when the key is missing.
		mIsLooping = Element.getSourceParam(mSource, "looped", false);
		// A remote source keeps its url as is; a local one keeps only the file name under the
		// element directory, so "a/b/song.mp3" becomes dir + "/audio/song.mp3". On a JSONException
		// the path is empty and mute and volume are still applied.
		try
		{
			// check if it is local/remote
			if (JSONHandler.getJsonParam(mSource, "is_remote",0) == 1)
			{
				mMediaPath = mSource.getString("url");
			}
			else
			{
				mMediaPath = new File(mSource.getString("url")).getName();
				mMediaPath = FileDetector.getDirElement()+"/"+"audio"+"/"+mMediaPath;
			}
		}
		catch (JSONException e){mMediaPath = "";;e.printStackTrace();}
			
		// Each setter pushes the effective gain to the player, so the volume call sets the final
		// level.
		setMute(Element.getSourceParam(mSource, "mute", false));
		setVolume(Element.getSourceParam(mSource, "volume", 100)/100.0f);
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
	public void startSource() 
	{
		// Registered before playback so the video listener can pause this player later.
		setActiveAudioPlayer(this);
		if (mDisablePlayWithVideo)
		{
			// When a video with sound is active, the source starts paused and the video listener
			// resumes it later.
			boolean videoWithSound = false;
			// Any active video with nonzero volume counts as a video with sound.
			for (MixVideo video : MixVideo.getActivePlayers())
				if (video.getVolume() != 0)
					videoWithSound = true;
			if (videoWithSound)
				pause();
			else
				play();
		}
		else
			play();
		// Audio has nothing to show, so the view stays invisible after starting.
		setVisibility(View.INVISIBLE);
	}
	
	@Override public void destroySource()
	{
		destroyActiveAudioPlayer(this);
	}

	/**
	 * Adds the player once, however many times it is called, and returns whether it is now listed.
	 */
	public boolean setActiveAudioPlayer(MixAudio audio)
	{
		if (mActiveAudioPlayers.contains(audio) == false)
			mActiveAudioPlayers.add(audio);
		
		return mActiveAudioPlayers.contains(audio);
	}

	public static ArrayList<MixAudio> getActivePlayers(){  return mActiveAudioPlayers; }
	/**
	 * The player is released before it leaves the list.
	 */
	public static void destroyActiveAudioPlayer(MixAudio audio)
	{
		audio.release();
		mActiveAudioPlayers.remove(audio);
	}
	
	public static void destroyActiveAudioPlayers()
	{
		for (MixAudio audio: mActiveAudioPlayers)
			audio.release();
		// The list is cleared only after the loop, because removing entries inside a for-each loop
		// would throw ConcurrentModificationException.
		mActiveAudioPlayers.clear();
	}

	public abstract void play(); 
	public abstract void pause(); 
	public abstract void release ();
	protected abstract void setPlayerVolume(float gain);
	
	public abstract long getPlayingPosition();
	public abstract void adjustPlayingPosition(long pos);
	public abstract boolean isPlaying();
	/**
	 * The source's transition, defaulting to the parent's, is resolved through the parent.
	 */
	@Override public String getTransition(){ return mParent.getTransition( Element.getSourceParam(mSource, "transition", mParent.getTransition())); }
	@Override public int getTransitionTimer(){ return Element.getSourceParam(mSource, "transition_timer", mParent.getTransitionTimer()); }
	@Override public int getDuration(){ return Element.getSourceParam(mSource, "duration", 0);}
	@Override public MixElement getParentElement() { return null; }

	public void setMute(boolean mute)
	{
		mIsMuted = mute;
		setPlayerVolume(this.getVolume());
	}
	
	public void setVolume(float volume)
	{
		mVolume = volume;
		setPlayerVolume(getVolume());
	}
	
	public float getVolume()
	{
		// A muted player reports 0 but keeps mVolume, so unmuting restores the earlier level.
		return (mIsMuted)?0:mVolume;
	}
	/**
	 * Audio yields no thumbnail and adds nothing to screenshots.
	 */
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
