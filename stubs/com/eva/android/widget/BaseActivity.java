// Stand-in for the maker's Android framework class com.eva.android.widget.BaseActivity: only the members this app calls.
package com.eva.android.widget;

import android.app.Activity;
import android.os.Bundle;

import com.eva.android.AppManager;

/**
 * An Activity that keeps itself in AppManager's stack: added on create, current while resumed,
 * removed on destroy.
 */
public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
