// Stand-in for Flutter's embedding class io.flutter.embedding.engine.systemchannels.NavigationChannel: only the members this app calls.
package io.flutter.embedding.engine.systemchannels;

/**
 * Holds the route that the engine's page starts on.
 */
public class NavigationChannel
{
	private String initialRoute = "/";

	public void setInitialRoute(String initialRoute)
	{
		this.initialRoute = initialRoute;
	}

	public String getInitialRoute()
	{
		return initialRoute;
	}
}
