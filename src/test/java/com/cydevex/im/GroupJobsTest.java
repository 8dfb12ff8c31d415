/*
 * Robolectric tests that drive the app's group features from the Flutter bridge through native
 * screens to the server and back. Each test registers a fresh user, logs in through the bridge,
 * and uses Peer objects as the other members. The helpers come in three kinds. Screen drivers are
 * flutter, tapMember, menu, clickText and result. State readers are stored for the history table,
 * shown for the in-memory list the chat displays, listed for the groups provider and alarm for
 * recent-chat rows. Server shortcuts are createGroup, members and say. Every nickname carries the
 * per-instance tag, and n and q rebuild tagged names as screens and system lines show them; waits
 * go through waitFor polling, not fixed delays.
 */
package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Instrumentation;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.sqlite.GroupChatHistoryTable;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.cydevex.im.logic.flutter.HiFlutterActivity;
import com.cydevex.im.logic.sns_group.GroupMemberActivity;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.x52im.rainbowchat.im.dto.MsgBody4Group;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** Jobs 16-18: group chat, the groups list and the group members screen, driven from the start. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest
{
	/**
	 * Static, so it keeps counting across instances; JUnit builds a new instance for each test, so
	 * each test gets its own tag even within one nanosecond window.
	 */
	private static int seq = 0;
	/**
	 * Example: if nanoTime % 100000 is 12345, base 36 gives "9ix", and with seq 0 the tag is
	 * "9ix0", so n("bob") is "bob9ix0"; the remainder keeps the prefix to at most four base-36
	 * digits.
	 */
	private final String tag = Long.toString(System.nanoTime() % 100000, 36) + (seq++);

	@After
	public void logout()
	{
		// Runs after each test, whether it passed or failed.
		closeAll();
	}

	private static IMClientManager im()
	{
		return MyApplication.getInstance2().getIMClientManager();
	}

	/** The peers ask to be friends and the app agrees, as the reminders screen does. */
	private void befriend(String uid, Peer... peers)
	{
		for (Peer p : peers)
		{
			// The peer sends its request first; the agreement below answers it.
			p.befriend(uid);
			CMDBody4ProcessFriendRequest a = new CMDBody4ProcessFriendRequest();
			a.setLocalUserUid(uid);
			a.setFriendUserUid(p.uid());
			MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(app(), a);
			// Blocks up to the 5000 limit until the peer is in the local roster, so later screens
			// that pick friends include it.
			assertTrue(waitFor(() -> im().getFriendsListProvider().isUserInRoster(p.uid()), 5000));
		}
	}

	/**
	 * Builds the bridge arguments from alternating keys and values, e.g. ("action", "chatGroup",
	 * "uid", gid) gives {action=chatGroup, uid=gid}; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a key that is not a String throws
	 * ClassCastException.
	 */
	private static void flutter(Object... kv)
	{
		Map<String, Object> args = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		// Dispatches the map as a goToNative call on the HiFlutterBridge channel; the idle lets
		// the native side act before the caller checks anything.
		MethodChannel.dispatchFromDart("HiFlutterBridge", "goToNative", args);
		idle(200);
	}

	/** Taps the member row whose texts contain the nickname. */
	private static void tapMember(Activity a, String nick)
	{
		ListView lv = a.findViewById(R.id.groupchat_groupmember_list_listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			// getView with a null convertView builds a new row view for position i instead of
			// reusing one on screen.
			View row = lv.getAdapter().getView(i, null, lv);
			// List.contains compares whole texts, so a nickname that is only part of a longer text
			// does not match; the first matching row is the one clicked.
			if (texts(row).contains(nick))
			{
				row.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
				idle(100);
				return;
			}
		}
		// No row matched, so the test fails with the nickname as its message.
		fail(nick);
	}

	private static List<String> rows(Activity members)
	{
		return rows((ListView) members.findViewById(R.id.groupchat_groupmember_list_listView));
	}

	/**
	 * Flattens the texts of all rows into one list, so its size counts texts, not rows; a wait for
	 * size >= 2 holds once two texts exist anywhere in the list.
	 */
	private static List<String> rows(ListView lv)
	{
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	private static Button ok(Activity a)
	{
		// The title bar's right button confirms the picks, and its label carries their count, e.g.
		// two taps give "确定(2)".
		return ((GroupMemberActivity) a).getCustomeTitleBar().getRightGeneralButton();
	}

	/** [uid, login JSON] of a new user, not yet logged in. */
	private String[] user(String nick)
	{
		// The result holds uid first and login JSON second; login() relies on that order and on
		// this same password.
		return registerAndLogin(nick + tag, "pw123");
	}

	/** Logs the app in as that user, as the Flutter login page does. */
	private RosterElementEntity login(String[] u)
	{
		// Opens the main Flutter page, and the connect call below is then dispatched as from that
		// page.
		launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "MainPage"));
		// pwd must equal the password given to registerAndLogin in user().
		flutter("action", "imServerConnector", "uid", u[0], "pwd", "pw123", "jsonData", u[1]);
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 10000));
		idle(300);
		return im().getLocalUserInfo();
	}

	/** A group created on the server as its owner's client does; its gid. */
	private static String createGroup(String ownerUid, String... uids)
	{
		// Only the uid is set on each member entry.
		ArrayList<GroupMemberEntity> ms = new ArrayList<>();
		for (String u : uids)
		{
			GroupMemberEntity m = new GroupMemberEntity();
			m.setUser_uid(u);
			ms.add(m);
		}
		// The owner is passed separately, not in uids, yet the server counts it: a group made with
		// one member shows "(2)" in the groups list.
		return HttpRestHelper.parseCreateGroupFromServer((String) HttpRestHelper.submitCreateGroupToServer(ownerUid, "owner", ms).getReturnValue()).getG_id();
	}

	private static ArrayList<Map<String, String>> members(String... uids)
	{
		// One immutable map per uid with a single user_uid key, the shape the invite and delete
		// calls take.
		ArrayList<Map<String, String>> l = new ArrayList<>();
		for (String u : uids)
			l.add(Map.of("user_uid", u));
		return l;
	}

	/** The texts of the group's rows in groupchat_msg. */
	private static List<String> stored(String gid)
	{
		GroupChatHistoryTable t = GroupChatHistoryTable.getInstance(app());
		t.open();
		// The lookup keys on the logged-in user's uid, so this needs an active session; the table
		// is opened just for this query and closed after it.
		List<String> out = textsOf(t.findHistory(im().getLocalUserInfo().getUser_uid(), gid));
		t.close();
		return out;
	}

	/** The texts of the group's messages that its chat shows. */
	private static List<String> shown(String gid)
	{
		// Reads the provider's in-memory list, not the table; tests check both because recalls and
		// deletes must change each.
		return textsOf(im().getGroupsMessagesProvider().getMessages(app(), gid).getDataList());
	}

	private static List<String> textsOf(List<Message> ms)
	{
		List<String> out = new ArrayList<>();
		ms.forEach(m -> out.add(m.getText()));
		return out;
	}

	private String q(String nick)
	{
		// Example: with tag "9ix0", q("bob") is "bob9ix0" wrapped in double quotes, the form in
		// which system lines quote a nickname.
		return "\"" + n(nick) + "\"";
	}

	private static boolean listed(String gid)
	{
		// True while the groups provider has an entry for the gid; removal from the group or its
		// dissolution makes it false.
		return im().getGroupsProvider().getGroupInfoByGid(gid) != null;
	}

	/** The finished child's result, to the activity that started it. */
	private static void result(Activity child, Activity parent)
	{
		// Robolectric does not call onActivityResult when the child finishes, so the result code
		// and data are handed over here, matched by the child's starting intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(200);
	}

	/** Long-presses the chat row with this text, then picks the menu item. */
	private static void menu(Activity chat, String text, String item)
	{
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text.equals(((Message) lv.getAdapter().getItem(i)).getText()))
				lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		// The menu is taken as the newest window the window manager holds, so no other window may
		// open between the long press and this lookup; an empty list throws.
		List<View> ws = ((ShadowWindowManagerImpl) Shadow.extract(chat.getSystemService(Context.WINDOW_SERVICE))).getViews();
		clickText(ws.get(ws.size() - 1), item);
	}

	private static void clickText(View v, String text)
	{
		// Clicks every TextView in the tree whose whole text equals text, not only the first; idle
		// runs at the end of each call, so once per view visited.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickText(((ViewGroup) v).getChildAt(i), text);
		idle(100);
	}

	private String n(String nick)
	{
		return nick + tag;
	}

	private static List<String> screen(Activity a)
	{
		return texts(a.getWindow().getDecorView());
	}

	private static void say(Peer p, String gid, int ty, String text)
	{
		// Builds a group chat body of type ty from the peer's uid and nickname and sends it with
		// "0" as the target and 44 as the protocol type.
		p.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(ty, p.uid(), p.user.getNickname(), gid, text)), 44);
	}

	private static MsgBody4Group body(Protocal p)
	{
		// A null protocol yields null instead of throwing.
		return p == null ? null : new Gson().fromJson(p.getDataContent(), MsgBody4Group.class);
	}

	/** Job 18 (create) and 16 (open, send, receive): createQunChat, pick friends, the chat opens, texts both ways. */
	@Test
	public void createGroupSendAndReceive()
	{
		RosterElementEntity me = login(user("ann"));
		Peer bob = new Peer(n("bob")), cat = new Peer(n("cat"));
		// Friends first, so both appear on the create-group screen.
		befriend(me.getUser_uid(), bob, cat);

		flutter("action", "createQunChat");
		Activity members = followNext();
		assertEquals("创建群聊", members.getTitle().toString());
		// At least two texts: the rows for bob and cat.
		assertTrue(waitFor(() -> rows(members).size() >= 2, 5000));
		tapMember(members, n("bob"));
		tapMember(members, n("cat"));
		assertEquals("确定(2)", ok(members).getText().toString());
		ok(members).performClick();
		// The members screen finishes once the group is made; the chat it starts is the next
		// activity.
		assertTrue(waitFor(members::isFinishing, 5000));
		Activity chat = followNext();
		// The create screen returns no gid to the test, so it is read from the invite bob
		// receives.
		String gid = new Gson().fromJson(bob.await(46).getDataContent(), CMDBody4MyselfBeInvitedGroupResponse.class).getG_id();
		assertNotNull(cat.await(46));
		assertTrue(listed(gid));
		// Three members counted: ann plus the two picked.
		assertTrue(screen(chat).contains("3人"));

		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello all");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertEquals("hello all", body(bob.await(45)).getM());
		assertEquals("hello all", body(cat.await(45)).getM());
		// Besides reaching each peer, the sent text is written to the history table.
		assertTrue(waitFor(() -> stored(gid).contains("hello all"), 3000));

		say(bob, gid, 0, "hi ann");
		assertTrue(waitFor(() -> screen(chat).contains("hi ann"), 5000));
		List<String> seen = screen(chat);
		// The sender's nickname is the text directly before the message on screen; the wait above
		// ensures indexOf is not -1.
		assertEquals(n("bob"), seen.get(seen.indexOf("hi ann") - 1));
		assertTrue(stored(gid).contains("hi ann"));
		// 位置 with no fix prompts and sends nothing
		bob.received.clear();
		plusPanel(chat, "位置");
		Activity picker = followNext();
		picker.findViewById(R.id.media_get_location_sendBtn).performClick();
		// Without handing the picker's result to the chat, the chat never reacts to the send.
		result(picker, chat);
		idle(1000);
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("没有获取到位置信息。"));
		assertTrue(bob.received.isEmpty());
		new Instrumentation().callActivityOnPause(chat); // the user leaves: the recent-chat row counts
		say(cat, gid, 0, "later");
		// Polls for this group's recent-chat row with an unread count of 1; the preview is
		// prefixed with the sender's nickname.
		assertTrue(waitFor(() -> alarm(gid) != null && "1".equals(alarm(gid).getFlagNum()), 5000));
		assertEquals(n("cat") + ": later", alarm(gid).getAlarmContent());
	}

	private static AlarmDto alarm(String gid)
	{
		// First alarm whose data id is the gid, or null; each call rescans the list, so the two
		// calls in a wait may see different rows.
		return im().getAlarmsProvider().getAlarmsData().getDataList().stream().filter(a -> gid.equals(a.getDataId())).findFirst().orElse(null);
	}

	/** Job 17: the groups of the user are loaded after login; qunChat lists them with the world chat; a tap opens the chat. */
	@Test
	public void groupsListAfterLoginAndGroupsScreen()
	{
		String[] me = user("ann");
		Peer bob = new Peer(n("bob"));
		// The group exists before ann logs in, so it can reach the list only through loading after
		// login.
		String gid = createGroup(bob.uid(), me[0]);
		login(me);
		assertTrue(waitFor(() -> listed(gid), 5000));

		flutter("action", "qunChat");
		Activity groups = followNext();
		// The list has no id to find it by; it is the first child of the content view.
		ListView lv = (ListView) ((ViewGroup) groups.findViewById(android.R.id.content)).getChildAt(0);
		String name = im().getGroupsProvider().getGroupInfoByGid(gid).getG_name();
		// World channel first, then the group with its member count: bob the owner and ann.
		assertEquals(List.of("世界频道", name + "(2)"), rows(lv));
		// Position 1 is the group row; position 0 below is the world channel.
		lv.performItemClick(null, 1, 1);
		Activity chat = followNext();
		assertTrue(screen(chat).contains(name));

		lv.performItemClick(null, 0, 0);
		Activity world = followNext();
		assertTrue(screen(world).contains("世界频道"));
		// Sent with gid "-1", this text is expected on the world channel screen; the tag makes it
		// unique to this run.
		say(bob, "-1", 0, "hello world " + tag);
		assertTrue(waitFor(() -> screen(world).contains("hello world " + tag), 5000));
	}

	/** Job 16: the server's group events each add their line to the chat history and update the groups list. */
	@Test
	public void serverGroupEvents()
	{
		String[] me = user("ann");
		Peer bob = new Peer(n("bob")), cat = new Peer(n("cat")), dan = new Peer(n("dan"));
		login(me);
		// Ann is logged in before creation, so she learns of the group from the server, and the
		// invite line lands in her history.
		String gid = createGroup(bob.uid(), me[0], cat.uid());
		assertTrue(waitFor(() -> listed(gid), 5000));
		assertTrue(waitFor(() -> stored(gid).contains(q("bob") + "邀请您加入了群聊"), 3000));
		// The chat is open so the rename can be checked on screen as well as in the provider.
		Activity chat = openChat(gid);
		HttpRestHelper.submitRenameGroupToServer(bob.uid(), gid, n("Rn"));
		assertTrue(waitFor(() -> (n("Rn")).equals(im().getGroupsProvider().getGroupInfoByGid(gid).getG_name()), 5000));
		assertTrue(waitFor(() -> screen(chat).contains(n("Rn")), 3000));
		HttpRestHelper.submitInviteGroupMembersToServer(bob.uid(), gid, members(dan.uid()), false);
		HttpRestHelper.submitDeleteOrQuitGroupToServer(bob.uid(), "bob", gid, members(dan.uid()));
		HttpRestHelper.submitTransferGroupToServer(bob.uid(), cat.uid(), n("cat"), gid);
		String[] lines = {q("bob") + "修改群名为" + q("Rn"), q("bob") + "邀请了" + q("dan") + "加入群聊!",
				q("dan") + "已被移出群聊", q("cat") + "已成为新群主"};
		// Invite, removal and transfer run back to back; containsAll checks their lines in any
		// order.
		assertTrue(waitFor(() -> stored(gid).containsAll(List.of(lines)), 5000));
		// Cat is owner now, so cat removes ann; the history keeps its lines after the group leaves
		// the list.
		HttpRestHelper.submitDeleteOrQuitGroupToServer(cat.uid(), "cat", gid, members(me[0]));
		assertTrue(waitFor(() -> !listed(gid) && stored(gid).contains("你已被移出群聊"), 5000));

		String gid2 = createGroup(bob.uid(), me[0]);
		assertTrue(waitFor(() -> listed(gid2), 5000));
		// The owner naming himself in the delete call dissolves the group instead of only removing
		// a member.
		HttpRestHelper.submitDeleteOrQuitGroupToServer(bob.uid(), "bob", gid2, members(bob.uid()));
		assertTrue(waitFor(() -> !listed(gid2) && stored(gid2).contains("群主已解散本群"), 5000));

	}

	/** Opens the group's chat as the Flutter page does (chatGroup). */
	private static Activity openChat(String gid)
	{
		// The group must already be listed: its name comes from the groups provider, and a missing
		// gid throws NullPointerException.
		flutter("action", "chatGroup", "uid", gid, "name", im().getGroupsProvider().getGroupInfoByGid(gid).getG_name());
		return followNext();
	}

	/** Job 18: the owner views and removes members, invites a friend (Dart then asks the server) and hands the group over. */
	@Test
	public void groupMembersScreen()
	{
		String[] me = user("ann");
		Peer bob = new Peer(n("bob")), cat = new Peer(n("cat")), dan = new Peer(n("dan"));
		// Ann owns this group, so the members screen offers removal, invitation and transfer.
		String gid = createGroup(me[0], bob.uid(), cat.uid());
		login(me);
		// dan is a friend but not a member, so he appears only when inviting.
		befriend(me[0], bob, cat, dan);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);

		// The chat's live-status view opens the member management screen.
		chat.findViewById(R.id.chatting_list_view_liveStatusView).performClick();
		Activity view = followNext();
		assertEquals("管理群员", view.getTitle().toString());
		assertTrue(waitFor(() -> rows(view).size() >= 3, 5000));
		tapMember(view, n("cat"));
		assertEquals("删除(1)", ok(view).getText().toString());
		ok(view).performClick();
		assertNotNull(cat.await(49));
		// Cat gets the removal notice, and bob gets the system line about it.
		assertEquals(q("cat") + "已被移出群聊", body(bob.await(50)).getM());
		assertTrue(waitFor(view::isFinishing, 3000));
		// Handing back the result lets the chat show the new count in its header.
		result(view, chat);
		assertTrue(screen(chat).contains("2人"));
		assertTrue(stored(gid).contains("你将" + q("cat") + "移出了群聊"));

		flutter("action", "inviteIntoGroup", "gid", gid);
		Activity invite = followNext();
		assertEquals("邀请入群", invite.getTitle().toString());
		assertTrue(waitFor(() -> rows(invite).size() >= 2, 5000));
		// bob is already a member, so the invite screen leaves him out.
		assertFalse(rows(invite).contains(n("bob")));
		// Cleared so index 0 below is the event from this invite.
		MethodChannel.invokedToDart.clear();
		tapMember(invite, n("dan"));
		ok(invite).performClick();
		assertTrue(waitFor(invite::isFinishing, 3000));
		MethodChannel.Invocation ev = MethodChannel.invokedToDart.get(0);
		assertEquals("GroupInvitation", ev.method);
		// dan's uid reaches Dart as an Integer, not as the string Peer holds.
		assertEquals(Map.of("gid", gid, "user", List.of(Integer.valueOf(dan.uid()))), ev.arguments);
		// the Flutter side takes the event to the server
		HttpRestHelper.submitInviteGroupMembersToServer(me[0], gid, members(dan.uid()), false);
		// dan's invite notice carries the same gid.
		assertEquals(gid, new Gson().fromJson(dan.await(46).getDataContent(), CMDBody4MyselfBeInvitedGroupResponse.class).getG_id());
		assertTrue(stored(gid).contains("你邀请了" + q("dan") + "加入了群聊"));

		flutter("action", "transferGroup", "gid", gid);
		Activity transfer = followNext();
		assertEquals("选择新群主", transfer.getTitle().toString());
		assertTrue(waitFor(() -> rows(transfer).size() >= 2, 5000));
		// The current owner is not offered as a new owner.
		assertFalse(rows(transfer).contains(n("ann")));
		// bob picked, then hidden by the search while dan is picked: dan alone stays picked
		tapMember(transfer, n("bob"));
		EditText search = transfer.findViewById(R.id.search_input);
		search.setText(n("dan"));
		tapMember(transfer, n("dan"));
		search.setText("");
		ok(transfer).performClick();
		assertEquals(q("dan") + "已成为新群主", body(bob.await(47)).getM());
		assertTrue(waitFor(transfer::isFinishing, 3000));
		result(transfer, chat);
		// After the result, the groups provider holds dan as owner.
		assertEquals(dan.uid(), im().getGroupsProvider().getGroupInfoByGid(gid).getG_owner_user_uid());
		assertTrue(stored(gid).contains("你已将群主转让给" + q("dan")));
	}

	/** Job 16: modifyGroupName, noticeUpdateMsg, remindInGroup and the "@" pick, then delete and recall from the long-press menu. */
	@Test
	public void renameNoticeMentionDeleteRecall()
	{
		String[] me = user("ann");
		Peer bob = new Peer(n("bob"));
		// Ann owns it, with bob as the only other member.
		String gid = createGroup(me[0], bob.uid());
		login(me);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);
		EditText input = chat.findViewById(R.id.chatting_list_view_msgEdit);

		flutter("action", "modifyGroupName", "gid", gid, "name", n("New"));
		// No wait needed: the rename shows in the title, the provider and the history once the
		// bridge call's idle ends.
		assertTrue(screen(chat).contains(n("New")));
		assertEquals(n("New"), im().getGroupsProvider().getGroupInfoByGid(gid).getG_name());
		assertTrue(stored(gid).contains("你修改群名为" + q("New")));

		String note = "notice " + tag;
		flutter("action", "noticeUpdateMsg", "gid", gid, "desc", note);
		// The notice reaches bob as a group message whose body is the notice text.
		assertEquals(note, body(bob.await(45)).getM());
		assertTrue(waitFor(() -> shown(gid).contains(note), 3000));

		// the Flutter members page on top of the chat picks a member to remind
		Activity page = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "GroupMembersPage"));
		flutter("action", "remindInGroup", "name", "@" + n("bob"));
		assertTrue(page.isFinishing());
		// The mention ends with one space, so typing continues after it.
		assertEquals("@" + n("bob") + " ", input.getText().toString());

		input.setText("");
		// Clearing first makes the appended "@" the only text; typing it opens the pick screen.
		input.append("@");
		Activity pick = followNext();
		assertEquals("选择提醒的人", pick.getTitle().toString());
		assertTrue(waitFor(() -> rows(pick).contains(n("bob")), 5000));
		tapMember(pick, n("bob"));
		assertTrue(pick.isFinishing());
		result(pick, chat);
		// The pick replaces the lone "@" with the same text the remind path produced.
		assertEquals("@" + n("bob") + " ", input.getText().toString());

		menu(chat, note, "撤回");
		MsgBody4Group recall = body(bob.await(45));
		// The recall reaches bob with type 94 and the original text; locally the message gives way
		// to the recall line and leaves the table.
		assertEquals(94, recall.getTy());
		assertEquals(note, recall.getM());
		assertTrue(waitFor(() -> !shown(gid).contains(note) && shown(gid).contains("你  撤回了一条消息"), 3000));
		assertFalse(stored(gid).contains(note));

		say(bob, gid, 0, "oops");
		assertTrue(waitFor(() -> shown(gid).contains("oops"), 3000));
		// A type-94 body from bob with the same text removes his earlier message from both lists.
		say(bob, gid, 94, "oops");
		assertTrue(waitFor(() -> !shown(gid).contains("oops"), 3000));
		assertFalse(stored(gid).contains("oops"));

		// Delete acts only locally, on the shown list and the table.
		menu(chat, "你修改群名为" + q("New"), "删除");
		assertFalse(shown(gid).contains("你修改群名为" + q("New")));
		assertFalse(stored(gid).contains("你修改群名为" + q("New")));
	}

	/** Job 16: a group message that the server refuses (the user had left) fails; back in the group, its resend arrives. */
	@Test
	public void resendFailedGroupMessage()
	{
		String[] me = user("ann");
		Peer bob = new Peer(n("bob"));
		String gid = createGroup(bob.uid(), me[0]);
		login(me);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);
		// the Flutter group page quits the group on the server
		HttpRestHelper.submitDeleteOrQuitGroupToServer(me[0], "ann", gid, members(me[0]));
		// Ann quits while the chat is open, so her next send is refused; bob's receipt confirms
		// the quit went through.
		assertNotNull(bob.await(50));

		EditText input = chat.findViewById(R.id.chatting_list_view_msgEdit);
		input.setText("still here?");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		assertTrue(waitFor(() -> shown(gid).contains("still here?"), 3000));
		// This index from the provider list is used against the adapter below, so both must keep
		// the same order.
		int row = shown(gid).indexOf("still here?");
		Message failed = im().getGroupsMessagesProvider().getMessages(app(), gid).get(row);
		// The Message object is polled directly; its status changes on that same object.
		assertTrue(waitFor(() -> failed.getSendStatus() == 2, 8000));

		HttpRestHelper.submitInviteGroupMembersToServer(bob.uid(), gid, members(me[0]), false);
		assertTrue(waitFor(() -> stored(gid).contains(q("bob") + "邀请您加入了群聊"), 5000));
		// Rejoining must not add a second entry for the gid.
		assertEquals(1, im().getGroupsProvider().size());

		// The failed icon on that row offers a resend, and the dialog's positive button confirms
		// it.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.mv_chat_send_faild).performClick();
		idle(100);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("still here?", body(bob.await(45)).getM());
	}

	/** Invite approval: the member's invite waits for the owner (MT52 to the member, MT53 to the owner); a tap cancels the MT52 line for good. */
	@Test
	public void inviteNeedingApproval()
	{
		String[] me = user("ann");
		Peer bob = new Peer(n("bob")), dan = new Peer(n("dan"));
		String gid = createGroup(bob.uid(), me[0]);
		login(me);
		befriend(me[0], dan);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);
		// The flag is saved under a key built from the gid before the invite screen opens.
		flutter("action", "saveVal", "key", "__group_message_isInvitation__" + gid, "val", "1");

		flutter("action", "inviteIntoGroup", "gid", gid);
		Activity invite = followNext();
		assertTrue(waitFor(() -> rows(invite).contains(n("dan")), 5000));
		tapMember(invite, n("dan"));
		ok(invite).performClick();
		assertTrue(waitFor(() -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("邀请成功!群主已经开启入群申请审核,等待群主确认~"), 3000));
		idle(300);
		// The invite screen stays open while its dialog is up and finishes only after the dialog
		// is confirmed.
		assertFalse(invite.isFinishing());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(invite.isFinishing());

		// Sent with the last argument true, unlike the other invites in these tests.
		HttpRestHelper.submitInviteGroupMembersToServer(me[0], gid, members(dan.uid()), true);
		String line = "你邀请了" + q("dan") + "加入群聊,需要群主审核!";
		assertTrue(waitFor(() -> shown(gid).contains(line) && stored(gid).contains(line), 5000));
		// The owner's notice names the inviter by ann's tagged nickname.
		assertEquals(Map.of("nickname", n("ann")), new Gson().fromJson(bob.await(53).getDataContent(), Map.class).get("from"));
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		MethodChannel.invokedToDart.clear();
		// Tapping the pending line sends the cancel event to Dart and removes the line from both
		// lists.
		lv.getAdapter().getView(shown(gid).indexOf(line), null, lv).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		assertEquals("GroupInvitationCancel", MethodChannel.invokedToDart.get(0).method);
		assertFalse(shown(gid).contains(line));
		assertFalse(stored(gid).contains(line));
	}
}
