/*
 * Int codes for each chat message kind. Codes 0 to 8 run without gaps, red packet and transfer use
 * 11 and 12, and system messages use 90.
 */
package com.cydevex.im.logic.chat_root;

public interface MsgType {
    /** 文字消息 */
    public final static int TYPE_TEXT = 0X00000000;
    /** 图片消息 */
    public final static int TYPE_IMAGE = 0X00000001;
    /** 语音消息 */
    public final static int TYPE_VOICE = 0X00000002;
    /** 礼物消息  我发送 */
    public final static int TYPE_GIFT$SEND = 0X00000003;
    /** 礼物消息 我获得*/
    public final static int TYPE_GIFT$GET = 0X00000004;
    /** 文件消息 */
    public final static int TYPE_FILE = 0X00000005;
    /** 视频消息 */
    public final static int TYPE_SHORTVIDEO = 0X00000006;
    /** 用户名片 */
    public final static int TYPE_CONTACT = 0X00000007;
    /** 位置消息 */
    public final static int TYPE_LOCATION = 0X00000008;

    /**
     * Codes 9 and 10 are not assigned here, so the sequence jumps from 8 to 11.
     */
    public final static int TYPE_REDPKG = 0X0000000B;

    public final static int TYPE_TRANSFER = 0X0000000C;


    /** 默认系统服务消息类型 */
    public final static int TYPE_SYSTEAM$INFO = 0X0000005A;
}
