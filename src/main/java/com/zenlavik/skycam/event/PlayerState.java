package com.zenlavik.skycam.event;

import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.mian.live.player.LivePlayer;

/**
 * Playback record. Type is fixed at construction; player and devStatus start null
 * and playing starts false until their setters run.
 */
public class PlayerState {
    private int type;
    private LivePlayer player;
    private boolean playing;
    private DevStatus devStatus;

    public PlayerState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public LivePlayer getPlayer() {
        return player;
    }

    public void setPlayer(LivePlayer player) {
        this.player = player;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public DevStatus getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(DevStatus devStatus) {
        this.devStatus = devStatus;
    }


}
