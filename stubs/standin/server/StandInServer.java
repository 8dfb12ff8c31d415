package standin.server;

import java.io.IOException;

/**
 * Stand-in for the app's servers (IM and HTTP) on loopback, free ports, data in memory. start() sets the system
 * properties im.server.host, im.server.port and http.server.root that point the app at it.
 */
public class StandInServer
{
	private static ImServer im;
	private static HttpApi http;

	public static synchronized void start()
	{
		if (im != null)
			return;
		try
		{
			im = new ImServer();
			im.store = new Store(im);
			http = new HttpApi(im.store);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		System.setProperty("im.server.host", "127.0.0.1");
		System.setProperty("im.server.port", String.valueOf(im.serverSocket.getLocalPort()));
		System.setProperty("http.server.root", "http://127.0.0.1:" + http.server.getAddress().getPort() + "/");
	}

	public static synchronized void stop()
	{
		if (im == null)
			return;
		im.stop();
		http.server.stop(0);
		im = null;
		http = null;
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		System.out.println("IM server: " + System.getProperty("im.server.host") + ":" + System.getProperty("im.server.port"));
		System.out.println("HTTP root: " + System.getProperty("http.server.root"));
		Thread.currentThread().join();
	}
}
