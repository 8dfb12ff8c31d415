package net.x52im.mobileimsdk.android.event;

/**
 * Stand-in for the IM client SDK's message listener; called on the main looper.
 */
public interface ChatMessageEvent
{
	/** userid = the sender ("0" = the server) */
	void onRecieveMessage(String fingerPrint, String userid, String dataContent, int typeu);

	void onErrorResponse(int errorCode, String errorMsg);
}
