/*
 * Plays a JSON-described list of audio clips one after another and wraps back to the first. Each
 * clip comes from a local file or an HTTP stream and has its own delay, duration, loop, volume and
 * mute settings. setup parses sources into parallel arrays indexed by time and schedules runaudio,
 * a state machine run on handler. runaudio loads a clip on a background thread, hands it to the UI
 * thread for asynchronous preparation, and moves on when a duration elapses, a looped clip
 * completes or loading fails. MediaPlayer errors raise errorcount, which a ten-second check turns
 * into the lasting flag returned by hascrashed.
 */
package com.welvabex.elementviews;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvabex.common.AppConfig;
import com.welvabex.utils.FileDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioElement extends Element{



    /**
     * Subdirectory name placed between the element directory and the file name when local paths
     * are built.
     */
    private static String TYPE = "audio";
    private static final String TAG= "AudioElement";

    //State indicators
    private static int audionotloaded = 0;
    /**
     * Values of state; state starts at 0, which is audionotloaded.
     */
    private static int audioprepared = 1;
    private static int audioplaying = 2;
    private static int audiofinishing = 3;

    /**
     * The what code of the periodic error-count check message.
     */
    private static final int ERRORS = 1;

    /**
     * Per-source wait in ms before that source is loaded, applied when the cycle moves to it;
     * delay[0] also holds back the very first load.
     */
    private volatile long [] delay;
    private volatile int state = 0;
    /**
     * Index of the current source; it wraps to 0 after the last one.
     */
    private volatile int time=0;
    private Runnable runaudio;
    private Handler handler;
    private MediaPlayer audioplayer;

    private Runnable errorrunner;

    //Loading media
    private volatile boolean audioloading;
    /**
     * audioloadthreadok is set by the load thread once a data source is accepted, which tells it
     * to hand the player to listener; audioloading above keeps a second load thread from starting
     * while one runs.
     */
    private volatile boolean audioloadthreadok;
    private AudioElementLoadedListener listener;
    private AudioMediaPlayerCreatedListener playerCreatedListener;

    private JSONArray[] param_source;

    /**
     * Per-source play time in ms after which runaudio moves on; -1 means play until completion or
     * an error.
     */
    private volatile long [] durations;

    private volatile String [] srcFiles;
    private volatile boolean [] looped;

    /**
     * Percent, where 100 is full MediaPlayer volume.
     */
    private volatile int [] volume;
    private volatile boolean [] mute;
    private volatile boolean [] isstreamed;

    private boolean beingdestroyed;



    public interface AudioElementLoadedListener{
        void onAudioElementLoaded();
    }

    /**
     * Errors counted since the last ten-second check; each check resets it.
     */
    private volatile int errorcount;

    public interface AudioMediaPlayerCreatedListener{
        void onAudioMediaPlayerCreated();
    }

    /**
     * Set when more than 10 errors fall within one check window and never cleared here; hascrashed
     * returns it.
     */
    private volatile boolean refreshwholetemplate;



    public void setup(){

        beingdestroyed = false;

        // Every per-source array has the length of sources and is indexed by time.
        srcFiles = new String[sources.length()];
        durations = new long[sources.length()];
        delay = new long[sources.length()];
        isstreamed = new boolean[sources.length()];

        looped = new boolean[sources.length()];
        param_source = new JSONArray[sources.length()];

        volume = new int[sources.length()];
        mute = new boolean[sources.length()];



        // Initial player; the first runaudio load releases and replaces it, so the error listener
        // set at the end of setup only covers this instance.
        audioplayer = new MediaPlayer();
        audioplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        // Posts the check message instead of checking directly, so the check runs in handleMessage
        // on the handler's thread.
        errorrunner = new Runnable(){

            @Override
            public void run() {
                Message message = new Message();
                message.what = ERRORS;
                handler.sendMessage(message);
            }
        };



        // Built with no looper argument, so it runs on the thread that calls setup; the ERRORS
        // branch re-arms itself, repeating the check every 10 seconds until destroyElement clears
        // the queue.
        handler = new Handler(){
            public void handleMessage(Message message){
                if(message.what==ERRORS){
                    // More than 10 means 11 or more errors in one window: 11 sets the flag, 10
                    // does not.
                    if(errorcount>10){
                        //reload
                        refreshwholetemplate = true;
                    }
                    errorcount = 0;
                    handler.removeCallbacks(errorrunner);
                    handler.postDelayed(errorrunner,10000);
                }
            }
        };


        // Starts the check cycle at once; this first pass resets errorcount and schedules the next
        // check.
        Message firstmessage = new Message();
        firstmessage.what = ERRORS;
        handler.sendMessage(firstmessage);


        audioloadthreadok = false;
        audioloading = false;
        //playerCreatedListener
        playerCreatedListener = new AudioMediaPlayerCreatedListener(){
            @Override
            public void onAudioMediaPlayerCreated(){
                audioplayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                        if(AppConfig.DEBUG) Log.e(TAG,"onError");
                        errorcount++;

                        if(beingdestroyed) return false;

                        // Retries only when playing or not loaded: in the playing state runaudio
                        // advances to the next source after 300 ms, in the not-loaded state it
                        // starts loading again.
                        if(state==audioplaying||state==audionotloaded){
                            handler.removeCallbacks(runaudio);
                            handler.postDelayed(runaudio,300);
                        }
                        // Returning false lets MediaPlayer also call its completion listener, if
                        // one is set.
                        return false;
                    }
                });
            }
        };
        playerCreatedListener.onAudioMediaPlayerCreated();


        // Called from the load thread after a data source is set; it moves to the UI thread, which
        // requires context to be an Activity, to attach listeners and start asynchronous
        // preparation.
        listener = new AudioElementLoadedListener(){

            @Override
            public void onAudioElementLoaded(){

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        audioplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer){
                                // state passes through audioprepared only until start below
                                // returns.
                                state = audioprepared;
                                audioloading = false;
                                //start now
                                if(looped[time]){
                                    if(AppConfig.DEBUG) Log.i(TAG, "SHOULD BE LOOPED");
                                }

                                //set should loop, volume, should repleat

                                mediaPlayer.start();

                                // Mute takes precedence over volume; otherwise volume 40 gives 40f
                                // / 100 = 0.4f on both channels.
                                if(mute[time]){
                                    float vol = 0;
                                    mediaPlayer.setVolume(vol,vol);
                                }else{
                                    float vol = volume[time];vol/=100;
                                    mediaPlayer.setVolume(vol,vol);
                                }
                                if(AppConfig.DEBUG) Log.i(TAG, "SHOULD BE PLAYING");


                                state = audioplaying;
                                // A duration schedules the move to the next source; with -1 the
                                // clip plays until completion or until an error triggers runaudio.
                                if(durations[time]!=-1){
                                    if(AppConfig.DEBUG) Log.i(TAG, "HMM");
                                    handler.removeCallbacks(runaudio);
                                    handler.postDelayed(runaudio, durations[time]);
                                }


                            }
                        });

                        audioplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer){

                                // Only looped sources advance on completion: runaudio in the
                                // playing state steps time forward, so one source replays itself
                                // and several play in turn; a non-looped clip just stops and waits
                                // for any duration timer already posted.
                                if(looped[time]){
                                    if(AppConfig.DEBUG) Log.i(TAG, "AUDIO COMPLETED..RESTARTING");
                                    state = audioplaying;
                                    handler.removeCallbacks(runaudio);
                                    handler.postDelayed(runaudio,0);

                                }



                            }
                        });

                        audioplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                if(AppConfig.DEBUG) Log.e(TAG, "Audio onError");
                                errorcount++;

                                if(beingdestroyed) return false;


                                if(state==audioplaying||state==audionotloaded){
                                    handler.removeCallbacks(runaudio);
                                    handler.postDelayed(runaudio,300);
                                }

                                return false;
                            }
                        });


                        // The result arrives in onPrepared above.
                        audioplayer.prepareAsync();

                    }
                });

            }

        };


        // Each call acts on state and reschedules itself through handler; this is the only place
        // where time advances.
        runaudio = new Runnable(){

            @Override
            public void run()
            {

                if(state==audionotloaded){
                    //prepare the audio

                    if(audioloadthreadok){
                        if(AppConfig.DEBUG) Log.e(TAG,"SHOULD NOT ENTER HERE");
                    }
                    else{
                        // Prevents a second load thread when runaudio is posted again before the
                        // first finishes, for example by the 300 ms error retry.
                        if(!audioloading){
                        audioloading = true;
                        Thread audioloadThread = new Thread(new Runnable(){
                            @Override
                            public void run() {

                                audioloadthreadok = false;
                                //release the old audio player and create a new one
                                if(audioplayer!=null)
                                {
                                    // The old player is released on this background thread, and
                                    // the new one gets the default error listener before any data
                                    // source is set.
                                    audioplayer.release();
                                    audioplayer = null;
                                }
                                audioplayer = new MediaPlayer();
                                audioplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                playerCreatedListener.onAudioMediaPlayerCreated();

                                audioplayer.reset();

                                // An empty path, or none (a source the setup could not read), is
                                // treated as a clip that ends at once: runaudio fires in 500 ms and
                                // moves to the next source.
                                if(srcFiles[time]!=null && !srcFiles[time].equals("")) {
                                    // Remote http URLs go straight to MediaPlayer; local files are
                                    // opened and passed as a file descriptor.
                                    if (isstreamed[time]) {
                                        try {
                                            audioplayer.setDataSource(srcFiles[time]);
                                            audioloadthreadok = true;
                                        } catch (IllegalArgumentException e) {
                                            errorcount++;
                                            audioloading = false;
                                        } catch (IllegalStateException e) {
                                            errorcount++;
                                            audioloading = false;
                                        } catch (IOException ex) {
                                            // An IOException keeps the not-loaded state and
                                            // retries the same source after 10 seconds.
                                            errorcount++;

                                            state=audionotloaded;
                                            audioloading = false;
                                            audioloadthreadok = false;
                                            handler.removeCallbacks(runaudio);
                                            handler.postDelayed(runaudio,10000);
                                        }
                                    } else {
                                        FileInputStream fileInputStream = null;
                                        try {
                                            fileInputStream = new FileInputStream(srcFiles[time]);

                                        try {
                                        try {
                                            audioplayer.setDataSource(fileInputStream.getFD());

                                            try{
                                                fileInputStream.close();
                                            } catch (IOException e){
                                            }

                                            audioloadthreadok = true;
                                        } catch (IllegalArgumentException e) {
                                            errorcount++;
                                            audioloading = false;
                                        } catch (IllegalStateException e) {
                                            errorcount++;
                                            audioloading = false;
                                        } catch (IOException ex) {
                                            errorcount++;

                                            state=audionotloaded;
                                            audioloading = false;
                                            audioloadthreadok = false;
                                            handler.removeCallbacks(runaudio);
                                            handler.postDelayed(runaudio,10000);
                                        }
                                        } finally{
                                            try{
                                                fileInputStream.close();
                                            } catch (IOException e){
                                                if(AppConfig.DEBUG) Log.i(TAG, "Error clsoing audio");
                                            }
                                        }
                                        } catch (FileNotFoundException e) {
                                            //the file is missing locally, ask for it to be downloaded
                                            e.printStackTrace();
                                            // A missing local file requests a download and is
                                            // skipped like an empty path; the same path is tried
                                            // again when the cycle returns to this index.
                                            AppConfig.APP_Context.requestDownload(srcFiles[time]);
                                            // The playing state makes the next runaudio advance
                                            // time instead of retrying this source.
                                            state=audioplaying;
                                            audioloading = false;
                                            handler.removeCallbacks(runaudio);
                                            handler.postDelayed(runaudio, 500);
                                        }

                                    }

                                }
                                else{
                                    state=audioplaying;
                                    // this means the delay will expire
                                    handler.removeCallbacks(runaudio);
                                    handler.postDelayed(runaudio, 500);
                                    audioloadthreadok = false;
                                    audioloading = false;
                                }

                                //After preparing
                                //We should set a new listener




                                if(audioloadthreadok){
                                    // Reached only after setDataSource succeeded; the flag is
                                    // cleared afterwards so a later not-loaded pass starts from
                                    // false.
                                    listener.onAudioElementLoaded();
                                    audioloadthreadok = false;
                                }



                            }
                        });//->Called different thread

                        audioloadThread.start();

                    }


                    }

                    // Returns without touching time; onPrepared starts the loaded clip.
                    return;
                }//If not loaded..prepare

                if(state==audioprepared){
                    //still loading..Audio Player should start soon
                    return;
                }
                if(state==audioplaying){

                    //update the delay and the duration

                    if(audioplayer!=null){
                        // Stops a clip that is still sounding, for example when its duration timer
                        // fires before it ends.
                        if(audioplayer.isPlaying()){
                            if(AppConfig.DEBUG) Log.w(TAG, "STOPPING OOPS");
                            audioplayer.stop();
                            state = audiofinishing;
                        }
                        // With 3 sources, time 2 becomes 3 % 3 = 0; the next load then waits delay
                        // of the new index.
                        time++;
                        time = time%sources.length();
                        state = audionotloaded;//try to prepare the next clip
                        handler.postDelayed(runaudio,delay[time]);
                    }
                    //Needs to be reprepared(to be created)
                    return;
                }
                //Let the previous audio finish
                if(state==audiofinishing){
                    return;
                }
            }
        };

        // A JSONException stops parsing at that source, so sources from there on may keep array
        // defaults such as a null path, which runaudio treats as an empty clip.
        try {
            for (int i = 0; i < sources.length(); i++) {
                isstreamed[i] = false;
                JSONObject sourcepart = sources.getJSONObject(i);



                // The file name is taken from url for every source, so a local path can be built
                // even for entries that do not stream.
                File dsource = new File(sourcepart.getString("url"));
                String audiofilename = dsource.getName();
                if(audiofilename!=null){
                    String audiourl = sourcepart.getString("url");
                    if(audiourl!=null){
                        // Streaming needs is_remote "1" and an http prefix; any other entry is
                        // looked up by file name under the local element directory.
                        if("1".equals(sourcepart.optString("is_remote"))){
                            if(audiourl.startsWith("http")){
                                isstreamed[i] = true;
                                srcFiles[i] = audiourl;
                            }
                        }
                    }

                    if(!isstreamed[i]) {
                        srcFiles[i] = FileDetector.getDirElement()+"/"+TYPE+"/"+audiofilename;
                    }

                }else{
                    srcFiles[i] = "";
                }

                param_source[i] = null;

                // Defaults are looped, no duration, no delay and full volume; mute stays false
                // from array initialization unless a settings entry sets it.
                looped[i] = true;
                durations[i] = -1;//No duration
                delay[i] = 0;
                volume[i] = 100;

                if (sourcepart.has("param_source")) {
                    try {
                        param_source[i] = sourcepart.getJSONArray("param_source");
                    } catch (Exception e) {
                        param_source[i] = null;
                    }
                }

                if(param_source[i]!=null){


                // Entries are applied in order, so later ones override earlier ones, and any entry
                // lacking volume or mute resets them: [{"volume":40},{"delay":2000}] ends with
                // volume 100.
                for (int j = 0; j < param_source[i].length(); j++) {

                    JSONObject settings = param_source[i].getJSONObject(j);
                    if(settings ==null){}
                    else {
                        if (settings.has("looped")) {

                            looped[i] = settings.getBoolean("looped");
                        }

                        if (settings.has("duration")) {
                            durations[i] = settings.getLong("duration");
                        }
                        if (settings.has("delay")) {
                            delay[i] = settings.getLong("delay");
                        }

                        if(settings.has("volume")){
                            volume[i] = settings.getInt("volume");
                        }else{
                            volume[i] = 100;
                        }

                        //include mute
                        if(settings.has("mute")){
                            mute[i] = settings.getBoolean("mute");
                        }else{
                            mute[i] = false;
                        }


                    }
                }
                }

            }
        } catch (JSONException exc) {


        }catch (Exception exc){
            if(AppConfig.DEBUG) Log.e(TAG, "Other audio exception");
        }



        // With no sources nothing is scheduled and the element stays silent.
        if (delay.length > 0) {
            //delay the Audio to begin playing
            handler.removeCallbacks(runaudio);
            handler.postDelayed(runaudio, delay[0]);
        }


        // Applies only to the initial player; players created by the load thread get
        // playerCreatedListener's listener instead.
        audioplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                errorcount++;


                if(state==audioplaying&&mp.isLooping())

                {
                    handler.removeCallbacks(runaudio);
                    handler.postDelayed(runaudio,0);
                }

                // In the not-loaded state runaudio is retried after 300 ms.
                if(state==audionotloaded){
                    handler.removeCallbacks(runaudio);
                    handler.postDelayed(runaudio, 300);
                }
                //shouldn't be a different file
                return false;
            }
        });





    }

    @Override
    public void cleanUp() {

    }

    public void prepare() {
        //nothing here
//nothing
    }

    @Override
    public void destroyElement() {
        // beingdestroyed is set first so the error listeners that check it stop rescheduling
        // runaudio.
        super.destroyElement();

        beingdestroyed = true;

        if(AppConfig.DEBUG) Log.i(TAG, "DESTROY");

        if(handler!=null) {
            if (runaudio != null) {


                //turn off everything
                handler.removeCallbacks(runaudio);
                handler.removeCallbacks(errorrunner);
                // Also drops the periodic error check and any queued ERRORS message.
                handler.removeCallbacksAndMessages(null);
            }
        }
        if(audioplayer!=null) {

            if (audioplayer.isPlaying()) {
                audioplayer.stop();
            }

            audioplayer.release();
            audioplayer = null;
            if(AppConfig.DEBUG) Log.i(TAG,"Audio is released");
        }




    }

    public void start() {
        //nothing

    }

    @Override
    public boolean hascrashed() {
        // Stays true once set by the error check.
        return refreshwholetemplate;
    }
}
