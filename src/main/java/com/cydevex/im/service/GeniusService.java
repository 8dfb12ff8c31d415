/*
 * Local bound service: onBind returns one LocalBinder whose getService gives back this instance,
 * for callers in the same process.
 */
package com.cydevex.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 主界面在其生命周期内绑定的本地后台服务。
 */
public class GeniusService extends Service
{
	private final IBinder binder = new LocalBinder();

	/**
	 * 进程内绑定用的Binder，可直接取得服务对象。
	 */
	public class LocalBinder extends Binder
	{
		public GeniusService getService()
		{
			return GeniusService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
