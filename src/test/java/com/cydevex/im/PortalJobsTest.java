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
		// and so do the stranger's and the group's rows
		int[][] rowsAndCounts = {{AlarmType.tempChatMessage}, {AlarmType.groupChatMessage}};
		for (int[] r : rowsAndCounts)
		{
			AlarmDto dto = find(r[0], r[0] == AlarmType.groupChatMessage ? gid : stranger.uid());
			shadowOf(list).performItemClick(imc().getAlarmsProvider().getAlarmsData().getDataList().indexOf(dto));
			Activity opened = followNext();
			assertEquals(r[0] == AlarmType.groupChatMessage ? "GroupChattingActivity" : "TempChattingActivity", opened.getClass().getSimpleName());
			assertEquals("0", dto.getFlagNum());
		}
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
		String gid = createGroup(s2, me());
		assertTrue(waitFor(() -> find(AlarmType.groupChatMessage, gid) != null, 5000));
		page = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "GroupInfoPage"));
		flutter("goToNative", "action", "clickDismissGroup", "gid", gid);
		assertTrue(page.isFinishing());
		assertNull(find(AlarmType.groupChatMessage, gid));
		assertEquals(1, rows.size());
		// another user signs in: Flutter's alarm_history_list loads that user's rows only
		signIn(nick("b"));
		flutter("getVal", "key", "alarm_history_list");
		assertEquals(0, rows.size());
	}

	// ---------------------------------------------------------------------------------------- job 7

	/** The app's user logs in as the Flutter login page does (imServerConnector) with the HTTP login answer. */
	private static void imServerConnector(String uid)
	{
		String json = (String) HttpRestHelper.submitLoginToServer(uid, "pw123").getReturnValue();
		flutter("goToNative", "action", "imServerConnector", "uid", uid, "pwd", "pw123", "jsonData", json);
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 10000));
	}

	private static boolean online(String uid)
	{
		RosterElementEntity r = imc().getFriendsListProvider().getFriendInfoByUid(uid);
		return r != null && r.isOnline();
	}

	@Test
	public void rosterLoadedAfterLoginFollowsLiveStatusAndChoosesTheChat()
	{
		start();
		Peer a = new Peer(nick("a")), f = new Peer(nick("f"));
		f.befriend(a.uid());
		assertNotNull(a.await(6));
		CMDBody4ProcessFriendRequest agree = new CMDBody4ProcessFriendRequest();
		agree.setLocalUserUid(a.uid());
		agree.setFriendUserUid(f.uid());
		a.send("0", new Gson().toJson(agree), 8);
		assertNotNull(f.await(11));
		a.sdk.logout();
		f.send(a.uid(), new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(f.uid(), a.uid(), "while you were away", 0)), 3);

		imServerConnector(a.uid());
		assertTrue(waitFor(() -> online(f.uid()), 5000));
		// the roster is in before the offline messages are handed over, so the friend's text is not dropped
		assertTrue(waitFor(() -> find(AlarmType.reviceMessage, f.uid()) != null, 3000));
		assertEquals("while you were away", find(AlarmType.reviceMessage, f.uid()).getAlarmContent());
		assertEquals(1, imc().getFriendsListProvider().size());
		f.sdk.logout();
		assertTrue(waitFor(() -> !online(f.uid()), 5000));
		f.sdk.login(f.uid(), f.user.getToken());
		assertTrue(waitFor(() -> online(f.uid()), 5000));
		// the link is lost (the same user logs in elsewhere): every friend shows offline
		ClientCoreSDK elsewhere = new ClientCoreSDK();
		elsewhere.login(a.uid(), imc().getLocalUserInfo().getToken());
		assertTrue(waitFor(() -> !online(f.uid()), 5000));
		elsewhere.logout();

		flutter("goToNative", "action", "createChat", "uid", f.uid(), "nickname", "F");
		assertTrue(followNext() instanceof FriendChattingActivity);
		flutter("goToNative", "action", "createChat", "uid", "999999", "nickname", "Nobody");
		assertTrue(followNext() instanceof TempChattingActivity);
	}

	// ---------------------------------------------------------------------------------------- job 14

	private static void answerDialog(String text)
	{
		AlertDialog d = (AlertDialog) latestDialog();
		assertNotNull(d);
		if (text != null)
			findEdit(d.getWindow().getDecorView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
	}

	private static EditText findEdit(android.view.View v)
	{
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	@Test
	public void friendRequestsSentFromFlutterAndFindFriendAndInvite()
	{
		start();
		signIn(nick("a"));
		Peer p1 = new Peer(nick("p")), p2 = new Peer(nick("p"));
		flutter("goToNative", "action", "addFriends", "uid", p1.uid(), "name", "P1");
		answerDialog("it is me");
		Protocal req = p1.await(6);
		assertNotNull(req);
		RosterElementEntity from = HttpRestHelper.parseRosterElementFromServer(req.getDataContent());
		assertEquals(me(), from.getUser_uid());
		assertEquals("it is me", from.getDesc());

		flutter("goToNative", "action", "addFriend");
		FindFriendActivity find = (FindFriendActivity) followNext();
		((EditText) find.findViewById(R.id.find_friend_uidEdit)).setText(p2.uid());
		find.findViewById(R.id.find_friend_searchBtn).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		FriendInfoActivity info = (FriendInfoActivity) followNext();
		assertTrue(screen(info).contains(p2.user.getNickname()));
		info.findViewById(R.id.friend_info_addBtn).performClick();
		answerDialog("found you");
		assertEquals(me(), p2.await(6) == null ? null : me());

		flutter("goToNative", "action", "inviteFriends");
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app().getString(R.string.invite_friend_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void friendRequestsReceivedLiveAndOfflineAgreedOrRejected()
	{
		start();
		Peer p1 = new Peer(nick("p")), p2 = new Peer(nick("p"));
		String[] a = registerAndLogin(nick("a"), "pw123");
		p1.befriend(a[0]); // the app's user is offline: kept by the server
		imServerConnector(a[0]);
		p2.befriend(a[0]);
		assertTrue(waitFor(() -> find(AlarmType.addFriendRequest, p1.uid()) != null && find(AlarmType.addFriendRequest, p2.uid()) != null, 5000));

		flutter("goToNative", "action", "verificationReminder");
		VerificationRemindersActivity rem = (VerificationRemindersActivity) followNext();
		ListView list = rem.findViewById(R.id.verification_reminders_listView);
		shadowOf(list).populateItems();
		List<String> t = screen(rem);
		assertTrue(t.toString(), t.contains("hi") && t.contains(p1.user.getNickname() + " (" + p1.uid() + ")") && t.contains(p2.user.getNickname() + " (" + p2.uid() + ")"));
		assertEquals("0", find(AlarmType.addFriendRequest, p1.uid()).getFlagNum());

		int i1 = t.indexOf(p1.user.getNickname() + " (" + p1.uid() + ")") < t.indexOf(p2.user.getNickname() + " (" + p2.uid() + ")") ? 0 : 1;
		list.getChildAt(i1).findViewById(R.id.verification_reminders_item_agreeBtn).performClick();
		assertTrue(waitFor(() -> imc().getFriendsListProvider().isUserInRoster(p1.uid()), 5000));
		assertEquals(a[0], HttpRestHelper.parseRosterElementFromServer(p1.await(11).getDataContent()).getUser_uid());
		assertNull(find(AlarmType.addFriendRequest, p1.uid()));
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.verification_reminders_item_rejectBtn).performClick();
		assertEquals(a[0], HttpRestHelper.parseRosterElementFromServer(p2.await(10).getDataContent()).getUser_uid());
		assertTrue(waitFor(() -> find(AlarmType.addFriendRequest, p2.uid()) == null, 3000));
		assertFalse(imc().getFriendsListProvider().isUserInRoster(p2.uid()));
	}

	@Test
	public void friendRequestErrorsAndRejectionOfOwnRequest()
	{
		start();
		signIn(nick("a"));
		Peer f = new Peer(nick("f")), p = new Peer(nick("p"));
		befriend(f);
		flutter("goToNative", "action", "addFriend");
		FindFriendActivity find = (FindFriendActivity) followNext();
		EditText uid = find.findViewById(R.id.find_friend_uidEdit);
		find.findViewById(R.id.find_friend_searchBtn).performClick();
		assertEquals(app().getString(R.string.find_friend_uid_empty), uid.getError().toString());
		uid.setText("987654");
		find.findViewById(R.id.find_friend_searchBtn).performClick();
		assertTrue(waitFor(() -> app().getString(R.string.find_friend_not_found).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// a request to a friend: the server's error is shown
		flutter("goToNative", "action", "addFriends", "uid", f.uid(), "name", "F");
		answerDialog("again");
		assertTrue(waitFor(() -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(f.received.stream().noneMatch(m -> m.getTypeu() == 6));

		// a request that the peer rejects makes a row
		flutter("goToNative", "action", "addFriends", "uid", p.uid(), "name", "P");
		answerDialog("");
		assertNotNull(p.await(6));
		CMDBody4ProcessFriendRequest reject = new CMDBody4ProcessFriendRequest();
		reject.setLocalUserUid(p.uid());
		reject.setFriendUserUid(me());
		p.send("0", new Gson().toJson(reject), 9);
		assertTrue(waitFor(() -> find(AlarmType.addFriendBeReject, p.uid()) != null, 5000));
		AlarmDto row = find(AlarmType.addFriendBeReject, p.uid());
		assertEquals(List.of(p.user.getNickname(), app().getString(R.string.alarms_friend_be_reject), "1"), List.of(row.getTitle(), row.getAlarmContent(), row.getFlagNum()));
		assertFalse(imc().getFriendsListProvider().isUserInRoster(p.uid()));
	}

	// ---------------------------------------------------------------------------------------- job 15

	@Test
	public void temporaryChatSendReceiveResendAndRefusedOnceFriends()
	{
		start();
		signIn(nick("a"));
		Peer s = new Peer(nick("s"));
		flutter("goToNative", "action", "createChat", "uid", s.uid(), "nickname", "Stranger");
		TempChattingActivity chat = (TempChattingActivity) followNext();
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello stranger");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		Protocal got = s.await(42);
		assertEquals("hello stranger", new Gson().fromJson(got.getDataContent(), MsgBody4Guest.class).getM());
		assertEquals(me(), got.getFrom());

		sendTemp(s, me(), "hello you");
		assertTrue(waitFor(() -> screen(chat).contains("hello you"), 5000));
		assertEquals("0", find(AlarmType.tempChatMessage, s.uid()).getFlagNum());
		List<?> stored = (List<?>) flutter("getVal", "key", "search_history_list", "id", s.uid(), "text", "hello you").value;
		assertEquals(1, stored.size());

		// a text to a user who does not exist yet is lost (no ack); once they registered, its failed icon resends it
		String later = String.valueOf(Integer.parseInt(s.uid()) + 1);
		flutter("goToNative", "action", "createChat", "uid", later, "nickname", "Later");
		TempChattingActivity chat2 = (TempChattingActivity) followNext();
		((EditText) chat2.findViewById(R.id.chatting_list_view_msgEdit)).setText("are you there");
		chat2.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		ListView list = chat2.findViewById(R.id.chatting_list_view_listView);
		assertTrue(waitFor(() -> {
			shadowOf(list).populateItems();
			return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.mv_chat_send_faild).getVisibility() == android.view.View.VISIBLE;
		}, 8000));
		Peer p = new Peer(nick("l"));
		assertEquals(later, p.uid());
		list.getChildAt(0).findViewById(R.id.mv_chat_send_faild).performClick();
		answerDialog(null);
		assertEquals("are you there", new Gson().fromJson(p.await(42).getDataContent(), MsgBody4Guest.class).getM());
		chat2.finish();

		// once they are friends the temporary chat refuses to send
		befriend(s);
		s.received.clear();
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("still there?");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		idle(1000);
		assertTrue(s.received.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Stranger"));
	}

	// ---------------------------------------------------------------------------------------- job 19

	@Test
	public void otherFlutterActions()
	{
		Activity main = start();
		RosterElementEntity user = signIn(nick("a"));
		flutter("goToNative", "action", "aboutMe");
		assertTrue(screen(followNext()).toString().contains(app().getString(R.string.app_name)));
		flutter("goToNative", "action", "meCenter");
		Activity me = followNext();
		assertTrue(me instanceof UserActivity && screen(me).containsAll(List.of(user.getUser_uid(), user.getNickname())));
		flutter("goToNative", "action", "verificationReminder");
		assertTrue(followNext() instanceof VerificationRemindersActivity);
		flutter("goToNative", "action", "qunChat");
		assertTrue(followNext() instanceof GroupsActivity);
		flutter("goToNative", "action", "pushPage", "page", "SettingsPage");
		Activity page = followNext();
		assertEquals("SettingsPage", page.getIntent().getStringExtra("moduleName"));
		assertTrue(page instanceof HiFlutterActivity);

		flutter("goToNative", "action", "Clipboard", "text", "copied words");
		assertEquals("copied words", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		flutter("goToNative", "action", "MyToast", "msg", "toast words");
		assertEquals("toast words", ShadowToast.getTextOfLatestToast());
		flutter("goToNative", "action", "saveVal", "key", "theme", "val", "dark");
		assertEquals("dark", flutter("getVal", "key", "theme").value);
		assertEquals("", flutter("getVal", "key", "never_saved").value);

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		int before = pictures.exists() ? pictures.list().length : 0;
		flutter("goToNative", "action", "saveImage", "base64Data", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		assertEquals(before + 1, pictures.list().length);

		MethodChannel.invokedToDart.clear();
		flutter("goToNative", "action", "alwaysTop", "uid", "42", "isTop", "1");
		MethodChannel.Invocation fired = MethodChannel.invokedToDart.get(0);
		assertEquals("alwaysTop", fired.method);
		assertEquals("42", ((Map<?, ?>) fired.arguments).get("uid"));
	}

	public static class Relayed
	{
		final List<Integer> types = new ArrayList<Integer>();

		@Subscribe
		public void onEvent(MessageEvent e)
		{
			types.add(e.type);
		}
	}

	@Test
	public void eventBusRelaysReachTheirSubscribers()
	{
		start();
		signIn(nick("a"));
		Peer f = new Peer(nick("f"));
		befriend(f);
		String gid = createGroup(f, me());
		Relayed relayed = new Relayed();
		EventBus.getDefault().register(relayed);
		try
		{
			flutter("goToNative", "action", "createChat", "uid", f.uid(), "nickname", "F");
			Activity chat = followNext();
			flutter("goToNative", "action", "commentSet", "name", "Best Buddy");
			assertTrue(screen(chat).contains("Best Buddy"));

			flutter("goToNative", "action", "chatGroup", "uid", gid, "name", "G");
			Activity group = followNext();
			flutter("goToNative", "action", "invitationShow", "desc", "Carol joined the group");
			assertTrue(screen(group).contains("Carol joined the group"));
			Activity members = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "GroupMembersPage"));
			flutter("goToNative", "action", "remindInGroup", "name", "bob");
			assertTrue(members.isFinishing());
			assertEquals("bob ", ((EditText) group.findViewById(R.id.chatting_list_view_msgEdit)).getText().toString());

			flutter("goToNative", "action", "setHeadPortrait", "isAvatar", "1");
			flutter("goToNative", "action", "setHeadPortrait", "isAvatar", "0");
			flutter("goToNative", "action", "doAddVoice");
			flutter("goToNative", "action", "palyAu", "name", "3", "isPlay", "1");
			assertEquals(List.of(16, 18, 10, 1, 0, 2, 3), relayed.types);
		}
		finally
		{
			EventBus.getDefault().unregister(relayed);
		}
	}
}
