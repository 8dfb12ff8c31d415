// Stand-in for the XPopup library class com.lxj.xpopup.animator.PopupAnimator: only the members this app calls.
package com.lxj.xpopup.animator;

/**
 * How a popup animates in and out.
 */
public abstract class PopupAnimator
{
	public abstract void animateShow();

	public abstract void animateDismiss();
}
