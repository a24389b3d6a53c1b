/*
 * Tracks the players created for a LocalDTV, capping them at two and giving each a player ID of 0
 * or 1. createPlayer adds to the list that getPlayers hands out directly and destroyPlayer removes
 * from, and obtainNewPlayerID picks the ID by looking at the list's first entry.
 */
package com.mimeren.dtv.play;

import android.util.Log;

import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.play.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Local implementation of {@link PlayerManager}
 *
 */
public class LocalPlayerManager extends PlayerManager{

    private static final String TAG = "LocalPlayerManager";
    private LocalDTV mLocalDTV = null;
    /**
     * Shared by all three public methods; getPlayers returns this same list, so callers see later
     * additions and removals.
     */
    private ArrayList<Player> mPlayerList = null;

    public LocalPlayerManager(LocalDTV localDTV) {
        Log.v(TAG, "public LocalPlayerManager(LocalDTV localDTV)");
        mLocalDTV = localDTV;
        mPlayerList = new ArrayList<Player>();
    }

    /**
     * @see com.selnelor.dtv.play.PlayerManager#createPlayer()
     */
    @Override
    public Player createPlayer() {
        if (mPlayerList == null) {
            mPlayerList = new ArrayList<Player>();
        }

        // At most two players exist at once; a third request returns null until one is destroyed.
        if (2 > mPlayerList.size()) {
            int newPlayerID = obtainNewPlayerID();
            Log.v(TAG, "createPlayer:newPlayerID = " + newPlayerID);
            Player newPlayer = new LocalPlayer(mLocalDTV, newPlayerID);
            mPlayerList.add(newPlayer);
            return newPlayer;
        }
        return null;
    }

    /**
     * Looks only at the first player: an empty list gives 0, a first player with ID 0 gives 1, and
     * a first player with ID 1 gives 0. Example: create (ID 0), create (ID 1), destroy the first,
     * create again, and the remaining first player has ID 1, so the new one gets 0.
     */
    private int obtainNewPlayerID() {
        if (mPlayerList.size() > 0) {
            if (((LocalPlayer) mPlayerList.get(0)).getPlayerID() == 0) {
                return 1;
            }
        } 
        
        return 0;
    }

    /**
     * @see PlayerManager#getPlayers()
     */
    @Override
    public List<Player> getPlayers() {
        return mPlayerList;
    }

    /**
     * @see PlayerManager#destroyPlayer(Player)
     */
    @Override
    public int destroyPlayer(Player player) {
        // Returns 0 when the player was in the list and is removed, -1 when it was not found, and
        // -2 for null; the match uses the list's equals-based removal.
        if (player != null) {
            if (mPlayerList.remove(player)) {
                return 0;
            } else {
                Log.v(TAG, "delete player failure,reutrn -1.");
                return -1;
            }
        }

        Log.v(TAG, "deletePlayer:player == null,return -2.");
        return -2;
    }
}
