/*
 * Reuses CloudFolderAdapter's rows for a fixed array of labels. The labels are copied into a new
 * ArrayList, so the adapter gets a resizable list that is not tied to the caller's array.
 */
package com.zenlavik.skycam.mian.live.setup.adapter;

import android.support.v7.widget.RecyclerView;

import com.zenlavik.skycam.mian.live.adapter.CloudFolderAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The recording lengths in the folder list's single-choice rows, with the check mark on
 * selectedPosition.
 */
public class RecTimeAdapter extends CloudFolderAdapter {

    public RecTimeAdapter(String[] items, RecyclerView recyclerView) {
        super(new ArrayList<>(Arrays.asList(items)), recyclerView);
    }
}
