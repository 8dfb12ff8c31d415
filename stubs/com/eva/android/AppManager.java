// Stand-in for the maker's Android framework class com.eva.android.AppManager: only the members this app calls.
package com.eva.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * The app's activity stack; the last one added (or resumed) is the current one.
 */
public class AppManager
{
	private static final AppManager instance = new AppManager();

	private final ArrayList<Activity> activityStack = new ArrayList<Activity>();

	public static AppManager getAppManager()
	{
		return instance;
	}

	/**
	 * Adds the activity on top of the stack (or moves it there), making it the current one.
	 */
	public void addActivity(Activity activity)
	{
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	public Activity currentActivity()
	{
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	public void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}

	/**
	 * Finishes and removes every activity of this class.
	 */
	public void removeActivity(Class<?> cls)
	{
		for(Activity a : new ArrayList<Activity>(activityStack))
		{
			if(a.getClass().equals(cls))
			{
				activityStack.remove(a);
				a.finish();
			}
		}
	}

	public void finishAllActivity()
	{
		ArrayList<Activity> all = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for(Activity a : all)
			a.finish();
	}

	/**
	 * Ends the app's work: every activity is finished (the process itself is left to the host).
	 */
	public void AppExit(Context context)
	{
		finishAllActivity();
	}
}
