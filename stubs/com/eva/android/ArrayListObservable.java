// Stand-in for the maker's Android framework class com.eva.android.ArrayListObservable: only the members this app calls.
package com.eva.android;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A list whose observers are told of each change, with an {@link UpdateDataToObserver} naming
 * what happened and to which element.
 */
public class ArrayListObservable<T> extends Observable
{
	private ArrayList<T> dataList = new ArrayList<T>();

	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	public void add(T element)
	{
		add(dataList.size(), element, true);
	}

	public void add(int index, T element)
	{
		add(index, element, true);
	}

	public void add(int index, T element, boolean notify)
	{
		dataList.add(index, element);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, element));
	}

	public T remove(int index, boolean notify)
	{
		T removed = dataList.remove(index);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, removed));
		return removed;
	}

	public boolean remove(T element, boolean notify)
	{
		boolean removed = dataList.remove(element);
		if(removed && notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, element));
		return removed;
	}

	public void clear()
	{
		dataList.clear();
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.clear, null));
	}

	/**
	 * Replaces the content with that of newData (the list object itself stays, so views holding
	 * getDataList() see the new content).
	 */
	public void putDataList(ArrayList<T> newData, boolean notify)
	{
		if(newData != dataList)
		{
			dataList.clear();
			if(newData != null)
				dataList.addAll(newData);
		}
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
	}

	@Override
	public void notifyObservers(Object arg)
	{
		setChanged();
		super.notifyObservers(arg);
	}

	public void removeObserver(Observer o)
	{
		deleteObserver(o);
	}

	public enum UpdateTypeToObserver
	{
		add, remove, clear, unknow
	}

	public static class UpdateDataToObserver<T>
	{
		private final UpdateTypeToObserver updateType;
		private final T extraData;

		public UpdateDataToObserver(UpdateTypeToObserver updateType, T extraData)
		{
			this.updateType = updateType;
			this.extraData = extraData;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		public T getExtraData()
		{
			return extraData;
		}
	}
}
