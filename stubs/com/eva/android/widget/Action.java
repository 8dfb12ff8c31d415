// Stand-in for the maker's Android framework interface com.eva.android.widget.Action: only the members this app calls.
package com.eva.android.widget;

/**
 * Something to do, e.g. when a grid element is clicked.
 */
public interface Action
{
	void actionPerformed(Object obj);
}
