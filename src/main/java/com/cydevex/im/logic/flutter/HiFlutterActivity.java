/*
 * Hosts a Flutter page chosen by the "moduleName" extra. It takes the cached engine for that name,
 * attaches a new FlutterView, and answers Dart calls on the "HiFlutterBridge" channel through
 * PageRouter or by finishing. Each resume marks the engine resumed and makes this channel the one
 * HiFlutterBridge fires on, so native events go to the page shown most recently. Destroy detaches
 * the view but leaves the engine in the cache.
 */
package com.cydevex.im.logic.flutter;

import android.os.Bundle;

import com.eva.android.widget.BaseActivity;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 显示由"moduleName"指定的Flutter页面（也用作主界面的标签页），并处理Dart端经"HiFlutterBridge"通道发来的调用。
 * 继承BaseActivity：在AppManager中注册，显示时即为PageRouter所用的当前Activity。
 */
public class HiFlutterActivity extends BaseActivity
{
	private FlutterEngine flutterEngine;
	private FlutterView flutterView;
	private MethodChannel channel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		flutterEngine = HiFlutterCacheManager.getInstance().initFlutterEngine(this, getIntent().getStringExtra("moduleName"));
		flutterView = new FlutterView(this, new FlutterSurfaceView(this, false));
		setContentView(flutterView);
		flutterView.attachToFlutterEngine(flutterEngine);

		channel = new MethodChannel(flutterEngine.getDartExecutor(), "HiFlutterBridge");
		channel.setMethodCallHandler((call, result) -> {
			switch (call.method) {
				case "getVal":
					// PageRouter receives the result object and replies itself; the other cases
					// reply here.
					PageRouter.getVal((Map) call.arguments, result);
					break;
				case "goToNative":
					PageRouter.to((Map) call.arguments);
					result.success(null);
					break;
				case "onBack":
					finish();
					result.success(null);
					break;
				default:
					result.notImplemented();
					break;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		flutterEngine.getLifecycleChannel().appIsResumed();
		HiFlutterBridge.getInstance().setChannel(channel);
	}

	@Override
	protected void onDestroy()
	{
		channel.setMethodCallHandler(null);
		flutterView.detachFromFlutterEngine();
		super.onDestroy();
	}
}
