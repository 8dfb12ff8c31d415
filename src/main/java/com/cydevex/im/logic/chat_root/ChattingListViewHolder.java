/*
 * Caches the views and click listeners of one chat list row so they are looked up once and reused
 * when the row is rebound. It only holds public fields and has no logic; callers fill and read
 * them directly.
 */
package com.cydevex.im.logic.chat_root;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * IM聊天列表中的Item的列表元素视图holder。
 *
 * 通过ViewHolder，可以减少重复执行findViewById来创建View，减少UI线程的压力。
 *
 */
public class ChattingListViewHolder
{
    /**
     * The message type these cached views were built for; stays 0 until a caller sets it.
     */
    public int msgType = 0;

    public View mvContent;
    public ViewGroup mvContentMainLayout;
    /** 消息发送失败指示按钮*/
    public ImageView mvChatSendFaild = null;
    /** 聊天内容中的用户头像*/
    public ImageView mvUserHead = null;

    /** 聊天内容中的名称指示TextView*/
    public TextView mvUserName = null;
    /** 消息发送时间指示TextView*/
    public TextView mvSendTime_v2020 = null;
    public TextView tvType = null;

    /**
     * Views used by red packet rows.
     */
    public TextView tvRedType;
    public TextView tvRedDesc;
    public ImageView ivIconRed;

    /**
     * Views used by gift rows.
     */
    public TextView evDialogueForGiftView;
    public TextView evPriceForSendView;
    public ImageView evGiftRotateEfectView;

    /**
     * Views for contact, location and file rows. Each row type fills only its own group, so the
     * others stay null.
     */
    public TextView ev_chatcontent_desc_forContact;
    public ImageView ev_chatcontent_headicon_forContact;
    public ImageView ev_chatcontent_previewimg_forLocation; public TextView ev_chatcontent_desc_forLocation;
    public TextView ev_chatcontent_filesize_forFile;
    public ImageView ev_chatcontent_fileicon_forFile;

    public ImageView ev_chatcontent_previewimg_forShorVideo;

    /** 内容区域的onclick */ public View.OnClickListener contentOnClickListener = null;
    /** 头像区域的onclick */ public View.OnClickListener headIconOnClickListener = null;
    /** 发送失败叹号提示的onclick */ public View.OnClickListener sendFialedOnClickListener = null;

    /**
     * A secondary send-status area and its hint text, null until a row that has them assigns them.
     */
    public View evSendstatusSencondaryLayout = null;
    public TextView evSendstatusSencondaryHintView = null;

    public ImageView evContent_playStatus = null;

    public ProgressBar evProgressBar = null;
}
