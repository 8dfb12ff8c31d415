package com.x52im.rainbowchat.im.dto;

/**
 * Message type constants (the app keeps its own in chat_root.MsgType and utils.NewMsgType).
 */
public interface MsgType
{
}
