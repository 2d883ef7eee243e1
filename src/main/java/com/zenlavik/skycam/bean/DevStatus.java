/*
 * Serializable snapshot of a device's reported status: versions, MAC, time zone, SD card, power,
 * sensor, volume and recording values. String fields start empty rather than null; numbers start
 * at 0 and flags at false.
 */
package com.zenlavik.skycam.bean;

import java.io.Serializable;

public class DevStatus implements Serializable {
    public String sw_ver = "";
    public String mac = "";
    public String upg_ver = "";
    public String tz = "";
    public int sd_total;
    public int sd_used;
    public int low_power;
    public int pir;
    public boolean led_on;
    public int intercom_vol;
    public int ring_vol;
    public int light;
    public int scene;
    public int rec_time;
    public boolean b_dtim_on;
	public int sd_stat;
    public int utn_open;
}
