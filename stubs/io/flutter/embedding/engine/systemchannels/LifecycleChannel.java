// Stand-in for Flutter's embedding class io.flutter.embedding.engine.systemchannels.LifecycleChannel: only the members this app calls.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps the lifecycle state that would be sent to Dart; a resumed engine's channels are the
 * ones that calls from Dart reach (MethodChannel.dispatchFromDart), a detached one's the last.
 */
public class LifecycleChannel
{
	private final BinaryMessenger messenger;
	private String state = null;

	public LifecycleChannel(BinaryMessenger messenger)
	{
		this.messenger = messenger;
	}

	public void appIsResumed()
	{
		state = "AppLifecycleState.resumed";
		MethodChannel.bringToFront(messenger);
	}

	public void appIsInactive()
	{
		state = "AppLifecycleState.inactive";
	}

	public void appIsPaused()
	{
		state = "AppLifecycleState.paused";
	}

	public void appIsDetached()
	{
		state = "AppLifecycleState.detached";
		MethodChannel.sendToBack(messenger);
	}

	public String getState()
	{
		return state;
	}
}
