/*
 * Login first drops any earlier link, then a background thread connects, sends a LOGIN packet and
 * passes each JSON line it reads to received(). received() sets loggedIn only when a LOGIN_ANSWER
 * carries typeu 0, and send() refuses until then. logout() and dropLink() clear the socket, writer
 * and flag that write() and the reader thread check.
 */
package net.x52im.mobileimsdk.android;

import android.os.Handler;
import android.os.Looper;

import com.cydevex.im.MyApplication;
import com.google.gson.Gson;

import net.x52im.mobileimsdk.android.event.ChatBaseEvent;
import net.x52im.mobileimsdk.android.event.ChatMessageEvent;
import net.x52im.mobileimsdk.android.event.MessageQoSEvent;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM client SDK's core: one TCP link to the IM server (system properties im.server.host and
 * im.server.port), Protocal packets as JSON lines, QoS by server acks (lost after 5 s without), every listener
 * called on the main looper. getInstance() is the app's client; more clients can be made with new.
 */
public class ClientCoreSDK
{
	private static final ClientCoreSDK instance = new ClientCoreSDK();
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "imsdk-qos");
		t.setDaemon(true);
		return t;
	});

	private final Gson gson = new Gson();
	private final Map<String, Protocal> waitingAck = new ConcurrentHashMap<>();
	private ChatBaseEvent chatBaseEvent;
	private ChatMessageEvent chatMessageEvent;
	private MessageQoSEvent messageQoSEvent;
	private volatile Socket socket;
	private volatile PrintWriter out;
	private volatile String currentLoginUserId;
	private volatile boolean loggedIn;

	public static ClientCoreSDK getInstance()
	{
		return instance;
	}

	/** Connects and logs in off the calling thread; the answer comes to ChatBaseEvent.onLoginResponse. */
	public int login(final String uid, final String token)
	{
		logout();
		currentLoginUserId = uid;
		new Thread(() -> {
			Socket s = null;
			try
			{
				s = new Socket(System.getProperty("im.server.host", MyApplication.IM_SERVER_IP)
						, Integer.parseInt(System.getProperty("im.server.port", "" + MyApplication.IM_SERVER_PORT)));
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				synchronized (this)
				{
					socket = s;
					out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				}
				write(new Protocal(Protocal.LOGIN, uid, "0", token, null, false, 0));
				String line;
				while ((line = in.readLine()) != null)
					received(gson.fromJson(line, Protocal.class));
			}
			catch (IOException e)
			{
				// the link is gone (or never came)
			}
			// A null s means the connect itself failed, which is reported as a login answer of -1.
			// Otherwise onLinkClose fires only if no logout or newer login has replaced this
			// socket meanwhile, because both reset the socket field first.
			if (s == null)
				onMain(() -> { if (chatBaseEvent != null) chatBaseEvent.onLoginResponse(-1); });
			else if (socket == s)
			{
				dropLink();
				onMain(() -> { if (chatBaseEvent != null) chatBaseEvent.onLinkClose(-1); });
			}
		}, "imsdk-link").start();
		return 0;
	}

	private void received(Protocal p)
	{
		if (p.getType() == Protocal.LOGIN_ANSWER)
		{
			loggedIn = p.getTypeu() == 0;
			onMain(() -> { if (chatBaseEvent != null) chatBaseEvent.onLoginResponse(p.getTypeu()); });
		}
		else if (p.getType() == Protocal.DATA)
			onMain(() -> { if (chatMessageEvent != null) chatMessageEvent.onRecieveMessage(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu()); });
		else if (p.getType() == Protocal.ACK && waitingAck.remove(p.getFp()) != null)
			onMain(() -> { if (messageQoSEvent != null) messageQoSEvent.messagesBeReceived(p.getFp()); });
		else if (p.getType() == Protocal.ERROR)
			onMain(() -> { if (chatMessageEvent != null) chatMessageEvent.onErrorResponse(p.getTypeu(), p.getDataContent()); });
	}

	/** @return 0 when handed to the link, -1 when not logged in */
	public int send(String toUid, String dataContent, boolean qos, String fingerPrint, int typeu)
	{
		if (!loggedIn)
			return -1;
		final Protocal p = new Protocal(Protocal.DATA, currentLoginUserId, toUid, dataContent
				, fingerPrint != null ? fingerPrint : Protocal.genFingerPrint(), qos, typeu);
		if (qos)
		{
			waitingAck.put(p.getFp(), p);
			timer.schedule(() -> {
				if (waitingAck.remove(p.getFp()) != null)
					onMain(() -> {
						ArrayList<Protocal> lost = new ArrayList<>();
						lost.add(p);
						if (messageQoSEvent != null) messageQoSEvent.messagesLost(lost);
					});
			}, 5, TimeUnit.SECONDS);
		}
		return write(p) ? 0 : -1;
	}

	/** Closes the link (no onLinkClose) and stops waiting for the acks of what was sent. */
	public int logout()
	{
		Socket s = socket;
		write(new Protocal(Protocal.LOGOUT, currentLoginUserId, "0", null, null, false, 0));
		dropLink();
		waitingAck.clear();
		currentLoginUserId = null;
		if (s != null)
			try { s.close(); } catch (IOException e) { /* closed already */ }
		return 0;
	}

	private synchronized void dropLink()
	{
		socket = null;
		out = null;
		loggedIn = false;
	}

	private synchronized boolean write(Protocal p)
	{
		if (out == null)
			return false;
		out.println(gson.toJson(p));
		return !out.checkError();
	}

	private static void onMain(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	public String getCurrentLoginUserId() { return currentLoginUserId; }
	public boolean isLoggedIn() { return loggedIn; }
	public ChatBaseEvent getChatBaseEvent() { return chatBaseEvent; }
	public void setChatBaseEvent(ChatBaseEvent e) { chatBaseEvent = e; }
	public void setChatMessageEvent(ChatMessageEvent e) { chatMessageEvent = e; }
	public MessageQoSEvent getMessageQoSEvent() { return messageQoSEvent; }
	public void setMessageQoSEvent(MessageQoSEvent e) { messageQoSEvent = e; }
}
