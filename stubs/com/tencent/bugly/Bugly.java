// Stand-in for the crash-report service's class com.tencent.bugly.Bugly: only the members this app calls; it reports nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly
{
	public static void init(Context context, String appId, boolean debug)
	{
		Log.i("Bugly", "crash reporting is not part of this build (appId " + appId + ")");
	}
}
