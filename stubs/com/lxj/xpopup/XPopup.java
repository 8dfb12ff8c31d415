// Stand-in for the XPopup library class com.lxj.xpopup.XPopup: only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup
{
	public static class Builder
	{
		private boolean dismissOnBackPressed = true;

		public Builder(Context context)
		{
		}

		public Builder dismissOnBackPressed(Boolean dismissOnBackPressed)
		{
			this.dismissOnBackPressed = dismissOnBackPressed;
			return this;
		}

		public BasePopupView asCustom(BasePopupView popupView)
		{
			popupView.dismissOnBackPressed = dismissOnBackPressed;
			return popupView;
		}
	}
}
