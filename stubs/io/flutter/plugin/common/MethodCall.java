// Stand-in for Flutter's class io.flutter.plugin.common.MethodCall: only the members this app calls.
package io.flutter.plugin.common;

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
}
