// Stand-in for the maker's Android framework class com.eva.android.widget.ActivityRoot: only the members this app calls.
package com.eva.android.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydevex.im.R;
import com.eva.android.x.XToolKits;

/**
 * Base of the app's screens: a getString shortcut, the status bar text colour, and an optional
 * title bar inflated into the ViewGroup whose id is customeTitleBarResId.
 */
public class ActivityRoot extends BaseActivity
{
	/** Id of the ViewGroup (in the content layout) that holds the title bar; 0 = none. */
	protected int customeTitleBarResId = 0;
	private CustomeTitleBar customeTitleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		configStatusBarTextColorDark();
	}

	protected void configStatusBarTextColorDark()
	{
		XToolKits.setStatusBarTextColorDark(this);
	}

	public String $$(int resId)
	{
		return getString(resId);
	}

	/**
	 * The title bar, inflated on first use into the ViewGroup customeTitleBarResId; null when
	 * there is none.
	 */
	public CustomeTitleBar getCustomeTitleBar()
	{
		if(customeTitleBar == null && customeTitleBarResId != 0)
		{
			ViewGroup holder = (ViewGroup)findViewById(customeTitleBarResId);
			if(holder != null)
			{
				LayoutInflater.from(this).inflate(R.layout.fw_title_bar, holder, true);
				customeTitleBar = new CustomeTitleBar(this, holder);
				customeTitleBar.getTitleView().setText(getTitle());
			}
		}
		return customeTitleBar;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		if(getCustomeTitleBar() != null)
			customeTitleBar.getTitleView().setText(title);
	}
}
