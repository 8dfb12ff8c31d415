/*
 * Builds chat Message objects for outgoing and incoming messages, and turns numeric message type
 * codes into list and notification preview text. Outgoing factories fill in the current login user
 * id, the fixed sender name "我", the current time and the caller's protocol fingerprint. Incoming
 * factories take the sender id, nickname and a server time that falls back to now when it is not
 * positive. Structured payloads (file, short video, contact, transfer, red packet, location) are
 * stored as Gson JSON of their meta object, which the preview and incoming paths read back with
 * each meta's fromJSON. prepareChatMessageData_incoming is the dispatcher for received messages.
 * For some codes it also changes stored state before returning: it saves a read time, posts an
 * event or deletes messages.
 */
package com.cydevex.im.logic.chat_root.meta;

import android.content.Context;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.sendfile.ReceivedFileHelper;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.cydevex.im.logic.flutter.MessageEvent;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.epc.common.util.CommonUtils;
import com.google.gson.Gson;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 聊天消息实体创建工具
 */
public class MessageExt {

    /**
     * 创建文本消息(通用消息模型)
     *
     * @param msg 信息
     * @param fp  fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_TEXT(String msg, String fp) {
        // No send status is passed here, so the Message constructor's default applies; image,
        // voice, file and short video instead start in SEND_STATUS_SECONDARY_PROCESSING.
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), msg, NewMsgType.TYPE_TEXT);//消息类型
        // Only the content and fingerprint come from the caller; sender id, name and time come
        // from the SDK and ToolKits at call time.
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    /**
     * 创建图片消息(通用消息模型)
     *
     * @param msg 信息
     * @param fp  fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_IMAGE(String msg, String fp) {
        // Starts in SEND_STATUS_SECONDARY_PROCESSING, the status shared by voice, file and short
        // video; text, gift, contact, transfer, red packet and location messages never pass a
        // status.
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), msg, NewMsgType.TYPE_IMAGE, Message.SEND_STATUS_SECONDARY_PROCESSING);
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    /**
     * 创建语音消息(通用消息模型)
     *
     * @param msg 信息
     * @param fp  fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_VOICE(String msg, String fp) {
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), msg, NewMsgType.TYPE_VOICE, Message.SEND_STATUS_SECONDARY_PROCESSING);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }


    /**
     * 创建礼物消息发送(通用消息模型)
     *
     * @param msg 信息
     * @param fp  fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String msg, String fp) {
        // The send-gift and get-gift factories differ only in the type constant; both record the
        // current user as the author.
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), msg, NewMsgType.TYPE_GIFT$SEND);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    /**
     * 创建礼物消息接收(通用消息模型)
     *
     * @param msg 信息
     * @param fp  fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_GIFT$FOR$GET(String msg, String fp) {
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), msg, NewMsgType.TYPE_GIFT$GET);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }


    // bigfile
    /**
     * 创建大文件消息(通用消息模型)
     *
     * @param meta 文件元数据
     * @param fp   fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_FILE(FileMeta meta, String fp) {
        // A fresh Gson serializes the FileMeta, and that JSON string becomes the message content;
        // FileMeta.fromJSON in the preview and incoming paths reads it back.
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), new Gson().toJson(meta), NewMsgType.TYPE_FILE, Message.SEND_STATUS_SECONDARY_PROCESSING);
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    // shortvideo
    /**
     * 创建短视频消息(通用消息模型)
     *
     * @param meta 文件元数据
     * @param fp   fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta meta, String fp) {
        // Same JSON content as the file factory, but with the short video type, so the preview and
        // incoming dispatch treat it as code 6 rather than 5.
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), new Gson().toJson(meta), NewMsgType.TYPE_SHORTVIDEO, Message.SEND_STATUS_SECONDARY_PROCESSING);
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    // contact
    /**
     * 创建联系人消息(通用消息模型)
     *
     * @param meta 联系人元数据
     * @param fp   fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_CONTACT(ContactMeta meta, String fp) {
        // Contact, transfer, red packet and location factories all follow this pattern: the meta
        // is serialized to JSON and no send status is given.
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), new Gson().toJson(meta), NewMsgType.TYPE_CONTACT);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    // transfer
    /**
     * 创建转账消息(通用消息模型)
     *
     * @param meta 转账元数据
     * @param fp   fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_Transfer(TransferMeta meta, String fp) {
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), new Gson().toJson(meta), NewMsgType.TYPE_TRANSFER);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    // redpkg
    /**
     * 创建红包消息(通用消息模型)
     *
     * @param meta 红包元数据
     * @param fp   fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_RedPKG(RedPkgMeta meta, String fp) {
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), new Gson().toJson(meta), NewMsgType.TYPE_REDPKG);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }

    // location
    /**
     * 创建位置消息(通用消息模型)
     *
     * @param meta 位置元数据
     * @param fp   fingerprint
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_OUTGO_LOCATION(LocationMeta meta, String fp) {
        Message oem = new Message(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "我", ToolKits.getTimeStamp(), new Gson().toJson(meta), NewMsgType.TYPE_LOCATION);//消息类型
        oem.setFingerPrintOfProtocal(fp);
        return oem;
    }


    /**
     * 创建文本消息(通用消息模型)
     *
     * @param nickName 昵称
     * @param msg      信息
     * @param sm_date  消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_TEXT(String uid,String nickName, String msg, long sm_date) {
        // A time that is zero or negative is replaced by the current time. For example, 0 or -1
        // becomes ToolKits.getTimeStamp(), while 12345 is kept as is. Every INCOME factory below
        // applies the same rule.
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, msg, NewMsgType.TYPE_TEXT);//消息类型
    }

    /**
     * 创建已读回执消息(通用消息模型)
     *
     * @return {@link Message}
     */
    public static  Message createChatMsgEntityRead(String uid, String nickName) {
        // Read receipts carry empty content and always use the current time; there is no sm_date
        // parameter.
        return new Message(uid, nickName, ToolKits.getTimeStamp(), "", NewMsgType.TYPE_READ);
    }

    /**
     * 创建图片消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param msg         信息
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_IMAGE(String uid,String nickName, String msg, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, msg, NewMsgType.TYPE_IMAGE);//消息类型
    }

    //  语音消息
    /**
     * 创建语音消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param msg         信息
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_VOICE(String uid,String nickName, String msg, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, msg, NewMsgType.TYPE_VOICE);//消息类型
    }

    /**
     * 创建礼物消息发送(通用消息模型)
     *
     * @param nickName    昵称
     * @param msg         信息
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_GIFT$FOR$SEND(String uid,String nickName, String msg, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, msg, NewMsgType.TYPE_GIFT$SEND);//消息类型
    }

    /**
     * 创建礼物消息接收(通用消息模型)
     *
     * @param nickName    昵称
     * @param msg         信息
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_GIFT$FOR$GET(String uid,String nickName, String msg, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, msg, NewMsgType.TYPE_GIFT$GET);//消息类型
    }


    /**
     * 创建大文件消息(通用消息模型)
     *
     * @param nickName 昵称
     * @param meta     文件元数据
     * @param sm_date  消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_FILE(String uid,String nickName, FileMeta meta, long sm_date) {
        // 组装出文件的本地路径（接收存储下来的）
        String savePath = ReceivedFileHelper.getReceivedFileSavedDirHasSlash() + baseFileName(meta.getFileName());
        // The save path is the received-file directory (it already ends in a slash) plus the bare
        // name. For example, "x/y/report.pdf" becomes that directory plus "report.pdf".
        // setFilePath changes the caller's meta and returns it, so the stored JSON includes the
        // local path.
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, new Gson().toJson(meta.setFilePath(savePath)), NewMsgType.TYPE_FILE);
    }

    /**
     * 取文件名中不含目录部分的名称。
     */
    private static String baseFileName(String fileName) {
        // With a null name this returns null, and the string concatenation at the call sites then
        // appends the text "null" to the directory.
        if (fileName == null)
            return null;
        // File.getName keeps only the last path component, so any directory parts in a
        // sender-supplied name are dropped; a name without separators is returned unchanged.
        return new File(fileName).getName();
    }

    /**
     * 创建系统消息(通用消息模型)
     *
     * @param sm_date 消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createSystemMsgEntity_TEXT(String uid,String msg, long sm_date) {
        // System messages get an empty nickname. Codes 90, 95 and 100 in
        // prepareChatMessageData_incoming build their messages here.
        return new Message(uid, "", sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, msg, NewMsgType.TYPE_SYSTEAM$INFO);//消息类型
    }

    /**
     * 创建短视频消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param meta        文件元数据
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_SHORTVIDEO(String uid,String nickName, FileMeta meta, long sm_date) {
        // 组装出文件的本地路径（接收存储下来的）
        String savePath = ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash() + baseFileName(meta.getFileName());
        // Same path building as the file factory, but it uses the short video receive directory
        // from ReceivedShortVideoHelper.
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, new Gson().toJson(meta.setFilePath(savePath)), NewMsgType.TYPE_SHORTVIDEO);
    }

    /**
     * 创建联系人消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param meta        联系人元数据
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_CONTACT(String uid,String nickName, ContactMeta meta, long sm_date) {
        // The meta passed in is serialized again, so the stored content is Gson's output for the
        // parsed object rather than the original received string.
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, new Gson().toJson(meta), NewMsgType.TYPE_CONTACT);
    }

    /**
     * 创建红包消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param meta        红包元数据
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_Red(String uid,String nickName, RedPkgMeta meta, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, new Gson().toJson(meta), NewMsgType.TYPE_REDPKG);
    }

    /**
     * 创建转账消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param meta        转账元数据
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_Transfer(String uid,String nickName, TransferMeta meta, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, new Gson().toJson(meta), NewMsgType.TYPE_TRANSFER);
    }

    /**
     * 创建位置消息(通用消息模型)
     *
     * @param nickName    昵称
     * @param meta        位置元数据
     * @param sm_date     消息时间（不大于0时取当前时间）
     * @return {@link Message}
     */
    public static Message createChatMsgEntity_INCOME_LOCATION(String uid,String nickName, LocationMeta meta, long sm_date) {
        return new Message(uid, nickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, new Gson().toJson(meta), NewMsgType.TYPE_LOCATION);
    }

    /**
     * 通知栏/消息列表上的消息"预览"内容生成方法。
     *
     * @param ctx 上下文
     * @param pi  消息内容
     * @return {@link String}
     */
    public static String parseMessageContentPreview(Context ctx, String pi, int msgType) {
        // A null pi returns this empty string for every type code, before the switch runs.
        String previewContent = "";

        if (pi == null)
            return previewContent;

        // The codes match those in prepareChatMessageData_incoming. Text (0), system info (90) and
        // any unlisted code show the raw content; media types show a bracketed label from string
        // resources.
        switch (msgType) {
            case 0:
                previewContent = pi;
                break;
            case 1:
                previewContent = "[" + ctx.getString(R.string.general_image_desc) + "]";
                break;
            case 3:
                previewContent = "[" + ctx.getString(R.string.general_gift_send_desc) + "]";
                break;
            case 4:
                previewContent = "[" + ctx.getString(R.string.general_gift_get_desc) + "]";
                break;
            case 6:
                previewContent = "[" + ctx.getString(R.string.general_shortvideo_desc) + "]";
                break;
            // Codes 93 and 100 preview as a single space rather than an empty string.
            case 93:
            case 100:
                previewContent = " ";
                break;
            case 11:
                // The red packet and transfer labels are fixed Chinese text, not string resources,
                // so they do not follow the app's language resources.
                previewContent = "[红包]";
                break;
            case 12:
                previewContent = "[转账]";
                break;
            // Both codes 94 and 95 show the same recall text, whatever the content is.
            case 94:
            case 95:
                previewContent = "撤回了一条消息";
                break;
            case 2:
                previewContent = "[" + ctx.getString(R.string.general_voice_desc) + "]";
                break;
            case 5:
                // If pi parses, the file name follows the label after a space, e.g. "[label]
                // a.pdf". If fromJSON yields null, only the label is shown.
                FileMeta fm = FileMeta.fromJSON(pi);
                previewContent = "[" + ctx.getString(R.string.general_bigfile_desc) + "]" + (fm != null ? (" " + fm.getFileName()) : "");
                break;
            case 7:
                previewContent = "[" + ctx.getString(R.string.general_contact_desc) + "]";
                break;
            case 8:
                // The location title is added directly after the label with no space, and only
                // when it is present and not empty by CommonUtils.isStringEmpty.
                LocationMeta lm = LocationMeta.fromJSON(pi);
                previewContent = "[" + ctx.getString(R.string.general_location_desc) + "]" + ((lm != null && !CommonUtils.isStringEmpty(lm.getLocationTitle(), true)) ? lm.getLocationTitle() : "");
                break;
            case 90:
                previewContent = pi;
                break;
            // Unlisted codes fall back to the raw content, so a structured type without its own
            // case would preview its JSON.
            default:
                previewContent = pi;
                break;
        }

        return previewContent;
    }


    // 生成接收到的聊天消息实体对象
    public static  Message prepareChatMessageData_incoming(String fromUserId, String fromUserNickName, String messageContent, Context cxt, long sm_date, int msgType) {
        // Each case assigns a freshly built Message, so the method returns a non-null Message
        // unless a step throws. Cases 5 and 6 parse first so that a valid meta gets a local save
        // path. Cases 99, 93 and 94 also change stored state before returning.
        Message chatMsg = null; // 后续可根据msgType区分要创建的消息内容实例

        switch (msgType) {
            case 0:
                chatMsg = createChatMsgEntity_INCOME_TEXT(fromUserId, fromUserNickName, messageContent, sm_date);
                break;
            case 1:
                chatMsg = createChatMsgEntity_INCOME_IMAGE(fromUserId, fromUserNickName, messageContent, sm_date);
                break;
            case 2:
                chatMsg = createChatMsgEntity_INCOME_VOICE(fromUserId, fromUserNickName, messageContent, sm_date);
                break;
            case 3:
                chatMsg = createChatMsgEntity_INCOME_GIFT$FOR$SEND(fromUserId, fromUserNickName, messageContent, sm_date);
                break;
            case 4:
                chatMsg = createChatMsgEntity_INCOME_GIFT$FOR$GET(fromUserId, fromUserNickName, messageContent, sm_date);
                break;
            case 5:
                FileMeta fm = FileMeta.fromJSON(messageContent);
                // 内容无法解析时原样保留（预览、显示和点击都按没有文件信息处理）
                chatMsg = fm == null ? new Message(fromUserId, fromUserNickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, messageContent, 5)
                        : createChatMsgEntity_INCOME_FILE(fromUserId, fromUserNickName, fm, sm_date);
                break;
            case 6:
                FileMeta svfm = FileMeta.fromJSON(messageContent);
                // The short video case uses the same fallback as the file case: if the content
                // does not parse, it is kept raw with type 6 and no save path.
                chatMsg = svfm == null ? new Message(fromUserId, fromUserNickName, sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, messageContent, 6)
                        : createChatMsgEntity_INCOME_SHORTVIDEO(fromUserId, fromUserNickName, svfm, sm_date);
                break;
            case 7:
                // Unlike codes 5 and 6, codes 7, 8, 11 and 12 pass the parsed meta straight to the
                // factory with no null check.
                ContactMeta cm = ContactMeta.fromJSON(messageContent);
                chatMsg = createChatMsgEntity_INCOME_CONTACT(fromUserId, fromUserNickName, cm, sm_date);
                break;
            case 8:
                LocationMeta lm = LocationMeta.fromJSON(messageContent);
                chatMsg = createChatMsgEntity_INCOME_LOCATION(fromUserId, fromUserNickName, lm, sm_date);
                break;
            case 11:
                RedPkgMeta rpm = RedPkgMeta.fromJSON(messageContent);
                chatMsg = createChatMsgEntity_INCOME_Red(fromUserId, fromUserNickName, rpm, sm_date);
                break;
            case 12:
                TransferMeta trm = TransferMeta.fromJSON(messageContent);
                chatMsg = createChatMsgEntity_INCOME_Transfer(fromUserId, fromUserNickName, trm, sm_date);
                break;
            case 52:
                // Codes 52 and 53 skip the factories: the raw content is stored with an empty
                // nickname and the usual time fallback.
                chatMsg = new Message(fromUserId, "", sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, messageContent, 52);
                break;
            case 53:
                chatMsg = new Message(fromUserId, "", sm_date <= 0 ? ToolKits.getTimeStamp() : sm_date, messageContent, 53);
                break;
            case 90:
                // Code 90 keeps the server time, with the usual fallback. Code 100 below passes
                // 0L, so it always gets the current time.
                chatMsg = createSystemMsgEntity_TEXT(fromUserId, messageContent, sm_date);
                break;
            case 99:
                // 记录对方的已读时间并通知刷新
                LocationSPUtils.putLong(cxt,  "readTime+" +fromUserId, ToolKits.getTimeStamp());
                // Subscribers receive a MessageEvent with code 11 and two empty strings. The saved
                // key is, for example, "readTime+u1" for sender "u1", and it holds the local time
                // of receipt, not sm_date.
                EventBus.getDefault().post(new MessageEvent(11,"",""));
                chatMsg = createChatMsgEntityRead(fromUserId, fromUserNickName);
                break;
            case 100:
                chatMsg = createSystemMsgEntity_TEXT(fromUserId, messageContent, 0L);
                break;
            case 93:
                // 删除所有这个时间以前消息
                MyApplication.getInstance(cxt).getIMClientManager().getMessagesProvider().removeMessagesByTime(cxt, fromUserId, Integer.parseInt(messageContent));
                // After the deletion, a read-type message is returned, the same kind as for code
                // 99.
                chatMsg = createChatMsgEntityRead(fromUserId, fromUserNickName);
                break;
            case 94:
                // 删除该条消息
                MyApplication.getInstance(cxt).getIMClientManager().getMessagesProvider().removeOneMessages(cxt,fromUserId ,messageContent,true);
                chatMsg = new Message(fromUserId, fromUserNickName, ToolKits.getTimeStamp(), messageContent, 94);
                break;
            case 95:
                // The sender is compared with the local user's uid. A null fromUserId would throw
                // here.
                if(fromUserId.equals(MyApplication.getInstance(cxt).getIMClientManager().getLocalUserInfo().getUser_uid())){ // 我说的
                    fromUserNickName = "你 撤回了一条消息";
                }else{ // 别人说的
                    // The nickname variable is reused as the recall text. For example, sender
                    // nickname "A" gives "A 撤回了一条消息", which becomes the content of a system
                    // message.
                    fromUserNickName = fromUserNickName+" 撤回了一条消息";
                }
                chatMsg = createSystemMsgEntity_TEXT(fromUserId,fromUserNickName,sm_date);
                break;
            default:
                // Unknown codes are stored as plain text holding the raw content.
                chatMsg = createChatMsgEntity_INCOME_TEXT(fromUserId, fromUserNickName, messageContent, sm_date);
                break;
        }

        return chatMsg;
    }
}
