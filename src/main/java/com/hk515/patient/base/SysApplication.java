/*
 * Registry that finishes activities in bulk. Activities are added either to a flat list or to a
 * named group, and both hold only weak references, so the registry does not keep them in memory.
 * finishAll finishes every activity still reachable in both and empties them; finishGroup does the
 * same for one group. The single instance comes from getInstance, which creates it on first use
 * under a lock.
 */
package com.hk515.patient.base;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用结束时退出所有Activity
 */
public class SysApplication extends Application{
	private List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();
	private Map<String, List<WeakReference<Activity>>> namedActivities = new HashMap<String, List<WeakReference<Activity>>>();
	private static SysApplication instance;
	private SysApplication(){}

	/**
	 * synchronized so two first calls cannot create two instances.
	 */
	public static synchronized SysApplication getInstance(){
		if (instance == null){
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity){
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Creates the group's list on first use; registering the same activity twice stores two
	 * references, and it is finished twice.
	 */
	public void addActivityToGroup(String groupName, Activity activity){
		List<WeakReference<Activity>> list = namedActivities.get(groupName);
		if (list == null){
			list = new LinkedList<WeakReference<Activity>>();
		}
		list.add(new WeakReference<Activity>(activity));
		namedActivities.put(groupName, list);
	}

	public void finishAll(){
		// One exception stops the rest of this list from being finished, but the list is still
		// cleared below.
		try {
			for (WeakReference<Activity> activity : activities) {
				Activity acty = activity.get();
				if (acty != null) {
					acty.finish();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		activities.clear();

		Iterator<Map.Entry<String, List<WeakReference<Activity>>>> iterator = namedActivities.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<WeakReference<Activity>>> entry = iterator.next();
			List<WeakReference<Activity>> list = entry.getValue();
			try {
				for (WeakReference<Activity> activity : list) {
					Activity acty = activity.get();
					if (acty != null) {
						acty.finish();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Removing through the iterator avoids a ConcurrentModificationException while looping
			// over the map.
			iterator.remove();
			list.clear();
		}
	}

	public void finishGroup(String groupName){
		List<WeakReference<Activity>> list = namedActivities.get(groupName);
		if (list != null) {
			try {
				for (WeakReference<Activity> activity : list) {
					Activity acty = activity.get();
					if (acty != null) {
						acty.finish();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			list.clear();
			namedActivities.remove(groupName);
		}
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}
}
