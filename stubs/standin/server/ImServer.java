package standin.server;

import com.google.gson.Gson;
import com.x52im.rainbowchat.im.dto.ImTypeU;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server: the SDK stand-in's links (Protocal JSON lines) on loopback, login by uid and the
 * token of the HTTP login, packets handed to the Store, acks to the sender, online/offline notices to friends.
 */
public class ImServer
{
	private final Gson gson = new Gson();
	private final Map<String, Link> online = new ConcurrentHashMap<>();
	final ServerSocket serverSocket;
	Store store;

	private class Link
	{
		final Socket socket;
		final PrintWriter out;
		String uid;

		Link(Socket s) throws IOException
		{
			socket = s;
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		synchronized void write(Protocal p)
		{
			out.println(gson.toJson(p));
		}
	}

	ImServer() throws IOException
	{
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket s = serverSocket.accept();
					Thread r = new Thread(() -> serve(s), "standin-im-link");
					r.setDaemon(true);
					r.start();
				}
			}
			catch (IOException e)
			{
				// stopped
			}
		}, "standin-im");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s)
	{
		Link link = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)))
		{
			link = new Link(s);
			for (String line; (line = in.readLine()) != null; )
			{
				Protocal p = gson.fromJson(line, Protocal.class);
				if (p.getType() == Protocal.LOGIN)
				{
					boolean ok = store.checkToken(p.getFrom(), p.getDataContent());
					link.write(new Protocal(Protocal.LOGIN_ANSWER, "0", p.getFrom(), null, null, false, ok ? 0 : 1));
					if (!ok)
						break;
					link.uid = p.getFrom();
					Link old = online.put(link.uid, link);
					if (old != null)
						old.socket.close();
					else
						store.liveStatusChanged(link.uid, ImTypeU.ONLINE_NOTICE);
				}
				else if (p.getType() == Protocal.LOGOUT)
					break;
				else if (p.getType() == Protocal.DATA && link.uid == null)
					link.write(new Protocal(Protocal.ERROR, "0", p.getFrom(), "not logged in", p.getFp(), false, 301));
				else if (p.getType() == Protocal.DATA && store.onData(link.uid, p) && p.isQoS())
					link.write(new Protocal(Protocal.ACK, "0", link.uid, null, p.getFp(), false, 0));
			}
		}
		catch (IOException e)
		{
			// the link is gone
		}
		try { s.close(); } catch (IOException e) { /* closed */ }
		if (link != null && link.uid != null && online.remove(link.uid, link))
			store.liveStatusChanged(link.uid, ImTypeU.OFFLINE_NOTICE);
	}

	boolean isOnline(String uid)
	{
		return online.containsKey(uid);
	}

	List<String> onlineUids()
	{
		return new ArrayList<>(online.keySet());
	}

	/** @return false when uid is not online */
	boolean send(String uid, Protocal p)
	{
		Link l = online.get(uid);
		if (l != null)
			l.write(p);
		return l != null;
	}

	void stop()
	{
		try { serverSocket.close(); } catch (IOException e) { /* closed */ }
		for (Link l : online.values())
			try { l.socket.close(); } catch (IOException e) { /* closed */ }
		online.clear();
	}
}
