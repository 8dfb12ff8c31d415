package com.cydevex.im.network.im;

import android.content.Context;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

/**
 * Sends one IM packet through the IM SDK.
 */
public class SendDataHelper
{
	/**
	 * @return 0 when handed to the SDK, otherwise an error code
	 */
	public static int sendMessageImpl(Context context, String toUid, String dataContent, boolean needQoS, String fingerPrint, int typeu)
	{
		return ClientCoreSDK.getInstance().send(toUid, dataContent, needQoS, fingerPrint, typeu);
	}

	public static int sendMessageImpl(Context context, String toUid, String dataContent, boolean needQoS, int typeu)
	{
		return sendMessageImpl(context, toUid, dataContent, needQoS, null, typeu);
	}
}
