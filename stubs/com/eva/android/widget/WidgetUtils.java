// Stand-in for the maker's Android framework class com.eva.android.widget.WidgetUtils: only the members this app calls.
package com.eva.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydevex.im.R;
import com.eva.android.widget.alert.AlertDialog;

public class WidgetUtils
{
	/** Bit mask of the toast types that are shown: bit (1 << ToastType.ordinal()). */
	public static int toastTypeSurport = 31;

	public enum ToastType
	{
		OK, WARN, ERROR
	}

	public static void showToast(Context context, String text, ToastType type)
	{
		showToast(context, text, type, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String text, ToastType type)
	{
		showToast(context, text, type, Toast.LENGTH_LONG);
	}

	private static void showToast(final Context context, final String text, ToastType type, final int duration)
	{
		if((toastTypeSurport & (1 << type.ordinal())) == 0)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * A dialog with the title, the message and one button that closes it.
	 */
	public static void showWithDialog(Context context, String title, String message)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
			.setPositiveButton(R.string.fw_ok, null).show();
	}

	public static void setMargins(View v, int l, int t, int r, int b)
	{
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
		lp.setMargins(l, t, r, b);
		v.setLayoutParams(lp);
	}

	public static void setHeight(View v, int px)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = px;
		v.setLayoutParams(lp);
	}

	/**
	 * Runs r now on the UI thread, or posts it there from any other thread.
	 */
	public static void runOnUiThread(Runnable r)
	{
		if(Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
