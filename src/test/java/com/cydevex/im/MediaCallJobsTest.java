/*
 * Robolectric tests with native graphics that sign in from the launcher, make a second client
 * (Peer) a friend, open the friend chat, and then exercise media, calls and gifts. Media covered:
 * sending images, voice, files, short videos, contact cards and locations; incoming media and taps
 * on their rows; resending failed uploads. Calls and gifts covered: voice and video call messages
 * in both directions, and gift messages. Every test calls start first, which sets me, peer,
 * portal, chatCtl and chat for the helpers. peerGets reads what the peer's client actually
 * received, and peerSends makes the peer upload and send, so each check makes a full trip through
 * the servers.
 */
package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.*;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.chat_root.meta.*;
import com.cydevex.im.logic.chat_root.sendfile.*;
import com.cydevex.im.logic.chat_root.sendimg.SendImageHelper;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.cydevex.im.logic.launch.PortalActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.service.GeniusService;
import com.cydevex.im.sqlite.ChatHistoryTable;
import com.cydevex.im.utils.IntentFactory;
import com.google.gson.Gson;
import com.x52im.rainbowchat.im.dto.*;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import io.flutter.plugin.common.MethodChannel;

/** Jobs 9 (media in friend chats), 12 (voice and video calls) and 13 (gifts), run from the start against a second client. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaCallJobsTest
{
	/**
	 * Every second client created by friend; tearDown logs each one out.
	 */
	private final List<Peer> peers = new ArrayList<>();
	private Peer peer;
	private String me;
	private ActivityController<PortalActivity> portal;
	private ActivityController<Activity> chatCtl;
	private Activity chat;
	/**
	 * Download root used for images, voice clips and location previews.
	 */
	private static final String BIN = MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT;

	@Before
	public void setUp()
	{
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
				, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		// Every media source reports a 500 ms duration, so voice playback can prepare without real
		// audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void tearDown()
	{
		// Screens are closed first, then each peer client is logged out.
		closeAll();
		for (Peer p : peers)
			p.sdk.logout();
	}

	/** From the start: AppStart, the Flutter MainPage signs in, a friend of a second client, the portal, then the chat that createChat opens. */
	private void start(String nick) throws Exception
	{
		launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// Gives the splash time to start its next screen; storage is already granted in setUp.
		idle(1000);
		followNext();
		// A suffix from nanoTime keeps nicknames apart between runs on the shared server: "om"
		// with 12345 gives "om12345a" for the user and "om12345b" for the peer.
		String n = nick + System.nanoTime() % 100000;
		me = signIn(n + "a").getUser_uid();
		peer = friend(n + "b");
		// friend needs me already set, which the signIn line above does.
		portal = open(PortalActivity.class, null);
		idle(300);
		while (shadowOf(app()).getNextStartedActivity() != null) ;
		MethodChannel.dispatchFromDart("HiFlutterBridge", "goToNative", Map.of("action", "createChat", "uid", peer.uid(), "nickname", "B"));
		chat = (chatCtl = next()).get();
	}

	@Test
	public void imageVoiceFileAndShortVideoAreUploadedSentAndDownloadable() throws Exception
	{
		start("om");
		plusPanel(chat, "拍照");
		// Hands the camera result, a 40×30 bitmap in the "data" extra, back to the chat; the
		// preview screen it opens then sends the image.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK
				, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		followNext().findViewById(R.id.media_preview_and_send_sendBtn).performClick();
		// Type 1 carries the image's file name; the bytes the server serves must equal the copy
		// the app saved.
		String img = peerGets(1).getM();
		assertArrayEquals(read(SendImageHelper.getSendPicSavedDirHasSlash(app()) + img)
				, download(BIN, img));

		recordVoice(chat);
		String voice = peerGets(2).getM();
		assertArrayEquals(read(SendVoiceProcessor.getVoiceSavedDirHasSlash(app()) + voice)
				, download(BIN, voice));

		// a file of two upload parts, picked in the file chooser
		byte[] bytes = new byte[600 * 1024];
		// A fixed seed keeps the 600 KiB content the same on every run.
		new Random(1).nextBytes(bytes);
		write(new File(Environment.getExternalStorageDirectory(), "report.bin"), bytes);
		plusPanel(chat, "大文件");
		Activity chooser = followNext();
		// The chooser's list is the first child of its content view; clicking the row named
		// report.bin picks the file.
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < files.getCount(); i++)
			if ("report.bin".equals(files.getItemAtPosition(i)))
				files.performItemClick(null, i, i);
		back(chooser);
		FileMeta fm = FileMeta.fromJSON(peerGets(5).getM());
		File got = new File(app().getCacheDir(), "got.bin");
		Boolean[] done = {null};
		// Downloads by md5 and length through the app's big-file manager; the callback's second
		// argument is a Boolean once the download has ended.
		MyApplication.getInstance2().getBigFileDownloadManager().download(fm.getFileMd5(), fm.getFileLength(), got, (o, a) -> {
			if (a instanceof Boolean) done[0] = (Boolean) a;
		});
		assertTrue(waitFor(() -> done[0] != null, 5000) && done[0]);
		assertArrayEquals(bytes, read(got.getPath()));

		plusPanel(chat, "短视频");
		Activity recorder = followNext();
		recorder.findViewById(R.id.media_short_video_record_recordBtn).performClick();
		back(recorder);
		FileMeta vm = FileMeta.fromJSON(peerGets(6).getM());
		assertArrayEquals(read(vm.getFilePath()), download(MyApplication.SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT, vm.getFileName()));
		assertTrue(download(MyApplication.SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT, vm.getFileName() + ".jpg").length > 0);

		// Sending is done when every message has send status 1; the types must then be image,
		// voice, file and short video, in that order.
		assertTrue(waitFor(() -> msgs().stream().allMatch(m -> m.getSendStatus() == 1), 5000));
		assertEquals(List.of(1, 2, 5, 6), msgs().stream().map(Message::getMsgType).toList());
		assertTrue(rowText(1).contains("[语音]") && rowText(2).contains("report.bin") && rowText(3).contains("[短视频]"));
		assertEquals(4, ChatHistoryTable.getInstance(app()).findHistory(me, peer.uid()).size());
	}

	@Test
	public void firstVoiceTapAsksForTheMicrophoneAndOpensTheRecorderOnceGranted() throws Exception
	{
		// With the microphone denied, the first tap on the voice button asks for it; once it is
		// granted the record dialog must show.
		shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		start("mp");
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		idle(300);
		answerPermissions(chat, true);
		assertNotNull(latestDialog().findViewById(R.id.media_send_voice_recordBtn));
	}

	@Test
	public void contactCardAndLocationAreSentFromTheirPickers() throws Exception
	{
		start("oc");
		Peer carol = friend("carol" + System.nanoTime() % 100000);
		plusPanel(chat, "名片");
		Activity chooser = followNext();
		((ListView) chooser.findViewById(R.id.user_choose_listView)).performItemClick(null, 0, 0);
		back(chooser);
		assertTrue(dialogText().contains("[名片] " + carol.user.getNickname() + " (" + carol.uid() + ")"));
		((EditText) latestDialog().findViewById(R.id.user_choose_result_confirm_say)).setText("meet carol");
		// Confirming sends the card (type 7) and then the typed words as a separate type 0
		// message.
		ok();
		assertEquals(carol.uid(), ContactMeta.fromJSON(peerGets(7).getM()).getUid());
		assertEquals("meet carol", peerGets(0).getM());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.37);
		here.setLongitude(8.54);
		// The location picker reads the last known GPS fix that is set here.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		plusPanel(chat, "位置");
		Activity picker = followNext();
		picker.findViewById(R.id.media_get_location_sendBtn).performClick();
		back(picker);
		LocationMeta lm = LocationMeta.fromJSON(peerGets(8).getM());
		assertEquals(47.37, lm.getLatitude(), 1e-9);
		// The map preview is uploaded on its own, so its download is retried for up to 5 s.
		assertTrue(waitFor(() -> HttpRestHelper.downloadFile(HttpRestHelper.getDownloadUrl(BIN, lm.getPrewviewImgFileName()), new File(app().getCacheDir(), "pv"), null), 5000));
		assertTrue(rowText(0).contains(carol.user.getNickname() + " (" + carol.uid() + ")") && rowText(1).contains("meet carol")
				&& rowText(2).contains("47.37"));
		assertEquals(List.of(7, 0, 8), msgs().stream().map(Message::getMsgType).toList());
	}

	@Test
	public void incomingMediaShowTheirRowsAndOpenOrPlayOnTap() throws Exception
	{
		start("in");
		byte[] data = "some bytes".getBytes();
		// The md5 of the uploaded bytes names the big-file upload: its first part is md5 + "_0",
		// and the FileMeta carries the same md5.
		String md5 = MediaSendHelper.fileMd5(write(File.createTempFile("md5", null), data));
		Gson g = new Gson();
		peerSends(1, "p.jpg", MyApplication.MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT, "p.jpg", data);
		peerSends(2, "v.amr", MyApplication.VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT, "v.amr", data);
		peerSends(5, g.toJson(new FileMeta("doc.txt", md5, data.length, "/sender/doc.txt")), MyApplication.BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT, md5 + "_0", data);
		peerSends(6, g.toJson(new FileMeta("clip.mp4", md5, data.length, "/sender/clip.mp4")), MyApplication.SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT, "clip.mp4", data);
		peerSends(7, g.toJson(new ContactMeta("100123", "Carol")), null, null, null);
		peerSends(8, g.toJson(new LocationMeta("Home", "Main St 1", 8.5, 47.3, "loc.jpg")), MyApplication.LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT, "loc.jpg", data);
		// All six peer messages must appear in the chat and in the history table.
		assertTrue(waitFor(() -> msgs().size() == 6, 5000));
		assertEquals(6, ChatHistoryTable.getInstance(app()).findHistory(me, peer.uid()).size());
		assertTrue(rowText(1).contains("[语音]") && rowText(2).contains("doc.txt") && rowText(3).contains("[短视频]")
				&& rowText(4).contains("Carol (100123)") && rowText(5).contains("Home\nMain St 1"));

		tap(0);
		// An image row opens the Flutter photo preview for that file name.
		assertEquals("PhotoPreviewPage?name=p.jpg", shadowOf(app()).getNextStartedActivity().getStringExtra("moduleName"));
		tap(1);
		// A voice row downloads the clip and then plays it; playback shows as an AnimationDrawable
		// on the status icon.
		assertTrue(waitFor(() -> ((ImageView) row(1).findViewById(R.id.ev_chatcontent_playStatus_for_voice)).getDrawable() instanceof AnimationDrawable, 5000));
		assertArrayEquals(data, read(SendVoiceProcessor.getVoiceSavedDirHasSlash(app()) + "v.amr"));
		tap(2);
		Activity viewer = next().get();
		// The file viewer enables its open button only after the download, which then starts a
		// view intent on the local copy.
		assertTrue(waitFor(() -> viewer.findViewById(R.id.media_big_file_viewer_openBtn).isEnabled(), 5000));
		viewer.findViewById(R.id.media_big_file_viewer_openBtn).performClick();
		File doc = new File(shadowOf(app()).getNextStartedActivity().getData().getPath());
		assertArrayEquals(data, read(doc.getPath()));
		tap(3);
		Activity player = next().get();
		assertTrue(waitFor(() -> texts(player.getWindow().getDecorView()).get(0).endsWith("/clip.mp4"), 5000));
		tap(4);
		// A contact card row opens the Flutter page with the card's id and the friend's uid.
		assertEquals("GroupMembersPage?id=100123&friendUID=" + peer.uid(), shadowOf(app()).getNextStartedActivity().getStringExtra("moduleName"));
		tap(5);
		assertTrue(texts(next().get().getWindow().getDecorView()).containsAll(List.of("Home", "Main St 1")));
	}

	@Test
	public void failedUploadsAreResentFromTheirFailedIcon() throws Exception
	{
		start("fa");
		// httpRootDown makes HTTP uploads fail; the finally block restores the http.server.root
		// property so the resends below can reach the server.
		String root = httpRootDown();
		try
		{
			recordVoice(chat);
			File f = write(new File(Environment.getExternalStorageDirectory(), "a.txt"), "abc".getBytes());
			new SendFileProcessor(chat, Const.CHAT_TYPE_FREIDN$CHAT, peer.uid(), null, f.getPath()).doSend();
			// Both sends must end with send status 2, the failed state whose icon is clicked
			// below.
			assertTrue(waitFor(() -> msgs().size() == 2 && msgs().stream().allMatch(m -> m.getSendStatus() == 2), 5000));
		}
		finally
		{
			System.setProperty("http.server.root", root);
		}
		for (int i = 0; i < 2; i++)
		{
			View failed = row(i).findViewById(R.id.mv_chat_send_faild);
			assertEquals(View.VISIBLE, failed.getVisibility());
			// Clicking the failed icon asks for confirmation; ok() confirms, and the item is sent
			// again.
			failed.performClick();
			ok();
		}
		assertEquals(msgs().get(0).getText(), peerGets(2).getM());
		assertEquals("a.txt", FileMeta.fromJSON(peerGets(5).getM()).getFileName());
		// After the resends the chat holds four messages, and the third and fourth must reach send
		// status 1.
		assertTrue(waitFor(() -> msgs().size() == 4 && last().getSendStatus() == 1 && msgs().get(2).getSendStatus() == 1, 5000));
	}

	@Test
	public void callingOutWarnsOfAnOfflineFriendAndWaitsForAnOnlineOne() throws Exception
	{
		start("co");
		peer.sdk.logout();
		// The peer's logout is shown in the chat's live-status view; calling then gives only a
		// toast and no dialog.
		assertTrue(waitFor(() -> texts(chat.findViewById(R.id.chatting_list_view_liveStatusView)).toString().contains("离线"), 5000));
		plusPanel(chat, "语音通话");
		assertEquals("B 不在线，暂时无法通话。", toast());
		assertNull(latestDialog());
		peer.sdk.login(peer.uid(), peer.user.getToken());
		assertTrue(waitFor(() -> texts(chat.findViewById(R.id.chatting_list_view_liveStatusView)).toString().contains("在线"), 5000));

		plusPanel(chat, "语音通话");
		Dialog out = latestDialog();
		assertTrue(dialogText().contains("正在呼叫 " + peer.user.getNickname()));
		// The peer receives "voice" as type 17; its type 19 reply closes the calling dialog and
		// shows the call bar.
		assertEquals("voice", peer.await(17).getDataContent());
		peer.send(me, "voice", 19);
		assertFalse(out.isShowing());
		assertEquals(View.VISIBLE, bar().getVisibility());
		plusPanel(chat, "视频通话");
		// During a voice call a video call is refused with a dialog; the peer's type 14 then hides
		// the bar with a toast.
		assertTrue(dialogText().contains("你正在语音通话中"));
		latestDialog().dismiss();
		peer.send(me, "voice", 14);
		assertEquals(View.GONE, bar().getVisibility());
		assertEquals("通话已结束。", toast());

		plusPanel(chat, "视频通话");
		ActivityController<Activity> video = next();
		assertEquals("video", peer.await(17).getDataContent());
		peer.send(me, "video", 19);
		assertTrue(texts(video.get().getWindow().getDecorView()).contains("与 " + peer.user.getNickname() + " 视频通话中"));
		video.get().findViewById(R.id.video_activity_new_endBtn).performClick();
		// Ending the video screen makes the app send type 14 to the peer.
		video.pause().stop().destroy();
		assertEquals("video", peer.await(14).getDataContent());
	}

	@Test
	public void beingCalledInTheChatAndFromThePortal() throws Exception
	{
		start("ci");
		// An incoming type 17 shows the invitation dialog, and accepting it makes the app reply
		// with type 19.
		peer.send(me, "voice", 17);
		assertTrue(dialogText().contains(peer.user.getNickname() + " 邀请你语音通话"));
		latestDialog().findViewById(R.id.voice_call_dialog_acceptBtn).performClick();
		assertEquals("voice", peer.await(19).getDataContent());
		assertEquals(View.VISIBLE, bar().getVisibility());
		peer.send(me, "video", 17);
		assertTrue(dialogText().contains("邀请你视频通话，但你正在语音通话中"));
		latestDialog().dismiss();
		// The end button on the call bar sends type 14 and hides the bar.
		chat.findViewById(R.id.chatting_list_view_realTimeVoiceEndBtn).performClick();
		assertEquals("voice", peer.await(14).getDataContent());
		assertEquals(View.GONE, bar().getVisibility());

		peer.send(me, "video", 17);
		ActivityController<Activity> video = next();
		video.get().findViewById(R.id.video_activity_new_acceptBtn).performClick();
		assertEquals("video", peer.await(19).getDataContent());
		peer.send(me, "video", 14);
		// Type 14 from the peer must finish the open video screen.
		assertTrue(video.get().isFinishing());
		video.pause().stop().destroy();

		// the chat closed, the portal in front again: a video call opens the call screen, a voice call the chat
		chatCtl.pause().stop().destroy();
		// Pausing and resuming puts the portal back in the resumed state, the only state in which
		// it takes calls.
		portal.pause().resume();
		peer.send(me, "video", 17);
		video = next();
		assertTrue(texts(video.get().getWindow().getDecorView()).contains(peer.user.getNickname() + " 邀请你视频通话"));
		video.get().findViewById(R.id.video_activity_new_endBtn).performClick();
		video.pause().stop().destroy();
		// Ending an incoming video call from its screen sends type 20, not type 14.
		assertEquals("video", peer.await(20).getDataContent());
		peer.send(me, "voice", 17);
		// A voice invitation while the portal is in front opens the chat, which shows the
		// invitation dialog.
		chat = next().get();
		assertTrue(dialogText().contains(peer.user.getNickname() + " 邀请你语音通话"));
		latestDialog().findViewById(R.id.voice_call_dialog_endBtn).performClick();
		assertEquals("voice", peer.await(20).getDataContent());
	}

	@Test
	public void giftsComeWithTheirToastAndGoFromThePopup() throws Exception
	{
		start("gi");
		peerSends(3, "cake", null, null, null);
		assertTrue(waitFor(() -> "收到礼品：蛋糕（价值 10）".equals(toast()), 5000));
		assertTrue(rowText(0).contains("蛋糕"));
		plusPanel(chat, "礼品");
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(waitFor(() -> texts(popup.getContentView()).equals(List.of("鲜花（1）", "蛋糕（10）", "跑车（100）")), 5000));
		((ListView) popup.getContentView()).performItemClick(null, 2, 2);
		assertEquals("car", peerGets(3).getM());
		assertFalse(popup.isShowing());
		assertTrue(waitFor(() -> msgs().size() == 2 && rowText(1).contains("跑车"), 5000));
	}

	@Test
	public void rejectedCancelledDuplicateAbortedAndMissedCalls() throws Exception
	{
		start("cr");
		plusPanel(chat, "语音通话");
		peer.await(17);
		// Type 20 from the peer during an outgoing call gives a toast and leaves no call bar;
		// ending our own call while it rings sends type 18.
		peer.send(me, "voice", 20);
		assertEquals("对方拒绝了通话。", toast());
		assertEquals(View.GONE, bar().getVisibility());
		plusPanel(chat, "语音通话");
		latestDialog().findViewById(R.id.voice_call_dialog_endBtn).performClick();
		assertEquals("voice", peer.await(18).getDataContent());
		assertNull(latestDialog());

		peer.send(me, "voice", 17);
		Dialog come = latestDialog();
		// A second type 17 while one is waiting only gives a toast; the peer's type 18 then closes
		// the pending dialog.
		peer.send(me, "voice", 17);
		assertEquals("已有一个语音来电正在等待接听。", toast());
		peer.send(me, "voice", 18);
		assertFalse(come.isShowing());
		assertEquals("通话已结束。", toast());
		peer.send(me, "video", 17);
		ActivityController<Activity> video = next();
		// A second video invitation during the first one is refused with a dialog; type 18 then
		// finishes the video screen.
		peer.send(me, "video", 17);
		assertTrue(dialogText().contains("邀请你视频通话，但你正在视频通话中"));
		peer.send(me, "video", 18);
		assertTrue(video.get().isFinishing());
		video.pause().stop().destroy();

		// opened from a call more than 26 s old: only a canned reply is offered
		open(FriendChattingActivity.class, IntentFactory.createChatIntent(chat, peer.uid(), "", true, System.currentTimeMillis() - 30000));
		idle(300);
		assertTrue(dialogText().contains("你错过了一个语音通话请求"));
		ok();
		assertEquals("刚才没能接听你的语音通话，稍后联系你。", peerGets(0).getM());
	}

	@Test
	public void emptyFileNoLocationUnknownGiftAndLostVoiceAreHandled() throws Exception
	{
		start("me");
		File empty = write(new File(Environment.getExternalStorageDirectory(), "empty.txt"), new byte[0]);
		// A zero-length file is refused with a toast before any upload.
		new SendFileProcessor(chat, Const.CHAT_TYPE_FREIDN$CHAT, peer.uid(), null, empty.getPath()).doSend();
		assertEquals("文件不存在或为空，无法发送", toast());
		plusPanel(chat, "位置");
		Activity picker = followNext();
		picker.findViewById(R.id.media_get_location_sendBtn).performClick();
		back(picker);
		// Without a location fix the picker's send gives a dialog, and nothing is added to the
		// chat.
		assertTrue(dialogText().contains("没有获取到位置信息。"));
		assertTrue(msgs().isEmpty());

		ShadowToast.reset();
		peerSends(3, "nosuch", null, null, null);
		peerSends(2, "gone.amr", null, null, null);
		assertTrue(waitFor(() -> msgs().size() == 2, 5000));
		idle(500);
		// An unknown gift key shows no toast, and its row shows the raw key.
		assertNull(toast());
		assertTrue(rowText(0).contains("nosuch"));
		tap(1);
		// The voice file was never uploaded, so its download must fail, no playback animation may
		// start, and no local file may be left.
		assertTrue(waitFor(() -> last().getDownloadStatus().getStatus() == Message.DownloadStatus.PROCESS_FAILD, 5000));
		assertFalse(((ImageView) row(1).findViewById(R.id.ev_chatcontent_playStatus_for_voice)).getDrawable() instanceof AnimationDrawable);
		assertFalse(new File(SendVoiceProcessor.getVoiceSavedDirHasSlash(app()) + "gone.amr").exists());

		// a file or short video whose content does not parse is kept as it came
		peerSends(5, "no meta", null, null, null);
		peerSends(6, "no meta either", null, null, null);
		assertTrue(waitFor(() -> msgs().size() == 4, 5000));
		assertEquals("no meta either", last().getText());
	}

	private Peer friend(String nick)
	{
		// The peer asks for the friendship and the app accepts through MessageHelper; the peer
		// counts as a friend once it is in the app's roster.
		Peer p = new Peer(nick);
		peers.add(p);
		p.befriend(me);
		idle(300);
		CMDBody4ProcessFriendRequest c = new CMDBody4ProcessFriendRequest();
		c.setLocalUserUid(me);
		c.setFriendUserUid(p.uid());
		MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(app(), c);
		assertTrue(waitFor(() -> im().getFriendsListProvider().getFriendInfoByUid(p.uid()) != null, 5000));
		return p;
	}

	private static IMClientManager im()
	{
		return MyApplication.getInstance2().getIMClientManager();
	}

	/** Launches the next activity that the app started, keeping its controller. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> next() throws Exception
	{
		Intent it = shadowOf(app()).getNextStartedActivity();
		// Opens the component of the most recently started intent with that intent; a start must
		// have happened first, or it is null here.
		ActivityController<Activity> c = open((Class<Activity>) Class.forName(it.getComponent().getClassName()), it);
		idle(300);
		return c;
	}

	private List<Message> msgs()
	{
		return im().getMessagesProvider().getMessages(app(), peer.uid()).getDataList();
	}

	private Message last()
	{
		List<Message> l = msgs();
		// Returns null when the chat holds no messages.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The row that the chat list shows for position i. */
	private View row(int i)
	{
		// The row is built fresh from the adapter with no view to reuse, so its listeners are the
		// ones the adapter sets for that position.
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		return lv.getAdapter().getView(i, null, lv);
	}

	private String rowText(int i)
	{
		return texts(row(i)).toString();
	}

	private void tap(int i)
	{
		row(i).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		idle(300);
	}

	/** Hands the result that the child screen set back to the chat, as the platform does. */
	private void back(Activity child)
	{
		// Delivers the child screen's result to the chat through its original intent, since
		// Robolectric does not return it on its own.
		shadowOf(chat).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(300);
	}

	/** The next friend-chat message of this type that the peer receives (read receipts skipped). */
	private MsgBodyRoot peerGets(int ty)
	{
		// Reads up to 20 messages of type 3 that the peer receives, skips those whose ty differs,
		// and returns null if none of the 20 matches.
		for (int i = 0; i < 20; i++)
		{
			MsgBodyRoot b = MsgBodyRoot.parseFromSender(peer.await(3).getDataContent());
			if (b.getTy() == ty)
				return b;
		}
		return null;
	}

	/** The peer's client uploads the bytes (if any) and sends a friend-chat message of type ty. */
	private void peerSends(int ty, String m, String uploader, String fileName, byte[] bytes) throws Exception
	{
		// When uploader is null nothing is uploaded and only the message is sent.
		if (uploader != null)
			assertTrue(HttpRestHelper.submitUploadFile(uploader, fileName, write(File.createTempFile("upl", null), bytes)).isSuccess());
		peer.send(me, new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(peer.uid(), me, m, ty)), 3);
	}

	private static byte[] read(String path) throws Exception
	{
		return Files.readAllBytes(new File(path).toPath());
	}

	private static File write(File f, byte[] bytes) throws Exception
	{
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** What the server hands out for this file name. */
	private static byte[] download(String downloader, String name) throws Exception
	{
		// Fails the test if the server does not serve the file; otherwise returns its bytes.
		File f = File.createTempFile("dl0", null);
		assertTrue(HttpRestHelper.downloadFile(HttpRestHelper.getDownloadUrl(downloader, name), f, null));
		return Files.readAllBytes(f.toPath());
	}

	private static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	private static String dialogText()
	{
		// The toString of the list of texts, which the callers search with contains.
		return texts(latestDialog().getWindow().getDecorView()).toString();
	}

	private static void ok()
	{
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
	}

	private View bar()
	{
		return chat.findViewById(R.id.chatting_list_view_realTimeVoiceOprLL);
	}
}
