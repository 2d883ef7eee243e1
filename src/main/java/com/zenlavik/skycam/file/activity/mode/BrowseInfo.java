/*
 * Carries the file list, starting rectangle, starting index and usable count from the caller to
 * the viewer through an intent. create copies the list into a new ArrayList and works out the
 * count. Parcelling writes the list as a Serializable, then the rectangle and the two ints. The
 * Parcel constructor must read them back in that same order.
 */
package com.zenlavik.skycam.file.activity.mode;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenlavik.skycam.bean.LocalFileSection;

import java.util.ArrayList;
import java.util.List;

public class BrowseInfo implements Parcelable{

    public static final Creator<BrowseInfo> CREATOR = new Creator<BrowseInfo>() {
        @Override
        public BrowseInfo createFromParcel(Parcel in) {
            return new BrowseInfo(in);
        }

        @Override
        public BrowseInfo[] newArray(int size) {
            return new BrowseInfo[size];
        }
    };

    private ArrayList<LocalFileSection> files;
    private Rect startRect;
    /**
     * Both constructors overwrite these defaults.
     */
    private int index = -1;
    private int count = 0;

    protected BrowseInfo(Parcel in) {
        files= (ArrayList<LocalFileSection>) in.readSerializable();
        startRect = in.readParcelable(Rect.class.getClassLoader());
        index = in.readInt();
        count = in.readInt();
    }

    private BrowseInfo(List<LocalFileSection> files,Rect startRect, int index) {
        this.files = new ArrayList<>(files);
        this.startRect = startRect;
        this.index = index;
        this.count = files.size();
        // Trailing entries without a file path are not counted
        for (int i = files.size() - 1; i >=0; i--) {
            if (files.get(i).t.filePath == null) {
                this.count--;
            }else {
                break;
            }
        }
    }
    public static BrowseInfo create(List<LocalFileSection> files,Rect startRect, int index) {
        return new BrowseInfo(files,startRect, index);
    }

    public List<LocalFileSection> getFiles() {
        return files;
    }

    public Rect getStartRect() {
        return startRect;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        // A null or empty list reports 0 whatever count holds.
        return files != null && files.size() > 0 ? count : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as Serializable, so every LocalFileSection in the list must be serializable.
        dest.writeSerializable(files);
        dest.writeParcelable(startRect, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(index);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
