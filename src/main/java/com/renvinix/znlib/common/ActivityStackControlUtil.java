/*
 * Tracks open activities in one static list and closes them from the top down. Each public method
 * first filters out those already finishing and then counts positions in that filtered list, so an
 * activity that is closing but not yet destroyed never shifts the keep or count arithmetic.
 */
package com.renvinix.znlib.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open activities, bottom (first opened) at index 0. MyApplication fills it through
 * ActivityLifecycleCallbacks.
 */
public class ActivityStackControlUtil {

    /**
     * Every access goes through a static synchronized method, so the class lock guards this list.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The activities not yet finishing, bottom first. */
    private static List<Activity> alive() {
        // Called only from the synchronized methods, so it reads the list under their lock.
        List<Activity> list = new ArrayList<Activity>();
        for (Activity a : activities) {
            if (!a.isFinishing()) {
                list.add(a);
            }
        }
        return list;
    }

    /** Finishes every activity. */
    public static synchronized void finishProgram() {
        List<Activity> list = alive();
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).finish();
        }
    }

    /**
     * Finishes every activity above position keep, so the bottom keep + 1 activities stay:
     * 0 goes back to the first (main) screen, 1 to the screen opened from it.
     */
    public static synchronized void finishProgram(int keep) {
        List<Activity> list = alive();
        // With 4 alive activities and keep 1, i runs 3 then 2, finishing the top two; a keep at or
        // above size - 1 finishes nothing.
        for (int i = list.size() - 1; i > keep; i--) {
            list.get(i).finish();
        }
    }

    /** Finishes the top count activities. */
    public static synchronized void kill(int count) {
        List<Activity> list = alive();
        // Both bounds stop the loop: with 3 alive and count 5, i runs 2, 1, 0 and stops at the
        // bottom; a count of 0 or less finishes nothing.
        for (int i = list.size() - 1; i >= 0 && i >= list.size() - count; i--) {
            list.get(i).finish();
        }
    }
}
