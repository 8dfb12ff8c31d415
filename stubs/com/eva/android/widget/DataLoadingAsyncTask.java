// Stand-in for the maker's Android framework class com.eva.android.widget.DataLoadingAsyncTask: only the members this app calls.
package com.eva.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cydevex.im.R;
import com.eva.framework.dto.DataFromServer;

/**
 * An AsyncTask that shows a progress dialog while it runs and hands the return value of a
 * successful DataFromServer to onPostExecuteImpl (a failed one shows an error instead).
 */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Context context;
	private final String progressMessage;
	private ProgressDialog progressDialog = null;

	public DataLoadingAsyncTask(Context context, String progressMessage)
	{
		this.context = context;
		this.progressMessage = progressMessage;
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
	}

	@Override
	protected void onPostExecute(Result result)
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(result instanceof DataFromServer)
		{
			DataFromServer dfs = (DataFromServer)result;
			if(dfs.isSuccess())
				onPostExecuteImpl(dfs.getReturnValue());
			else
				WidgetUtils.showWithDialog(context, context.getString(R.string.fw_prompt), context.getString(R.string.fw_operation_failed));
		}
		else
			onPostExecuteImpl(result);
	}

	protected abstract void onPostExecuteImpl(Object returnValue);
}
