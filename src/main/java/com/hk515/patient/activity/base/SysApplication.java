/*
 * Keeps weak references to activities, both in a plain list and in lists grouped by name, so that
 * all of them or one named group can be finished together. Weak references let destroyed
 * activities be collected, and entries whose activity is already gone are skipped when finishing.
 */
package com.hk515.patient.activity.base;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SysApplication extends Application {

    private List<WeakReference<Activity>> activities = new LinkedList<>();

    private Map<String, List<WeakReference<Activity>>> namedActivities = new HashMap<>();

    private SysApplication() {}

    private static SysApplication instance;

    /**
     * Lazily creates one shared instance on first call; the method is synchronized so that two
     * threads cannot both create one.
     */
    public synchronized static SysApplication getInstance() {
        if (null == instance) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Adding to an existing name appends to its list, and adding the same activity twice stores
     * two references.
     */
    public void addNamedActivity(String name, Activity activity) {
        List<WeakReference<Activity>> as = namedActivities.get(name);
        if (as == null) {
            as = new LinkedList<>();
        }
        as.add(new WeakReference<>(activity));
        namedActivities.put(name, as);
    }

    // 遍历所有Activity并finish
    public void finishAll() {
        // An exception stops finishing the rest of the list, but the list is still cleared
        // afterwards.
        try {
            for (WeakReference<Activity> activity : activities) {
                Activity a = activity.get();
                if (a != null)
                    a.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activities.clear();
        // 遍历命名Activity，并finish
        Iterator<Map.Entry<String, List<WeakReference<Activity>>>> iterator = namedActivities
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<WeakReference<Activity>>> entry = iterator.next();
            List<WeakReference<Activity>> as = entry.getValue();
            try {
                for (WeakReference<Activity> activity : as) {
                    Activity a = activity.get();
                    if (a != null)
                        a.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each group is finished, removed from the map and emptied, so the map ends up empty.
            iterator.remove();
            as.clear();
        }
    }

    /**
     * An unknown name does nothing; a known name is finished and then dropped from the map.
     */
    public void finishNamedActivities(String name) {
        List<WeakReference<Activity>> as = namedActivities.get(name);
        if (as != null) {
            try {
                for (WeakReference<Activity> activity : as) {
                    Activity a = activity.get();
                    if (a != null)
                        a.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            as.clear();
            namedActivities.remove(name);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the JVM to run garbage collection when the system reports low memory.
        System.gc();
    }

    /** The oldest version's pages leave the list when they are destroyed. */
    public void removeActivity(Activity activity) {
        // Removes every entry that points to this activity or whose reference is already cleared;
        // named groups are not touched.
        java.util.Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
