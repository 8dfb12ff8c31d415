// Stand-in for the FloatMenu library class com.noober.floatmenu.FloatMenu: only the members this app calls.
package com.noober.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A small pop-up menu shown at a point of the screen: one line per item; a click on a line
 * closes the menu and tells the listener its index.
 */
public class FloatMenu extends PopupWindow
{
	private final Activity activity;
	private final LinearLayout menuLayout;
	private OnItemClickListener onItemClickListener = null;

	public FloatMenu(Activity activity)
	{
		super(activity);
		this.activity = activity;
		menuLayout = new LinearLayout(activity);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setBackgroundColor(Color.WHITE);
		setContentView(menuLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void items(List<? extends MenuItem> items)
	{
		menuLayout.removeAllViews();
		for(int i = 0; i < items.size(); i++)
		{
			final int index = i;
			TextView tv = new TextView(activity);
			tv.setText(items.get(i).getItem());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setPadding(40, 24, 40, 24);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dismiss();
					if(onItemClickListener != null)
						onItemClickListener.onClick(v, index);
				}
			});
			menuLayout.addView(tv);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Shows the menu with its top-left corner at this point (raw screen coordinates).
	 */
	public void show(Point point)
	{
		showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, point.x, point.y);
	}

	public interface OnItemClickListener
	{
		void onClick(View v, int index);
	}
}
