/*
 * Builds the Intents that open the app's screens and reads their extras back. Each create method
 * stores extras under fixed keys, and its parse partner reads the same keys into an ArrayList in
 * the order its doc gives, so a key renamed on one side must be renamed on the other. Absent
 * extras come back as null strings or as the false, 0 or 0L defaults each parse passes. Screens
 * that return results name their result extras in the doc instead of having a parse method.
 */
package com.cydevex.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.chat_friend.vv.VideoActivityNew;
import com.cydevex.im.logic.chat_group.GroupChattingActivity;
import com.cydevex.im.logic.chat_guest.TempChattingActivity;
import com.cydevex.im.logic.chat_root.UserChooseActivity;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.sendfile.BigFileViewerActivity;
import com.cydevex.im.logic.chat_root.sendlocation.GetLocationActivity;
import com.cydevex.im.logic.chat_root.sendlocation.ViewLocationActivity;
import com.cydevex.im.logic.chat_root.sendshortvideo.ShortVideoRecordActivity;
import com.cydevex.im.logic.launch.ForgotPasswordActivity;
import com.cydevex.im.logic.launch.LoginActivity;
import com.cydevex.im.logic.launch.RegisterActivity;
import com.cydevex.im.logic.sns_friend.FindFriendActivity;
import com.cydevex.im.logic.sns_friend.VerificationRemindersActivity;
import com.cydevex.im.logic.sns_group.GroupMemberActivity;

import java.util.ArrayList;

/**
 * 应用内各界面的Intent构造及参数解析（每个parse读回对应create写入的内容）。
 */
public class IntentFactory
{
	//------------------------------------------------------------------ 登录/注册
	public static Intent createRegisterIntent(Activity thisActivity)
	{
		return new Intent(thisActivity, RegisterActivity.class);
	}

	public static Intent createForgetPassWordIntent(Activity thisActivity)
	{
		return new Intent(thisActivity, ForgotPasswordActivity.class);
	}

	/** 注册成功后带回登录界面的登录名和密码（setResult用） */
	public static Intent createLoginFormIntent(Context thisActivity, String loginName, String loginPsw)
	{
		Intent intent = new Intent(thisActivity, LoginActivity.class);
		// parseLoginFormIntent reads these two keys; either value may be null.
		intent.putExtra("__loginName__", loginName);
		intent.putExtra("__loginPsw__", loginPsw);
		return intent;
	}

	/** @return [0] 登录名, [1] 密码 */
	public static ArrayList<String> parseLoginFormIntent(Intent intent)
	{
		// The list always has two entries, even when both are null.
		ArrayList<String> data = new ArrayList<String>();
		data.add(intent.getStringExtra("__loginName__"));
		data.add(intent.getStringExtra("__loginPsw__"));
		return data;
	}

	//------------------------------------------------------------------ 好友聊天
	public static Intent createChatIntent(Context thisActivity, String friendUID, String friendName)
	{
		Intent intent = new Intent(thisActivity, FriendChattingActivity.class);
		// Without the call extras, parseChatIntent reports false and 0 for them.
		intent.putExtra("__friendUID__", friendUID);
		intent.putExtra("__friendName__", friendName);
		return intent;
	}

	public static Intent createChatIntent(Context thisActivity, String friendUID, String friendName
			, boolean startupRealTimeVoiceBeCalling, long startupRealTimeVoiceBeCallingTime)
	{
		// Adds the incoming-call flag and its time on top of the plain chat extras.
		Intent intent = createChatIntent(thisActivity, friendUID, friendName);
		intent.putExtra("__beCalling__", startupRealTimeVoiceBeCalling);
		intent.putExtra("__beCallingTime__", startupRealTimeVoiceBeCallingTime);
		return intent;
	}

	/** @return [0] String uid, [1] Boolean 是否被叫启动, [2] Long 来电时间(ms), [3] String 昵称 */
	public static ArrayList<Object> parseChatIntent(Intent intent)
	{
		// The order differs from the put order: the name is last at index 3, after the call flag
		// and time.
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(intent.getStringExtra("__friendUID__"));
		data.add(intent.getBooleanExtra("__beCalling__", false));
		data.add(intent.getLongExtra("__beCallingTime__", 0L));
		data.add(intent.getStringExtra("__friendName__"));
		return data;
	}

	//------------------------------------------------------------------ 临时聊天
	public static Intent createTempChatIntent(Context thisActivity, String tempChatUID, String tempChatName)
	{
		Intent intent = new Intent(thisActivity, TempChattingActivity.class);
		// parseTempChatIntent reads these two keys back as uid, then name.
		intent.putExtra("__tempChatUID__", tempChatUID);
		intent.putExtra("__tempChatName__", tempChatName);
		return intent;
	}

	/** @return [0] String uid, [1] String 昵称 */
	public static ArrayList<Object> parseTempChatIntent(Intent intent)
	{
		// The list always holds two entries, null where a key is missing.
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(intent.getStringExtra("__tempChatUID__"));
		data.add(intent.getStringExtra("__tempChatName__"));
		return data;
	}

	//------------------------------------------------------------------ 群聊
	public static Intent createGroupChatIntent(Context thisActivity, String gid, String gname)
	{
		// The group id uses the __gid__ key here and in the group member intent, so both parses
		// read it the same way.
		Intent intent = new Intent(thisActivity, GroupChattingActivity.class);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__gname__", gname);
		return intent;
	}

	/** @return [0] String gid, [1] String 群名 */
	public static ArrayList<Object> parseGroupChatIntent(Intent intent)
	{
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(intent.getStringExtra("__gid__"));
		data.add(intent.getStringExtra("__gname__"));
		return data;
	}

	/** @param usedFor GroupMemberActivity.USED_FOR_* */
	public static Intent createGroupMemberActivityIntent(Activity thisActivity, int usedFor, String gid, boolean isGroupOwner)
	{
		Intent intent = new Intent(thisActivity, GroupMemberActivity.class);
		// usedFor is stored as an int; gid may be null, and parse then returns null at index 1.
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__isGroupOwner__", isGroupOwner);
		return intent;
	}

	/** @return [0] Integer 用途, [1] String gid（可为null）, [2] Boolean 是否群主 */
	public static ArrayList<Object> parseGroupMemberActivityIntent(Intent intent)
	{
		ArrayList<Object> data = new ArrayList<Object>();
		// A missing usedFor reads as 0 and a missing owner flag as false.
		data.add(intent.getIntExtra("__usedFor__", 0));
		data.add(intent.getStringExtra("__gid__"));
		data.add(intent.getBooleanExtra("__isGroupOwner__", false));
		return data;
	}

	//------------------------------------------------------------------ 好友相关
	public static Intent createVerificationRemindersActivityIntent(Context thisActivity)
	{
		return new Intent(thisActivity, VerificationRemindersActivity.class);
	}

	public static Intent createFindFriendIntent(Context thisActivity)
	{
		return new Intent(thisActivity, FindFriendActivity.class);
	}

	/** 邀请朋友：系统的分享（ACTION_SEND） */
	public static Intent createInviteFriendIntent(Context thisActivity)
	{
		// No component is set: the system picks a share target from ACTION_SEND and text/plain,
		// and subject and text come from string resources.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, thisActivity.getString(R.string.invite_friend_subject));
		intent.putExtra(Intent.EXTRA_TEXT, thisActivity.getString(R.string.invite_friend_content));
		return intent;
	}

	//------------------------------------------------------------------ 音视频
	public static Intent createVideoCallOutIntent(Activity thisActivity, String friendUID)
	{
		// true marks this side as the caller; the incoming form below passes false.
		return createVideoCallIntent(thisActivity, friendUID, true);
	}

	public static Intent createVideoCallComeIntent(Activity thisActivity, String friendUID)
	{
		return createVideoCallIntent(thisActivity, friendUID, false);
	}

	/**
	 * Shared by the outgoing and incoming forms, which differ only in the isCaller flag.
	 */
	private static Intent createVideoCallIntent(Activity thisActivity, String friendUID, boolean callOut)
	{
		Intent intent = new Intent(thisActivity, VideoActivityNew.class);
		// These keys are plain names, not the double-underscore style used elsewhere;
		// parseVideoCallIntent reads exactly them.
		intent.putExtra("friendUid", friendUID);
		intent.putExtra("isCaller", callOut);
		return intent;
	}

	/** @return [0] String 好友uid, [1] Boolean true=我方呼出, false=对方呼入 */
	public static ArrayList<Object> parseVideoCallIntent(Intent intent)
	{
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(intent.getStringExtra("friendUid"));
		// A missing flag reads as false, the incoming-call case.
		data.add(intent.getBooleanExtra("isCaller", false));
		return data;
	}

	//------------------------------------------------------------------ 聊天中的功能界面
	public static Intent createBigFileViewerIntent(Activity thisActivity, String fileName, String downloadSaveToDir
			, String fileMd5, long fileLength, boolean isDownload)
	{
		Intent intent = new Intent(thisActivity, BigFileViewerActivity.class);
		// Five extras; parseBigFileViewerIntent returns them in this same order.
		intent.putExtra("__fileName__", fileName);
		intent.putExtra("__downloadSaveToDir__", downloadSaveToDir);
		intent.putExtra("__fileMd5__", fileMd5);
		intent.putExtra("__fileLength__", fileLength);
		intent.putExtra("__isDownload__", isDownload);
		return intent;
	}

	/** @return [0] String 文件名, [1] String 保存目录, [2] String md5, [3] Long 文件长度, [4] Boolean 是否需下载 */
	public static ArrayList<Object> parseBigFileViewerIntent(Intent intent)
	{
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(intent.getStringExtra("__fileName__"));
		data.add(intent.getStringExtra("__downloadSaveToDir__"));
		data.add(intent.getStringExtra("__fileMd5__"));
		// A missing length reads as 0L and a missing download flag as false.
		data.add(intent.getLongExtra("__fileLength__", 0L));
		data.add(intent.getBooleanExtra("__isDownload__", false));
		return data;
	}

	/** 结果：extra "path"(String), "duration"(long ms), "reachedMaxRecordTime"(boolean) */
	public static Intent createShortVideoRecordActivityIntent(Activity thisActivity)
	{
		// The recording screen starts with no extras; its result comes back in the extras named
		// above.
		return new Intent(thisActivity, ShortVideoRecordActivity.class);
	}

	/** 结果：extra "selected_location"(LocationMeta) */
	public static Intent createGetLocationActivityIntent(Activity thisActivity)
	{
		return new Intent(thisActivity, GetLocationActivity.class);
	}

	public static Intent createViewLocationActivityIntent(Context thisActivity, LocationMeta lm)
	{
		Intent intent = new Intent(thisActivity, ViewLocationActivity.class);
		// The parse side reads this with getSerializableExtra and casts it, giving null when the
		// extra is absent.
		intent.putExtra("__locationMeta__", lm);
		return intent;
	}

	public static LocationMeta parseViewLocationActivityIntent(Intent intent)
	{
		// The cast fails at run time if something other than a LocationMeta was stored under this
		// key.
		return (LocationMeta) intent.getSerializableExtra("__locationMeta__");
	}

	/**
	 * 选择用户（名片）界面，结果：extra "selected_user"(ContactMeta)。
	 * @param usedFor 用途（0 发送名片）
	 * @param chatType Const.CHAT_TYPE_*
	 * @param toUid 名片的接收方
	 */
	public static Intent createUserChooseActivityIntent(Activity thisActivity, int usedFor, int chatType, String toUid)
	{
		Intent intent = new Intent(thisActivity, UserChooseActivity.class);
		// Read back in put order; a missing usedFor or chatType reads as 0, which for usedFor is
		// the send-card case.
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__chatType__", chatType);
		intent.putExtra("__toUid__", toUid);
		return intent;
	}

	/** @return [0] Integer 用途, [1] Integer 聊天类型, [2] String 接收方uid */
	public static ArrayList<Object> parseUserChooseActivityIntent(Intent intent)
	{
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(intent.getIntExtra("__usedFor__", 0));
		data.add(intent.getIntExtra("__chatType__", 0));
		data.add(intent.getStringExtra("__toUid__"));
		return data;
	}
}
