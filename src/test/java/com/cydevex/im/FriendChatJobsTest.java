/*
 * Robolectric tests of friend chat, red packets, transfers, read receipts and burn after reading.
 * Each test signs the app in as a new user and pairs it with a Peer client that becomes a friend
 * through the server. Activities sit on a local stack: open pauses the front one before building
 * the next, back drops a finished one and resumes the one below, and tearDown destroys them all
 * before closeAll and the peer's logout. Flutter pages are mimicked by method-channel calls
 * through dart. Checks read the chat's adapter, the history table and the peer's packets, polling
 * with waitFor because network work runs on real threads.
 */
package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.flutter.HiFlutterActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.sqlite.ChatHistoryTable;
import com.cydevex.im.utils.ToolKits;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.android.event.MessageQoSEvent;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** Jobs 8 (friend chat), 10 (red packets and transfers) and 11 (read receipts, burn after reading), from the start. */
@RunWith(RobolectricTestRunner.class)
public class FriendChatJobsTest
{
	/**
	 * Controllers in launch order; the last one is in front.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Set by befriend to the signed-in local user; chat and list are set later by createChat.
	 */
	private RosterElementEntity me;
	private Peer peer;
	private FriendChattingActivity chat;
	private ListView list;

	@After
	public void tearDown()
	{
		// Only the front activity is still resumed, since open already paused the others, so only
		// it needs a pause before destroy.
		if (!opened.isEmpty())
			opened.get(opened.size() - 1).pause();
		for (ActivityController<?> c : opened)
			c.destroy();
		// closeAll logs the app out of IM. The peer is a separate SDK client and has to log out on
		// its own.
		closeAll();
		if (peer != null)
			peer.sdk.logout();
	}

	/** Opens the activity over the one in front, which pauses. */
	private <T extends Activity> T open(Class<T> c, Intent it)
	{
		// Pausing the activity below before the new one is set up matches a real task stack;
		// without it two activities would be resumed at once.
		if (!opened.isEmpty())
			opened.get(opened.size() - 1).pause();
		ActivityController<T> ctl = Robolectric.buildActivity(c, it).setup();
		opened.add(ctl);
		idle(100);
		return ctl.get();
	}

	/** The activity in front finished (e.g. Flutter's onBack): the one below comes back. */
	private void back()
	{
		// Only an activity that finished itself is popped, so a page that failed to close fails
		// the test here.
		assertTrue(opened.get(opened.size() - 1).get().isFinishing());
		opened.remove(opened.size() - 1).pause().destroy();
		// The uncovered activity resumes, as the platform would do.
		opened.get(opened.size() - 1).resume();
		idle(200);
	}

	private HiFlutterActivity flutterPage(String route)
	{
		return open(HiFlutterActivity.class, new Intent(app(), HiFlutterActivity.class).putExtra("moduleName", route));
	}

	private MethodChannel.RecordedResult dart(String method, Object... kv)
	{
		Map<String, Object> args = new HashMap<>();
		// Arguments come as alternating key and value; an odd count throws on kv[i + 1]. For
		// example, dart("getVal", "key", "k") reads kv[3], which does not exist.
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		MethodChannel.RecordedResult r = MethodChannel.dispatchFromDart("HiFlutterBridge", method, args);
		// Idling lets main-thread work posted by the bridge call finish before callers check
		// results.
		idle(300);
		return r;
	}

	/** A Flutter page in front, the app signed in and a peer who became its friend (agreed as the reminders screen does). */
	private void befriend(String tag)
	{
		flutterPage("ContactsPage");
		// The nanosecond suffix keeps nicknames apart between runs: tag "a" and 123456 give
		// "t3mea123456".
		long n = System.nanoTime() % 1000000;
		me = signIn("t3me" + tag + n);
		peer = befriend(new Peer("t3peer" + tag + n));
	}

	private Peer befriend(Peer p)
	{
		// The peer asks first. The request must show as a reminder keyed by the peer's uid before
		// the app's side can agree.
		p.befriend(me.getUser_uid());
		assertTrue(waitFor(() -> alarmOf(p.uid()) != null, 5000));
		CMDBody4ProcessFriendRequest agree = new CMDBody4ProcessFriendRequest();
		agree.setLocalUserUid(me.getUser_uid());
		agree.setFriendUserUid(p.uid());
		MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(app(), agree);
		// Waiting for the roster entry makes sure the friendship reached the app before any chat
		// starts.
		assertTrue(waitFor(() -> imc().getFriendsListProvider().isUserInRoster(p.uid()), 5000));
		return p;
	}

	/** Flutter's contacts page asks for the chat (createChat); the friend chat opens. */
	private void createChat()
	{
		// The bridge only starts an intent; the test builds the activity from that intent itself.
		dart("goToNative", "action", "createChat", "uid", peer.uid(), "nickname", peer.user.getNickname());
		chat = open(FriendChattingActivity.class, shadowOf(app()).getNextStartedActivity());
		list = chat.findViewById(R.id.chatting_list_view_listView);
	}

	private static IMClientManager imc()
	{
		return MyApplication.getInstance2().getIMClientManager();
	}

	private List<Message> shown()
	{
		List<Message> out = new ArrayList<>();
		// Reads the adapter rather than the visible children, so rows scrolled off screen count
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add((Message) list.getAdapter().getItem(i));
		return out;
	}

	private View row(int i)
	{
		// A null convertView makes the adapter inflate a fresh row, so its texts match the
		// message's current state.
		return list.getAdapter().getView(i, null, list);
	}

	private View lastRow()
	{
		// With an empty list the index would be -1, so call this only after a row exists.
		return row(shown().size() - 1);
	}

	private List<String> stored()
	{
		List<String> out = new ArrayList<>();
		ChatHistoryTable t = ChatHistoryTable.getInstance(app());
		t.open();
		// Each entry is "type:text", such as "0:hello peer". The assertions below expect the
		// newest first.
		for (Message m : t.findHistory(me.getUser_uid(), peer.uid()))
			out.add(m.getMsgType() + ":" + m.getText());
		// The table is closed again so later reads by the app find it in its usual state.
		t.close();
		return out;
	}

	private void peerSends(int ty, String m)
	{
		// Typeu 3 is the friend-chat packet. ty is the type inside the body; these tests use 0 for
		// text, 93 for the burn time, 94 and 95 for a recall and 99 for a read receipt.
		peer.send(me.getUser_uid(), new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(peer.uid(), me.getUser_uid(), m, ty)), 3);
	}

	private void typeAndSend(String text)
	{
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText(text);
		// This does not wait; callers poll for the result themselves.
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
	}

	/** The body of the next friend-chat packet of this message type that the peer got. */
	private MsgBody4Friend peerGot(int ty)
	{
		while (true)
		{
			// Each await removes one typeu-3 packet, and packets of another ty are dropped for
			// good. If nothing arrives in time, the assert fails instead of looping forever.
			Protocal p = peer.await(3);
			assertNotNull("no message of type " + ty, p);
			MsgBody4Friend b = new Gson().fromJson(p.getDataContent(), MsgBody4Friend.class);
			if (b.getTy() == ty)
				return b;
		}
	}

	private AlarmDto alarmOf(String uid)
	{
		// A linear search of the reminder list by data id. It returns null when the uid has no
		// entry, which befriend uses as its wait condition.
		for (AlarmDto d : imc().getAlarmsProvider().getAlarmsData().getDataList())
			if (uid.equals(d.getDataId()))
				return d;
		return null;
	}

	/** Long-presses row i and taps the menu item with this label. */
	private List<String> longPress(int i, String item)
	{
		// The listener is called directly with a freshly built row, and the popup menu it opens is
		// then read.
		list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, i);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		List<String> items = texts(menu.getContentView());
		// A null item only collects the labels and taps nothing.
		if (item != null)
			for (View v : menu.getContentView().getTouchables())
				if (texts(v).contains(item))
					v.performClick();
		idle(500);
		return items;
	}

	@Test
	public void job8_friendChatSendsReceivesStoresAndNotifies()
	{
		befriend("a");
		createChat();
		assertTrue(texts(chat.getWindow().getDecorView()).contains(peer.user.getNickname()));

		typeAndSend("hello peer");
		assertEquals("hello peer", peerGot(0).getM());
		// A send status of 1 means sent and acknowledged; the failed-send test expects 2 after a
		// loss.
		assertTrue(waitFor(() -> shown().size() == 1 && shown().get(0).getSendStatus() == 1, 3000));
		assertEquals("", ((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).getText().toString());
		assertTrue(texts(lastRow()).contains("hello peer"));
		// The failure icon stays hidden for an acknowledged row.
		assertEquals(View.GONE, lastRow().findViewById(R.id.mv_chat_send_faild).getVisibility());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		peerSends(0, "hi app");
		assertTrue(waitFor(() -> shown().size() == 2, 3000));
		assertTrue(texts(lastRow()).contains("hi app"));
		assertEquals(List.of("0:hi app", "0:hello peer"), stored());
		// With this friend's chat in front, an incoming text raises no notification and no tone.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		// A text from another friend, whose chat is not in front, plays the tone.
		Peer other = befriend(new Peer(peer.user.getNickname() + "o"));
		other.send(me.getUser_uid(), new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(other.uid(), me.getUser_uid(), "hey", 0)), 3);
		assertTrue(waitFor(() -> ShadowToneGenerator.getPlayedTones().size() == 1, 3000));
		// This second peer is not in tearDown, so it logs out here.
		other.sdk.logout();
		// Clearing the notifications makes the count below start from zero.
		nm.cancelAll();

		// Another page over the chat: the next text raises the recent-chat row and a notification.
		flutterPage("MinePage");
		peerSends(0, "are you there");
		assertTrue(waitFor(() -> shown().size() == 3, 3000));
		assertEquals("are you there", alarmOf(peer.uid()).getAlarmContent());
		// The unread count is text: one new message gives "1".
		assertEquals("1", alarmOf(peer.uid()).getFlagNum());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void job8_historyOf15DaysShowsARowOfEachStoredType()
	{
		befriend("b");
		String p = peer.uid(), m = me.getUser_uid();
		// Each row holds sender uid, message type and stored text. The first row is backdated
		// below, so expected[i] pairs with rows[i + 1].
		Object[][] rows = {
				{m, 0, "old text"}, {p, 0, "plain text"}, {m, 1, "pic.jpg"}, {p, 2, "v.amr"}, {p, 3, "no-such-gift"},
				{p, 5, "{\"fileName\":\"report.pdf\",\"fileMd5\":\"x\",\"fileLength\":2048}"},
				{m, 6, "{\"fileName\":\"clip.mp4\",\"fileMd5\":\"y\",\"fileLength\":9}"},
				{p, 7, "{\"uid\":\"424242\",\"nickName\":\"Carol\"}"},
				{m, 8, "{\"locationTitle\":\"Harbour\",\"locationContent\":\"Pier 3\",\"longitude\":1.5,\"latitude\":2.5}"},
				{p, 11, "{\"desc\":\"lucky\",\"redId\":\"r1\",\"totalNum\":\"1\"}"},
				{m, 12, "{\"uid\":\"for lunch\",\"nickName\":\"8.80\"}"},
				{p, 90, "system line"}, {p, 52, "invite held"}, {p, 53, "invite to approve"}};
		ChatHistoryTable t = ChatHistoryTable.getInstance(app());
		t.open();
		// Dates step one millisecond apart from a minute ago, so the rows keep their insertion
		// order.
		long d = System.currentTimeMillis() - 60000;
		for (Object[] r : rows)
			t.insertHistory(m, p, new Message((String) r[0], "x", d++, (String) r[2], (Integer) r[1]));
		// Dating the first row to the year 2000 puts it outside the fifteen-day window; it must be
		// absent from both the list and the table afterwards.
		t.update(ChatHistoryTable.TABLE_NAME, values("_update_time", "2000-01-01 00:00:00"), "text='old text'");
		t.close();

		createChat();
		// The null entry is the image row, which is checked through its content view instead.
		String[] expected = {"plain text", null, "[语音]", "no-such-gift", "report.pdf", "[短视频]", "Carol (424242)",
				"Harbour\nPier 3", "[红包]", "[转账] 8.80", "system line", "invite held", "invite to approve"};
		assertEquals(expected.length, shown().size());
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals((int) (Integer) rows[i + 1][1], shown().get(i).getMsgType());
			if (expected[i] != null)
				assertTrue(i + ": " + texts(row(i)), texts(row(i)).contains(expected[i]));
		}
		// The transfer row also shows its note, which is stored under the "uid" key.
		assertTrue(texts(row(9)).contains("for lunch"));
		assertNotNull(row(1).findViewById(R.id.mv_chatcontent));
		assertFalse(stored().contains("0:old text"));
	}

	private static ContentValues values(String k, String v)
	{
		ContentValues cv = new ContentValues();
		cv.put(k, v);
		return cv;
	}

	@Test
	public void job8_longPressCopyRecallDelete()
	{
		befriend("c");
		createChat();
		peerSends(0, "copy me");
		typeAndSend("take back");
		typeAndSend("drop me");
		assertTrue(waitFor(() -> shown().size() == 3, 3000));

		// Row 0 is the peer's text, which offers copy and delete. The app's own text at index 2
		// also offers recall.
		assertEquals(List.of("复制", "删除"), longPress(0, "复制"));
		ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", cb.getPrimaryClip().getItemAt(0).getText().toString());

		assertEquals(List.of("复制", "撤回", "删除"), longPress(2, "删除"));
		assertTrue(waitFor(() -> shown().size() == 2, 2000));
		assertFalse(stored().contains("0:drop me"));

		longPress(1, "撤回");
		// A recall reaches the peer as ty 94, carrying the recalled text.
		assertEquals("take back", peerGot(94).getM());
		assertTrue(waitFor(() -> !stored().contains("0:take back"), 3000));
		// The recalled row is replaced by a type-90 notice.
		assertEquals("你  撤回了一条消息", shown().get(shown().size() - 1).getText());
		assertEquals(90, shown().get(shown().size() - 1).getMsgType());

		// The peer recalls its own text: gone here too, in the list and in chat_msg.
		peerSends(94, "copy me");
		peerSends(95, "copy me");
		// Waits for the stored copy to go, then checks that no row in the list still holds that
		// text.
		assertTrue(waitFor(() -> !stored().contains("0:copy me"), 3000));
		for (Message msg : shown())
			assertNotEquals("copy me", msg.getText());
		assertTrue(shown().get(shown().size() - 1).getText().endsWith("撤回了一条消息"));
	}

	@Test
	public void job8_failedTextIsResentFromItsIcon()
	{
		befriend("d");
		createChat();
		// The link loses the packet: no ack comes, and the SDK reports it lost.
		MessageQoSEvent qos = ClientCoreSDK.getInstance().getMessageQoSEvent();
		List<String> swallowed = new ArrayList<>();
		// The wrapper passes loss reports through but swallows receipt acks, so the sent row is
		// never confirmed.
		ClientCoreSDK.getInstance().setMessageQoSEvent(new MessageQoSEvent() {
			public void messagesLost(ArrayList<Protocal> l) { qos.messagesLost(l); }
			public void messagesBeReceived(String fp) { swallowed.add(fp); }
		});
		typeAndSend("lost once");
		peerGot(0);
		// Waits until the row's own ack has been swallowed, so no late ack can mark it sent.
		assertTrue(waitFor(() -> shown().size() == 1 && swallowed.contains(shown().get(0).getFingerPrintOfProtocal()), 3000));
		ClientCoreSDK.getInstance().setMessageQoSEvent(qos);
		ArrayList<Protocal> lost = new ArrayList<>();
		// A hand-built packet carrying the row's fingerprint is fed to the original handler, as
		// the SDK would report the loss.
		lost.add(new Protocal(Protocal.DATA, me.getUser_uid(), peer.uid(), "", shown().get(0).getFingerPrintOfProtocal(), true, 3));
		qos.messagesLost(lost);
		idle(200);
		// Status 2 marks the row as failed and shows the icon.
		assertEquals(2, shown().get(0).getSendStatus());
		View icon = list.getChildAt(0).findViewById(R.id.mv_chat_send_faild);
		assertEquals(View.VISIBLE, icon.getVisibility());

		icon.performClick();
		Dialog confirm = latestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("消息发送失败，是否重新发送？"));
		((android.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("lost once", peerGot(0).getM());
		// Resending adds a second row instead of reusing the first.
		assertTrue(waitFor(() -> shown().size() == 2 && shown().get(1).getSendStatus() == 1, 3000));
		assertEquals("lost once", shown().get(1).getText());
	}

	@Test
	public void job8_searchFindsTextsAndScrollsTheChat()
	{
		befriend("e");
		createChat();
		// Twelve texts, with the needle at index 3.
		for (int i = 0; i < 12; i++)
			peerSends(0, i == 3 ? "the needle here" : "hay " + i);
		assertTrue(waitFor(() -> shown().size() == 12, 5000));

		chat.findViewById(R.id.chatting_list_view_nickNameView).performClick();
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals("ChatMessagesPage?id=" + peer.uid() + "&name=" + peer.user.getNickname(), page.getStringExtra("moduleName"));
		HiFlutterActivity search = open(HiFlutterActivity.class, page);
		List<Map> found = (List<Map>) dart("getVal", "key", "search_history_list", "id", peer.uid(), "text", "needle").value;
		assertEquals(1, found.size());
		assertEquals("the needle here", found.get(0).get("desc"));
		// The hit's index is its position in the chat list.
		assertEquals(3, found.get(0).get("index"));

		dart("goToNative", "action", "searchMsgByIndex", "index", found.get(0).get("index"), "gid", peer.uid());
		assertTrue(search.isFinishing());
		// Choosing the hit closes the search page and scrolls the chat to that position.
		assertEquals(3, shadowOf(list).getSmoothScrolledPosition());
	}

	@Test
	public void job11_readReceiptsAndBurnAfterReading()
	{
		befriend("f");
		// A stored text of ten minutes ago, then the chat opens.
		ChatHistoryTable t = ChatHistoryTable.getInstance(app());
		t.open();
		t.insertHistory(me.getUser_uid(), peer.uid(), new Message(peer.uid(), "x", System.currentTimeMillis() - 600000, "ten minutes ago", 0));
		// getDate(600) dates the row ten minutes back, in the same text form used for update
		// times.
		t.update(ChatHistoryTable.TABLE_NAME, values("_update_time", ToolKits.getDate(600)), "text='ten minutes ago'");
		t.close();
		createChat();
		typeAndSend("read me");
		assertTrue(waitFor(() -> shown().size() == 2 && shown().get(1).getSendStatus() == 1, 3000));
		// The read mark stays hidden until a receipt comes in.
		assertEquals(View.GONE, lastRow().findViewById(R.id.mv_username).getVisibility());

		// The peer read it: the sent row shows the read mark.
		peerSends(99, " ");
		idle(300);
		assertEquals(View.VISIBLE, lastRow().findViewById(R.id.mv_username).getVisibility());
		assertTrue(texts(lastRow()).contains("已读"));

		// The open chat tells the peer it read their messages (99), and, with burn set to an hour, sends 93 with it.
		peerGot(99);
		// Key "read+uid" sets this chat's burn time in seconds; 3600 is one hour.
		dart("goToNative", "action", "saveVal", "key", "read+" + peer.uid(), "val", "3600");
		assertEquals("3600", peerGot(93).getM());
		idle(300);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("在线 阅后即焚 (1小时)"));
		// An hour was chosen: the ten-minute-old text stays, on this side as on the peer's.
		assertEquals("ten minutes ago", shown().get(0).getText());

		// The peer burns after five minutes: the ten-minute-old text goes, the new one stays.
		peerSends(93, "300");
		// The peer's 300 seconds is shorter than the old row's 600, so that row goes and the new
		// one stays.
		assertTrue(waitFor(() -> shown().size() == 1, 3000));
		assertEquals("read me", shown().get(0).getText());
		assertEquals(List.of("0:read me"), stored());
	}

	/** Taps this label on the chat's "+" panel and opens the Flutter page that it starts. */
	private HiFlutterActivity plus(String label, String route)
	{
		// The tap only starts an intent; the check below reads its route.
		plusPanel(chat, label);
		Intent it = shadowOf(app()).getNextStartedActivity();
		assertEquals(route, it.getStringExtra("moduleName"));
		return open(HiFlutterActivity.class, it);
	}

	@Test
	public void job10_redPacketAndTransferFromFlutterWithStatusAndPopup()
	{
		befriend("g");
		createChat();
		plus("红包", "RedEnvelopePage?id=" + peer.uid() + "&type=0");
		dart("goToNative", "action", "sendRedPkg", "uid", peer.uid(), "red_id", "R77", "desc", "good luck");
		// onBack finishes the Flutter page, and back checks that before resuming the chat.
		dart("onBack");
		back();
		MsgBody4Friend b = peerGot(11);
		assertTrue(b.getM().contains("\"redId\":\"R77\"") && b.getM().contains("good luck"));
		plus("转账", "TransferPage?id=" + peer.uid());
		dart("goToNative", "action", "sendTransfer", "uid", peer.uid(), "sum", "12.50", "desc", "for tickets");
		dart("onBack");
		back();
		peerGot(12);
		// Both rows appear only after the pages have closed and the chat is in front again.
		assertTrue(waitFor(() -> shown().size() == 2, 3000));
		assertTrue(texts(row(0)).containsAll(List.of("[红包]", "good luck")));
		assertTrue(texts(row(1)).containsAll(List.of("[转账] 12.50", "for tickets")));

		// Tapping the red-packet row shows the popup with the Flutter red-packet page.
		Message red = shown().get(0);
		list.getChildAt(0).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		idle(200);
		Dialog pop = latestDialog();
		assertNotNull(pop);
		// The popup's route names the packet, the row's date and a null status, because no status
		// is stored yet.
		assertTrue(texts(pop.getWindow().getDecorView()).toString().contains("RedPop?redId=R77&date=" + red.getDate() + "&status=null"));
		// That page reports the packet opened (updateMsg), then closes: the row and chat_msg follow.
		dart("goToNative", "action", "updateMsg", "redStatus", "1", "date", (double) red.getDate());
		dart("dismiss");
		assertNull(latestDialog());
		assertTrue(texts(row(0)).contains("[红包] 已领取"));
		// Index 1 is the red packet, because stored() lists the newest first.
		assertTrue(stored().get(1).contains("\"status\":\"1\""));
	}

	@Test
	public void rules_sendingOnlyToFriendsAndUpdateMsgNeedsADate()
	{
		befriend("h");
		createChat();
		// A transfer to someone who is not a friend is refused with a warning; nothing is sent or stored.
		flutterPage("TransferPage?id=999999");
		// The target is not a friend, so a toast appears and nothing is sent or shown.
		dart("goToNative", "action", "sendTransfer", "uid", "999999", "sum", "1", "desc", "x");
		assertEquals("ID:999999 is not your lover, please check it!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown().size());

		peerSends(11, "{\"desc\":\"from peer\",\"redId\":\"R9\",\"totalNum\":\"1\"}");
		assertTrue(waitFor(() -> shown().size() == 1, 3000));
		// An incoming red packet offers only delete; updateMsg without a date changes nothing.
		assertEquals(List.of("删除"), longPress(0, null));
		// Without a date no row is matched, so the text stays unchanged.
		dart("goToNative", "action", "updateMsg", "redStatus", "1");
		assertFalse(shown().get(0).getText().contains("status"));
		// A red packet whose status is neither unset nor "1" opens its detail page instead of the popup.
		dart("goToNative", "action", "updateMsg", "redStatus", "2", "date", String.valueOf(shown().get(0).getDate()));
		// Clearing the queued intents makes the next started activity the one from the tap.
		shadowOf(app()).clearNextStartedActivities();
		list.getChildAt(0).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		assertEquals("EnvelopeDetailPage?redId=R9", shadowOf(app()).getNextStartedActivity().getStringExtra("moduleName"));

		// A red packet to an id longer than 8 goes to that group, whose members get it.
		GroupMemberEntity gm = new GroupMemberEntity();
		gm.setUser_uid(me.getUser_uid());
		// The peer creates a group that includes the app's user, so both of them are members.
		String gid = HttpRestHelper.parseCreateGroupFromServer((String) HttpRestHelper
				.submitCreateGroupToServer(peer.uid(), "p", new ArrayList<>(List.of(gm))).getReturnValue()).getG_id();
		assertTrue(waitFor(() -> imc().getGroupsProvider().getGroupInfoByGid(gid) != null, 3000));
		// This id is a group id, so the red packet goes out as a group message.
		dart("goToNative", "action", "sendRedPkg", "uid", gid, "red_id", "G1", "desc", "for all");
		// Typeu 45 is the group message the server passes on to members.
		assertTrue(peer.await(45).getDataContent().contains("G1"));
	}

}
