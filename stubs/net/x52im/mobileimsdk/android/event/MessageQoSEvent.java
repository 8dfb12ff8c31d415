package net.x52im.mobileimsdk.android.event;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;

/**
 * Stand-in for the IM client SDK's QoS listener: acks from the server and messages that got none; called on the main looper.
 */
public interface MessageQoSEvent
{
	void messagesLost(ArrayList<Protocal> lostMessages);

	void messagesBeReceived(String theFingerPrint);
}
