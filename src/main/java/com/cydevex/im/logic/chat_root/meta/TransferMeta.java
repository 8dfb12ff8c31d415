/*
 * Holds the user id and nickname for a transfer message. MessageExt serializes it with Gson into
 * message content and restores it with fromJSON.
 */
package com.cydevex.im.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 转账消息元数据
 */
public class TransferMeta implements Serializable {

    private String uid = null;
    private String nickName = null;

    public TransferMeta(String uid, String nickName) {
        this.uid = uid;
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }
    public static TransferMeta fromJSON(String jsonStr)
    {
        // Gson matches JSON keys to the field names uid and nickName; any key missing from the
        // JSON leaves that field null.
        return new Gson().fromJson(jsonStr, TransferMeta.class);
    }
}
