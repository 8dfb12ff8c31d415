// Stand-in for the maker's Android framework title bar that ActivityRoot.getCustomeTitleBar() returns: only the members this app calls.
package com.eva.android.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydevex.im.R;

/**
 * The views of the title bar (layout fw_title_bar): a back button, the title and a right-hand
 * button that is hidden until a screen shows it.
 */
public class CustomeTitleBar
{
	private final TextView titleView;
	private final Button rightGeneralButton;

	public CustomeTitleBar(final Activity activity, View root)
	{
		titleView = (TextView)root.findViewById(R.id.fw_title_bar_titleView);
		rightGeneralButton = (Button)root.findViewById(R.id.fw_title_bar_rightBtn);
		root.findViewById(R.id.fw_title_bar_backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				activity.finish();
			}
		});
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}
}
