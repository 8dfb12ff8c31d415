/*
 * Loads the gift catalogue from the server once and keeps it in a lazily created shared instance.
 * getGiftsMeta blocks on the HTTP call and parses the returned JSON list with Gson.
 * LoadGiftsMetaAsyncTask wraps this for screens: it shows an optional progress dialog, loads in
 * the background and hands the result to an Observer on the UI thread.
 */
package com.cydevex.im.logic.chat_friend.gift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.gift.meta.Gift;
import com.cydevex.im.logic.chat_friend.gift.meta.GiftsMeta;
import com.cydevex.im.network.http.HttpRestHelper;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 礼品元数据提供者（礼品列表从服务端加载一次后缓存）。
 */
public class GiftsProvider
{
	/**
	 * Created on the first getIntance call and kept for the life of the process.
	 */
	private static GiftsProvider instance = null;

	private GiftsMeta giftsMeta = null;

	public static GiftsProvider getIntance()
	{
		if(instance == null)
			instance = new GiftsProvider();
		return instance;
	}

	/**
	 * 返回已缓存的礼品元数据；loadIfNull为true且尚未加载时，先从服务端同步加载（阻塞，勿在UI线程调用）。
	 */
	public synchronized GiftsMeta getGiftsMeta(boolean loadIfNull)
	{
		// If the response is null or not a success, giftsMeta stays null, so the next call with
		// loadIfNull true asks the server again. With loadIfNull false no network call is made.
		if(loadIfNull && giftsMeta == null)
		{
			DataFromServer dfs = HttpRestHelper.submitGetGiftsListFromServer();
			if(dfs != null && dfs.isSuccess())
			{
				// The return value must be a JSON array string whose objects use the Gift field
				// names.
				ArrayList<Gift> gifts = new Gson().fromJson((String)dfs.getReturnValue(), new TypeToken<ArrayList<Gift>>(){}.getType());
				giftsMeta = new GiftsMeta(gifts);
			}
		}
		return giftsMeta;
	}

	/**
	 * 异步加载礼品元数据。execute的参数：[0] 已有的GiftsMeta（null则从服务端加载），[1] 加载完成后的Observer
	 * （UI线程中以GiftsMeta为参数回调；加载失败时不回调，只提示）。
	 */
	public static class LoadGiftsMetaAsyncTask extends AsyncTask<Object, Integer, GiftsMeta>
	{
		private Activity activity = null;
		private boolean showProgress = true;
		private ProgressDialog progressDialog = null;
		private Observer onLoadedObserver = null;

		public LoadGiftsMetaAsyncTask(Activity activity)
		{
			this.activity = activity;
		}

		public void setShowProgress(boolean showProgress)
		{
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute()
		{
			if(showProgress)
				progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.chatting_gift_loading));
		}

		@Override
		protected GiftsMeta doInBackground(Object... params)
		{
			// params must hold two elements in this order: the cached meta or null, then the
			// observer. The observer is read here and used later in onPostExecute.
			this.onLoadedObserver = (Observer)params[1];
			GiftsMeta gm = (GiftsMeta)params[0];
			// When a cached meta is passed in, no network call is made.
			if(gm == null)
				gm = GiftsProvider.getIntance().getGiftsMeta(true);
			return gm;
		}

		@Override
		protected void onPostExecute(GiftsMeta gm)
		{
			if(progressDialog != null)
				progressDialog.dismiss();
			// A null result shows an error toast and the observer is not called.
			if(gm != null)
				onLoadedObserver.update(null, gm);
			else
				WidgetUtils.showToast(activity, activity.getString(R.string.chatting_gift_load_failed), WidgetUtils.ToastType.ERROR);
		}
	}
}
