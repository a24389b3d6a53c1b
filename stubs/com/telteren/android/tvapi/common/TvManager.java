/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tvapi.common;

public class TvManager {
    private static TvManager sInstance;

    private final ChannelManager mChannelManager = new ChannelManager();
    private final PictureManager mPictureManager = new PictureManager();
    private final PlayerManager mPlayerManager = new PlayerManager();

    public static synchronized TvManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvManager();
        }
        return sInstance;
    }

    public ChannelManager getChannelManager() {
        return mChannelManager;
    }

    public PictureManager getPictureManager() {
        return mPictureManager;
    }

    public PlayerManager getPlayerManager() {
        return mPlayerManager;
    }
}
