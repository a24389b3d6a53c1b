/*
 * Runs an automatic full channel scan as soon as the screen opens. It picks a network type from
 * the current source, switches the hardware source, gets a player ready, selects a network for a
 * fixed country, then subscribes one listener to a set of scan events and starts the scan. The
 * listener updates the frequency, percentage and TV and radio counters. On the scan-stopped event
 * it stops the network, saves the networks, runs and clears the shared exit callback with true,
 * and closes. Leaving the screen stops the scan and runs that callback with false instead, and
 * onDestroy drops the subscriptions.
 */
package com.selnelor.dtv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.SelneLorWrapper;
import com.selnelor.R;
import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.listener.ITVListener;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelManager;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.interfaces.SourceManagerInterface;
import com.selnelor.dtv.message.IDTVListener;
import com.selnelor.dtv.network.DVBTNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.play.PlayerManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExpressScanActivity extends Activity implements ITVListener, IDTVListener{

    public static final String TAG = "DTVService";
    /**
     * Up to two decimals and no grouping, used only for terrestrial frequency events: arg1 474000
     * gives 474.0, which prints as "474 MHz".
     */
    private static final DecimalFormat FREQ_DF = new DecimalFormat("#######.##");
    /**
     * Divisor for the cable frequency event: any arg1 under 1000 divides to zero and is not shown.
     */
    private static final int TP_UNIT_RATE = 1000;
    private TextView fullFreqTxt;//full_freq_txt
    private TextView fullCountTxt;//full_tvcount_txt
    private TextView radioCountTxt;
    private SeekBar widgetSeekBar;//widget_seekbar
    private TextView fullPercentTxt;//seekbar_value_txt
    private LinearLayout mFullSearchLayout;//full_btn_lay
    private LinearLayout searchingBtnLay;//searching_btn_lay
    private DTV mDTV ;
    private PlayerManager mPlayerManager = null;
    private ChannelManager mChannelManager = null;
    private NetworkManager mNetworkManager = null;
    private List<Network> mCurListNetwork = null;

    /**
     * Handles scan events by id; ids it does not match fall to default and are ignored, even when
     * subscribed.
     */
    private IDTVListener gScanListener = new IDTVListener() {
        public void notifyMessage(int what, int arg1, int arg2, Object data) {

            switch (what) {
                case 12058627: // current scan frequency
                    // The frequency arrives scaled by 1000 and is divided back before formatting;
                    // for other network types the text is left as it was.
                    if (Network.getNetworkType() == EnNetworkType.TERRESTRIAL) {
                        float freq = (float) arg1 / 1000;
                        String freqStr = FREQ_DF.format(freq) + " MHz";
                        fullFreqTxt.setText(freqStr);
                    }
                    break;
                case 12058631: // scan progress
                    // Keeps the bar in 0..99, except that a nonzero multiple of 100 shows as 100:
                    // 150 gives 50, 100 gives 100, 0 gives 0.
                    int scanProgress = arg1 % 100;
                    if ((scanProgress == 0) && (arg1 > 99)) {
                        scanProgress = 100;
                    }

                    widgetSeekBar.setProgress(scanProgress);
                    fullPercentTxt.setText(scanProgress + "%");
                    break;
                case 12058634: // new program found
                    // arg2 carries the channel id, which is looked up and counted as TV or radio.
                    getChanelById(arg2);
                    break;
                case 12058630: // DVB-C frequency info
                    // Integer division is zero for values under 1000, so such events leave the
                    // previous frequency text unchanged.
                    int tempCurrentProgress = arg1 / TP_UNIT_RATE;
                    if (tempCurrentProgress != 0) {
                        // One-decimal format: arg1 474500 gives 474.5 and the text "474.5 MHZ".
                        Float tempProgress = Float.parseFloat("" + arg1)/ 1000;
                        DecimalFormat df = new DecimalFormat("#.#");
                        fullFreqTxt.setText(df.format(tempProgress)+" MHZ");

                    }
                    break;
                case 12058633: // scan stopped
                    // Stops and saves first, then runs the exit callback with true and clears it.
                    // onStop, which follows finish, then finds it null and does not run it again
                    // with false.
                    startNextScan();
                    if (SelneLorWrapper.mOnScanningExit != null)
                        SelneLorWrapper.mOnScanningExit.run(true);
                    SelneLorWrapper.mOnScanningExit = null;

                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private EnNetworkType mNetWorkType = null;
    /**
     * Preferred first channel: a TV channel replaces an earlier radio one, but a radio channel
     * never replaces anything.
     */
    private Channel mFirstScanChannel = null;
    private ScanType mScantype = null;
    /**
     * Spelled like its type, so Network in expressions in this class names this field. stopScan
     * sets it to null, after which startScan does nothing until prepareforScan sets it again.
     */
    private Network Network = null;
    /**
     * Names of the TV and radio channels found; the screen shows only their counts.
     */
    private final List<String> mTVDataList = new ArrayList<String>();
    private final List<String> mRadioDataList = new ArrayList<String>();

    private int mTVCount = 0;
    private int mRadioCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before views are looked up, and initDTV runs first so mDTV and
        // the managers exist before any handler uses them.
        setContentView(R.layout.full_scan);
        initDTV();
        radioCountTxt = (TextView)findViewById(R.id.full_broadcastcount_txt);
        fullCountTxt = (TextView)findViewById(R.id.full_tvcount_txt);
        fullFreqTxt = (TextView)findViewById(R.id.full_freq_txt);
        fullPercentTxt = (TextView)findViewById(R.id.seekbar_value_txt);
        widgetSeekBar = (SeekBar)findViewById(R.id.widget_seekbar);
        mFullSearchLayout = (LinearLayout)findViewById(R.id.full_btn_lay);
        searchingBtnLay = (LinearLayout)findViewById(R.id.searching_btn_lay);
        /*Full Search Cancel Button*/
        View btnCancel = findViewById(R.id.full_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        /*Full Search OK Button*/
        View btnOK = findViewById(R.id.full_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                autoScanStart();
            }
        });
        /*Automatic Search Cancel Button*/
        View btnSearchCancel = findViewById(R.id.searching_cancel_btn);
        btnSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // The scan starts at once; the OK button calls the same method again.
        autoScanStart();
    }

    @Override
    protected void onStop() {
        // Stops the scan when the screen is hidden and reports false to the exit callback, but
        // only if the scan-stopped event has not already run and cleared it. Finishing here means
        // the screen is not resumed later.
        stopScan();

        if (SelneLorWrapper.mOnScanningExit != null)
            SelneLorWrapper.mOnScanningExit.run(false);
        SelneLorWrapper.mOnScanningExit = null;
        finish();
        super.onStop();
    }

    protected void onDestroy() {
        // Removes the listener from the same seven ids that autoScanStart subscribes.
        mDTV.unSubScribeEvent(12058627, gScanListener);
        mDTV.unSubScribeEvent(12058628, gScanListener);
        mDTV.unSubScribeEvent(12058630, gScanListener);
        mDTV.unSubScribeEvent(12058631, gScanListener);
        mDTV.unSubScribeEvent(12058632, gScanListener);
        mDTV.unSubScribeEvent(12058633, gScanListener);
        mDTV.unSubScribeEvent(12058634, gScanListener);
        super.onDestroy();
    }
    /**
     * Maps source id 1 to cable, 2 to DTMB and 18 to terrestrial, and makes the first network of
     * that type current. Any other id leaves mCurListNetwork null and the type unchanged. Channel
     * groups are rebuilt either way.
     */
    private void initDTV(){
         mDTV = DTV.getInstance("dtv-live://plugin.libhidtv_multiroom_plugin.libhidtv_plugin.libhipvr_plugin");
         mChannelManager = mDTV.getChannelManager();
        mNetworkManager = mDTV.getNetworkManager();

        int curSourceId = SourceManagerInterface.getCurSourceId();

        if (curSourceId == 1) {
            mCurListNetwork = mNetworkManager.getNetworks(EnNetworkType.CABLE);
            if (mCurListNetwork != null && mCurListNetwork.size() > 0) {
                mNetworkManager.setNetworkType(mCurListNetwork.get(0), EnNetworkType.CABLE);
            }
        } else if (curSourceId == 2) {
            mCurListNetwork = mNetworkManager.getNetworks(EnNetworkType.DTMB);
            if (mCurListNetwork != null && mCurListNetwork.size() > 0) {
                mNetworkManager.setNetworkType(mCurListNetwork.get(0), EnNetworkType.DTMB);
            }
        } else if (curSourceId == 18) {
            mCurListNetwork = mNetworkManager.getNetworks(EnNetworkType.TERRESTRIAL);
            if (mCurListNetwork != null && mCurListNetwork.size() > 0) {
                mNetworkManager.setNetworkType(mCurListNetwork.get(0), EnNetworkType.TERRESTRIAL);
            }
        }
        mChannelManager.rebuildAllGroup();
    }
    /**
     * Order matters: the source is switched, DTV prepared, a player resumed, the country set and
     * DTMB made current before prepareforScan reads the current type. Subscriptions are made
     * before startScan.
     */
    private void autoScanStart() {
        TextView tv = (TextView)findViewById(R.id.promp_text);
        tv.setText(getResources().getString(R.string.autoscaning));
        mFullSearchLayout.setVisibility(View.GONE);
        searchingBtnLay.setVisibility(View.VISIBLE);
        HitvManager hitvManager = HitvManager.getInstance();

        //stop other source and select source 2
        int sourceId = hitvManager.getSourceManager().getSelectSourceId();
        // Switches only when another source is selected, deselecting that one first.
        if (sourceId != 2) {
            hitvManager.getSourceManager().deselectSource(sourceId, true);
            hitvManager.getSourceManager().selectSource(2, 0);
        }

        //prepare to dtv scan
        mDTV.prepareDTV();

        mPlayerManager = mDTV.getPlayerManager();
        Player p = null;
        // Reuses the first existing player and creates one only when there is none.
        if (mPlayerManager.getPlayers().size() > 0) {
            p = mPlayerManager.getPlayers().get(0);
        } else {
            p = mPlayerManager.createPlayer();
        }
        p.resumeResource();

        setCountry();

        // Makes DTMB current whatever initDTV chose, so prepareforScan takes its DTMB branch
        // whenever a DTMB network exists.
        List<Network> networks = mNetworkManager.getNetworks(EnNetworkType.DTMB);
        Network network = null;
        if (networks != null && networks.size() > 0) {
            network = networks.get(0);
            mNetworkManager.setNetworkType(network, EnNetworkType.DTMB);
        }

        prepareforScan();
        mDTV.subScribeEvent(12058627, gScanListener, 0);
        mDTV.subScribeEvent(12058628, gScanListener, 0);
        mDTV.subScribeEvent(12058630, gScanListener, 0);
        mDTV.subScribeEvent(12058631, gScanListener, 0);
        mDTV.subScribeEvent(12058632, gScanListener, 0);
        mDTV.subScribeEvent(12058633, gScanListener, 0);
        mDTV.subScribeEvent(12058634, gScanListener, 0);

        startScan();
    }

    /**
     * Puts the network to scan into the Network field and builds an automatic full scan with NIT
     * off and scrambled, free, TV and radio services all allowed.
     */
    public void prepareforScan() {
        NetworkManager networkMgr = mDTV.getNetworkManager();
        mNetWorkType = networkMgr.getCurrentNetworkType();


        if (mNetWorkType == EnNetworkType.CABLE
                || mNetWorkType == EnNetworkType.ATSC_CAB
                || mNetWorkType == EnNetworkType.ISDB_CAB) {
            // All cable-like types use the first cable network; get(0) needs that list to be
            // non-empty.
            Network = networkMgr.getNetworks(EnNetworkType.CABLE).get(0);
            Network.stopScan(false);
        } else {
            List<Network> networks;
            if (mNetWorkType == EnNetworkType.DTMB) {
                networks = networkMgr.getNetworks(EnNetworkType.DTMB);
            } else {
                networks = networkMgr.getNetworks(EnNetworkType.TERRESTRIAL);
            }
            Network = null;
            // If several networks are selected, the last one in the list wins.
            for (int i = 0; i < networks.size(); i++) {
                Network network = networks.get(i);
                if (network.isSelected()) {
                    Network = network;
                }
            }
            // With none selected, the first network is selected and its scan stopped; an empty
            // list leaves Network null, and startScan then skips the scan.
            if (Network == null && networks.size() > 0) {
                Network = networks.get(0);
                Network.setSelect(true);
                Network.stopScan(false);
            }
        }
        mScantype = new ScanType();
        mScantype.setBaseType(ScanType.EnBaseScanType.AUTO_FULL);
        mScantype.enableNit(false);
        mScantype.setFTAFilter(EnScrambleFilter.ALL);
        mScantype.setTVRadioFilter(EnTVRadioFilter.ALL);
    }

    /**
     * Sets the fixed country code "AUS". For DTMB, terrestrial or ISDB terrestrial it moves the
     * selection to the last network whose country matches, ignoring case. The old selection is
     * cleared only when a different network is chosen. Each network of the current type is cast to
     * DVBTNetwork.
     */
    private void setCountry() {
        DTV mDTV = DTV.getInstance("dtv-live://plugin.libhidtv_multiroom_plugin.libhidtv_plugin.libhipvr_plugin");
        NetworkManager networkMgr = mDTV.getNetworkManager();

        String country = "AUS";
        mDTV.setCountry(country);
        if ((networkMgr.getCurrentNetworkType() == EnNetworkType.DTMB)
                || (networkMgr.getCurrentNetworkType() == EnNetworkType.TERRESTRIAL)
                || (networkMgr.getCurrentNetworkType() == EnNetworkType.ISDB_TER)) {
            DVBTNetwork newNetwork = null;
            DVBTNetwork oldNetwork = null;
            List<Network> networks = networkMgr.getNetworks(networkMgr.getCurrentNetworkType());
            for (int i = 0; i < networks.size(); i++) {
                DVBTNetwork network = (DVBTNetwork) networks.get(i);

                if (network.isSelected()) {
                    oldNetwork = network;
                }
                if (country.equalsIgnoreCase(network.getCountry())) {
                    newNetwork = network;
                }
            }

            if (newNetwork != null && newNetwork != oldNetwork) {
                newNetwork.setSelect(true);
                if (oldNetwork != null) {

                    oldNetwork.setSelect(false);
                }
            }
        }
    }


    /**
     * 开始搜台
     */
    private void startScan() {
        // All existing channels are deleted and the empty list saved, so the channel list
        // afterwards holds only what this scan finds.
        mChannelManager.deleteAll();
        mChannelManager.save();
        if (Network != null && mScantype != null) {
            // A nonzero return is treated as a failed start: the scan is stopped and a toast
            // shown.
            if (Network.startScan(mScantype) != 0) {
                Network.stopScan(false);
                Toast.makeText(ExpressScanActivity.this, "dtv scan ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 获取频道数据
     * @param ChannelID
     */
    private void getChanelById(int ChannelID) {
        // Counts a channel as TV or radio by its service type. An unknown id, which returns null,
        // or a type in neither set is ignored.
        String channelName = null;
        Channel channel = mChannelManager.getChannelByID(ChannelID);
        if (channel == null)
            return;
        if (EnServiceType.getTVServiceTypes().contains(channel.getServiceType())) {
            mTVDataList.add(channel.getChannelName());
            mTVCount += 1;
            fullCountTxt.setText(""+mTVCount);

            if ((mFirstScanChannel == null)
                    || (mFirstScanChannel != null && (!EnServiceType.getTVServiceTypes().contains(
                    mFirstScanChannel.getServiceType())))) {
                mFirstScanChannel = channel;
            }
        } else if (EnServiceType.getRadioServiceTypes().contains(channel.getServiceType())) {
            mRadioDataList.add(channel.getChannelName());
            mRadioCount += 1;
            radioCountTxt.setText(""+mRadioCount);
            if (mFirstScanChannel == null) {
                mFirstScanChannel = channel;
            }
        }
        channelName = channel.getChannelName();
    }

    /**
     * 停止搜台
     */
    private void stopScan() {
        // Clearing the field makes repeat calls no-ops, so the scan-stopped event and onStop
        // together stop the network only once.
        if (Network != null) {
            Network.stopScan(false);
            Network = null;
        }
    }

    /**
     * 保存搜索结果
     */
    private void saveScanResult() {
        // Persists the networks through the network manager; channels are not saved here.
        mNetworkManager.saveNetworks();
    }

    /**
     * Runs on the scan-stopped event; stopping first also clears Network, so onStop does not stop
     * it again.
     */
    private void startNextScan() {
        stopScan();
        saveScanResult();
    }

    /**
     * Left empty; scan events are handled by gScanListener, the only listener subscribed.
     */
    @Override
    public void notifyMessage(int msgId, int data1, int data2, Object data) {

    }

    /**
     * Left empty; no source or program events are handled by this screen.
     */
    @Override
    public void notifyMessage(int msgId, int srcId, int progId, Parcel obj) {

    }
}
