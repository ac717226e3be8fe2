/*
 * Pages through a list of photos, giving each page an ImageFragment for that photo's full path.
 * The page count is the list size, or 0 when the list is null.
 */
package com.hk515.patient.common.view.photos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PhotoPreViewAdapter extends FragmentPagerAdapter {

    private List<PhotoInfo> photos;

    public PhotoPreViewAdapter(FragmentManager fm, List<PhotoInfo> photoList) {
        super(fm);
        this.photos = photoList;
    }

    @Override
    public Fragment getItem(int index) {
        // A null entry in the list yields a null fragment instead of a page.
        return photos != null && photos.get(index) != null ? ImageFragment.newInstance(photos.get(index).getPhotoPath())
                : null;
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }
}
