/*
 * A recorded cloud clip whose natural order is newest first: compareTo compares the recTime
 * strings in reverse.
 */
package com.zenlavik.skycam.bean;

public class CloudFile implements Comparable<CloudFile> {
    public int recType;
    public String recTime;
    public String recLength;

    @Override
    public int compareTo(CloudFile o) {
        return o.recTime.compareTo(recTime);
    }
}
