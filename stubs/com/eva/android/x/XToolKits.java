// Stand-in for the maker's Android framework class com.eva.android.x.XToolKits: only the members this app calls.
package com.eva.android.x;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class XToolKits
{
	public static void setStatusBarTranslucent(Activity activity, boolean translucent)
	{
		if(translucent)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	public static void setStatusBarTextColorDark(Activity activity)
	{
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
