package com.cydevex.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydevex.im.network.http.HttpRestHelper;
import com.eva.framework.dto.DataFromServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import com.cydevex.im.logic.flutter.PageRouter;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4AddFriendRequest;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.android.event.ChatMessageEvent;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Drives the app under Robolectric as the platform and the Flutter pages would: used by the start and the tests. */
public class AppDriver
{
	static { StandInServer.start(); }

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper and the clock run for ms, while the background threads (network) work in real time. */
	public static void idle(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		while (System.currentTimeMillis() < end);
	}

	public static boolean waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			idle(50);
		}
		return true;
	}

	/** Creates, starts and resumes the activity that the intent names, as the platform would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent)
	{
		try
		{
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = open(c, intent).get();
			idle(100);
			return a;
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Creates, starts and resumes the activity, kept to be destroyed by closeAll. */
	public static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent)
	{
		serveBoundServices();
		ActivityController<T> ac = Robolectric.buildActivity(c, intent);
		launched.add(ac);
		return ac.setup();
	}

	private static final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	/** Ends a test: destroys every activity it launched (their timers stop) and logs the app out of the IM server. */
	public static void closeAll()
	{
		for (ActivityController<?> c : launched)
			try { c.pause().stop().destroy(); } catch (RuntimeException e) { /* already gone */ }
		launched.clear();
		ClientCoreSDK.getInstance().logout();
	}

	/** The next activity that the app started, launched; null when none. */
	public static Activity followNext()
	{
		Intent next = shadowOf(app()).getNextStartedActivity();
		while (next != null && next.getComponent() == null)
			next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : launch(next);
	}

	/** Registers a user on the server and logs them in over HTTP, as the Flutter login page does: the user's JSON with its token. */
	public static String[] registerAndLogin(String nickname, String psw)
	{
		DataFromServer r = HttpRestHelper.submitRegisterToServer(nickname, nickname + "@mail.example", psw);
		String uid = (String) r.getReturnValue();
		DataFromServer login = HttpRestHelper.submitLoginToServer(uid, psw);
		return new String[]{uid, (String) login.getReturnValue()};
	}

	/** Signs the app in as a new user, as the Flutter login page does (imServerConnector), and waits for the IM login. */
	public static RosterElementEntity signIn(String nickname)
	{
		String[] login = registerAndLogin(nickname, "pw123");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("uid", login[0]);
		args.put("pwd", "pw123");
		args.put("jsonData", login[1]);
		PageRouter.doLogin(args);
		if (!waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 10000))
			throw new IllegalStateException("IM login of " + nickname + " failed");
		idle(300);
		return MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();
	}

	/** A second client of the IM SDK stand-in: another user on another phone. */
	public static class Peer implements ChatMessageEvent
	{
		public final ClientCoreSDK sdk = new ClientCoreSDK();
		public final RosterElementEntity user;
		public final List<Protocal> received = new CopyOnWriteArrayList<Protocal>();

		public Peer(String nickname)
		{
			String[] login = registerAndLogin(nickname, "pw123");
			user = HttpRestHelper.parseRosterElementFromServer(login[1]);
			sdk.setChatMessageEvent(this);
			sdk.login(user.getUser_uid(), user.getToken());
			if (!waitFor(sdk::isLoggedIn, 10000))
				throw new IllegalStateException("IM login of " + nickname + " failed");
		}

		public String uid()
		{
			return user.getUser_uid();
		}

		public void send(String toUid, String data, int typeu)
		{
			sdk.send(toUid, data, true, null, typeu);
			idle(300);
		}

		/** Waits for the next message of this typeu, and takes it. */
		public Protocal await(int typeu)
		{
			Protocal[] found = new Protocal[1];
			waitFor(() -> {
				for (Protocal p : received)
					if (p.getTypeu() == typeu && received.remove(p))
						return (found[0] = p) != null;
				return false;
			}, 10000);
			return found[0];
		}

		/** Asks the user to be friends, as MessageHelper does, and waits for both to be told. */
		public void befriend(String uid)
		{
			CMDBody4AddFriendRequest req = new CMDBody4AddFriendRequest();
			req.setLocalUserUid(uid());
			req.setFriendUserUid(uid);
			req.setDesc("hi");
			send("0", new Gson().toJson(req), 5);
		}

		public void onRecieveMessage(String fingerPrint, String userid, String dataContent, int typeu)
		{
			received.add(new Protocal(Protocal.DATA, userid, uid(), dataContent, fingerPrint, false, typeu));
		}

		public void onErrorResponse(int errorCode, String errorMsg)
		{
		}
	}

	/** The texts that a person sees on the view tree, in order. */
	public static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out)
	{
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps the element of the chat's "+" panel with this label. */
	public static void plusPanel(Activity chat, String label)
	{
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		android.widget.GridView g = (android.widget.GridView) ((ViewGroup) chat.findViewById(R.id.chatting_list_view_bottomContentFL)).getChildAt(0);
		for (int i = 0; i < g.getCount(); i++)
			if (((com.eva.android.widget.SimpleGridView.DefaultElementDTO) g.getItemAtPosition(i)).getTitle().equals(label))
				g.performItemClick(null, i, i);
		idle(300);
	}

	/** Taps the chat's voice button, then holds and releases the record button of the dialog that opens. */
	public static void recordVoice(Activity chat)
	{
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		idle(300);
		View rec = latestDialog().findViewById(R.id.media_send_voice_recordBtn);
		rec.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		rec.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The user's answer to the activity's last permission request, delivered as the platform does: granted (or not), then onRequestPermissionsResult. */
	public static void answerPermissions(Activity a, boolean grant)
	{
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		int[] results = new int[r.requestedPermissions.length];
		if (grant)
			shadowOf(app()).grantPermissions(r.requestedPermissions);
		else
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
		idle(300);
	}

	/** Points the HTTP root at a closed port of this machine, so uploads fail; returns the root to put back. */
	public static String httpRootDown() throws java.io.IOException
	{
		String root = System.getProperty("http.server.root");
		try (java.net.ServerSocket ss = new java.net.ServerSocket(0)) { System.setProperty("http.server.root", "http://127.0.0.1:" + ss.getLocalPort() + "/"); }
		return root;
	}

	public static Dialog latestDialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Draws the view into a PNG file. */
	public static File savePng(View v, String name)
	{
		try
		{
			int w = Math.max(v.getWidth(), 1), h = Math.max(v.getHeight(), 1);
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			File f = new File("target/screens", name + ".png");
			f.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(f))
			{
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			return f;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static Application servicesServedFor;

	/** Robolectric binds no service by itself: let bindService reach the app's GeniusService, as the platform would. */
	private static void serveBoundServices()
	{
		if (servicesServedFor == app())
			return;
		servicesServedFor = app();
		shadowOf(app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(), com.cydevex.im.service.GeniusService.class)
				, Robolectric.buildService(com.cydevex.im.service.GeniusService.class).create().get().onBind(null));
	}
}
