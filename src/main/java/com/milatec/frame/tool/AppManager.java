/*
 * Keeps activities in the order they were added, and the last one counts as the top activity used
 * by the payment and share classes. The list holds only what callers add and remove.
 */
package com.milatec.frame.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public Activity getTopActivity() {
		// Returns null when no activity is registered.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public boolean isContainActivity(Class<?> cls) {
		for (Activity activity : activities)
			if (activity.getClass() == cls)
				return true;
		return false;
	}

	public void killActivity(Class<?> cls) {
		// Iterates over a copy, so removing from the list inside the loop does not throw
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<>(activities))
			if (activity.getClass() == cls) {
				activities.remove(activity);
				activity.finish();
			}
	}

	public void killAllActivity() {
		for (Activity activity : new ArrayList<>(activities))
			activity.finish();
		// The list is cleared here directly rather than waiting on each finished activity to
		// remove itself.
		activities.clear();
	}
}
