// Stand-in for Flutter's embedding class io.flutter.embedding.engine.FlutterEngine (no Dart VM, no renderer): only the members this app calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

/**
 * An engine holds the route of its page, its messenger and its lifecycle state; no Dart runs.
 */
public class FlutterEngine
{
	private final DartExecutor dartExecutor = new DartExecutor();
	private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);
	private final NavigationChannel navigationChannel = new NavigationChannel();

	public FlutterEngine(Context context)
	{
	}

	public DartExecutor getDartExecutor()
	{
		return dartExecutor;
	}

	public LifecycleChannel getLifecycleChannel()
	{
		return lifecycleChannel;
	}

	public NavigationChannel getNavigationChannel()
	{
		return navigationChannel;
	}
}
