// Stand-in for the XPopup library class com.lxj.xpopup.core.BasePopupView: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * A popup: the layout getPopupLayoutId() (inflated in the constructor) shown over the screen in
 * a full-screen translucent Dialog.
 */
public abstract class BasePopupView extends FrameLayout
{
	/** Whether Back closes the popup (set by XPopup.Builder). */
	public boolean dismissOnBackPressed = true;
	private boolean created = false;
	private Dialog dialog = null;

	public BasePopupView(Context context)
	{
		super(context);
		int layoutId = getPopupLayoutId();
		if(layoutId != 0)
			LayoutInflater.from(context).inflate(layoutId, this, true);
	}

	protected abstract int getPopupLayoutId();

	/** Called once, before the popup is first shown. */
	protected void onCreate()
	{
	}

	/** 0 = as the layout says. */
	protected int getPopupWidth()
	{
		return 0;
	}

	protected int getPopupHeight()
	{
		return 0;
	}

	/** 0 = no limit. */
	protected int getMaxWidth()
	{
		return 0;
	}

	protected int getMaxHeight()
	{
		return 0;
	}

	/** null = no animation. */
	protected PopupAnimator getPopupAnimator()
	{
		return null;
	}

	/**
	 * Shows the popup (on the UI thread, from any thread).
	 */
	public BasePopupView show()
	{
		Runnable r = new Runnable() {
			@Override
			public void run()
			{
				if(!created)
				{
					created = true;
					onCreate();
				}
				dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(BasePopupView.this);
				dialog.setCancelable(dismissOnBackPressed);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d)
					{
						dismiss();
					}
				});
				dialog.show();
				PopupAnimator animator = getPopupAnimator();
				if(animator != null)
					animator.animateShow();
			}
		};
		if(Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
		return this;
	}

	public void dismiss()
	{
		if(dialog == null)
			return;
		PopupAnimator animator = getPopupAnimator();
		if(animator != null)
			animator.animateDismiss();
		dialog.dismiss();
		dialog = null;
		if(getParent() != null)
			((ViewGroup)getParent()).removeView(this);
	}
}
