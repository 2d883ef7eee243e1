/*
 * Named group of cloud files. compareTo reverses the name comparison, so sorting puts folders in
 * descending string order; for example, "b" comes before "a".
 */
package com.zenlavik.skycam.bean;

import java.util.ArrayList;

public class CloudFolder implements Comparable<CloudFolder> {
    public ArrayList<CloudFile> mCloudFiles;
    public String folderName;

    public CloudFolder(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public int compareTo(CloudFolder o) {
        return o.folderName.compareTo(folderName);
    }
}
