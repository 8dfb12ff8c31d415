// Stand-in for the maker's Android framework class com.eva.android.widget.AListAdapter2: only the members this app calls.
package com.eva.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over an ArrayList that the subclass supplies in createListData().
 */
public abstract class AListAdapter2<T> extends BaseAdapter
{
	protected Activity context;
	protected LayoutInflater layoutInflater;
	/** The row layout (-1 when rows choose their own layout). */
	protected int itemResId;
	protected ArrayList<T> listData;

	public AListAdapter2(Activity context, int itemResId)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemResId = itemResId;
		this.listData = createListData();
	}

	protected abstract ArrayList<T> createListData();

	public ArrayList<T> getListData()
	{
		return listData;
	}

	public void setListData(ArrayList<T> listData)
	{
		this.listData = listData;
	}

	public boolean checkIndexValid(int index)
	{
		return listData != null && index >= 0 && index < listData.size();
	}

	@Override
	public int getCount()
	{
		return listData == null ? 0 : listData.size();
	}

	@Override
	public T getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
