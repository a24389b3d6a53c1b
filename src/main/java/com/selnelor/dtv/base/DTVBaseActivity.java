package com.selnelor.dtv.base;

import android.app.Activity;
import android.os.Bundle;

import com.selnelor.dtv.DTV;
import com.selnelor.dtv.play.EnStopType;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.play.PlayerManager;
import com.selnelor.dtv.util.Constant;

/**
 * Base of the DTV screens. onCreate fetches the DTV instance and the player: the first existing
 * player is reused, otherwise one is created.
 */
public class DTVBaseActivity extends Activity {

    protected DTV mDTV = null;

    protected Player mPlayer = null;

    protected EnStopType enStopType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDTV = DTV.getInstance(Constant.DTV_PLUGIN_NAME);
        PlayerManager playerManager = mDTV.getPlayerManager();
        if (playerManager.getPlayers().size() > 0) {
            mPlayer = playerManager.getPlayers().get(0);
        } else {
            mPlayer = playerManager.createPlayer();
        }
    }
}
