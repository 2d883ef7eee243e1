/*
 * Mutable record of one camera view's state. The stream type, serial, nickname, MAC, name,
 * reported status, URL and a retry counter sit beside the player. Every field except the player
 * has a setter, and retryCount and streamType start at 0.
 */
package com.zenlavik.skycam.event;

import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.mian.live.player.LivePlayer;

/**
 * Unlike the other state holders, type can change after construction. The player comes only
 * from the constructor and has no setter. The string fields and devStatus start null.
 */
public class CameraState {

    private int type;
    private int streamType;
    private String serial;
    private String nickname;
    private DevStatus devStatus;
    private String mac;
    private String name;
    /**
     * Holds whatever count callers store; nothing here increments or limits it.
     */
    private int retryCount;

    private LivePlayer player;
    private String url;

    /**
     * A null player stays null for the object's lifetime, since nothing else assigns it.
     */
    public CameraState(int type, LivePlayer player) {
        this.type = type;
        this.player = player;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public DevStatus getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(DevStatus devStatus) {
        this.devStatus = devStatus;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LivePlayer getPlayer() {
        return player;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
