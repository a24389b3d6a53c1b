/*
 * Runs an automatic full channel scan on the current cable, DTMB or terrestrial network, shows
 * frequency and progress, counts the TV and radio channels it finds, saves the result and then
 * queues one found channel for playback before finishing. onCreate stops the player and
 * prepareforScan picks the network and builds the scan settings. onResume fetches the managers and
 * subscribes gScanListener, so the OK button only works after it. The OK button starts the
 * background saver in run and then startScan. Listener events update the screen and record
 * channels through getChanelById, and one event ends the scan via startNextScan, which stops,
 * saves and calls finishAndPlayChannel.
 */
package com.selnelor.dtv;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.R;
import com.selnelor.dtv.base.DTVApplication;
import com.selnelor.dtv.base.DTVBaseActivity;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.ChannelManager;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.message.IDTVListener;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.play.EnStopType;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.play.PlayerManager;
import com.selnelor.dtv.util.LogTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so that its run method can be the background thread that keeps saving
 * results while the scan is running.
 */
public class FullScanActivity extends DTVBaseActivity implements Runnable {

    private static final String TAG = "FullScanActivity";

    private static final DecimalFormat FREQ_DF = new DecimalFormat("#######.##");

    /**
     * Milliseconds. It is both the pause between stopping a scan and saving, and the polling
     * interval of run.
     */
    private static final int STOPSCAN_STARTSCAN_MIN_SPACE = 1000;

    private static boolean DEBUG = true;

    /**
     * Divisor that turns the raw value of the frequency event into the displayed number, e.g.
     * 858000 becomes 858.
     */
    private static final int TP_UNIT_RATE = 1000;

    /**
     * Static flag shared by the UI thread and the run thread. Clearing it ends run's loop within
     * one polling interval.
     */
    private static boolean scanStart = false;

    private TextView fullCountTxt;

    private TextView radioCountTxt;

    private TextView fullFreqTxt;

    private TextView fullPercentTxt;

    private SeekBar widgetSeekBar;

    private LinearLayout mFullSearchLayout;
    
    private LinearLayout searchingBtnLay;

    private Button fullOkBtn;

    private Button fullCancelBtn;
    
    private Button searchingCancelBtn;

    private ChannelManager mChannelManager = null;

    private NetworkManager mNetworkManager = null;
    
    private PlayerManager mPlayerManager;

    /**
     * Network being scanned. stopScan sets it to null, which turns later stopScan and startScan
     * calls into no-ops.
     */
    private Network Network = null;

    private ScanType mScantype = null;

    private DTV mDtv = null;

    /**
     * Incremented once for each event whose frequency is shown for terrestrial networks.
     */
    private int mFreqCount = 0;

    /**
     * Set only by saveScanResult. If it is still false, onPause asks the network manager to
     * recover its networks.
     */
    private boolean mIsResultSaved = false;

    /**
     * First channel to play after the scan. A TV channel takes priority over a radio channel, see
     * getChanelById.
     */
    private Channel mFirstScanChannel = null;

    private final List<String> mTVDataList = new ArrayList<String>();

    private final List<String> mRadioDataList = new ArrayList<String>();

    private int mTVCount = 0;

    private int mRadioCount = 0;

    /**
     * Overwritten in prepareforScan with the manager's current network type.
     */
    private EnNetworkType mNetWorkType = EnNetworkType.TERRESTRIAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_scan);
        // The player is stopped with a black screen before the network is prepared, so no live
        // playback runs during the scan.
        mDtv = DTV.getInstance("dtv-live://plugin.libhidtv_multiroom_plugin.libhidtv_plugin.libhipvr_plugin");
        initView();
        enStopType = EnStopType.BLACKSCREEN;
        mPlayer.stop(enStopType);
        prepareforScan();
    }

    /**
     * get the SeekBar and TextView controller.
     */
    private void initView() {
        mFullSearchLayout = (LinearLayout)this.findViewById(R.id.full_btn_lay);
        searchingBtnLay = (LinearLayout)this.findViewById(R.id.searching_btn_lay);
        fullOkBtn = (Button)this.findViewById(R.id.full_btn_ok);

        fullOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((TextView)findViewById(R.id.promp_text)).setText(getResources().getString(R.string.autoscaning));
                mFullSearchLayout.setVisibility(View.GONE);
                searchingBtnLay.setVisibility(View.VISIBLE);
                // scanStart must be true before the thread starts, otherwise run does one save and
                // its loop exits at once.
                scanStart = true;
                new Thread(FullScanActivity.this).start();
                startScan();
            }
        });

        fullCancelBtn = (Button)this.findViewById(R.id.full_btn_cancel);
        fullCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        searchingCancelBtn = (Button)this.findViewById(R.id.searching_cancel_btn);
        searchingCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (DEBUG) {
                    Log.d(TAG, "searchingCancelBtn");
                }
                scanStart = false;
                // Cancelling stops, saves and finishes even if no channel was found, unlike
                // startNextScan, which saves only when something was found.
                stopScan();
                saveScanResult();
                finishAndPlayChannel();
            }
        });

        radioCountTxt = (TextView)this.findViewById(R.id.full_broadcastcount_txt);
        fullCountTxt = (TextView)this.findViewById(R.id.full_tvcount_txt);
        fullFreqTxt = (TextView)this.findViewById(R.id.full_freq_txt);
        fullPercentTxt = (TextView)this.findViewById(R.id.seekbar_value_txt);
        widgetSeekBar = (SeekBar)this.findViewById(R.id.widget_seekbar);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
       return super.onKeyDown(keyCode, event); 
    }
    
    /**
     * Cable-family types always use the first CABLE network, with no size check. Otherwise it uses
     * the selected DTMB or terrestrial network. If several are selected, the last one in the list
     * wins. If none is selected, the first is marked selected. An empty list leaves Network null,
     * so startScan then does nothing.
     */
    public void prepareforScan() {
        NetworkManager networkmanager = mDtv.getNetworkManager();
        mNetWorkType = networkmanager.getCurrentNetworkType();
        if (mNetWorkType == EnNetworkType.CABLE || mNetWorkType == EnNetworkType.ATSC_CAB
            || mNetWorkType == EnNetworkType.ISDB_CAB) {
            Network = networkmanager.getNetworks(EnNetworkType.CABLE).get(0);
            Network.stopScan(false);
        } else {
            List<Network> networks = null;
            if (mNetWorkType == EnNetworkType.DTMB) {
                networks = networkmanager.getNetworks(EnNetworkType.DTMB);
            } else {
                networks = networkmanager.getNetworks(EnNetworkType.TERRESTRIAL);
            }
            Network = null;
            for (int i = 0; i < networks.size(); i++) {
                Network networktemp = networks.get(i);
                if (networktemp.isSelected()) {
                    Network = networktemp;
                }
            }
            if (Network == null && networks.size() > 0) {
                Network = networks.get(0);
                Network.setSelect(true);
                networks.get(0).stopScan(false);
            }
        }
        // Full automatic scan without NIT, keeping both free and scrambled services and both TV
        // and radio.
        mScantype = new ScanType();
        mScantype.setBaseType(ScanType.EnBaseScanType.AUTO_FULL);
        mScantype.enableNit(false);
        mScantype.setFTAFilter(EnScrambleFilter.ALL);
        mScantype.setTVRadioFilter(EnTVRadioFilter.ALL);
    }

    /**
     * Deletes and saves away every existing channel before scanning, so the channel list holds
     * only what this scan finds. It relies on mChannelManager having been set in onResume.
     */
    private void startScan() {
        mChannelManager.deleteAll();
        mChannelManager.save();
        mPlayer.releaseResource(0);
        if (Network != null && mScantype != null) {
            // A nonzero return means the scan did not start. The network is stopped and a toast is
            // shown. Only on success is booking disabled on the application.
            if (0 != Network.startScan(mScantype)) {
                Network.stopScan(false);
                Toast.makeText(this, "dtv scan ", Toast.LENGTH_LONG).show();
            } else {
                ((DTVApplication)getApplication()).setEnabledBook(false);
            }
        }
    }

    /**
     * Dispatches scan events by code. Codes it subscribes to but has no case for fall into default
     * and are ignored.
     */
    IDTVListener gScanListener = new IDTVListener() {
        public void notifyMessage(int type, int hParam1, int hParam2, Object vParam) {
            switch (type) {
                case 12058627:
                    EnNetworkType enNetType = Network.getNetworkType();
                    mFreqCount++;
                    String freq = "";
                    if (EnNetworkType.TERRESTRIAL == enNetType) {
                        if (DEBUG) {
                            Log.d(TAG, "notifyMessage  " + "EnNetworkType.TERRESTRIAL == networkType");
                        }
                        // Shown only for terrestrial networks. For example, 474500 / 1000f gives
                        // 474.5, formatted as "474.5 MHz" with at most two decimals.
                        freq = FREQ_DF.format(hParam1 / 1000f) + " MHz";
                        fullFreqTxt.setText(freq);
                    }
                    break;
                case 12058631:
                    // progress wraps at 100; a full multiple of 100 shows as 100%
                    int progress = hParam1 % 100;
                    // For example, 250 shows 50%, 200 shows 100%, and 0 stays 0%.
                    if (progress == 0 && hParam1 > 99) {
                        progress = 100;
                    }
                    widgetSeekBar.setProgress(progress);
                    fullPercentTxt.setText(progress + "%");
                    break;
                case 12058630:
                    if (DEBUG) {
                        Log.d(TAG, "param1 / TP_UNIT_RATE = " + (hParam1 / TP_UNIT_RATE) + " param1 = " + hParam1
                            + " TP_UNIT_RATE = " + TP_UNIT_RATE);
                    }
                    Float queue = Float.parseFloat("" + hParam1);
                    // Integer division is nonzero only when the magnitude of hParam1 is at least
                    // 1000. Smaller values leave the previous text in place. For example, 474500
                    // becomes "474.5 MHZ".
                    if ((hParam1 / TP_UNIT_RATE) != 0) {
                        queue = queue / TP_UNIT_RATE;
                        DecimalFormat df = new DecimalFormat("#.#");
                        fullFreqTxt.setText(df.format(queue) + " MHZ");
                    }
                    break;
                case 12058634:
                    // hParam2 carries the ID of the found channel.
                    getChanelById(hParam2);
                    break;
                case 12058633:
                    startNextScan();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called when the scan-end event arrives. It clears scanStart so the saver thread stops, stops
     * the network, waits one interval, and saves only if at least one TV or radio channel was
     * found. With nothing found, mIsResultSaved stays false and onPause recovers the networks.
     */
    private void startNextScan() {
        if (DEBUG) {
            Log.d(TAG, "startNextScan");
        }

        scanStart = false;
        stopScan();
        try {
            Thread.sleep(STOPSCAN_STARTSCAN_MIN_SPACE);
        } catch (InterruptedException e) {
            LogTool.e(64, "startNextScan sleep error :" + e);
        }

        if (mTVCount > 0 || mRadioCount > 0) {
            saveScanResult();
        }
        finishAndPlayChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkManager = mDtv.getNetworkManager();
        mChannelManager = mDtv.getChannelManager();
        mPlayerManager = mDtv.getPlayerManager();
        // Resumes the first existing player, or creates one if none exists, to get playback
        // resources back after onPause released them.
        if (mPlayerManager.getPlayers().size() > 0) {
            mPlayerManager.getPlayers().get(0).resumeResource();
        } else {
            Player player  = mPlayerManager.createPlayer();
            player.resumeResource();
        }
        // These subscriptions are paired with the unsubscriptions in onPause, so the listener only
        // receives events while the activity is in the foreground.
        mDtv.subScribeEvent(12058627, gScanListener, 0);
        mDtv.subScribeEvent(12058628, gScanListener, 0);
        mDtv.subScribeEvent(12058630, gScanListener, 0);
        mDtv.subScribeEvent(12058631, gScanListener, 0);
        mDtv.subScribeEvent(12058632, gScanListener, 0);
        mDtv.subScribeEvent(12058633, gScanListener, 0);
        mDtv.subScribeEvent(12058634, gScanListener, 0);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Leaving the screen also ends any running scan and the saver thread.
        scanStart = false;
        stopScan();
        if (!mIsResultSaved) {
            mNetworkManager.recoverNetworks();
        }
        mDtv.unSubScribeEvent(12058627);
        mDtv.unSubScribeEvent(12058628);
        mDtv.unSubScribeEvent(12058630);
        mDtv.unSubScribeEvent(12058631);
        mDtv.unSubScribeEvent(12058632);
        mDtv.unSubScribeEvent(12058633);
        mDtv.unSubScribeEvent(12058634);
        if (mPlayerManager.getPlayers().size() > 0) {
            mPlayerManager.getPlayers().get(0).releaseResource(0);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        // Finishing in onStop keeps the scan screen from staying in the back stack once it is
        // hidden.
        finish();
        super.onStop();
    }

    private void stopScan() {
        if (Network != null) {
            Network.stopScan(false);
            Network = null;
        }
    }

    private void saveScanResult() {
        if (DEBUG) {
            Log.d(TAG, "saveScanResult");
        }
        // A return value of 0 counts as success and is the only case that marks the result saved.
        if (mNetworkManager.saveNetworks() != 0) {
            mIsResultSaved = false;
        } else {
            mIsResultSaved = true;
        }
    }

    private void finishAndPlayChannel() {
        if (DEBUG) {
            Log.d(TAG, "finishAndPlayChannel");
        }
        // With no channel found, nothing is queued and the method goes straight to preparing DTV
        // and finishing.
        if (mFirstScanChannel != null) {
            EnTVRadioFilter enTVRadio = EnTVRadioFilter.RADIO;
            // The view mode is TV when the first found channel has a TV service type, and RADIO
            // otherwise.
            if (EnServiceType.getTVServiceTypes().contains(mFirstScanChannel.getServiceType())) {
                enTVRadio = EnTVRadioFilter.TV;
            }
            mChannelManager.setChannelServiceTypeMode(enTVRadio);
            List<ChannelList> listTemp = mChannelManager.getUseGroups();
            ArrayList<ChannelList> arrayChannellist = (ArrayList<ChannelList>)listTemp;
            if (arrayChannellist != null && !arrayChannellist.isEmpty()) {
                ChannelHistoryRecorder mChannelHisRecorder = new ChannelHistoryRecorder(mChannelManager,
                    (DTVApplication)getApplication());
                // Plays the channel at index 0 of the first group in that mode, not necessarily
                // the channel found first, and overwrites mFirstScanChannel with it.
                Channel mChannel = arrayChannellist.get(0).getChannelByIndex(0);
                mFirstScanChannel = mChannel;
                ChannelInList mChannelInList = new ChannelInList(mChannel.getChannelID(), arrayChannellist.get(0));
                mChannelHisRecorder.setChannelInListForPlayer(mChannelInList, 0);
            }
        }
        mDTV.prepareDTV();
        finish();
    }

    /**
     * Looks up the found channel and counts it as TV or radio. Channels of any other service type,
     * or unknown IDs, are ignored.
     */
    private void getChanelById(int channelId) {
        if (DEBUG) {
            Log.d(TAG, "getChanelById");
        }

        Channel channel = mChannelManager.getChannelByID(channelId);

        if (channel != null) {
            if (EnServiceType.getTVServiceTypes().contains(channel.getServiceType())) {
                mTVDataList.add(channel.getChannelName());
                mTVCount++;
                fullCountTxt.setText(mTVCount + "");
                // A TV channel replaces a radio first channel but never an earlier TV one. For
                // example, radio A, then TV B, then TV C leaves B.
                if (mFirstScanChannel == null || (mFirstScanChannel != null && !EnServiceType.getTVServiceTypes().contains(mFirstScanChannel.getServiceType()))) {
                    mFirstScanChannel = channel;
                }
            } else if (EnServiceType.getRadioServiceTypes().contains(channel.getServiceType())) {
                mRadioDataList.add(channel.getChannelName());
                mRadioCount++;
                radioCountTxt.setText(mRadioCount + "");
                if (mFirstScanChannel == null) {
                    mFirstScanChannel = channel;
                }
            }
            String name = channel.getChannelName();
        }
    }

    /**
     * Saves the scan result once at start and again whenever the TV count changes while scanning.
     */
    @Override
    public void run() {
        saveScanResult();
        int num = 0;
        while (scanStart) {
            try {
                Thread.sleep(STOPSCAN_STARTSCAN_MIN_SPACE);
            } catch (Exception e) {
            }
            if (num != mTVCount) {
                if (DEBUG) {
                    Log.d(TAG, "saveScanResult + run");
                }
                saveScanResult();
                num = mTVCount;
            }
        }
    }

}
