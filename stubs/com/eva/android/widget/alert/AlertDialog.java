// Stand-in for the maker's Android framework class com.eva.android.widget.alert.AlertDialog: only the members this app calls.
package com.eva.android.widget.alert;

import android.content.Context;
import android.content.DialogInterface;

import com.eva.android.widget.WidgetUtils;

/**
 * Android's AlertDialog, built by a Builder that can show it from any thread.
 */
public class AlertDialog extends android.app.AlertDialog
{
	protected AlertDialog(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		private final Context context;
		private CharSequence title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private boolean cancelable = true;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder setTitle(int resId)
		{
			return setTitle(context.getText(resId));
		}

		public Builder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l)
		{
			this.positiveText = text;
			this.positiveListener = l;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener l)
		{
			return setPositiveButton(context.getText(resId), l);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l)
		{
			this.negativeText = text;
			this.negativeListener = l;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener l)
		{
			return setNegativeButton(context.getText(resId), l);
		}

		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialog create()
		{
			AlertDialog d = new AlertDialog(context);
			d.setTitle(title);
			d.setMessage(message);
			d.setCancelable(cancelable);
			// A button without a listener just closes the dialog (as every button does).
			if(positiveText != null)
				d.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			if(negativeText != null)
				d.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			return d;
		}

		/**
		 * Creates and shows the dialog; from a thread other than the UI thread it is posted there
		 * and null is returned.
		 */
		public AlertDialog show()
		{
			final AlertDialog[] shown = new AlertDialog[1];
			WidgetUtils.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					shown[0] = create();
					shown[0].show();
				}
			});
			return shown[0];
		}
	}
}
