package com.selnelor.dtv.play;

import java.util.List;

/**
 * Creates, lists and destroys {@link Player}s.
 */
public abstract class PlayerManager {
    public PlayerManager() {
    }

    public abstract Player createPlayer();

    public abstract List<Player> getPlayers();

    public abstract int destroyPlayer(Player player);
}
