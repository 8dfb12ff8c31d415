package net.x52im.mobileimsdk.server.protocal;

import java.util.UUID;

/**
 * Stand-in for the IM SDK's packet: one line of JSON on the link between the SDK stand-in and the stand-in server.
 */
public class Protocal
{
	public static final int DATA = 0, LOGIN = 1, LOGIN_ANSWER = 2, ACK = 3, LOGOUT = 4, ERROR = 5;

	/** one of the kinds above */
	private int type;
	private String from;
	private String to;
	private String dataContent;
	private String fp;
	private boolean QoS;
	/** the app's message kind; the code of a LOGIN_ANSWER or ERROR */
	private int typeu;

	public Protocal(int type, String from, String to, String dataContent, String fp, boolean QoS, int typeu)
	{
		this.type = type;
		this.from = from;
		this.to = to;
		this.dataContent = dataContent;
		this.fp = fp;
		this.QoS = QoS;
		this.typeu = typeu;
	}

	public static String genFingerPrint()
	{
		return UUID.randomUUID().toString();
	}

	public int getType() { return type; }
	public String getFrom() { return from; }
	public String getTo() { return to; }
	public String getDataContent() { return dataContent; }
	public String getFp() { return fp; }
	public boolean isQoS() { return QoS; }
	public int getTypeu() { return typeu; }
}
