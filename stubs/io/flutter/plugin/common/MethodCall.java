// Stand-in for Flutter's class io.flutter.plugin.common.MethodCall: only the members this app calls.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A call from Dart: the method name and its arguments.
 */
public class MethodCall
{
	public final String method;
	public final Object arguments;

	public MethodCall(String method, Object arguments)
	{
		this.method = method;
		this.arguments = arguments;
	}

	/**
	 * The argument of this key, when the arguments are a Map (null otherwise).
	 */
	@SuppressWarnings("unchecked")
	public <T> T argument(String key)
	{
		return arguments instanceof Map ? (T)((Map<?, ?>)arguments).get(key) : null;
	}
}
