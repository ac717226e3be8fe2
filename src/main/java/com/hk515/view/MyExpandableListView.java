/*
 * An ExpandableListView that adds only constructors and a static helper fixing a ListView's height
 * to the total of its rows.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MyExpandableListView extends ExpandableListView {

     public MyExpandableListView(Context context) {
        super(context);
    } 
    public MyExpandableListView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    public MyExpandableListView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }	
    

	 public void setHaveScrollbar(boolean check) {  
	}
    
    /**
     * Does nothing when no adapter is set; otherwise the list must already have layout params to
     * overwrite.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
 
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Each row is built with a null convert view and measured unconstrained; five 30 px rows
        // with 1 px dividers give 150 + 4 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

	
	
	
}
