package net.x52im.mobileimsdk.android.event;

/**
 * Stand-in for the IM client SDK's link event listener (login answer, link lost); called on the main looper.
 */
public interface ChatBaseEvent
{
	/** 0 = logged in, 1 = bad uid or token, -1 = no connection to the server */
	void onLoginResponse(int code);

	void onLinkClose(int errorCode);
}
