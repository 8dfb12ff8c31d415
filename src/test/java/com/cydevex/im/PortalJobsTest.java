/*
 * Runs the app end to end under Robolectric: it starts from the launcher, drives the Flutter
 * bridge by dispatching method calls as Dart would, and uses Peer clients as other IM users
 * talking to the same server. flutter() and go() build the bridge's argument map, find() and
 * rows() read the alarms provider's recent-chat rows, and sendText/sendTemp/answer push protocol
 * messages from peers. Each test calls start() first, then signs in a freshly named user, so the
 * IM client manager read through imc() belongs to that user. Waits poll with timeouts, and
 * tearDown runs after every test.
 */
package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.cydevex.im.logic.alarm.AlarmType.*;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.cydevex.im.logic.alarm.*;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.chat_group.GroupChattingActivity;
import com.cydevex.im.logic.chat_guest.TempChattingActivity;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.SendFileProcessor;
import com.cydevex.im.logic.flutter.*;
import com.cydevex.im.logic.more.UserActivity;
import com.cydevex.im.logic.sns_friend.*;
import com.cydevex.im.logic.sns_group.GroupsActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.*;
import com.x52im.rainbowchat.im.dto.*;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

import io.flutter.plugin.common.MethodChannel;

/** Jobs 6, 7, 14, 15 and 19: recent chats, roster, friend requests, temporary chats, the other Flutter actions. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest
{
	/**
	 * Appended to every nickname, so two names made within the same nanoTime window still differ;
	 * it is static and keeps counting across tests in one JVM.
	 */
	private static int seq = 0;
	private static final Gson GSON = new Gson();

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void tearDown()
	{
		closeAll();
	}

	private static String nick(String s)
	{
		// The modulo keeps the name short, and seq makes it unique. For example, s "a", nanoTime
		// ending in 04213 and seq 7 give "t2a42137".
		return "t2" + s + System.nanoTime() % 100000 + (seq++);
	}

	/** The app from its launcher: splash, storage granted, the Flutter MainPage in front. */
	private static void start()
	{
		// The storage permissions are granted before the launch, so the splash runs with them
		// already allowed.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// Waits up to 5000 ms for the splash to start its next activity; followNext moves to that
		// activity, which must be the Flutter host.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		assertTrue(followNext() instanceof HiFlutterActivity);
	}

	/**
	 * For getVal the second argument is stored under "key"; for any other method it is stored
	 * under "action". The remaining kv values are read as name/value pairs, so go("cleanMsg",
	 * "id", "7") sends {action=cleanMsg, id=7}. An odd-length kv throws on kv[i + 1].
	 */
	private static Object flutter(String method, String key, Object... kv)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(method.equals("getVal") ? "key" : "action", key);
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		// After the dispatch, the main looper idles for 200 ms so the handler's posted work runs
		// before the recorded reply is read.
		MethodChannel.RecordedResult r = MethodChannel.dispatchFromDart("HiFlutterBridge", method, args);
		idle(200);
		return r.value;
	}

	private static Object go(String action, Object... kv)
	{
		return flutter("goToNative", action, kv);
	}

	private static void until(java.util.function.BooleanSupplier c)
	{
		assertTrue(waitFor(c, 5000));
	}

	private static void news(int type, int desc, int index)
	{
		// All three numbers go as strings. In the tests, type 1 tops (desc 1) or untops (desc 0),
		// type 2 marks read (desc 1) or unread (desc 0), and type 3 removes the row at index.
		go("newsOperation", "type", "" + type, "desc", "" + desc, "index", "" + index);
	}

	private static RosterElementEntity user(Protocal p)
	{
		// Reads who sent a protocol a peer received, and its desc text.
		return HttpRestHelper.parseRosterElementFromServer(p.getDataContent());
	}

	private static String guestText(Protocal p)
	{
		return GSON.fromJson(p.getDataContent(), MsgBody4Guest.class).getM();
	}

	private static IMClientManager imc()
	{
		return MyApplication.getInstance2().getIMClientManager();
	}

	private static String me()
	{
		// Throws a NullPointerException while nobody is signed in, because loginOut waits for the
		// local user info to become null.
		return imc().getLocalUserInfo().getUser_uid();
	}

	/** B answers A's friend request (8 agree, 9 reject) as MessageHelper sends it. */
	private static void answer(ClientCoreSDK b, String bUid, String aUid, int typeu)
	{
		// B is the local side and A the friend. The body goes to "0" with QoS on and the caller's
		// typeu, and the 300 ms idle lets the app handle any reply.
		CMDBody4ProcessFriendRequest body = new CMDBody4ProcessFriendRequest();
		body.setLocalUserUid(bUid);
		body.setFriendUserUid(aUid);
		b.send("0", GSON.toJson(body), true, null, typeu);
		idle(300);
	}

	/** The peer asks the app's user to be friends, and the app agrees. */
	private static void befriend(Peer p)
	{
		// The peer's request must reach the app as an addFriendRequest row. The app's own SDK then
		// agrees with 8, as the user would. The row is removed, so later row counts and positions
		// ignore it, and the peer must finally receive a type 11 protocol. The result of this
		// waitFor is not asserted; if the row never comes, the roster wait below fails.
		p.befriend(me());
		waitFor(() -> find(addFriendRequest, p.uid()) != null, 5000);
		answer(ClientCoreSDK.getInstance(), me(), p.uid(), 8);
		imc().getAlarmsProvider().removeById(app(), p.uid());
		until(() -> imc().getFriendsListProvider().isUserInRoster(p.uid()));
		p.await(11);
	}

	private static List<AlarmDto> rows()
	{
		// Row 0 is the newest or topped row, as the position checks in the tests assume.
		return imc().getAlarmsProvider().getAlarmsData().getDataList();
	}

	private static AlarmDto find(int type, String dataId)
	{
		// Matches type and dataId together, because one id can have rows of several types; returns
		// null when nothing matches.
		for (AlarmDto d : rows())
			if (d.getAlarmType() == type && d.getDataId().equals(dataId))
				return d;
		return null;
	}

	private static void sendTemp(Peer from, String to, String text)
	{
		// The protocol goes to "0" with typeu 42, and the receiver's uid travels only inside the
		// guest body.
		from.send("0", GSON.toJson(MsgBody4Guest.constructGuestChatMsgBody(0, from.uid(), from.user.getNickname(), to, text)), 42);
	}

	private static void sendText(Peer from, String to, String text)
	{
		// Unlike sendTemp, this protocol is addressed to the receiver directly, with typeu 3.
		from.send(to, GSON.toJson(MsgBody4Friend.constructFriendChatMsgBody(from.uid(), to, text, 0)), 3);
	}

	private static String createGroup(Peer owner, String memberUid)
	{
		GroupMemberEntity m = new GroupMemberEntity();
		m.setUser_uid(memberUid);
		m.setNickname("n" + memberUid);
		ArrayList<GroupMemberEntity> ms = new ArrayList<GroupMemberEntity>(List.of(m));
		// The group is created over HTTP as the owner, with the one given member, and the new
		// group id is parsed from the reply.
		String json = (String) HttpRestHelper.submitCreateGroupToServer(owner.uid(), owner.user.getNickname(), ms).getReturnValue();
		return HttpRestHelper.parseCreateGroupFromServer(json).getG_id();
	}

	private static List<String> screen(Activity a)
	{
		// Idles first so pending list and view updates are drawn before the texts are collected.
		idle(100);
		return texts(a.getWindow().getDecorView());
	}

	private static void typeAndSend(Activity chat, String text)
	{
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText(text);
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
	}

	private static void answerDialog(String text)
	{
		// Expects the latest dialog to be an AlertDialog whose custom view holds the EditText as
		// its first child. A null text leaves the field as it is, for dialogs that only confirm.
		AlertDialog d = (AlertDialog) latestDialog();
		if (text != null)
			((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
	}

	// job 6
	@Test
	public void recentChatRowsFromFriendStrangerAndGroup()
	{
		start();
		signIn(nick("a"));
		Peer friend = new Peer(nick("f")), stranger = new Peer(nick("s"));
		befriend(friend);
		// The group's only listed member is the app's user, so a group row can appear for it.
		String gid = createGroup(friend, me());
		idle(300);
		sendText(friend, me(), "hello one");
		sendText(friend, me(), "hello two");
		sendTemp(stranger, me(), "from a stranger");
		// A group body goes to "0" with typeu 44. The wait only checks this last message, since it
		// was sent after the others.
		friend.send("0", GSON.toJson(MsgBody4Group.constructGroupChatMsgBody(0, friend.uid(), "fr", gid, "group hi")), 44);
		until(() -> find(groupChatMessage, gid) != null);

		AlarmsActivity alarms = launch(new Intent(app(), AlarmsActivity.class));
		ListView list = alarms.findViewById(R.id.alarms_activity_listView);
		shadowOf(list).populateItems();
		List<String> t = screen(alarms);
		// Each row shows its last text, and the group row prefixes the sender's name "fr".
		assertTrue(t.toString(), t.containsAll(List.of("fr: group hi", "from a stranger", "hello two", stranger.user.getNickname(), friend.user.getNickname())));
		// Rows run newest first: group, then stranger, then the friend's second text.
		assertTrue(t.indexOf("fr: group hi") < t.indexOf("from a stranger") && t.indexOf("from a stranger") < t.indexOf("hello two"));
		// Two unread friend texts give a count of "2".
		assertEquals("2", find(reviceMessage, friend.uid()).getFlagNum());
		assertEquals("1", find(tempChatMessage, stranger.uid()).getFlagNum());
		// Flutter's list: the same rows, newest first
		List<?> fl = (List<?>) flutter("getVal", "alarm_list");
		// Three rows: friend, stranger and group, because befriend removed the request row.
		assertEquals(3, fl.size());
		assertTrue(fl.get(0).toString().contains("group hi"));

		// each row opens its chat, which clears the count
		Object[][] kinds = {{reviceMessage, friend.uid(), FriendChattingActivity.class},
				{tempChatMessage, stranger.uid(), TempChattingActivity.class}, {groupChatMessage, gid, GroupChattingActivity.class}};
		// The list position equals the row's index in rows(). Tapping a row opens its chat type,
		// and the same AlarmDto object then reads "0".
		for (Object[] k : kinds)
		{
			AlarmDto dto = find((Integer) k[0], (String) k[1]);
			shadowOf(list).performItemClick(rows().indexOf(dto));
			assertEquals(k[2], followNext().getClass());
			assertEquals("0", dto.getFlagNum());
			}
	}

	@Test
	public void recentChatOperationsFromFlutterAndReloadFromDatabase()
	{
		start();
		signIn(nick("a"));
		Peer s1 = new Peer(nick("s")), s2 = new Peer(nick("s"));
		sendTemp(s1, me(), "first");
		until(() -> find(tempChatMessage, s1.uid()) != null);
		flutter("getVal", "addSystemDefineAlarm", "type", systemDevTeam, "title", "Team", "subTitle", "welcome");
		sendTemp(s2, me(), "second");
		until(() -> find(tempChatMessage, s2.uid()) != null);
		// Newest first: s2, then the system row, whose data id is "6", then s1.
		assertEquals(List.of(s2.uid(), "6", s1.uid()), List.of(rows().get(0).getDataId(), rows().get(1).getDataId(), rows().get(2).getDataId()));

		// top: the oldest row moves first and stays there when a newer message comes
		news(1, 1, 2);
		sendTemp(s2, me(), "third");
		// Waiting for s2's count to reach 2 proves the third text arrived before the position
		// check.
		until(() -> "2".equals(find(tempChatMessage, s2.uid()).getFlagNum()));
		// Although s2 is newer, the topped s1 stays first. The order is now s1, s2, system, so
		// index 1 below is s2 and index 2 is the system row.
		assertEquals(s1.uid(), rows().get(0).getDataId());
		assertTrue(rows().get(0).isAlwaysTop());
		// read, unread, untop
		news(2, 1, 1);
		assertEquals("0", find(tempChatMessage, s2.uid()).getFlagNum());
		news(2, 0, 2);
		assertEquals("1", find(systemDevTeam, "6").getFlagNum());
		// Once s1 is untopped it loses first place, and s2 leads.
		news(1, 0, 0);
		assertFalse(find(tempChatMessage, s1.uid()).isAlwaysTop());
		assertEquals(s2.uid(), rows().get(0).getDataId());

		// a restarted app loads the same rows from the database
		AlarmsProvider reloaded = new AlarmsProvider(app());
		reloaded.loadDatasOnce();
		// A second provider reads the database. Comparing JSON checks both the field values and
		// the order.
		assertEquals(GSON.toJson(rows()), GSON.toJson(reloaded.getAlarmsData().getDataList()));

		// remove by index; by id from a chat's Flutter page, which closes (cleanMsg, clickDismissGroup)
		news(3, 0, 0);
		assertNull(find(tempChatMessage, s2.uid()));
		Activity page = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "ChatMessagesPage"));
		// cleanMsg removes the row by id and finishes the page that asked.
		go("cleanMsg", "id", s1.uid());
		assertTrue(page.isFinishing());
		assertNull(find(tempChatMessage, s1.uid()));
		String gid = createGroup(s2, me());
		until(() -> find(groupChatMessage, gid) != null);
		page = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "GroupInfoPage"));
		go("clickDismissGroup", "gid", gid);
		assertTrue(page.isFinishing());
		// Only the system row is left after s1, s2 and the dismissed group's row are gone.
		assertEquals(1, rows().size());
		// another user signs in: alarm_history_list loads that user's rows only
		signIn(nick("b"));
		flutter("getVal", "alarm_history_list");
		// The reload holds only b's rows, and b has none.
		assertEquals(0, rows().size());
	}

	private static List<String> chat(String uid)
	{
		// Texts of the stored messages with that uid, in stored order.
		return imc().getMessagesProvider().getMessages(app(), uid).getDataList().stream().map(m -> m.getText()).toList();
	}

	/** Signs out from Flutter (loginOut), as the mine page does, and waits for the IM logout to finish. */
	private static void loginOut()
	{
		go("loginOut");
		until(() -> imc().getLocalUserInfo() == null);
	}

	@Test
	public void nextUserAfterLoginOutSeesOwnChatsRowsRosterAndGroupsOnly()
	{
		start();
		String a = signIn(nick("a")).getUser_uid();
		Peer f = new Peer(nick("f"));
		befriend(f);
		String gid = createGroup(f, a);
		sendText(f, a, "to a");
		// A friend's uid opens a FriendChattingActivity, where text can be typed.
		go("createChat", "uid", f.uid(), "nickname", "F");
		typeAndSend(followNext(), "from a");
		// Both directions are stored, and the group created for A is in A's group list.
		until(() -> chat(f.uid()).equals(List.of("to a", "from a")) && imc().getGroupsProvider().isInGroupList(gid));

		loginOut();
		signIn(nick("b"));
		// The new user's list is empty, not A's rows.
		assertEquals(List.of(), flutter("getVal", "alarm_list"));
		// A's friend and group must not leak into B's roster or group list.
		assertFalse(imc().getFriendsListProvider().isUserInRoster(f.uid()) || imc().getGroupsProvider().isInGroupList(gid));
		befriend(f);
		go("createChat", "uid", f.uid(), "nickname", "F");
		typeAndSend(followNext(), "from b");
		// B's chat holds only B's text, and the row shows it.
		until(() -> chat(f.uid()).equals(List.of("from b")) && "from b".equals(find(reviceMessage, f.uid()).getAlarmContent()));
		// Exactly one row, because befriend removed B's request row.
		assertEquals(1, rows().size());

		// A signs in again: A's own history and rows come back from the database
		loginOut();
		// A logs in again through the bridge login path.
		imServerConnector(a);
		flutter("getVal", "alarm_history_list");
		// The row shows A's last message, not B's.
		assertEquals("from a", find(reviceMessage, f.uid()).getAlarmContent());
		until(() -> chat(f.uid()).equals(List.of("to a", "from a")) && imc().getGroupsProvider().isInGroupList(gid));
	}

	// job 7
	/** The app's user logs in as the Flutter login page does (imServerConnector). */
	private static void imServerConnector(String uid)
	{
		// Gets the login reply over HTTP with the password the tests use, then hands it to the
		// bridge, and waits up to 10 s for the SDK to be logged in.
		String json = (String) HttpRestHelper.submitLoginToServer(uid, "pw123").getReturnValue();
		go("imServerConnector", "uid", uid, "pwd", "pw123", "jsonData", json);
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 10000));
	}

	private static boolean online(String uid)
	{
		RosterElementEntity r = imc().getFriendsListProvider().getFriendInfoByUid(uid);
		// False both when the uid is not in the roster and when the friend is offline.
		return r != null && r.isOnline();
	}

	@Test
	public void rosterLoadedAfterLoginFollowsLiveStatusAndChoosesTheChat()
	{
		start();
		Peer a = new Peer(nick("a")), f = new Peer(nick("f"));
		// Peer a here is A's own client, used to accept F before the app ever logs in as A.
		f.befriend(a.uid());
		assertNotNull(a.await(6));
		// A agrees with 8 and F gets type 11, so the server holds them as friends.
		answer(a.sdk, a.uid(), f.uid(), 8);
		assertNotNull(f.await(11));
		a.sdk.logout();
		assertNotNull(f.await(2)); // the server has A offline: the text is kept for the offline query
		sendText(f, a.uid(), "while you were away");

		// The app now logs in as A, and the roster must come from the server.
		imServerConnector(a.uid());
		until(() -> online(f.uid()));
		// F is A's only friend.
		assertEquals(1, imc().getFriendsListProvider().size());
		// the roster is in before the offline messages are handed over: the friend's text is not dropped
		assertTrue(waitFor(() -> find(reviceMessage, f.uid()) != null, 3000));
		assertEquals("while you were away", find(reviceMessage, f.uid()).getAlarmContent());
		f.sdk.logout();
		// F's logout is seen live, and so is the login that follows.
		until(() -> !online(f.uid()));
		f.sdk.login(f.uid(), f.user.getToken());
		until(() -> online(f.uid()));
		// the link is lost (the same user logs in elsewhere): every friend shows offline
		ClientCoreSDK elsewhere = new ClientCoreSDK();
		// Reuses the app's token so the same uid logs in from a second client.
		elsewhere.login(a.uid(), imc().getLocalUserInfo().getToken());
		until(() -> !online(f.uid()));
		elsewhere.logout();

		// A roster friend opens a friend chat, and an unknown uid opens a temporary chat.
		go("createChat", "uid", f.uid(), "nickname", "F");
		assertTrue(followNext() instanceof FriendChattingActivity);
		go("createChat", "uid", "999999", "nickname", "Nobody");
		assertTrue(followNext() instanceof TempChattingActivity);
	}

	// job 14
	@Test
	public void friendRequestsSentFromFlutterAndFindFriendAndInvite()
	{
		start();
		signIn(nick("a"));
		Peer p1 = new Peer(nick("p")), p2 = new Peer(nick("p"));
		// addFriends opens a dialog for the request text, and answerDialog types it and confirms.
		go("addFriends", "uid", p1.uid(), "name", "P1");
		answerDialog("it is me");
		RosterElementEntity from = user(p1.await(6));
		// The request names the app's user and carries the typed text.
		assertEquals(List.of(me(), "it is me"), List.of(from.getUser_uid(), from.getDesc()));

		go("addFriend");
		FindFriendActivity find = (FindFriendActivity) followNext();
		((EditText) find.findViewById(R.id.find_friend_uidEdit)).setText(p2.uid());
		// The search result opens FriendInfoActivity, which is waited for because the lookup is
		// asynchronous.
		find.findViewById(R.id.find_friend_searchBtn).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		FriendInfoActivity info = (FriendInfoActivity) followNext();
		assertTrue(screen(info).contains(p2.user.getNickname()));
		info.findViewById(R.id.friend_info_addBtn).performClick();
		answerDialog("found you");
		assertEquals("found you", user(p2.await(6)).getDesc());

		go("inviteFriends");
		// getNextStartedActivity takes the share intent off the started-activity queue.
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app().getString(R.string.invite_friend_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void friendRequestsReceivedLiveAndOfflineAgreedOrRejected()
	{
		start();
		Peer p1 = new Peer(nick("p")), p2 = new Peer(nick("p"));
		// Element 0 of the returned array is used as the new user's uid.
		String[] a = registerAndLogin(nick("a"), "pw123");
		p1.befriend(a[0]); // the app's user is offline: the server keeps it
		imServerConnector(a[0]);
		// This request arrives while the app is online, unlike p1's.
		p2.befriend(a[0]);
		until(() -> find(addFriendRequest, p1.uid()) != null && find(addFriendRequest, p2.uid()) != null);

		go("verificationReminder");
		VerificationRemindersActivity rem = (VerificationRemindersActivity) followNext();
		ListView list = rem.findViewById(R.id.verification_reminders_listView);
		shadowOf(list).populateItems();
		List<String> t = screen(rem);
		// Each list item shows "nickname (uid)".
		String n1 = p1.user.getNickname() + " (" + p1.uid() + ")", n2 = p2.user.getNickname() + " (" + p2.uid() + ")";
		assertTrue(t.toString(), t.contains("hi") && t.contains(n1) && t.contains(n2));
		// Opening the reminders page clears the request count.
		assertEquals("0", find(addFriendRequest, p1.uid()).getFlagNum());

		// Picks p1's item: if p1's text comes before p2's, p1 is child 0, otherwise child 1.
		list.getChildAt(t.indexOf(n1) < t.indexOf(n2) ? 0 : 1).findViewById(R.id.verification_reminders_item_agreeBtn).performClick();
		until(() -> imc().getFriendsListProvider().isUserInRoster(p1.uid()));
		assertEquals(a[0], user(p1.await(11)).getUser_uid());
		assertNull(find(addFriendRequest, p1.uid()));
		// After p1's row is removed, the list is refilled, so child 0 is p2.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.verification_reminders_item_rejectBtn).performClick();
		// The rejection reaches p2 as type 10 from the app's user.
		assertEquals(a[0], user(p2.await(10)).getUser_uid());
		assertTrue(waitFor(() -> find(addFriendRequest, p2.uid()) == null, 3000));
		assertFalse(imc().getFriendsListProvider().isUserInRoster(p2.uid()));
	}

	@Test
	public void friendRequestErrorsAndRejectionOfOwnRequest()
	{
		start();
		signIn(nick("a"));
		Peer f = new Peer(nick("f")), p = new Peer(nick("p"));
		befriend(f);
		go("addFriend");
		FindFriendActivity find = (FindFriendActivity) followNext();
		EditText uid = find.findViewById(R.id.find_friend_uidEdit);
		// An empty uid sets an error on the field and sends no search.
		find.findViewById(R.id.find_friend_searchBtn).performClick();
		assertEquals(app().getString(R.string.find_friend_uid_empty), uid.getError().toString());
		// An unknown uid shows the not-found toast and opens no page.
		uid.setText("987654");
		find.findViewById(R.id.find_friend_searchBtn).performClick();
		until(() -> app().getString(R.string.find_friend_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// to a friend: the server's error shows
		go("addFriends", "uid", f.uid(), "name", "F");
		answerDialog("again");
		// The toast carries the server's error text.
		until(() -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast()));
		// No type 6 request reached the friend.
		assertTrue(f.received.stream().noneMatch(m -> m.getTypeu() == 6));

		// rejected by the peer: a row
		go("addFriends", "uid", p.uid(), "name", "P");
		// An empty request text is allowed.
		answerDialog("");
		assertNotNull(p.await(6));
		// The peer rejects with 9.
		answer(p.sdk, p.uid(), me(), 9);
		until(() -> find(addFriendBeReject, p.uid()) != null);
		AlarmDto row = find(addFriendBeReject, p.uid());
		// The row's title is the peer's nickname, its content is the be-reject string, and its
		// count is "1".
		assertEquals(List.of(p.user.getNickname(), app().getString(R.string.alarms_friend_be_reject), "1"), List.of(row.getTitle(), row.getAlarmContent(), row.getFlagNum()));
		assertFalse(imc().getFriendsListProvider().isUserInRoster(p.uid()));
	}

	// job 15
	@Test
	public void temporaryChatSendReceiveResendAndRefusedOnceFriends() throws Exception
	{
		start();
		signIn(nick("a"));
		Peer s = new Peer(nick("s"));
		go("createChat", "uid", s.uid(), "nickname", "Stranger");
		TempChattingActivity chat = (TempChattingActivity) followNext();
		typeAndSend(chat, "hello stranger");
		// The stranger gets a type 42 guest protocol from the app's user.
		Protocal got = s.await(42);
		assertEquals(me(), got.getFrom());
		assertEquals("hello stranger", GSON.fromJson(got.getDataContent(), MsgBody4Guest.class).getM());

		sendTemp(s, me(), "hello you");
		until(() -> screen(chat).contains("hello you"));
		// The chat is open, so the incoming text leaves no unread count.
		assertEquals("0", find(tempChatMessage, s.uid()).getFlagNum());
		// The search returns one match for this uid and text.
		assertEquals(1, ((List<?>) flutter("getVal", "search_history_list", "id", s.uid(), "text", "hello you")).size());

		// two voice notes, held and released, reach the stranger as guest voice messages; a tap plays one
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Each played clip lasts 500 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		for (int i = 0; i < 2; i++)
		{
			recordVoice(chat);
			// Each release sends one guest body with ty 2.
			assertEquals(2, GSON.fromJson(s.await(42).getDataContent(), MsgBody4Guest.class).getTy());
		}
		ListView rows = chat.findViewById(R.id.chatting_list_view_listView);
		// Position 3 is the second voice note, after the two texts and the first note. The view is
		// built through the adapter, not taken as a list child.
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		assertTrue(waitFor(() -> ((ImageView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.ev_chatcontent_playStatus_for_voice)).getDrawable() instanceof AnimationDrawable, 5000));

		// 红包 and 转账 open their Flutter pages for the stranger; 位置 with no fix prompts and sends nothing
		plusPanel(chat, "红包");
		assertEquals("RedEnvelopePage?id=" + s.uid() + "&type=0", shadowOf(app()).getNextStartedActivity().getStringExtra("moduleName"));
		plusPanel(chat, "转账");
		assertEquals("TransferPage?id=" + s.uid(), shadowOf(app()).getNextStartedActivity().getStringExtra("moduleName"));
		// Cleared so the check below counts only what the location step sends.
		s.received.clear();
		plusPanel(chat, "位置");
		Activity picker = followNext();
		picker.findViewById(R.id.media_get_location_sendBtn).performClick();
		// The picker's result is handed back to the chat by hand.
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle(1000);
		// The dialog shows the prompt text checked here.
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("没有获取到位置信息。"));
		assertTrue(s.received.isEmpty());

		// a file whose upload failed goes again, as a guest message, from its failed icon
		String root = httpRootDown();
		try
		{
			File f = new File(Environment.getExternalStorageDirectory(), "t.txt");
			java.nio.file.Files.write(f.toPath(), "abc".getBytes());
			// The file goes as a guest message to the stranger.
			new SendFileProcessor(chat, Const.CHAT_TYPE_GUEST$CHAT, s.uid(), "Stranger", f.getPath()).doSend();
			List<Message> sent = imc().getMessagesProvider().getMessages(app(), s.uid()).getDataList();
			// The fifth stored message must reach send status 2, the failed upload.
			assertTrue(waitFor(() -> sent.size() == 5 && sent.get(4).getSendStatus() == 2, 5000));
		}
		finally
		{
			System.setProperty("http.server.root", root);
		}
		// The failed icon is on position 4, the file; the upload root is back, so the resend can
		// go.
		rows.getAdapter().getView(4, null, rows).findViewById(R.id.mv_chat_send_faild).performClick();
		answerDialog(null);
		// The resend reaches the stranger with ty 5.
		assertEquals(5, GSON.fromJson(s.await(42).getDataContent(), MsgBody4Guest.class).getTy());

		// a text to a user who does not exist yet is lost (no ack); once they registered, its failed icon resends it
		String later = String.valueOf(Integer.parseInt(s.uid()) + 1);
		go("createChat", "uid", later, "nickname", "Later");
		TempChattingActivity chat2 = (TempChattingActivity) followNext();
		typeAndSend(chat2, "are you there");
		ListView list = chat2.findViewById(R.id.chatting_list_view_listView);
		// The list is refilled on every poll until its single row shows the failed icon, waiting
		// up to 8 s.
		assertTrue(waitFor(() -> {
			shadowOf(list).populateItems();
			return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.mv_chat_send_faild).getVisibility() == View.VISIBLE;
		}, 8000));
		Peer p = new Peer(nick("l"));
		assertEquals(later, p.uid());
		list.getChildAt(0).findViewById(R.id.mv_chat_send_faild).performClick();
		answerDialog(null);
		assertEquals("are you there", guestText(p.await(42)));
		chat2.finish();

		// once they are friends the temporary chat refuses to send
		befriend(s);
		s.received.clear();
		typeAndSend(chat, "still there?");
		idle(1000);
		// Nothing is sent, and the toast names the chat's nickname.
		assertTrue(s.received.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Stranger"));
	}

	// job 19
	@Test
	public void otherFlutterActions()
	{
		start();
		RosterElementEntity user = signIn(nick("a"));
		go("aboutMe");
		// The about page shows the app name.
		assertTrue(screen(followNext()).toString().contains(app().getString(R.string.app_name)));
		go("meCenter");
		Activity me = followNext();
		// The user page shows both the uid and the nickname.
		assertTrue(me instanceof UserActivity && screen(me).containsAll(List.of(user.getUser_uid(), user.getNickname())));
		go("verificationReminder");
		assertTrue(followNext() instanceof VerificationRemindersActivity);
		go("qunChat");
		assertTrue(followNext() instanceof GroupsActivity);
		go("pushPage", "page", "SettingsPage");
		Activity page = followNext();
		assertTrue(page instanceof HiFlutterActivity);
		// pushPage opens a Flutter host with the page name as its moduleName.
		assertEquals("SettingsPage", page.getIntent().getStringExtra("moduleName"));

		go("Clipboard", "text", "copied words");
		assertEquals("copied words", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		go("MyToast", "msg", "toast words");
		assertEquals("toast words", ShadowToast.getTextOfLatestToast());
		go("saveVal", "key", "theme", "val", "dark");
		assertEquals("dark", flutter("getVal", "theme"));
		// A key that was never saved returns an empty string, not null.
		assertEquals("", flutter("getVal", "never_saved"));

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Counting beforehand makes files already there irrelevant, and the exists check avoids
		// calling list() on a missing directory.
		int before = pictures.exists() ? pictures.list().length : 0;
		// One image data URL must add exactly one file.
		go("saveImage", "base64Data", "data:image/png;base64,iVBORw0KGgo=");
		assertEquals(before + 1, pictures.list().length);

		// Cleared so element 0 is the call that alwaysTop makes.
		MethodChannel.invokedToDart.clear();
		go("alwaysTop", "uid", "42", "isTop", "1");
		// The bridge passes alwaysTop back to Dart with the same uid.
		MethodChannel.Invocation fired = MethodChannel.invokedToDart.get(0);
		assertEquals("alwaysTop", fired.method);
		assertEquals("42", ((Map<?, ?>) fired.arguments).get("uid"));
	}

	@Test
	public void eventBusRelaysReachTheirSubscribers()
	{
		start();
		signIn(nick("a"));
		Peer f = new Peer(nick("f"));
		befriend(f);
		String gid = createGroup(f, me());
		go("createChat", "uid", f.uid(), "nickname", "F");
		Activity chat = followNext();
		// The new remark name shows in the open friend chat.
		go("commentSet", "name", "Best Buddy");
		assertTrue(screen(chat).contains("Best Buddy"));

		go("chatGroup", "uid", gid, "name", "G");
		Activity group = followNext();
		// The text shows in the open group chat.
		go("invitationShow", "desc", "Carol joined the group");
		assertTrue(screen(group).contains("Carol joined the group"));
		Activity members = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "GroupMembersPage"));
		// remindInGroup closes the members page and puts "bob " into the group chat's input.
		go("remindInGroup", "name", "bob");
		assertTrue(members.isFinishing());
		assertEquals("bob ", ((EditText) group.findViewById(R.id.chatting_list_view_msgEdit)).getText().toString());
		// relays with no native subscriber only post their event
		go("setHeadPortrait", "isAvatar", "1");
		go("doAddVoice");
		// None of these three relays is asserted: each call only has to complete without throwing.
		go("palyAu", "name", "3", "isPlay", "1");
	}
}
