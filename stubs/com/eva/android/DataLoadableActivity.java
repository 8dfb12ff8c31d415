// Stand-in for the maker's Android framework class com.eva.android.DataLoadableActivity: only the members this app calls.
package com.eva.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cydevex.im.R;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;

/**
 * A screen built in fixed steps: initDataFromIntent, initViews, initListeners, then (unless
 * turned off) queryData off the UI thread and refreshToView with its return value on it.
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	private boolean loadDataOnCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initViews(savedInstanceState);
		initListeners();
		if(loadDataOnCreate)
			loadData();
	}

	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}

	/**
	 * Runs queryData(params) in the background; a successful result's return value goes to
	 * refreshToView, a failed one shows a warning.
	 */
	public void loadData(final String... params)
	{
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... unused)
			{
				return queryData(params);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				if(dfs != null && dfs.isSuccess())
					refreshToView(dfs.getReturnValue());
				else
					WidgetUtils.showToast(DataLoadableActivity.this, $$(R.string.fw_load_failed), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}

	protected abstract void initDataFromIntent();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initListeners();

	protected abstract DataFromServer queryData(String... params);

	protected abstract void refreshToView(Object returnValue);
}
