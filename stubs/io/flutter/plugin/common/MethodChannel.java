// Stand-in for Flutter's class io.flutter.plugin.common.MethodChannel (no Dart side): only the members this app calls, plus the host's entry points.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named channel between the app and its Dart pages. As no Dart runs here, the host (the start
 * program, a test) plays the Dart side: dispatchFromDart calls the app's handler as Dart would,
 * and invokedToDart keeps what the app sent towards Dart.
 */
public class MethodChannel
{
	/** Every invokeMethod of the app towards Dart, oldest first. */
	public static final List<Invocation> invokedToDart = Collections.synchronizedList(new ArrayList<Invocation>());

	/** Channels with a handler, the one that Dart calls reach last. */
	private static final List<MethodChannel> withHandler = new ArrayList<MethodChannel>();

	private final BinaryMessenger messenger;
	private final String name;
	private MethodCallHandler handler = null;

	public MethodChannel(BinaryMessenger messenger, String name)
	{
		this.messenger = messenger;
		this.name = name;
	}

	public void setMethodCallHandler(MethodCallHandler handler)
	{
		this.handler = handler;
		synchronized (withHandler)
		{
			withHandler.remove(this);
			if(handler != null)
				withHandler.add(this);
		}
	}

	public void invokeMethod(String method, Object arguments)
	{
		invokedToDart.add(new Invocation(name, method, arguments));
	}

	/**
	 * Moves the channels of this messenger (its engine was resumed) to where Dart calls reach.
	 */
	public static void bringToFront(BinaryMessenger messenger)
	{
		move(messenger, true);
	}

	/**
	 * Moves the channels of this messenger (its engine was detached) behind all others.
	 */
	public static void sendToBack(BinaryMessenger messenger)
	{
		move(messenger, false);
	}

	private static void move(BinaryMessenger messenger, boolean toFront)
	{
		synchronized (withHandler)
		{
			ArrayList<MethodChannel> moved = new ArrayList<MethodChannel>();
			for(MethodChannel c : withHandler)
			{
				if(c.messenger == messenger)
					moved.add(c);
			}
			withHandler.removeAll(moved);
			withHandler.addAll(toFront ? withHandler.size() : 0, moved);
		}
	}

	/**
	 * Calls, as Dart would, the handler of the most recent channel of this name (set last, or of
	 * the engine resumed last). Call it on the UI thread.
	 *
	 * @return what the handler answered (so far), or null when no channel of this name has a handler
	 */
	public static RecordedResult dispatchFromDart(String channelName, String method, Object arguments)
	{
		MethodChannel target = null;
		synchronized (withHandler)
		{
			for(MethodChannel c : withHandler)
			{
				if(c.name.equals(channelName))
					target = c;
			}
		}
		if(target == null)
			return null;
		RecordedResult r = new RecordedResult();
		target.handler.onMethodCall(new MethodCall(method, arguments), r);
		return r;
	}

	public interface MethodCallHandler
	{
		void onMethodCall(MethodCall call, Result result);
	}

	public interface Result
	{
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}

	/**
	 * The answer a handler gave to a call from the host.
	 */
	public static class RecordedResult implements Result
	{
		public volatile boolean done = false;
		public volatile Object value = null;
		public volatile String errorCode = null;
		public volatile String errorMessage = null;
		public volatile boolean notImplemented = false;

		@Override
		public void success(Object result)
		{
			value = result;
			done = true;
		}

		@Override
		public void error(String errorCode, String errorMessage, Object errorDetails)
		{
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			done = true;
		}

		@Override
		public void notImplemented()
		{
			notImplemented = true;
			done = true;
		}

		@Override
		public String toString()
		{
			return !done ? "(no answer)" : notImplemented ? "(not implemented)"
					: errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
		}
	}

	/**
	 * One call of the app towards Dart.
	 */
	public static class Invocation
	{
		public final String channel;
		public final String method;
		public final Object arguments;

		public Invocation(String channel, String method, Object arguments)
		{
			this.channel = channel;
			this.method = method;
			this.arguments = arguments;
		}

		@Override
		public String toString()
		{
			return channel + "." + method + "(" + arguments + ")";
		}
	}
}
