/*
 * Maps each int constant declared on NewMsgType to the position of its field in the reflected
 * field list, and turns that position into chat list item view types. Incoming messages get the
 * position itself and outgoing ones get position plus the number of mapped constants, so there are
 * twice as many types as constants. One shared instance is created on the first getInstance()
 * call, and its map is filled once in the constructor.
 */
package com.cydevex.im.logic.chat_root;

import android.util.Log;

import com.cydevex.im.utils.NewMsgType;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 聊天列表item类型管理器：单例模式.
 *
 * 聊天列表的itemViewType按 NewMsgType 中定义的常量自动计算，每种消息类型占两个位置：
 * （1）第一组：itemViewType = 该消息类型常量在 NewMsgType 中的索引值；
 * （2）第二组：itemViewType = 索引值 + 消息类型常量总数。
 */
public class ChattingListItemTypeManager
{
    private static final String TAG = ChattingListItemTypeManager.class.getSimpleName();

    // 单例对象
    private static ChattingListItemTypeManager instance = null;

    /**
     * 保存NewMsgType中每一个聊天消息类型常量的int值及其在字段列表中的位置索引.
     */
    private HashMap<Integer,Integer> fildsIndexForValue = new HashMap<Integer, Integer>();

    public static ChattingListItemTypeManager getInstance()
    {
        // Created lazily on the first call and reused by every later call.
        if(instance == null)
            instance = new ChattingListItemTypeManager();

        return instance;
    }

    /**
     * 构造函数.
     * 通过反射 NewMsgType 中定义的常量，自动计算聊天列表中每种消息类型对应的索引。
     */
    public ChattingListItemTypeManager()
    {
        try{
            // The instance is passed to Field.getInt, which ignores that argument for the static
            // constants an interface declares.
            NewMsgTypeClass newMsgTypeObj = new NewMsgTypeClass();
            // 为每一个聊天类型常量做个map映射：key=常量值，value=索引值
            Field[] fs = NewMsgType.class.getDeclaredFields();
            for(int i = 0 ; i < fs.length ; i++){
                Field f = fs[i];
                // If two constants share a value, the later index overwrites the earlier one and
                // size() shrinks, so size() counts distinct values, not fields.
                fildsIndexForValue.put(f.getInt(newMsgTypeObj), i);
                Log.i(TAG, "【聊天列表type管理器】>>>> 聊天消息类型常量名="+f.getName()+", 常量值="+f.getInt(newMsgTypeObj)+", 索引值="+i);
            }
        }catch (Exception e){
            // A field that cannot be read as an int throws here and stops the loop, leaving only
            // the entries mapped before it.
            Log.e(TAG, "【聊天列表type管理器】【致命错误！】在自动计算聊天列表itemType和itemCount过程中发生错误，请检查您的 com.cydevex.im.im.dto.MsgType 接口中定义的常量值！", e);
        }
    }

    /**
     * @param msgType 消息类型常量值
     * @param isOutgoing true表示返回第二组type（索引值 + 类型总数），false表示返回索引值
     * @return 对应的itemViewType，出错时返回0
     */
    public int getItemViewType(int msgType,boolean isOutgoing){

        try{
            if (isOutgoing){
               // An unmapped msgType makes get() return null, and unboxing it throws. The catch
               // below then logs the error and the method returns 0. Example: with 5 mapped
               // constants, an outgoing type at index 2 gives 2 + 5 = 7.
               return fildsIndexForValue.get(msgType)+fildsIndexForValue.size();
            }
            return fildsIndexForValue.get(msgType);
        }catch (Exception e){
            Log.e(TAG, "【聊天列表type管理器】【致命错误！】getItemViewType()时发生错误，请检查您的 com.cydevex.im.im.dto.MsgType 接口中定义的常量值！", e);
        }

        return 0;
    }

    /**
     * 获得聊天列表中所有itemViewType的总数。
     * 每种消息类型占两个位置，因此返回 fildsIndexForValue 的 size() 的两倍.
     *
     * @return 聊天列表中所有itemViewType的总数
     */
    public int getViewTypeCount() {
        // Matches getItemViewType: incoming types fill 0..size-1 and outgoing types fill
        // size..2*size-1.
        return fildsIndexForValue.size()*2;
    }

    public class MsgTypeClass implements com.x52im.rainbowchat.im.dto.MsgType{}

    /**
     * 仅供用于反射 {@link NewMsgType} 中的常量。
     */
    public class NewMsgTypeClass implements NewMsgType {}
}
