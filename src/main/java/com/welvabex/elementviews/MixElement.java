/*
 * Builds media views from this element's JSON sources and plays them as a slideshow, driving each
 * step through messages on one static Handler shared by every instance. setup creates a single
 * media view, a ViewAnimator holding several, or a blank placeholder. Playback moves through a
 * chain of messages: SET_DURATION schedules GO_NEXT, which queues START_NEXT, then GO_TO_VIEW
 * (prepare the next source), then START_VIEW (start it and animate the switch). Each step is
 * reported to registered MixWeb monitors, and static media listeners hear about every prepare,
 * start and destroy. destroyElement raises mBeingDestroyed and drops this element's queued
 * messages, so no later step runs.
 */
package com.welvabex.elementviews;

import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGif;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGlide;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageStd;
import com.welvabex.elementviews.mixmedia.MixBlank;
import com.welvabex.elementviews.mixmedia.MixCampaign;
import com.welvabex.elementviews.mixmedia.MixExternal;
import com.welvabex.elementviews.mixmedia.MixMediaActions;
import com.welvabex.elementviews.mixmedia.MixMediaEvent;
import com.welvabex.elementviews.mixmedia.MixText;
import com.welvabex.elementviews.mixmedia.MixVideo;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.elementviews.mixmedia.Players.MixAudioExo;
import com.welvabex.elementviews.mixmedia.Players.MixVideoAndroid;
import com.welvabex.elementviews.mixmedia.Players.MixVideoExo;
import com.welvabex.serversync.SyncElement;
import com.welvabex.utils.JSONHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixElement extends Element {

    /**
     * Message.what carries the ordinal and the handler maps it back with values(), while name() is
     * the text sent to web monitors and to sync slaves, so renaming a constant changes what those
     * receivers see.
     */
    public enum MSG_VIEW {ERRORS, START_VIEW, GO_TO_VIEW , GO_NEXT, SET_DELAY, SET_DURATION, CHECK_MEDIA_CRASH , MEDIA_COMPLETED, LAST_INDEX, START_NEXT, SOURCE_EVENT}

    /**
     * Created only when there are two or more sources; with one or zero sources the view is itself
     * a MixMediaActions, and index lookups check for that before using this.
     */
    private ViewAnimator mViewFlipper;
    /**
     * Kept equal to mCurrentIndex by setCurrentIndex and passed to setDisplayedChild.
     */
    private int mDisplayIndex = 0;
    /**
     * Index shown before the latest setCurrentItem; the out-animation listener destroys this
     * item's source once the switch finishes.
     */
    private int mPrevious = 0;
    /**
     * Timestamp of the last getEventTimer call, used only for debug logging.
     */
    private long mPrevEvent = 0;
    public String TAG = "MixElement";
    /**
     * Set when a source crashes a second time; after that CHECK_MEDIA_CRASH no longer restarts
     * anything.
     */
    public boolean mHasCrashed = false;
    /**
     * Sources already restarted once after a crash; an entry is removed when that source is
     * destroyed after a transition, so it may be restarted once again on its next showing.
     */
    private ArrayList<MixMediaActions> mCrashedElement = new ArrayList<MixMediaActions>();
    /*
        Accessible from child.
     */
    public ArrayList<MixMediaActions> mMediaList = new ArrayList<MixMediaActions>();
    /**
     * Gate for automatic advancing, checked by GO_NEXT and startView.
     */
    public boolean mEnableSlideshow = true;
    /**
     * Checked by the handler and the animation listener so nothing runs against an element being
     * torn down.
     */
    public boolean mBeingDestroyed;
    /**
     * Web items that receive notifyWeb calls for each handler step.
     */
    public ArrayList<MixWeb> mWebNotifiers = new ArrayList<>();
    /**
     * When this element reaches LAST_INDEX, its parent is sent GO_NEXT, so a nested element
     * advances the outer one.
     */
    public MixElement mParentElement = null;
    private int mCurrentIndex = 0;


    /**
     * Static, so listeners are shared by every MixElement and hear about sources from all of them.
     */
    private static final ArrayList<MixMediaEvent> mMediaListeners = new ArrayList<MixMediaEvent>();


    public interface IMediaExecute {
        public void change(MixMediaActions mMedia);
    }

    /**
     * Calls the callback once per item, in list order.
     */
    public void executeMedia(IMediaExecute execute) {
        for (MixMediaActions media : mMediaList) {
            execute.change(media);
        }
    }

    /*
        Helper class to handle msg send by handler.
     */

    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One Handler serves all elements; msg.obj is the element that posted the message.
            final MixElement mixElement = (MixElement)msg.obj;
            if (mixElement.mBeingDestroyed) {
                return;
            }
            // Clears any other pending message of the same kind for this element. A burst of
            // identical triggers then runs once, and a delayed duplicate cannot fire a second time
            // later. Source events each carry their own code and data, so they are all delivered.
            if (msg.what != MSG_VIEW.SOURCE_EVENT.ordinal())
                removeMessages(msg.what, msg.obj);
            // Crash checks are left out of the debug log.
            if (AppConfig.DEBUG && msg.what != MSG_VIEW.CHECK_MEDIA_CRASH.ordinal() )
                Log.d("MixHandler", " Handler " + mixElement.element_id + ": " + msg.arg1 + " - (" + mixElement.getEventTimer() + ")"+ MSG_VIEW.values()[msg.what].toString());

            switch (MSG_VIEW.values()[msg.what]) {
                // Waits for the current source's "delay" parameter (0 if absent) and then runs
                // SET_DURATION; a delay of 0 posts it at once.
                case SET_DELAY:
                    mixElement.triggerHandler(
                            Element.getSourceParam(mixElement.getCurrentItem().getJsonSource(), "delay", 0),
                            MSG_VIEW.SET_DURATION);
                    break;
                // A negative duration means the current item never advances on its own, and only
                // the element marked mFirstInTile drives timing.
                case SET_DURATION:{
                    int mDuration = mixElement.getCurrentItem().getDuration();
                    if ( mDuration < 0 || !mixElement.mFirstInTile)
                        break;
                    // Fires GO_NEXT early by the next item's preload time, for example duration
                    // 10000 and preload 2000 give GO_NEXT after 8000 ms; if preload is equal to or
                    // greater than the duration, GO_NEXT is posted with no delay.
                    int preload = mDuration - mixElement.getNextItem().preloadTimer();
                    if (preload > 0)
                        mixElement.triggerHandler(preload , MSG_VIEW.GO_NEXT);
                    else
                        mixElement.triggerHandler(MSG_VIEW.GO_NEXT);
                }
                    break;
                case GO_NEXT: {
                    if (!mixElement.mEnableSlideshow || !mixElement.mFirstInTile ) {
                        break;
                    }
                    int nextIndex = 0;
                    // With a single media view every advance passes the last index: LAST_INDEX is
                    // queued and the view restarts at 0 only when looping is on.
                    if(mixElement.view instanceof MixMediaActions){
                        mixElement.triggerHandler(MSG_VIEW.LAST_INDEX);
                        if (mixElement.mEnableLooping){
                            nextIndex = 0;
                        }else {
                            break;
                        }
                    } else {
                        // With 3 items at index 2, nextIndex becomes 3, which is not below 3, so
                        // LAST_INDEX is queued and the index wraps to 0 or advancing stops.
                        nextIndex = mixElement.getCurrentIndex() + 1;
                        if (nextIndex >= mixElement.getChildCount()){
                            mixElement.triggerHandler(MSG_VIEW.LAST_INDEX);
                            if (mixElement.mEnableLooping){
                                nextIndex = 0;
                            }else {
                                break;
                            }
                        }
                    }
                    mixElement.notifyMonitoredElement(MSG_VIEW.GO_NEXT , nextIndex);
                    final MixMediaActions mNextMedia = mixElement.mMediaList.get(nextIndex);
                    // The next item's transition settings travel as JSON, become a Bundle in
                    // triggerHandler, and are read back in GO_TO_VIEW and START_VIEW.
                    JSONObject mTransitionParam = new JSONObject();
                    try {
                        mTransitionParam.put("transition", mNextMedia.getTransition());
                        mTransitionParam.put("transition_timer", mNextMedia.getTransitionTimer());
                        mTransitionParam.put("preload_timer", mNextMedia.preloadTimer());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mixElement.triggerHandler( MSG_VIEW.START_NEXT , nextIndex , mTransitionParam );
                }
                break;
                case START_NEXT: {
                    int nextIndex = 0;

                    // An arg1 of -1 means no index was given, so item 0 is used.
                    if (msg.arg1 != -1)
                        nextIndex = msg.arg1;

                    // In sync mode the leading element first sends GO_TO_VIEW to slave elements,
                    // then delays its own GO_TO_VIEW by the latency SyncElement reports.
                    if (mixElement.mFirstInTile && SyncElement.enableSync){
                        SyncElement.notifySlaveElement(mixElement , MSG_VIEW.GO_TO_VIEW.toString() , nextIndex , JSONHandler.bundleToJsonObj(msg.getData()) );
                        mixElement.triggerHandler(SyncElement.getElementLatency() , MSG_VIEW.GO_TO_VIEW, nextIndex, msg.getData());
                    } else
                        mixElement.triggerHandler( MSG_VIEW.GO_TO_VIEW , nextIndex , msg.getData() );
                }
                break;

                case LAST_INDEX:
                    // notify to web handler about last page.
                    mixElement.notifyMonitoredElement( MSG_VIEW.LAST_INDEX , mixElement.getCurrentIndex());
                    // Hands the advance to the enclosing element, if any, once this one has shown
                    // its last item.
                    if(mixElement.mParentElement != null){
                        mixElement.mParentElement.triggerHandler(MSG_VIEW.GO_NEXT);
                    }
                    break;
                case START_VIEW: {
                    int nextIndex = 0;
                    if (msg.arg1 != -1)
                        nextIndex = msg.arg1;
                    mixElement.notifyMonitoredElement( MSG_VIEW.START_VIEW , nextIndex);

                    // Transition and timer come from the message data when present and otherwise
                    // fall back to the target item's own values.
                    final JSONObject mTransitionParam = JSONHandler.bundleToJsonObj(msg.getData());
                    final MixMediaActions mNextMedia = mixElement.mMediaList.get(nextIndex);
                    final String transition = JSONHandler.getJsonParam(mTransitionParam, "transition",
                            mNextMedia.getTransition());

                    final int delayTime = JSONHandler.getJsonParam(mTransitionParam, "transition_timer",
                            mNextMedia.getTransitionTimer());

                    mixElement.startView(nextIndex, transition, delayTime);

                }
                break;
                case GO_TO_VIEW: {

                    int nextIndex = 0;
                    if (msg.arg1 != -1)
                        nextIndex = msg.arg1;

                    final JSONObject mTransitionParam = JSONHandler.bundleToJsonObj(msg.getData());
                    final MixMediaActions mNextMedia = mixElement.getItem(nextIndex);
                    int preload_delay = -1;

                    // The preload wait comes from the message data, then from the item itself when
                    // the data has none (-1).
                    preload_delay = JSONHandler.getJsonParam(mTransitionParam, "preload_timer",
                            -1);

                    if (preload_delay == -1) {
                        preload_delay = mNextMedia.preloadTimer();
                    }

                    // A positive wait shorter than the transition timer is raised to it, for
                    // example preload 500 with transition 1500 waits 1500 ms; a wait of 0 or less
                    // starts the view at once.
                    if (preload_delay > 0 && mNextMedia.getTransitionTimer() > preload_delay) {
                        preload_delay = mNextMedia.getTransitionTimer();
                    }
                    // The next source is prepared now but only started when START_VIEW runs after
                    // the wait.
                    notifyPrepare(mNextMedia);
                    mNextMedia.prepareSource();
                    if (preload_delay > 0)
                        mixElement.triggerHandler(preload_delay , MSG_VIEW.START_VIEW, nextIndex, mTransitionParam);
                    else
                        mixElement.triggerHandler( MSG_VIEW.START_VIEW, nextIndex, mTransitionParam);

                }
                break;
                // Any exception, such as a bad display index, is printed and the check ends.
                case CHECK_MEDIA_CRASH:
                    // Check video running, perhaps it has crashed
                    try {
                        // Nothing to do when the element is already marked crashed or the
                        // displayed source reports no crash.
                        if (mixElement.mHasCrashed || !mixElement.getDisplayItem().checkHasCrashed()) {

                        } else {
                            // Restart the crashed source once; a second crash marks the element as crashed
                            final MixMediaActions mMediaView = mixElement.getDisplayItem();
                            // The first crash of a source restarts it fully; if the same source
                            // crashes again while still recorded, the element is marked crashed
                            // instead.
                            if( mixElement.addCrashedElement(mMediaView) ){
                                mMediaView.destroySource();
                                mMediaView.prepareSource();
                                mMediaView.startSource();
                            } else
                                mixElement.mHasCrashed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MEDIA_COMPLETED:
                    // Reports completion to the monitors with the current index.
                    mixElement.notifyMonitoredElement( MSG_VIEW.MEDIA_COMPLETED, mixElement.getCurrentIndex());
                    break;
                case SOURCE_EVENT:
                    final Bundle msgData = msg.getData();
                    // The event code in arg1 is passed as the extra value, and the Bundle is
                    // turned back into JSON.
                    mixElement.notifyMonitoredElement(MSG_VIEW.SOURCE_EVENT,
                            mixElement.getCurrentIndex(), msg.arg1, (msgData != null ? JSONHandler.bundleToJsonObj(msgData) : null));
            }
        }
    };

    /**
     * Despite its name, msgWhat is the index of the item to show. A lone item is made continuous
     * so it never advances; with more items and slideshow enabled, SET_DURATION is scheduled after
     * the item's "delay" parameter, for example 3000 gives SET_DURATION after 3000 ms.
     */
    protected void startView(int msgWhat, String transition,int delayTime ){
        setCurrentItem(msgWhat, transition , delayTime);
        if( getChildCount() == 1) {
            getCurrentItem().setContinuous(true);
        } else if(getChildCount() > 1 && mEnableSlideshow && mFirstInTile) {
            int mDuration = Element.getSourceParam(getCurrentItem().getJsonSource(), "delay",0);
            if( mDuration > 0)
                triggerHandler(mDuration, MSG_VIEW.SET_DURATION);
            else
                triggerHandler(MSG_VIEW.SET_DURATION);
        }
    }

    /**
     * Returns true and records the source the first time; returns false if it is already recorded.
     */
    protected boolean addCrashedElement(MixMediaActions mMediaView){
        if(mCrashedElement.contains(mMediaView))
            return false;
        mCrashedElement.add(mMediaView);
        return true;
    }

    /**
     * Ignores a web element that is already registered, so each monitor is notified once per
     * event.
     */
    public void setMonitorElement(MixWeb mWebElement) {
        if (!mWebNotifiers.contains(mWebElement))
            mWebNotifiers.add(mWebElement);
    }

    public void setDisplayIndex(int mDisplayIndex) {
        this.mDisplayIndex = mDisplayIndex;
    }

    /**
     * Counts loaded media items rather than view children; disabled campaigns are skipped in
     * setup, so this can be less than the number of sources.
     */
    public int getChildCount(){
        return mMediaList.size();
    }

    public void notifyMonitoredElement(MSG_VIEW msgid, int windex) {
        notifyMonitoredElement(msgid, windex , 0 , null);
    }

    /**
     * A null payload becomes an empty JSON object before it is sent to each monitor with the
     * message name.
     */
    public void notifyMonitoredElement(MSG_VIEW msgid, int windex , int extra , JSONObject data) {
        if (data == null)
            data = new JSONObject();
        for (MixWeb notifyNew : mWebNotifiers) {
            notifyNew.notifyWeb(element_id , windex, msgid.name() , extra , data);
        }
    }

    @Override
    public String getTransition(String transition){
        // "random" in any case is replaced by an entry of mTransitionList; Math.random() is below
        // 1, so with 4 entries and 0.99 the index is 3. Other values, including null, are returned
        // as given.
        if(transition != null && transition.equalsIgnoreCase("random")){
            transition =  mTransitionList[(int) (Math.random() * mTransitionList.length )];
        }

        return transition;
    }

    @Override
    public void deviceInfoChanged(JSONObject update){
        for (MixMediaActions media : mMediaList) {
            media.deviceInfoChanged(update);
        }
    }

    @Override
    public void deviceOnlineChanged(){
        for (MixMediaActions media : mMediaList) {
            media.deviceOnlineChanged();
        }
    }

    /**
     * Reads the container's tag: a Template is returned directly, a MixCampaign gives its
     * template, and anything else or no tag gives null.
     */
    public Template getParentTemplate(){
        if( mflay.getTag() != null){
            try {
                if(mflay.getTag()instanceof Template) {
                    return (Template)mflay.getTag();
                }
                if(mflay.getTag()instanceof MixCampaign) {
                    return ((MixCampaign)mflay.getTag()).getTemplate();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setActiveSource(int sourceIndex){
        // No transition and a timer of -1, so the target item's own transition timer is used when
        // the view starts.
        setActiveSource(sourceIndex , null , -1);
    }

    public void setActiveSource(int sourceIndex, String transition, int delayTime){
        // Indexes outside the list are ignored.
        if (sourceIndex>=getChildCount() || sourceIndex < 0)
            return;

        MixMediaActions mNewMedia = getItem(sourceIndex);
        JSONObject mTransitionParam = new JSONObject();
        transition = getTransition(transition);
        try {
            mTransitionParam.put("transition", transition != null ? transition : "");
            mTransitionParam.put("transition_timer", delayTime);
            // A timer of 0 also means no preload wait; otherwise the item's preload time is used.
            mTransitionParam.put("preload_timer", (delayTime == 0 ? 0 : mNewMedia.preloadTimer()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pending advances and view starts are cancelled so an earlier queued switch cannot
        // override this one.
        triggerStopHandler(MSG_VIEW.GO_NEXT);
        triggerStopHandler(MSG_VIEW.START_VIEW);
        triggerHandler( MSG_VIEW.START_NEXT , sourceIndex , mTransitionParam );
    }

    @Override
    public int getActiveSource(){
        return getDisplayIndex();
    }

    public JSONArray generateThumbSources(int quality) {
        JSONArray thumbSources = new JSONArray();
        // A single media view, including the blank placeholder, gives one entry; otherwise each
        // ViewAnimator child that is a media item gives one.
        if(view instanceof MixMediaActions){
            final MixMediaActions source = (MixMediaActions)view;
            final JSONObject jsonSource = source.getJsonSource();
            try {
                // thumb_path is put into the object that getJsonSource returns.
                jsonSource.put("thumb_path", source.generateThumb(quality));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            thumbSources.put(jsonSource);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                if ( ((ViewGroup) view).getChildAt(i) instanceof MixMediaActions) {
                    MixMediaActions source = (MixMediaActions)((ViewGroup)view).getChildAt(i);
                    final JSONObject jsonSource = source.getJsonSource();
                    try {
                        jsonSource.put("thumb_path", source.generateThumb(quality));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    thumbSources.put(jsonSource);
                }
            }
        }
        return thumbSources;
    }

    @Override
    public void setSourceText(int sourceIndex, String text){
        // Indexes outside the list are ignored.
        if (sourceIndex>=getChildCount() || sourceIndex < 0)
            return;
        getItem(sourceIndex).setSourceText(text);
    }

    @Override
    public void cleanUp(){
        for (MixMediaActions mMedia : mMediaList) {
            // Only web items are cleaned up here.
            if (mMedia instanceof MixWeb )
                ((MixWeb) mMedia).cleanUp();
        }
    }

    @Override
    public void setSlideshow(boolean state){
        mEnableSlideshow = state;
        // Turning the slideshow on schedules timing again and lets items end; turning it off
        // cancels a pending SET_DURATION and makes items continuous. A GO_NEXT that is already
        // queued still stops on the mEnableSlideshow check.
        if( state ){
            triggerHandler(MSG_VIEW.SET_DURATION);
            for (MixMediaActions mMedia : mMediaList) {
                mMedia.setContinuous(false);
            }
        }
        else {
            triggerStopHandler(MSG_VIEW.SET_DURATION);
            try {
                for (MixMediaActions mMedia : mMediaList) {
                    mMedia.setContinuous(true);
                }
            }catch (Exception e){}
        }

    }

    @Override
    public void pause(){
        // Only video and campaign items are paused; other types keep running.
        for (MixMediaActions media : mMediaList) {
            if (media instanceof MixVideo) {
                ((MixVideo) media).pause();
            }
            if (media instanceof MixCampaign) {
                ((MixCampaign) media).pause();
            }
        }
    }

    @Override
    public void play(){
        // Only video and campaign items are resumed.
        for (MixMediaActions media : mMediaList) {
            if (media instanceof MixVideo) {
                ((MixVideo)media).play();
            }
            if (media instanceof MixCampaign) {
                ((MixCampaign)media).play();
            }
        }
    }

    /**
     * Returns the milliseconds since the previous call, or 0 when debugging is off, and moves the
     * baseline to now.
     */
    public long getEventTimer(){
        if(AppConfig.DEBUG == false)
            return 0;
        long curTime = System.currentTimeMillis();
        long timeDifference = curTime - mPrevEvent;
        mPrevEvent = curTime;
        return timeDifference;
    }

    @Override
    public void prepare(){
        // Only the first item is prepared; later items are prepared by GO_TO_VIEW before they are
        // shown.
        notifyPrepare(getItem(0));
        getItem(0).prepareSource();
    }

    @Override
    public void start(){
        // Nothing starts when no items were loaded.
        if (getChildCount() == 0) //NO data to play
            return;

         /*
            Check for sync mode , if sync then notify to other element.
        */
        if ( mFirstInTile && SyncElement.enableSync){
            // Slaves are sent GO_TO_VIEW for index 0 with no transition data.
            SyncElement.notifySlaveElement( this , MSG_VIEW.GO_TO_VIEW.toString() , 0 , null);
        }
        /*
            Start at begining with custom transition delayMillis.
         */
        startView(0 , "" , 1000);
    }

    @Override
    public void setup() {
        // Resets the debug timer baseline so the first logged gap does not count from the epoch.
        if(AppConfig.DEBUG)getEventTimer();
        mMediaList.clear();
        // A failure here is printed and leaves the list empty.
        if( sources.length() == 1 ){
            try {
                MixMediaActions mNewItem =  createViewFromSource(sources.getJSONObject(0));
                mMediaList.add(mNewItem);
                view = (View)mNewItem;
                mflay.addView(view , mflayLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sources.length() > 1) {
            mViewFlipper = new ViewAnimator(context );
            // The animator is tagged with this element.
            mViewFlipper.setTag(this);
            try {
                for (int i = 0; i < sources.length(); i++) {
                    MixMediaActions mNewItem =  createViewFromSource(sources.getJSONObject(i));
                    // Disabled campaigns are left out of both the list and the animator, so list
                    // positions match animator child positions.
                    if( mNewItem instanceof MixCampaign && ((MixCampaign)mNewItem).isDisable() == true )
                        continue;
                    mMediaList.add(mNewItem);
                    mViewFlipper.addView((View)mNewItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            view = mViewFlipper;
            mflay.addView(view , mflayLayoutParams);
        } else {
            // With no sources a blank item fills the space, so the list holds one entry.
            view = new MixBlank(context);
            mMediaList.add((MixMediaActions)view);
            mflay.addView(view , mflayLayoutParams);
        }
    }

    /**
     * A lone item just has its source restarted, with no animation. Otherwise the new item's
     * source starts first and then the animator switches to it; a negative delay uses the item's
     * own transition timer.
     */
    protected void setCurrentItem(int msgWhat, String transition, int delay_time) {
        if( getChildCount() == 1 ) {
            notifyStart(getCurrentItem());
            getCurrentItem().startSource();
            return;
        }
        // Captured before the index changes, so the listener below knows which item to destroy.
        mPrevious = getDisplayIndex();
        if(mMediaList.size()==0)
            return;
        final MixMediaActions mNewMedia = (MixMediaActions) mMediaList.get(msgWhat);
        setCurrentIndex(msgWhat); // track index position.
        notifyStart(mNewMedia);
        mNewMedia.startSource();
        if (delay_time < 0)
            delay_time = mNewMedia.getTransitionTimer();

        if (transition == null)
            transition = "";
        // Reselecting the shown index only refreshes the display, with no animation and no
        // destroy.
        if (mPrevious == msgWhat) {
            mViewFlipper.setDisplayedChild(mDisplayIndex);
            return;
        }

        // "fade" and transitions starting with "page" (which become the matching "slide" name, for
        // example "page left" -> "slide left") animate one side only: going backward animates the
        // outgoing view, and going forward animates the incoming one.
        if (transition.length() >= 4 && ( transition.equalsIgnoreCase("fade") || transition.substring(0, 4).equalsIgnoreCase("page")) ) {
            // "page left" becomes "slide left", and "fade" stays unchanged.
            if(!transition.equalsIgnoreCase("fade")) transition = "slide" + transition.substring(4);
            if (mPrevious > msgWhat) {
                mViewFlipper.setInAnimation(getAnimation(true , "" , delay_time));
                mViewFlipper.setOutAnimation(getAnimation(false , transition , delay_time));
            } else {
                mViewFlipper.setInAnimation(getAnimation(true , transition , delay_time));
                mViewFlipper.setOutAnimation(getAnimation(false , "" , delay_time));
            }
        } else {
            // Every other name, including an empty one, is used for both the incoming and outgoing
            // animations.
            mViewFlipper.setInAnimation(getAnimation (true , transition , delay_time));
            mViewFlipper.setOutAnimation(getAnimation(false , transition , delay_time));
        }
        mViewFlipper.setDisplayedChild(mDisplayIndex);
        mViewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Destruction already released the sources.
                if (MixElement.this.mBeingDestroyed)
                    return;

                // If the switch has already returned to the previous index, its source is kept.
                if (mPrevious != getCurrentIndex()) {
                    final MixMediaActions mMedia = getItem(mPrevious);

                    notifyDestroy(mMedia);
                    mMedia.destroySource();
                    // Frees the source to be restarted after a crash on its next showing.
                    mCrashedElement.remove(mMedia);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int mCurrentIndex) {
        // Keeps the display index in step with the current index.
        this.mCurrentIndex = mCurrentIndex;
        setDisplayIndex(mCurrentIndex);
    }

    protected MixMediaActions getCurrentItem() {
        return getItem(mCurrentIndex);
    }

    protected MixMediaActions getDisplayItem(){
        // With a single media view the view itself is the displayed item.
        if(view instanceof MixMediaActions)
            return (MixMediaActions)view;
        return getItem(getDisplayIndex());
    }

    public int getDisplayIndex(){
        if(view instanceof MixMediaActions)
            return 0;
        // Reads the position actually shown by the animator.
        return mViewFlipper.getDisplayedChild();
    }

    public int getPreviousIndex() {
        return mPrevious;
    }

    public int getNextIndex() {
        // Wraps around, for example with 3 items and current index 2 the next index is 0.
        int nextIndex = mCurrentIndex + 1;
        if (nextIndex >= getChildCount())
            nextIndex = 0;
        return nextIndex;
    }

    public int getItemIndex(View view) {
        // Returns -1 when the view is not in the list.
        return mMediaList.indexOf(view);
    }

    public MixMediaActions getPreviousItem() {
        return getItem(getPreviousIndex());
    }

    public MixMediaActions getNextItem() {
        return getItem(getNextIndex());
    }

    public MixMediaActions getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return mMediaList.get(index);
    }

    /** public utils methods **/

    public void checkVideoRunning() {
        // Several checks queued before one runs collapse into a single check, because the handler
        // drops other pending messages of the same kind.
        triggerHandler(MSG_VIEW.CHECK_MEDIA_CRASH);
    }

    @Override
    public boolean hascrashed(){
        return mHasCrashed;
    }

    @Override
    public void destroySources() {
        for (MixMediaActions sources: mMediaList) {
            // Listeners are told before each source is destroyed.
            notifyDestroy(sources);
            sources.destroySource();
        }
    }

    @Override
    public void destroyElement() {
        super.destroyElement();
        // Set first so messages and animation callbacks already in flight bail out.
        mBeingDestroyed = true;
        // Drops only messages whose object is this element; other elements' messages stay queued.
        mHandler.removeCallbacksAndMessages(this);
        mCrashedElement.clear();
        // Failures while tearing down are printed and the rest of the steps are skipped.
        try {
            destroySources();
            if (view instanceof ViewGroup)
                ((ViewGroup) view).removeAllViews();
            mflay.removeView(view) ;
            mMediaList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMediaListener(MixMediaEvent mMediaEvent){
        // Adding a listener twice has no effect.
        if( !mMediaListeners.contains(mMediaEvent))
            mMediaListeners.add(mMediaEvent);
    }

    public static void removeMediaListener(MixMediaEvent mediaEvent){
        // Passing null removes every listener.
        if(mediaEvent == null)
            mMediaListeners.clear();
        else if( mMediaListeners.contains(mediaEvent))
            mMediaListeners.remove(mediaEvent);
    }

    /**
     * Calls every registered listener before a source prepares.
     */
    public static void notifyPrepare(MixMediaActions source){
        for(MixMediaEvent eventNotify : mMediaListeners){
            eventNotify.prepareSource(source);
        }
    }

    /**
     * Calls every registered listener as a source starts.
     */
    public static void notifyStart(MixMediaActions source){
        for(MixMediaEvent eventNotify : mMediaListeners){
            eventNotify.startSource(source);
        }
    }

    /**
     * Calls every registered listener before a source is destroyed.
     */
    public static void notifyDestroy(MixMediaActions source){
        for(MixMediaEvent eventNotify : mMediaListeners){
            eventNotify.destroySource(source);
        }
    }

    /**
     * Sends no payload with the message.
     */
    public void triggerHandler(long delay , MSG_VIEW viewid , int arg1){
        triggerHandler(delay , viewid , arg1 , null);
    }

    /*
        Default method to start event , any modification should update here.
     */

    public void triggerHandler(long delay , MSG_VIEW viewid , int arg1, Object data){
        // arg1 is an item index or -1 for none, arg2 is always 0, and this element rides as the
        // object so the handler and removal calls can find it.
        final Message msg = mHandler.obtainMessage( viewid.ordinal() , arg1 , 0 ,this);
        // JSON is converted to a Bundle, a Bundle is used as is, and any other type is dropped.
        if(data != null ){
            if (data instanceof JSONObject)
                msg.setData(JSONHandler.jsonToBundle((JSONObject)data));
            else if (data instanceof Bundle)
                msg.setData((Bundle)data);
        }

        // A delay of 0 sends the message right away.
        if(delay != 0)
            mHandler.sendMessageDelayed(msg, delay);
        else
            mHandler.sendMessage(msg);

    }

    public void triggerHandler(MSG_VIEW viewid , int arg1, Object data){
        // Posts the message with no delay.
        triggerHandler(0, viewid ,arg1, data);
    }

    public void triggerHandler(MSG_VIEW viewid , int arg1){
        // Posts the message with no delay and no payload.
        triggerHandler(0, viewid , arg1);
    }

    public void triggerHandler(long delay , MSG_VIEW viewid){
        // Posts the message with no index and no payload.
        triggerHandler(delay , viewid , -1);
    }

    public void triggerHandler(MSG_VIEW viewid){
        // Posts the message at once with no index and no payload.
        triggerHandler(0, viewid , -1);
    }

    public void triggerStopHandler(MSG_VIEW viewid){
        // Removes only this element's pending messages of that kind.
        mHandler.removeMessages(viewid.ordinal(), this);
    }

    public boolean triggerHandlerExist(MSG_VIEW viewid){
        // Looks at messages of that kind from every element, not only this one.
        return mHandler.hasMessages(viewid.ordinal());
    }

    private MixMediaActions createViewFromSource(JSONObject jSource){
        MixMediaActions mView ;
        try {
            // A missing "type" throws and leads to the blank fallback below.
            final String type = jSource.getString("type");
            if (type.equals("image")) {
                String saveName = JSONHandler.getJsonParam(jSource, "save_name", "");
                String imgViewer = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("image_player", "glide");
                // A save_name ending in "gif" in any case selects the GIF viewer before any device
                // setting is checked.
                if( saveName.length() > 3 && saveName.substring(saveName.length()-3).equalsIgnoreCase("gif"))
                    mView = new MixImageGif(context);
                else if( imgViewer.equalsIgnoreCase("glide") && !AppConfig.APP_Context.mInitializecheck.getDeviceInfo("image_view","").equalsIgnoreCase("surface")){
                    mView = new MixImageGlide(context);
                }
                else{
                    mView = new MixImageStd(context);
                }
            } else if (type.equals("video")) {
                String videoPlayer = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_player", "");
                // The platform player is used when it is asked for, or when no player is set and
                // the API level is below 18; otherwise the Exo player is used.
                if( ( videoPlayer.isEmpty() && Build.VERSION.SDK_INT < 18 )  || videoPlayer.equalsIgnoreCase("android"))
                    mView = new MixVideoAndroid(context);
                else
                    mView = new MixVideoExo(context);
            } else if (type.equals("audio")) {
                mView = new MixAudioExo(context);
            } else if (type.equals("external")) {
                mView = new MixExternal(context);
            } else if (type.equals("web")) {
                mView = new MixWeb(context);
            } else if (type.equals("text")) {
                mView = new MixText(context);
            } else if (type.equals("campaign")) {
                mView = new MixCampaign(context);
            } else {
                mView = new MixBlank(context);
            }
            // The item gets this element and its JSON source before it is returned.
            mView.setSource(this, jSource);
            ((View)mView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View mview, final MotionEvent event) {
                    // Only the first touch-down is forwarded, and returning true consumes every
                    // touch event on the item.
                    if( event.getAction() == MotionEvent.ACTION_DOWN){
                        MixWeb.notifyDeviceTouched(mview, event);
                    }
                    return true;
                }
            });
            return mView;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives a blank item with no source set.
            return new MixBlank(context);
        }
    }

    @Override
    public void getScreenShot(Canvas canvas) {
        // Draws only the current item into the canvas.
        MixMediaActions mMedia = getCurrentItem();
        mMedia.addToScreenShot(canvas);
    }

    public void setParent(MixElement parent){
       // The parent is sent GO_NEXT when this element reaches its last item.
       mParentElement = parent;
    }
}
