// Stand-in for the FloatMenu library class com.noober.floatmenu.MenuItem: only the members this app calls.
package com.noober.floatmenu;

/**
 * One entry of a FloatMenu: its text and the action id the app gives it.
 */
public class MenuItem
{
	private String item;
	private int itemActionId;

	public MenuItem setItem(String item)
	{
		this.item = item;
		return this;
	}

	public String getItem()
	{
		return item;
	}

	public MenuItem setItemActionId(int itemActionId)
	{
		this.itemActionId = itemActionId;
		return this;
	}

	public int getItemActionId()
	{
		return itemActionId;
	}
}
