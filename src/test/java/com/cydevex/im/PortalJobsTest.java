package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.cydevex.im.logic.alarm.AlarmType;
import com.cydevex.im.logic.alarm.AlarmsActivity;
import com.cydevex.im.logic.alarm.AlarmsProvider;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.chat_guest.TempChattingActivity;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.flutter.HiFlutterActivity;
import com.cydevex.im.logic.flutter.MessageEvent;
import com.cydevex.im.logic.more.AboutActivity;
import com.cydevex.im.logic.more.UserActivity;
import com.cydevex.im.logic.sns_friend.FindFriendActivity;
import com.cydevex.im.logic.sns_friend.FriendInfoActivity;
import com.cydevex.im.logic.sns_friend.VerificationRemindersActivity;
import com.cydevex.im.logic.sns_group.GroupsActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;
import com.x52im.rainbowchat.im.dto.MsgBody4Group;
import com.x52im.rainbowchat.im.dto.MsgBody4Guest;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** Jobs 6, 7, 14, 15 and 19: recent chats, roster, friend requests, temporary chats and the other Flutter actions. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest
{
	private static int seq = 0;

	@After
	public void tearDown()
	{
		ClientCoreSDK.getInstance().logout();
	}

	// ---------------------------------------------------------------------------------------- helpers

	private static String nick(String s)
	{
		return "t2" + s + System.nanoTime() % 100000 + (seq++);
	}

	/** The app from its launcher: splash, storage granted, the Flutter MainPage in front. */
	private static Activity start()
	{
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		Activity main = followNext();
		assertTrue(main instanceof HiFlutterActivity);
		return main;
	}

	private static MethodChannel.RecordedResult flutter(String method, Object... kv)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		MethodChannel.RecordedResult r = MethodChannel.dispatchFromDart("HiFlutterBridge", method, args);
		idle(200);
		return r;
	}

	private static IMClientManager imc()
	{
		return MyApplication.getInstance2().getIMClientManager();
	}

	private static String me()
	{
		return imc().getLocalUserInfo().getUser_uid();
	}

	/** The peer asks the app's user to be friends, and the app agrees as the reminders screen does. */
	private static void befriend(Peer p)
	{
		p.befriend(me());
		waitFor(() -> find(AlarmType.addFriendRequest, p.uid()) != null, 5000);
		CMDBody4ProcessFriendRequest b = new CMDBody4ProcessFriendRequest();
		b.setLocalUserUid(me());
		b.setFriendUserUid(p.uid());
		ClientCoreSDK.getInstance().send("0", new Gson().toJson(b), true, null, 8);
		imc().getAlarmsProvider().removeById(app(), p.uid());
		assertTrue(waitFor(() -> imc().getFriendsListProvider().isUserInRoster(p.uid()), 5000));
		p.await(11);
	}

	private static AlarmDto find(int type, String dataId)
	{
		for (AlarmDto d : imc().getAlarmsProvider().getAlarmsData().getDataList())
			if (d.getAlarmType() == type && d.getDataId().equals(dataId))
				return d;
		return null;
	}

	private static void sendTemp(Peer from, String to, String text)
	{
		from.send("0", new Gson().toJson(MsgBody4Guest.constructGuestChatMsgBody(0, from.uid(), from.user.getNickname(), to, text)), 42);
	}

	private static String createGroup(Peer owner, String... memberUids)
	{
		ArrayList<GroupMemberEntity> ms = new ArrayList<GroupMemberEntity>();
		for (String u : memberUids)
		{
			GroupMemberEntity m = new GroupMemberEntity();
			m.setUser_uid(u);
			m.setNickname("n" + u);
			ms.add(m);
		}
		String json = (String) HttpRestHelper.submitCreateGroupToServer(owner.uid(), owner.user.getNickname(), ms).getReturnValue();
		return HttpRestHelper.parseCreateGroupFromServer(json).getG_id();
	}

	private static List<String> screen(Activity a)
	{
		idle(100);
		return texts(a.getWindow().getDecorView());
	}

	// ---------------------------------------------------------------------------------------- job 6

	@Test
	public void recentChatRowsFromFriendStrangerAndGroup()
	{
		start();
		signIn(nick("a"));
		Peer friend = new Peer(nick("f")), stranger = new Peer(nick("s"));
		befriend(friend);
		String gid = createGroup(friend, me());
		idle(300);

		friend.send(me(), new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(friend.uid(), me(), "hello one", 0)), 3);
		friend.send(me(), new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(friend.uid(), me(), "hello two", 0)), 3);
		sendTemp(stranger, me(), "from a stranger");
		friend.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(0, friend.uid(), "fr", gid, "group hi")), 44);
		assertTrue(waitFor(() -> find(AlarmType.groupChatMessage, gid) != null, 5000));

		AlarmsActivity alarms = launch(new Intent(app(), AlarmsActivity.class));
		ListView list = alarms.findViewById(R.id.alarms_activity_listView);
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount());
		List<String> t = screen(alarms);
		assertTrue(t.toString(), t.containsAll(List.of("fr: group hi", "from a stranger", "hello two", stranger.user.getNickname(), friend.user.getNickname())));
		assertTrue(t.indexOf("fr: group hi") < t.indexOf("from a stranger") && t.indexOf("from a stranger") < t.indexOf("hello two"));
		assertEquals("2", find(AlarmType.reviceMessage, friend.uid()).getFlagNum());
		assertEquals("1", find(AlarmType.tempChatMessage, stranger.uid()).getFlagNum());

		// Flutter's list has the same rows, newest first
		List<?> rows = (List<?>) flutter("getVal", "key", "alarm_list").value;
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).toString().contains("group hi"));

		// opening the friend's row opens the chat and clears the count
		int pos = imc().getAlarmsProvider().getAlarmsData().getDataList().indexOf(find(AlarmType.reviceMessage, friend.uid()));
		shadowOf(list).performItemClick(pos);
		Activity chat = followNext();
		assertTrue(chat instanceof FriendChattingActivity);
		assertEquals("0", find(AlarmType.reviceMessage, friend.uid()).getFlagNum());
		assertTrue(screen(chat).contains("hello two"));
	}

	@Test
	public void recentChatOperationsFromFlutterAndReloadFromDatabase()
	{
		Activity main = start();
		signIn(nick("a"));
		Peer s1 = new Peer(nick("s")), s2 = new Peer(nick("s"));
		sendTemp(s1, me(), "first");
		assertTrue(waitFor(() -> find(AlarmType.tempChatMessage, s1.uid()) != null, 5000));
		flutter("getVal", "key", "addSystemDefineAlarm", "type", AlarmType.systemDevTeam, "title", "Team", "subTitle", "welcome");
		sendTemp(s2, me(), "second");
		assertTrue(waitFor(() -> find(AlarmType.tempChatMessage, s2.uid()) != null, 5000));
		List<AlarmDto> rows = imc().getAlarmsProvider().getAlarmsData().getDataList();
		assertEquals(List.of(s2.uid(), "" + AlarmType.systemDevTeam, s1.uid()), List.of(rows.get(0).getDataId(), rows.get(1).getDataId(), rows.get(2).getDataId()));

		// top: the oldest row moves first and stays there when a newer message comes
		flutter("goToNative", "action", "newsOperation", "type", "1", "desc", "1", "index", "2");
		sendTemp(s2, me(), "third");
		assertTrue(waitFor(() -> "2".equals(find(AlarmType.tempChatMessage, s2.uid()).getFlagNum()), 5000));
		assertEquals(s1.uid(), rows.get(0).getDataId());
		assertTrue(rows.get(0).isAlwaysTop());
		// read / unread
		flutter("goToNative", "action", "newsOperation", "type", "2", "desc", "1", "index", "1");
		assertEquals("0", find(AlarmType.tempChatMessage, s2.uid()).getFlagNum());
		flutter("goToNative", "action", "newsOperation", "type", "2", "desc", "0", "index", "2");
		assertEquals("1", find(AlarmType.systemDevTeam, "" + AlarmType.systemDevTeam).getFlagNum());
		// untop
		flutter("goToNative", "action", "newsOperation", "type", "1", "desc", "0", "index", "0");
		assertFalse(find(AlarmType.tempChatMessage, s1.uid()).isAlwaysTop());
		assertEquals(s2.uid(), rows.get(0).getDataId());

		// a restarted app loads the same rows from the database
		AlarmsProvider reloaded = new AlarmsProvider(app());
		reloaded.loadDatasOnce();
		assertEquals(new Gson().toJson(rows), new Gson().toJson(reloaded.getAlarmsData().getDataList()));

		// remove by index, then by id (cleanMsg from the chat's Flutter page, which it closes)
		flutter("goToNative", "action", "newsOperation", "type", "3", "desc", "0", "index", "0");
		assertNull(find(AlarmType.tempChatMessage, s2.uid()));
		Activity page = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "ChatMessagesPage"));
		flutter("goToNative", "action", "cleanMsg", "id", s1.uid());
		assertTrue(page.isFinishing());
		assertNull(find(AlarmType.tempChatMessage, s1.uid()));
		assertEquals(1, rows.size());
		// another user signs in: Flutter's alarm_history_list loads that user's rows only
		signIn(nick("b"));
		flutter("getVal", "key", "alarm_history_list");
		assertEquals(0, rows.size());
	}
}
