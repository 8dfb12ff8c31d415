// Stand-in for Flutter's embedding class io.flutter.embedding.engine.systemchannels.LifecycleChannel: only the members this app calls.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * A resumed engine's channels are the ones that calls from Dart reach (MethodChannel.dispatchFromDart),
 * a detached one's the last.
 */
public class LifecycleChannel
{
	private final BinaryMessenger messenger;

	public LifecycleChannel(BinaryMessenger messenger)
	{
		this.messenger = messenger;
	}

	public void appIsResumed()
	{
		MethodChannel.bringToFront(messenger);
	}

	public void appIsDetached()
	{
		MethodChannel.sendToBack(messenger);
	}
}
