package com.hk515.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid's data in sections: getNumHeaders headers, each followed by getCountForHeader cells; the
 * cells of all sections are the ListAdapter's items, in section order.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /**
     * header runs from 0 to getNumHeaders() - 1.
     */
    int getCountForHeader(int header);

    int getNumHeaders();

    /**
     * position is the header's index, 0 to getNumHeaders() - 1, not an item position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
