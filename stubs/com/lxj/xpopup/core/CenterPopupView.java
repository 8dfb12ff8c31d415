// Stand-in for the XPopup library class com.lxj.xpopup.core.CenterPopupView: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A popup whose content, the layout getImplLayoutId(), sits in the middle of the screen.
 */
public abstract class CenterPopupView extends BasePopupView
{
	public CenterPopupView(Context context)
	{
		super(context);
		View impl = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false);
		LayoutParams lp = (LayoutParams)impl.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		if(getPopupWidth() > 0)
			lp.width = getPopupWidth();
		if(getPopupHeight() > 0)
			lp.height = getPopupHeight();
		addView(impl, lp);
	}

	@Override
	protected int getPopupLayoutId()
	{
		return 0;
	}

	protected abstract int getImplLayoutId();
}
