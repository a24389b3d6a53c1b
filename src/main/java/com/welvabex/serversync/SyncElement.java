/*
 * Keeps videos and paged elements on several tiled devices in step by exchanging JSON messages
 * over SyncBoardcast. Every message is a JSON array of headers shaped as {type, videos or
 * elements}, or an update request {type "update", from, list} that carries such headers. The side
 * whose elements have mFirstInTile set pushes state with notifyAllSlaves and the notify methods.
 * The other side asks with requestMasterSync, the first side answers only the asking device
 * through performUpdateRequest, and syncFromOtherDevice applies whatever arrives. Both view scans
 * walk the template view returned by the app context.
 */
package com.welvabex.serversync;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.mixmedia.MixVideo;
import com.welvabex.utils.JSONHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncElement {
    public static final String TAG = "SyncElement";
    public static boolean IsMaster=true;
    public static boolean IsDeviceMirroring=false;
    /**
     * Gates every sender and performUpdateRequest; syncFromOtherDevice still applies incoming
     * video and element packets while it is false.
     */
    public static boolean enableSync=false;

    /**
     * Asks the device info for element_latency, passing the tile layout's element_latency as the
     * fallback, or 10 when the layout has none.
     */
    public static int getElementLatency(){
        return AppConfig.APP_Context.mInitializecheck.getDeviceInfo("element_latency",JSONHandler.getJsonParam(SyncBoardcast.getTileLayout(),"element_latency",10));
    }
    /**
     * Same lookup under the video_latency key; createVideoSync adds this value to every playing
     * position it sends.
     */
    public static int getVideoLatency(){
        return AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_latency",JSONHandler.getJsonParam(SyncBoardcast.getTileLayout(),"video_latency",10));
    }

    /**
     * Sends one video header only while the video is playing, so a paused video produces no
     * message.
     */
    public static void notifySlaveVideo(MixVideo mv , String VIEW){
        if (!enableSync)
            return;
        boolean isplaying = mv.isPlaying();
        if (isplaying){
            JSONArray videoList = new JSONArray();
            JSONObject videoObj =  createVideoSync(mv,VIEW);
            videoList.put(videoHeaderObject(videoObj));
            if (AppConfig.DEBUG)
                Log.d(TAG, "notifySlaveVideo("+getVideoLatency()+"): "+videoList.toString());
            SyncBoardcast.sentMessage(videoList.toString());
        }
    }
    /**
     * Broadcasts one element entry with fourceIndex as active_index; a given forcedSync keeps its
     * own keys in the entry, and the caller's object also gains element_id, action and
     * active_index.
     */
    public static void notifySlaveElement(MixElement me,String VIEW,int fourceIndex,JSONObject forcedSync){
        if (!enableSync)
            return;
        // Elements without child views are never announced.
        if (me.getChildCount()==0){
            return;
        }

        JSONArray elementList = new JSONArray();
        JSONObject elementObj =  createElementSync(me,VIEW,fourceIndex,forcedSync);
        elementList.put(elementHeaderObject(elementObj));
        if (AppConfig.DEBUG)
            Log.d(TAG, "notifySlaveElement("+getElementLatency()+"): "+elementList.toString());
        SyncBoardcast.sentMessage(elementList.toString());
    }
    //Initial Sync build.
    public static void requestMasterSync(){
        if (!enableSync)
            return;
        // Gathers the local videos and elements whose mFirstInTile is false, so the first side can
        // match them by source_list_id and element_id and answer with its own state.
        JSONArray listSync = new JSONArray();
        JSONObject updateMessage = new JSONObject();
        JSONArray updatecmd = new JSONArray();
        try {
            updateMessage.put("type","update");
            // from identifies this tile, so performUpdateRequest can reply to it alone.
            updateMessage.put("from",SyncBoardcast.getThisTileDevice());

            // Video entries carry an empty action; the receiver reads only source_list_id from
            // them.
            JSONArray videoObj = getVideoFromView("",SyncElement.findAllMixVideos(false));
            JSONArray elementObj = getElementFromView("GO_TO_VIEW",SyncElement.findAllMixElements(false));
            if (videoObj.length()>0){
                updatecmd.put(videoHeaderObject(videoObj));
            }
            if (elementObj.length()>0){
                updatecmd.put(elementHeaderObject(elementObj));
            }
            updateMessage.put("list",updatecmd);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        listSync.put(updateMessage);
        // The update wrapper is always built, but it is sent only when at least one video or
        // element was found.
        if (updatecmd.length()>0){
            if (AppConfig.DEBUG)
                Log.d(TAG, "requestMasterSync: "+listSync.toString());
            SyncBoardcast.sentMessage(listSync.toString());
        }
    }
    /**
     * Pushes the state of every first-in-tile video and element; paused videos are included with
     * is_playing false and position 0, and a header is dropped when its array is empty.
     */
    public static void notifyAllSlaves(){
        if (!enableSync)
            return;
        JSONArray listSync = new JSONArray();
        JSONObject videoObjs= videoHeaderObject(getVideoFromView("",SyncElement.findAllMixVideos(true)));
        JSONObject elementObjs= elementHeaderObject(getElementFromView("GO_TO_VIEW",SyncElement.findAllMixElements(true)));

        if (JSONHandler.getJsonParam(videoObjs,"videos",new JSONArray()).length()>0)
            listSync.put(videoObjs);
        if (JSONHandler.getJsonParam(elementObjs,"elements",new JSONArray()).length()>0)
            listSync.put(elementObjs);

        if (listSync.length()>0){
            if (AppConfig.DEBUG)
                Log.d(TAG, "notifyAllSlaves: "+listSync.toString());
            SyncBoardcast.sentMessage(listSync.toString());
        }
    }
    /**
     * Runs on the UI thread, posted there by syncFromOtherDevice. For each requested video or
     * element it takes the first local first-in-tile view with the same source_list_id or
     * element_id and answers with that view's live state; unmatched requests are left out of the
     * reply.
     */
    public static void performUpdateRequest(JSONObject packet){
        if (!enableSync)
            return;
        ArrayList<MixVideo> videoObjs = SyncElement.findAllMixVideos(true);
        ArrayList<MixElement> elementObjs = SyncElement.findAllMixElements(true);
        JSONArray response_cmds = new JSONArray();
        JSONArray updatesyncvideos = new JSONArray();
        JSONArray updatesyncelements = new JSONArray();
        JSONArray requestList =JSONHandler.getJsonParam(packet,"list",new JSONArray());
        for (int i=0;i<requestList.length();i++){
            try {
                JSONObject singleRequest = requestList.getJSONObject(i);
                if (JSONHandler.getJsonParam(singleRequest,"type","").equals("video")){
                    JSONArray requestVideos = JSONHandler.getJsonParam(singleRequest,"videos",new JSONArray());
                    for (int vrc=0;vrc<requestVideos.length();vrc++){
                        for (MixVideo mixvideo : videoObjs){
                            try {
                                JSONObject jso = requestVideos.getJSONObject(vrc);
                                // Both sides default to "0", so a video and a request that both
                                // lack source_list_id still match.
                                if (JSONHandler.getJsonParam(mixvideo.getJsonSource(),"source_list_id","0").equals(JSONHandler.getJsonParam(jso,"source_list_id","0"))){
                                    JSONObject tt =createVideoSync(mixvideo,"sync_time");
                                    updatesyncvideos.put(tt);
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else if (JSONHandler.getJsonParam(singleRequest,"type","").equals("element")){
                    JSONArray requestElements = JSONHandler.getJsonParam(singleRequest,"elements",new JSONArray());
                    for (int vrc=0;vrc<requestElements.length();vrc++){
                        for (MixElement mixelement : elementObjs){
                            try {
                                JSONObject jso = requestElements.getJSONObject(vrc);
                                if (JSONHandler.getJsonParam(mixelement.getJsonData(),"element_id","0").equals(JSONHandler.getJsonParam(jso,"element_id","0"))){
                                    // Replies with the element's current index, so the requester's
                                    // performElementSync moves only if it shows a different page.
                                    updatesyncelements.put(createElementSync(mixelement,"GO_TO_VIEW",mixelement.getCurrentIndex(),null));
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The element header goes before the video header; a reply is sent only if something
        // matched, and only to the device in the request's from field.
        if (updatesyncelements.length()>0)
            response_cmds.put(elementHeaderObject(updatesyncelements));
        if (updatesyncvideos.length()>0)
            response_cmds.put(videoHeaderObject(updatesyncvideos));
        if (response_cmds.length()>0){
            if (AppConfig.DEBUG) {
                Log.d(TAG, "Senting: "+response_cmds.toString());
                Log.d(TAG, "From: "+JSONHandler.getJsonParam(packet, "from", new JSONObject()).toString());
            }
            SyncBoardcast.sentMessageToDevice(response_cmds.toString(),JSONHandler.getJsonParam(packet, "from", new JSONObject()));
        }
    }
    //Slave packed json encoded in.
    public static void syncFromOtherDevice(String jsonString){
        if (AppConfig.DEBUG)
            Log.d(TAG, "syncFromOtherDevice ("+getElementLatency()+"): "+jsonString);
        // A malformed outer array drops the whole message, while a bad entry inside it skips only
        // that entry; unknown type values are ignored.
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int c=0;c<jsonArray.length();c++){
                try {
                    final JSONObject packet = jsonArray.getJSONObject(c);
                    // Video and element packets are applied on the calling thread, with
                    // performVidecSync posting its seek itself, while update requests are handed
                    // to the UI thread.
                    if (JSONHandler.getJsonParam(packet,"type","").equals("video"))
                        performVidecSync(JSONHandler.getJsonParam(packet,"videos",new JSONArray()));
                    else if (JSONHandler.getJsonParam(packet,"type","").equals("element"))
                        performElementSync(JSONHandler.getJsonParam(packet,"elements",new JSONArray()));
                    else if (JSONHandler.getJsonParam(packet,"type","").equals("update")){
                        AppConfig.APP_Context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                performUpdateRequest(packet);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes element_id, action and active_index into forcedSync when one is given, overwriting
     * those keys but keeping any others, otherwise into a new object; element_id falls back to an
     * empty string.
     */
    private static JSONObject createElementSync( MixElement mixelement,String VIEW,int activeIndex ,JSONObject forcedSync){
        JSONObject mPacket = forcedSync ;
        if (mPacket==null)
            mPacket = new JSONObject();
        try {
            mPacket.put("element_id",JSONHandler.getJsonParam(mixelement.getJsonData(),"element_id",""));
            mPacket.put("action",VIEW);
            mPacket.put("active_index",activeIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mPacket;
    }
    /**
     * Builds one entry per element with each element's current index, in the scan's tree order.
     */
    private static JSONArray getElementFromView(String VIEW, ArrayList<MixElement> allscanns) {
        JSONArray alldata = new JSONArray();
        for(MixElement mixelement : allscanns){
            JSONObject jso = createElementSync(mixelement,VIEW,mixelement.getCurrentIndex(),null);
            alldata.put(jso);
        }
        return alldata;
    }
    /**
     * Wraps a single entry in a one-element array so it shares the header shape used for lists.
     */
    private static JSONObject elementHeaderObject(JSONObject item){
        JSONArray t = new JSONArray();
        t.put(item);
        return elementHeaderObject(t);
    }
    private static JSONObject elementHeaderObject(JSONArray array ){
        JSONObject elementheader = new JSONObject();
        try {
            elementheader.put("type","element");
            elementheader.put("elements",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return elementheader;
    }
    /**
     * Applies incoming element entries to the local elements whose mFirstInTile is false.
     */
    private static void performElementSync(JSONArray jsonDataList){
        if (jsonDataList.length()==0)
            return;
        ArrayList<MixElement> mixelements = SyncElement.findAllMixElements(false);
        for (int i=0;i<jsonDataList.length();i++){
            try {
                JSONObject jsoData = jsonDataList.getJSONObject(i);
                for (MixElement mixelement : mixelements){
                    // Only the first element in tree order with that id is handled, because of the
                    // break below.
                    if (mixelement.element_id==JSONHandler.getJsonParam(jsoData,"element_id",0)){
                        //If current page not equal to slaver to make it sync here.
                        if (mixelement.getCurrentIndex()!=JSONHandler.getJsonParam(jsoData,"active_index",-1)){
                            // action must name a MSG_VIEW constant, such as GO_TO_VIEW from
                            // getElementFromView, and the whole entry is handed over so forced
                            // keys reach the element. Example: local index 2 with active_index 3
                            // triggers, local index 3 does nothing, and a missing active_index
                            // reads as -1.
                            mixelement.triggerHandler(MixElement.MSG_VIEW.valueOf(JSONHandler.getJsonParam(jsoData,"action","")),JSONHandler.getJsonParam(jsoData,"active_index",-1),jsoData);
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeks each local non-first video whose source_list_id matches a playing entry; entries with
     * is_playing false are skipped, so a pause is never mirrored here.
     */
    private static void performVidecSync(JSONArray jsonDataList){
        if (jsonDataList.length()==0)
            return;
        ArrayList<MixVideo> mixvideolist = SyncElement.findAllMixVideos(false);
        for (int i=0;i<jsonDataList.length();i++){
            try {
                final JSONObject jsoData = jsonDataList.getJSONObject(i);
                if (JSONHandler.getJsonParam(jsoData,"is_playing",false)){
                    for (final MixVideo mixvideo : mixvideolist){
                        if (JSONHandler.getJsonParam(mixvideo.getJsonSource(),"source_list_id","0").equals(JSONHandler.getJsonParam(jsoData,"source_list_id","0"))){
                            // The seek runs on the UI thread; jsoData and mixvideo are final so
                            // the Runnable can capture them, and current_position defaults to 0.
                            AppConfig.APP_Context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mixvideo.adjustPlayingPosition(JSONHandler.getJsonParam(jsoData,"current_position",0));
                                }
                            });
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    private static JSONObject createVideoSync( MixVideo mixvideo ,String VIEW){
        JSONObject videoData = new JSONObject();
        try {
            videoData.put("element_id",JSONHandler.getJsonParam(mixvideo.getJsonSource(),"element_id",""));
            videoData.put("source_list_id",JSONHandler.getJsonParam(mixvideo.getJsonSource(),"source_list_id",""));
            videoData.put("action",VIEW);
            if (mixvideo.isPlaying()){
                videoData.put("is_playing",true);
                // Shifts the position forward by the video latency: playing at 5000 with latency
                // 10 sends 5010, so the receiver seeks past the point the sender had reached.
                long newSetPosition = mixvideo.getPlayingPosition()+getVideoLatency();
                videoData.put("current_position",newSetPosition);

            }else {
                // Paused videos always report position 0.
                videoData.put("is_playing",false);
                videoData.put("current_position",0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoData;
    }
    private static JSONArray getVideoFromView(String VIEW, ArrayList<MixVideo> allscanns) {
        JSONArray alldata = new JSONArray();
        for(MixVideo mixvideo : allscanns){
            JSONObject jso = createVideoSync(mixvideo,VIEW);
            alldata.put(jso);
        }
        return alldata;
    }
    /**
     * Public single-entry form of the video header, with the same shape elementHeaderObject uses.
     */
    public static JSONObject videoHeaderObject(JSONObject item){
        JSONArray t = new JSONArray();
        t.put(item);
        return videoHeaderObject(t);
    }
    public static JSONObject videoHeaderObject(JSONArray array ){
        JSONObject videoheader = new JSONObject();
        try {
            videoheader.put("type","video");
            videoheader.put("videos",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoheader;
    }
    /**
     * Returns the elements whose mFirstInTile equals isMaster, in depth-first order of the
     * template view.
     */
    public static ArrayList<MixElement> findAllMixElements(boolean isMaster){
        ArrayList<MixElement> settings = new ArrayList<>();
        findAllMixElements(AppConfig.APP_Context.getTemplateView(),settings,isMaster);
        return settings;
    }
    private static void findAllMixElements(ViewGroup mainView, ArrayList<MixElement> settings, boolean isMaster) {
        if (settings==null)
            settings = new ArrayList<MixElement>();
        int count = mainView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = mainView.getChildAt(i);
            // A MixElement is found as the tag of a ViewAnimator; the animator is still searched,
            // so elements nested in its pages are found too.
            if (childView instanceof ViewAnimator){
                if (childView.getTag() instanceof MixElement){
                    MixElement mixelement = (MixElement) childView.getTag();
                    if (isMaster==mixelement.mFirstInTile){
                        settings.add(mixelement);
                    }
                }
                findAllMixElements((ViewGroup) childView,settings,isMaster);
            }else if (childView instanceof ViewGroup){
                findAllMixElements((ViewGroup) childView,settings,isMaster);
            }
        }
    }
    /**
     * Same depth-first search for videos, filtered by the mFirstInTile of each video's parent
     * element.
     */
    public static ArrayList<MixVideo> findAllMixVideos(boolean isMaster){
        ArrayList<MixVideo> settings = new ArrayList<>();
        findAllMixVideos(AppConfig.APP_Context.getTemplateView(),settings,isMaster);
        return settings;
    }
    private static void findAllMixVideos(ViewGroup mainView, ArrayList<MixVideo> settings, boolean isMaster) {
        if (settings==null)
            settings = new ArrayList<MixVideo>();
        int count = mainView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = mainView.getChildAt(i);
            // Because of the else, the children of a MixVideo are not searched.
            if (childView instanceof MixVideo){
                MixVideo mixvideo = (MixVideo) childView;
                if (isMaster==mixvideo.getParentElement().mFirstInTile){
                    settings.add(mixvideo);
                }
            }else if (childView instanceof ViewGroup){
                findAllMixVideos((ViewGroup) childView,settings,isMaster);
            }
        }//forLoop
    }

}
