/*
 * Pages through CloudFolder entries, one inflated page per folder showing the folder's name.
 * instantiateItem returns the page view itself as the key object, so isViewFromObject compares
 * identity and destroyItem removes that same view from the container.
 */
package com.zenlavik.skycam.message.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.CloudFolder;
import com.zenlavik.skycam.utils.AppContext;

import java.util.ArrayList;

public class FolderPagerAdapter extends PagerAdapter {

    private ArrayList<CloudFolder> folders;

    public FolderPagerAdapter(ArrayList<CloudFolder> folders) {
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with the application context and no parent, then added to the container by
        // hand.
        View view = View.inflate(AppContext.getContext(), R.layout.viewpager_folder, null);
        TextView textView = view.findViewById(R.id.tv_folder);
        textView.setText(folders.get(position).folderName);
        container.addView(view);

        return view;
    }

}
