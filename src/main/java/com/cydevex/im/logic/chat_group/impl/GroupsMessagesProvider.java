/*
 * Keeps each group's chat messages in the in-memory lists inherited from MessagesProvider and
 * mirrors them into GroupChatHistoryTable, keyed by the local user's uid and the group id.
 * putMessage caps a group's in-memory list before handing the message to the parent. The
 * overridden storage hooks save, load, update and delete rows, except that world channel messages
 * are never saved. Every table access opens the table, runs one operation and closes it in
 * finally, and returns early when no local user info is available. The removal methods change both
 * the in-memory list and the table, and the table delete runs even when no in-memory list exists
 * for the group.
 */
package com.cydevex.im.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_friend.impl.MessagesProvider;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.sqlite.GroupChatHistoryTable;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.eva.epc.common.util.ReflectHelper;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;

public class GroupsMessagesProvider extends MessagesProvider {
    private static String TAG = GroupsMessagesProvider.class.getSimpleName();

    /** 每页的行数（与MAX_PAGE一起决定内存中最多保留的群聊消息数） */
    private static final int LINE_PER_PAGE = 100;

    /** 触发trim()动作的最大页数 */
    private static final int MAX_PAGE = 50;

    @Override
    public void putMessage(Context context, String friendUid, Message msg) {
        // 溢出判断
        boolean overflow = isOverflow(context, friendUid);
        Log.d(TAG, "【群聊】当前消息总数=" + getMessages(context, friendUid).getDataList().size()
                + ", 允许的每页行数=100, 最大页数=50, 是否溢出？" + overflow);
        if(overflow){
            trimForOverflow(context, friendUid);
        }
        // 执行实际的数据添加操作
        super.putMessage(context, friendUid, msg);
    }

    @Override
    protected void saveToSqlite(Context context, String friendUserId, Message msg)
    {
        if (!GroupEntity.isWorldChat(friendUserId)) //群聊的存db，世界频道消息不存
        {
            RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
            if(localUserInfo == null)
                return;

            // ht starts as null so that finally can skip close() when getInstance or open() threw
            // before a table was obtained.
            GroupChatHistoryTable ht = null;
            try
            {
                ht = GroupChatHistoryTable.getInstance(context);
                ht.open();

                // 保存到sqlite
                ht.insertHistory(localUserInfo.getUser_uid(), friendUserId, msg);
            }
            catch (Exception e)
            {
                Log.w(TAG, e);
            }
            finally
            {
                if(ht != null)
                {
                    try
                    {
                        ht.close();
                    }
                    catch (Exception eee){}
                }
            }
        }
    }

    @Override
    protected void loadChatMessageHistory(Context context, ArrayListObservable<Message> resultHolder, String friendUid){
        if(resultHolder == null)
            return;

        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null)
            return;

        GroupChatHistoryTable ht = null;
        try
        {
            ht = GroupChatHistoryTable.getInstance(context);
            ht.open();

            //** 删除旧的历史数据以免占用过多存储
            ht.deleteOldHistory(localUserInfo.getUser_uid(), friendUid);

            //** 获取然后展示
            ArrayList<Message> list = ht.findHistory(localUserInfo.getUser_uid(), friendUid);
            //** 对取得的聊天记录进行需不要在顶部展示日期的判断
            if(list != null && list.size() > 0){
                // Walks the list from the end, passing each message the element after it as the
                // neighbour for setMessageShowTopTime; the last element gets null. With [a, b, c],
                // c gets null, b gets c and a gets b.
                for(int i = list.size() - 1; i >= 0; i--){
                    setMessageShowTopTime(list.get(i), (i == list.size() - 1 ? null : list.get(i + 1)));
                }
                // Each message is inserted at index 0, so the order is reversed ahead of any
                // existing entries: [a, b, c] ends up as [c, b, a]. Each message's neighbour from
                // the loop above is therefore the one placed just before it.
                for(Message chatMsg : list){
                    // 添加时不逐条通知观察者，以免adapter被频繁刷新
                    resultHolder.add(0, chatMsg, false);
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            if(ht != null)
            {
                try
                {
                    ht.close();
                }
                catch (Exception eee){}
            }
        }
    }

    /**
     * Scans the group's in-memory messages for entries whose text equals msg's text. For each
     * match it parses msg's text as RedPkgMeta, sets status "1", writes the JSON back into msg and
     * updates the sqlite row. Only msg is rewritten; the matched list element changes only if it
     * is the same object. Because msg's text changes on a match, later elements are compared with
     * the rewritten JSON.
     */
    public void updateItemGMessages(Context context, String friendUid, Message msg) {
        ArrayListObservable<Message> friendMessages = allFriendsMessages.get(friendUid);
        if(friendMessages != null) {
            friendMessages.getDataList().forEach(message -> {
                if (message.getText().equals(msg.getText())) {
                    // 将红包状态标记为"1"后写回消息内容
                    RedPkgMeta redPkgMeta = RedPkgMeta.fromJSON(msg.getText());
                    redPkgMeta.setStatus("1");
                    msg.setText(new Gson().toJson(redPkgMeta));

                    // 同步更新到sqlite
                    updateGChatMessage(context, friendUid, msg);
                }
            });
        }
    }

    @Override
    protected void updateGChatMessage(Context context, String friendUid, Message msg)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null || friendUid == null)
            return;

        GroupChatHistoryTable ht = null;
        try
        {
            ht = GroupChatHistoryTable.getInstance(context);
            ht.open();

            // 更新到sqlite
            ht.updateHistory(localUserInfo.getUser_uid(), friendUid, msg);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            if(ht != null)
            {
                try
                {
                    ht.close();
                }
                catch (Exception eee){}
            }
        }
    }

    @Override
    protected void deleteChatMessageHistory(Context context, String friendUid)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null || friendUid == null)
            return;

        GroupChatHistoryTable ht = null;
        try
        {
            ht = GroupChatHistoryTable.getInstance(context);
            ht.open();

            // 从sqlite删除聊天记录(注意：下面方法只能删除与friendUid有关的数据，其它好友没动)
            ht.deleteHistory(localUserInfo.getUser_uid(), friendUid);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            if(ht != null)
            {
                try
                {
                    ht.close();
                }
                catch (Exception eee){}
            }
        }
    }

    /** 按指定的消息内容删除最近2分钟内的聊天记录 */
    public void removeOneMessagesByFinger(Context context, String friendUid, String msg_fp) {
        ArrayListObservable<Message> messages = allFriendsMessages.get(friendUid);
        if(messages != null) {
            // 遍历副本，以免边遍历边删除引发ConcurrentModificationException
            new ArrayList<>(messages.getDataList()).forEach(message -> {
                if(message.getDate() > ToolKits.getTimeStamp()-2*60*1000L && message.getText().equals(msg_fp)) {
                    messages.remove(message, true);
                }
            });
        }

        deleteGroupChatMessageItemHistoryByFinger(context, friendUid, friendUid, msg_fp);
    }

    /** 从内存和sqlite中删除一条群聊消息（sqlite中按消息时间定位） */
    public void removeOneItemMessages(Context context, String groupId, Message message) {
        ArrayListObservable<Message> groupMessages = allFriendsMessages.get(groupId);
        if(groupMessages != null) {
            // Memory removal matches by the Message object itself, while the sqlite row is located
            // by the group id and message date.
            groupMessages.remove(message, true);
        }

        deleteGroupChatMessageOneItemHistory(context, groupId, message.getDate());
    }

    /** 删除一条聊天记录 */
    private void deleteGroupChatMessageItemHistoryByFinger(Context context, String friendUid, String friendUidForMsg, String msg_fp)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null || friendUid == null || friendUidForMsg == null)
            return;

        GroupChatHistoryTable ht = null;
        try
        {
            ht = GroupChatHistoryTable.getInstance(context);
            ht.open();

            // 从sqlite删除本条聊天记录
            ht.deleteOneItemHistoryByFinger(localUserInfo.getUser_uid(), friendUid, friendUidForMsg, msg_fp);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            if(ht != null)
            {
                try
                {
                    ht.close();
                }
                catch (Exception eee){
                    Log.w(TAG, eee);
                }
            }
        }
    }

    /** 删除一条聊天记录 */
    protected void deleteGroupChatMessageOneItemHistory(Context context, String groupId, long date)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUserInfo == null || groupId == null)
            return;

        GroupChatHistoryTable ht = null;
        try
        {
            ht = GroupChatHistoryTable.getInstance(context);
            ht.open();

            // 从sqlite删除本条聊天记录
            ht.deleteOneItemHistory(localUserInfo.getUser_uid(), groupId, date);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            if(ht != null)
            {
                try
                {
                    ht.close();
                }
                catch (Exception eee){
                    Log.w(TAG, eee);
                }
            }
        }
    }

    /**
     * Uses integer division, so overflow starts at 5100 messages: 5099/100 = 50, which is not
     * above MAX_PAGE, while 5100/100 = 51 is.
     */
    private boolean isOverflow(Context context, String friendUid){
        return (getMessages(context, friendUid).getDataList().size()/LINE_PER_PAGE) > MAX_PAGE;
    }

    /**
     * Removes indices [0, endIdx) from the front of the backing list. For example, 5100 messages
     * give endIdx = 5100 - 5000 = 100, so indices 0 to 99 are removed and 5000 remain. The
     * reflective call targets ArrayList.class, so the list returned by getDataList must be a
     * java.util.ArrayList. The endIdx > 0 guard skips the call when the list is already at or
     * below the cap.
     */
    private void trimForOverflow(Context context, String friendUid){
        ArrayListObservable<Message> chatMessages = getMessages(context, friendUid);
        Log.d(TAG, "【群聊】trim前的消息总数=" + getMessages(context,friendUid).getDataList().size()+"[1]");
        // 只保留最新的LINE_PER_PAGE * MAX_PAGE条消息
        int endIdx = chatMessages.getDataList().size() - LINE_PER_PAGE * MAX_PAGE;
        if(endIdx > 0)
        {
            // 注：java.util.ArrayList#removeRange(int, int)是protected的，这里只能用反射做
            ReflectHelper.invokeMethod(ArrayList.class, chatMessages.getDataList(), "removeRange",
                new Class[]{int.class, int.class}, new Object[]{0, endIdx}, true);
        }
        Log.d(TAG, "【群聊】trim后的消息总数=" + getMessages(context,friendUid).getDataList().size()+"[2]");
    }
}
