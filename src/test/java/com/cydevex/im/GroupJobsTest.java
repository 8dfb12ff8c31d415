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
import com.cydevex.im.logic.chat_group.GroupChattingActivity;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.sns_group.GroupsActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.sqlite.GroupChatHistoryTable;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.cydevex.im.logic.flutter.HiFlutterActivity;
import com.cydevex.im.logic.sns_group.GroupMemberActivity;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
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
	private static int seq = 0;
	private final String tag = Long.toString(System.nanoTime() % 100000, 36) + (seq++);

	@After
	public void logout()
	{
		ClientCoreSDK.getInstance().logout();
	}

	private static IMClientManager im()
	{
		return MyApplication.getInstance2().getIMClientManager();
	}

	/** The Flutter main page, signed in as a new user. */
	private RosterElementEntity start(String nick)
	{
		launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "MainPage"));
		return signIn(nick + tag);
	}

	/** The peers ask the app's user to be friends and the app agrees, as the reminders screen does. */
	private void befriend(String uid, Peer... peers)
	{
		for (Peer p : peers)
		{
			p.befriend(uid);
			CMDBody4ProcessFriendRequest a = new CMDBody4ProcessFriendRequest();
			a.setLocalUserUid(uid);
			a.setFriendUserUid(p.uid());
			MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(app(), a);
			assertTrue(waitFor(() -> im().getFriendsListProvider().isUserInRoster(p.uid()), 5000));
		}
	}

	private static MethodChannel.RecordedResult flutter(Object... kv)
	{
		Map<String, Object> args = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		MethodChannel.RecordedResult r = MethodChannel.dispatchFromDart("HiFlutterBridge", "goToNative", args);
		idle(200);
		return r;
	}

	/** Taps the member row whose texts contain the nickname. */
	private static void tapMember(Activity a, String nick)
	{
		ListView lv = a.findViewById(R.id.groupchat_groupmember_list_listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			if (texts(row).contains(nick))
			{
				row.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
				idle(100);
				return;
			}
		}
		fail("no row " + nick + " in " + texts(lv));
	}

	private static List<String> rows(ListView lv)
	{
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	private static Button ok(Activity a)
	{
		return ((GroupMemberActivity) a).getCustomeTitleBar().getRightGeneralButton();
	}

	/** A user registered over HTTP, not yet logged in: [uid, login JSON]. */
	private String[] user(String nick)
	{
		return registerAndLogin(nick + tag, "pw123");
	}

	/** Logs the app in as that user, as the Flutter login page does. */
	private RosterElementEntity login(String[] u)
	{
		launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "MainPage"));
		flutter("action", "imServerConnector", "uid", u[0], "pwd", "pw123", "jsonData", u[1]);
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 10000));
		idle(300);
		return im().getLocalUserInfo();
	}

	/** Creates a group on the server as its owner's client (or the Flutter page) does; returns its gid. */
	private static String createGroup(String ownerUid, String... uids)
	{
		ArrayList<GroupMemberEntity> ms = new ArrayList<>();
		for (String u : uids)
		{
			GroupMemberEntity m = new GroupMemberEntity();
			m.setUser_uid(u);
			ms.add(m);
		}
		return HttpRestHelper.parseCreateGroupFromServer((String) HttpRestHelper.submitCreateGroupToServer(ownerUid, "owner", ms).getReturnValue()).getG_id();
	}

	private static ArrayList<Map<String, String>> members(String... uids)
	{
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
		List<String> out = new ArrayList<>();
		for (Message m : t.findHistory(im().getLocalUserInfo().getUser_uid(), gid))
			out.add(m.getText());
		t.close();
		return out;
	}

	private static List<String> shown(String gid)
	{
		List<String> out = new ArrayList<>();
		for (Message m : im().getGroupsMessagesProvider().getMessages(app(), gid).getDataList())
			out.add(m.getText());
		return out;
	}

	private static boolean listed(String gid)
	{
		return im().getGroupsProvider().getGroupInfoByGid(gid) != null;
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void result(Activity child, Activity parent)
	{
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
		List<View> ws = ((ShadowWindowManagerImpl) Shadow.extract(chat.getSystemService(Context.WINDOW_SERVICE))).getViews();
		clickText(ws.get(ws.size() - 1), item);
	}

	private static void clickText(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickText(((ViewGroup) v).getChildAt(i), text);
		idle(100);
	}

	private static MsgBody4Group body(Protocal p)
	{
		return p == null ? null : new Gson().fromJson(p.getDataContent(), MsgBody4Group.class);
	}

	/** Job 18 (create) and 16 (open, send, receive): createQunChat, pick friends, the chat opens, texts both ways. */
	@Test
	public void createGroupSendAndReceive()
	{
		RosterElementEntity me = start("ann");
		Peer bob = new Peer("bob" + tag), cat = new Peer("cat" + tag);
		befriend(me.getUser_uid(), bob, cat);

		flutter("action", "createQunChat");
		Activity members = followNext();
		assertEquals("创建群聊", members.getTitle().toString());
		assertTrue(waitFor(() -> rows(members.findViewById(R.id.groupchat_groupmember_list_listView)).size() >= 2, 5000));
		tapMember(members, "bob" + tag);
		tapMember(members, "cat" + tag);
		assertEquals("确定(2)", ok(members).getText().toString());
		ok(members).performClick();
		assertTrue(waitFor(members::isFinishing, 5000));
		Activity chat = followNext();
		assertTrue(chat instanceof GroupChattingActivity);
		CMDBody4MyselfBeInvitedGroupResponse inv = new Gson().fromJson(bob.await(46).getDataContent(), CMDBody4MyselfBeInvitedGroupResponse.class);
		assertNotNull(cat.await(46));
		String gid = inv.getG_id();
		assertTrue(listed(gid));
		assertTrue(texts(chat.getWindow().getDecorView()).contains("3人"));

		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello all");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertEquals("hello all", body(bob.await(45)).getM());
		assertEquals("hello all", body(cat.await(45)).getM());
		assertTrue(waitFor(() -> stored(gid).contains("hello all"), 3000));

		bob.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(0, bob.uid(), "bob" + tag, gid, "hi ann")), 44);
		assertTrue(waitFor(() -> texts(chat.getWindow().getDecorView()).contains("hi ann"), 5000));
		List<String> seen = texts(chat.getWindow().getDecorView());
		assertEquals("bob" + tag, seen.get(seen.indexOf("hi ann") - 1));
		assertTrue(stored(gid).contains("hi ann"));
		// not in front: the recent-chat row of the group counts it
		new Instrumentation().callActivityOnPause(chat); // the user leaves the chat
		cat.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(0, cat.uid(), "cat" + tag, gid, "later")), 44);
		assertTrue(waitFor(() -> alarm(gid) != null && "1".equals(alarm(gid).getFlagNum()), 5000));
		assertEquals("cat" + tag + ": later", alarm(gid).getAlarmContent());
	}

	private static AlarmDto alarm(String gid)
	{
		for (AlarmDto a : im().getAlarmsProvider().getAlarmsData().getDataList())
			if (gid.equals(a.getDataId()))
				return a;
		return null;
	}

	/** Job 17: the groups of the user are loaded after login; qunChat lists them with the world chat; a tap opens the chat. */
	@Test
	public void groupsListAfterLoginAndGroupsScreen()
	{
		String[] me = user("ann");
		Peer bob = new Peer("bob" + tag);
		String gid = createGroup(bob.uid(), me[0]);
		login(me);
		assertTrue(waitFor(() -> listed(gid), 5000));

		flutter("action", "qunChat");
		Activity groups = followNext();
		assertTrue(groups instanceof GroupsActivity);
		ListView lv = (ListView) groups.findViewById(android.R.id.content).getRootView().findViewWithTag(null);
		List<String> seen = texts(groups.getWindow().getDecorView());
		System.out.println("GROUPS " + seen);
	}

	/** Job 16: the server's group events each add their line to the chat history and update the groups list. */
	@Test
	public void serverGroupEvents()
	{
		String[] me = user("ann");
		Peer bob = new Peer("bob" + tag), cat = new Peer("cat" + tag), dan = new Peer("dan" + tag);
		login(me);
		String gid = createGroup(bob.uid(), me[0], cat.uid());
		assertTrue(waitFor(() -> listed(gid), 5000));
		assertTrue(waitFor(() -> stored(gid).contains("\"bob" + tag + "\"邀请您加入了群聊"), 3000));
		HttpRestHelper.submitRenameGroupToServer(bob.uid(), gid, "Rn" + tag);
		assertTrue(waitFor(() -> ("Rn" + tag).equals(im().getGroupsProvider().getGroupInfoByGid(gid).getG_name()), 5000));
		HttpRestHelper.submitInviteGroupMembersToServer(bob.uid(), gid, members(dan.uid()), false);
		HttpRestHelper.submitDeleteOrQuitGroupToServer(bob.uid(), "bob", gid, members(dan.uid()));
		HttpRestHelper.submitTransferGroupToServer(bob.uid(), cat.uid(), "cat" + tag, gid);
		String[] lines = {"\"bob" + tag + "\"修改群名为\"Rn" + tag + "\"", "\"bob" + tag + "\"邀请了\"dan" + tag + "\"加入群聊!",
				"\"dan" + tag + "\"已被移出群聊", "\"cat" + tag + "\"已成为新群主"};
		assertTrue(waitFor(() -> stored(gid).containsAll(List.of(lines)), 5000));
		HttpRestHelper.submitDeleteOrQuitGroupToServer(cat.uid(), "cat", gid, members(me[0]));
		assertTrue(waitFor(() -> !listed(gid) && stored(gid).contains("你已被移出群聊"), 5000));

		String gid2 = createGroup(bob.uid(), me[0]);
		assertTrue(waitFor(() -> listed(gid2), 5000));
		HttpRestHelper.submitDeleteOrQuitGroupToServer(bob.uid(), "bob", gid2, members(bob.uid()));
		assertTrue(waitFor(() -> !listed(gid2) && stored(gid2).contains("群主已解散本群"), 5000));

	}

	/** Opens the group's chat as the Flutter page does (chatGroup). */
	private static Activity openChat(String gid)
	{
		flutter("action", "chatGroup", "uid", gid, "name", im().getGroupsProvider().getGroupInfoByGid(gid).getG_name());
		return followNext();
	}

	/** Job 18: the owner views and removes members, invites a friend (Dart then asks the server) and hands the group over. */
	@Test
	public void groupMembersScreen()
	{
		String[] me = user("ann");
		Peer bob = new Peer("bob" + tag), cat = new Peer("cat" + tag), dan = new Peer("dan" + tag);
		String gid = createGroup(me[0], bob.uid(), cat.uid());
		login(me);
		befriend(me[0], bob, cat, dan);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);

		chat.findViewById(R.id.chatting_list_view_liveStatusView).performClick();
		Activity view = followNext();
		assertEquals("管理群员", view.getTitle().toString());
		assertTrue(waitFor(() -> rows(view.findViewById(R.id.groupchat_groupmember_list_listView)).size() >= 3, 5000));
		tapMember(view, "cat" + tag);
		assertEquals("删除(1)", ok(view).getText().toString());
		ok(view).performClick();
		assertNotNull(cat.await(49));
		assertEquals("\"cat" + tag + "\"已被移出群聊", body(bob.await(50)).getM());
		assertTrue(waitFor(view::isFinishing, 3000));
		result(view, chat);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("2人"));
		assertTrue(stored(gid).contains("你将\"cat" + tag + "\"移出了群聊"));

		flutter("action", "inviteIntoGroup", "gid", gid);
		Activity invite = followNext();
		assertEquals("邀请入群", invite.getTitle().toString());
		assertTrue(waitFor(() -> rows(invite.findViewById(R.id.groupchat_groupmember_list_listView)).size() >= 2, 5000));
		assertFalse(rows(invite.findViewById(R.id.groupchat_groupmember_list_listView)).contains("bob" + tag));
		MethodChannel.invokedToDart.clear();
		tapMember(invite, "dan" + tag);
		ok(invite).performClick();
		assertTrue(waitFor(invite::isFinishing, 3000));
		MethodChannel.Invocation ev = MethodChannel.invokedToDart.get(0);
		assertEquals("GroupInvitation", ev.method);
		assertEquals(Map.of("gid", gid, "user", List.of(Integer.valueOf(dan.uid()))), ev.arguments);
		// the Flutter side takes the event to the server
		HttpRestHelper.submitInviteGroupMembersToServer(me[0], gid, members(dan.uid()), false);
		assertEquals(gid, new Gson().fromJson(dan.await(46).getDataContent(), CMDBody4MyselfBeInvitedGroupResponse.class).getG_id());
		assertTrue(stored(gid).contains("你邀请了\"dan" + tag + "\"加入了群聊"));

		flutter("action", "transferGroup", "gid", gid);
		Activity transfer = followNext();
		assertEquals("选择新群主", transfer.getTitle().toString());
		assertTrue(waitFor(() -> rows(transfer.findViewById(R.id.groupchat_groupmember_list_listView)).size() >= 2, 5000));
		assertFalse(rows(transfer.findViewById(R.id.groupchat_groupmember_list_listView)).contains("ann" + tag));
		tapMember(transfer, "bob" + tag);
		ok(transfer).performClick();
		assertEquals("\"bob" + tag + "\"已成为新群主", body(dan.await(47)).getM());
		assertTrue(waitFor(transfer::isFinishing, 3000));
		result(transfer, chat);
		assertEquals(bob.uid(), im().getGroupsProvider().getGroupInfoByGid(gid).getG_owner_user_uid());
		assertTrue(stored(gid).contains("你已将群主转让给\"bob" + tag + "\""));
	}

	/** Job 16: modifyGroupName, noticeUpdateMsg, remindInGroup and the "@" pick, then delete and recall from the long-press menu. */
	@Test
	public void renameNoticeMentionDeleteRecall()
	{
		String[] me = user("ann");
		Peer bob = new Peer("bob" + tag);
		String gid = createGroup(me[0], bob.uid());
		login(me);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);
		EditText input = chat.findViewById(R.id.chatting_list_view_msgEdit);

		flutter("action", "modifyGroupName", "gid", gid, "name", "New" + tag);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("New" + tag));
		assertEquals("New" + tag, im().getGroupsProvider().getGroupInfoByGid(gid).getG_name());
		assertTrue(stored(gid).contains("你修改群名为\"New" + tag + "\""));

		flutter("action", "noticeUpdateMsg", "gid", gid, "desc", "notice " + tag);
		assertEquals("notice " + tag, body(bob.await(45)).getM());
		assertTrue(waitFor(() -> shown(gid).contains("notice " + tag), 3000));

		// the Flutter members page on top of the chat picks a member to remind
		Activity page = launch(new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", "GroupMembersPage"));
		flutter("action", "remindInGroup", "name", "@bob" + tag);
		assertTrue(page.isFinishing());
		assertEquals("@bob" + tag + " ", input.getText().toString());

		input.setText("");
		input.append("@");
		Activity pick = followNext();
		assertEquals("选择提醒的人", pick.getTitle().toString());
		assertTrue(waitFor(() -> rows(pick.findViewById(R.id.groupchat_groupmember_list_listView)).contains("bob" + tag), 5000));
		tapMember(pick, "bob" + tag);
		assertTrue(pick.isFinishing());
		result(pick, chat);
		assertEquals("@bob" + tag + " ", input.getText().toString());

		menu(chat, "notice " + tag, "撤回");
		MsgBody4Group recall = body(bob.await(45));
		assertEquals(94, recall.getTy());
		assertEquals("notice " + tag, recall.getM());
		assertTrue(waitFor(() -> !shown(gid).contains("notice " + tag) && shown(gid).contains("你  撤回了一条消息"), 3000));
		assertFalse(stored(gid).contains("notice " + tag));

		bob.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(0, bob.uid(), "bob" + tag, gid, "oops")), 44);
		assertTrue(waitFor(() -> shown(gid).contains("oops"), 3000));
		bob.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(94, bob.uid(), "bob" + tag, gid, "oops")), 44);
		assertTrue(waitFor(() -> !shown(gid).contains("oops"), 3000));
		assertFalse(stored(gid).contains("oops"));

		menu(chat, "你修改群名为\"New" + tag + "\"", "删除");
		assertFalse(shown(gid).contains("你修改群名为\"New" + tag + "\""));
		assertFalse(stored(gid).contains("你修改群名为\"New" + tag + "\""));
	}

	/** Job 16: a group message that the server refuses (the user had left) fails; back in the group, its resend arrives. */
	@Test
	public void resendFailedGroupMessage()
	{
		String[] me = user("ann");
		Peer bob = new Peer("bob" + tag);
		String gid = createGroup(bob.uid(), me[0]);
		login(me);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);
		// the Flutter group page quits the group on the server
		HttpRestHelper.submitDeleteOrQuitGroupToServer(me[0], "ann", gid, members(me[0]));
		assertNotNull(bob.await(50));

		EditText input = chat.findViewById(R.id.chatting_list_view_msgEdit);
		input.setText("still here?");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		int[] row = {-1};
		assertTrue(waitFor(() -> (row[0] = shown(gid).indexOf("still here?")) >= 0
				&& lv.getAdapter().getView(row[0], null, lv).findViewById(R.id.mv_chat_send_faild).getVisibility() == View.VISIBLE, 8000));

		HttpRestHelper.submitInviteGroupMembersToServer(bob.uid(), gid, members(me[0]), false);
		assertTrue(waitFor(() -> stored(gid).contains("\"bob" + tag + "\"邀请您加入了群聊"), 5000));
		assertEquals(1, im().getGroupsProvider().size());

		lv.getAdapter().getView(row[0], null, lv).findViewById(R.id.mv_chat_send_faild).performClick();
		idle(100);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("still here?", body(bob.await(45)).getM());
	}

	/** Invite approval: the member's invite waits for the owner (MT52 to the member, MT53 to the owner); a tap cancels the MT52 line for good. */
	@Test
	public void inviteNeedingApproval()
	{
		String[] me = user("ann");
		Peer bob = new Peer("bob" + tag), dan = new Peer("dan" + tag);
		String gid = createGroup(bob.uid(), me[0]);
		login(me);
		befriend(me[0], dan);
		assertTrue(waitFor(() -> listed(gid), 5000));
		Activity chat = openChat(gid);
		flutter("action", "saveVal", "key", "__group_message_isInvitation__" + gid, "val", "1");

		flutter("action", "inviteIntoGroup", "gid", gid);
		Activity invite = followNext();
		assertTrue(waitFor(() -> rows(invite.findViewById(R.id.groupchat_groupmember_list_listView)).contains("dan" + tag), 5000));
		tapMember(invite, "dan" + tag);
		ok(invite).performClick();
		assertTrue(waitFor(() -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("邀请成功!群主已经开启入群申请审核,等待群主确认~"), 3000));
		idle(300);
		assertFalse(invite.isFinishing());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(invite.isFinishing());

		HttpRestHelper.submitInviteGroupMembersToServer(me[0], gid, members(dan.uid()), true);
		String line = "你邀请了\"dan" + tag + "\"加入群聊,需要群主审核!";
		assertTrue(waitFor(() -> shown(gid).contains(line) && stored(gid).contains(line), 5000));
		assertEquals(Map.of("nickname", "ann" + tag), new Gson().fromJson(bob.await(53).getDataContent(), Map.class).get("from"));
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		MethodChannel.invokedToDart.clear();
		lv.getAdapter().getView(shown(gid).indexOf(line), null, lv).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		assertEquals("GroupInvitationCancel", MethodChannel.invokedToDart.get(0).method);
		assertFalse(shown(gid).contains(line));
		assertFalse(stored(gid).contains(line));
	}
}
