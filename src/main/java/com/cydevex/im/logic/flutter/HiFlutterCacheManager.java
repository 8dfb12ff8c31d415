/*
 * Keeps one FlutterEngine per route id for the process. The first request creates the engine, sets
 * the id as its initial route and starts Dart. Later requests return that same running engine.
 * Nothing here removes an engine.
 */
package com.cydevex.im.logic.flutter;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;

/**
 * Flutter引擎缓存：每个id（即页面路由）一个引擎，首次使用时创建并启动，之后重复使用。
 */
public class HiFlutterCacheManager
{
	private static HiFlutterCacheManager instance = null;

	private HashMap<String, FlutterEngine> engines = new HashMap<String, FlutterEngine>();

	public static HiFlutterCacheManager getInstance()
	{
		if(instance == null)
			instance = new HiFlutterCacheManager();
		return instance;
	}

	/**
	 * 取得id对应的引擎，没有时创建：以id为初始路由并运行Dart入口。
	 */
	public FlutterEngine initFlutterEngine(Context context, String id)
	{
		FlutterEngine engine = engines.get(id);
		if(engine == null)
		{
			// The application context is used because the engine outlives the activity that first
			// asked for it.
			engine = new FlutterEngine(context.getApplicationContext());
			// The initial route has to be set before the entrypoint runs for Dart to start on it.
			engine.getNavigationChannel().setInitialRoute(id);
			engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
			engines.put(id, engine);
		}
		return engine;
	}
}
