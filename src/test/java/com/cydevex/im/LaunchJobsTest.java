/*
 * Robolectric tests that drive the app's launch flow from the launcher intent. They cover the
 * splash with storage granted or denied, the native login form (registration, validation,
 * remembered credentials, forgot-password), IM login and logout sent through the Flutter bridge,
 * exit from the portal, the crash handler, the portal's tabs and incoming calls, and a process
 * restored straight into the portal. Helpers such as launch, idle, followNext, waitFor, texts,
 * registerAndLogin, signIn and Peer come from AppDriver through the static import. Login and
 * presence go through real HTTP and IM servers, so most checks poll with waitFor under a timeout
 * instead of asserting at once.
 */
package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.flutter.HiFlutterActivity;
import com.cydevex.im.logic.launch.AppStart;
import com.cydevex.im.logic.launch.ForgotPasswordActivity;
import com.cydevex.im.logic.launch.LoginActivity;
import com.cydevex.im.logic.launch.PortalActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.eva.android.AppManager;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.android.event.ChatBaseEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** The launch jobs: the start, the login form, login from Flutter, logout and exit, the portal. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest
{
	/**
	 * Both storage permissions the splash checks; start grants or denies them together, never one
	 * alone.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Runs after every test: AppDriver's closeAll first, then AppManager finishes every activity
	 * it tracks, so no screen from one test is still open in the next.
	 */
	@After
	public void logout()
	{
		closeAll();
		AppManager.getAppManager().finishAllActivity();
	}

	/** The launcher's start: the splash fades in, then asks for storage. */
	private AppStart start(boolean grant)
	{
		// Permissions are set on the shadow application before the launch, so the splash reads the
		// chosen state on its first check.
		if (grant)
			shadowOf(app()).grantPermissions(STORAGE);
		else
			shadowOf(app()).denyPermissions(STORAGE);
		// The intent the package manager returns for the app's launcher entry, the same one a tap
		// on the app icon sends.
		AppStart a = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// Lets the splash's delayed work run; after this the tests expect either a pending
		// permission request or the next screen already started.
		idle(1700);
		return a;
	}

	/** The start, then the login form opened by name as another screen would. */
	private Activity flutterMain;

	/**
	 * Records the screen opened after the splash in flutterMain so the exit tests can check that
	 * it closes along with the form. The form is then opened by class name, not through the app's
	 * own navigation.
	 */
	private LoginActivity openLoginForm()
	{
		start(true);
		flutterMain = followNext();
		return launch(new Intent(Intent.ACTION_MAIN).setClassName(app(), LoginActivity.class.getName()));
	}

	/**
	 * The idle after the click lets posted handler work run before the caller asserts on the
	 * result.
	 */
	private static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		idle(100);
	}

	/**
	 * The generic findViewById casts to EditText, so an id whose view is not an EditText fails
	 * with ClassCastException here.
	 */
	private static EditText field(Activity a, int id)
	{
		return a.findViewById(id);
	}

	/** Fills the form, logs in and waits for the form to close: the portal. */
	private static PortalActivity submit(LoginActivity form, String uid, String psw)
	{
		field(form, R.id.login_form_uidEdit).setText(uid);
		field(form, R.id.login_form_passwordEdit).setText(psw);
		click(form, R.id.login_form_submigBtn);
		// Login goes through the server, so up to 8 s are allowed for the form to finish; the cast
		// below fails if the form started any screen other than the portal.
		assertTrue(waitFor(form::isFinishing, 8000));
		return (PortalActivity) followNext();
	}

	/**
	 * Pairs the varargs as key, value, key, value: flutter("getVal", "key", "userId") dispatches
	 * {key=userId}. An odd count throws ArrayIndexOutOfBounds at kv[i + 1], and a non-String key
	 * throws ClassCastException. The call is dispatched on the HiFlutterBridge channel as if from
	 * Dart, and the recorded result carries the handler's value.
	 */
	private static MethodChannel.RecordedResult flutter(String method, Object... kv)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		MethodChannel.RecordedResult r = MethodChannel.dispatchFromDart("HiFlutterBridge", method, args);
		idle(200);
		return r;
	}

	/** The answer of the IM server to a login with this uid and token, from another client. */
	private static int imLoginAnswer(ClientCoreSDK client, String uid, String token)
	{
		return imLoginAnswer(client, uid, token, true);
	}

	/**
	 * Logs a separate ClientCoreSDK in and returns the code that its onLoginResponse reports.
	 * Integer.MIN_VALUE means "no answer yet", so if no answer comes within 5 s that value is
	 * returned, and callers that test != 0 count it as not accepted. With logout false the client
	 * stays connected for later sends.
	 */
	private static int imLoginAnswer(ClientCoreSDK client, String uid, String token, boolean logout)
	{
		// A one-element array, so the anonymous listener can write the code that this method later
		// reads.
		int[] code = {Integer.MIN_VALUE};
		client.setChatBaseEvent(new ChatBaseEvent() {
			public void onLoginResponse(int c) { code[0] = c; }
			public void onLinkClose(int c) {}
		});
		client.login(uid, token);
		waitFor(() -> code[0] != Integer.MIN_VALUE, 5000);
		if (logout)
			client.logout();
		return code[0];
	}

	private static RosterElementEntity serverView(String uid)
	{
		// The server's own record of the user, parsed from the HTTP user-info reply; the tests
		// read its nickname and its online flag from it.
		return HttpRestHelper.parseRosterElementFromServer((String) HttpRestHelper.submitGetUserInfo(uid).getReturnValue());
	}

	@Test
	public void startOpensFlutterMainPageWhenStorageGranted()
	{
		// Permissions are denied first so the splash must ask; granting them in the answer must
		// finish the splash and open the Flutter main page.
		AppStart splash = start(false);
		answerPermissions(splash, true);
		assertTrue(splash.isFinishing());
		Activity main = followNext();
		assertTrue(main instanceof HiFlutterActivity);
		assertEquals("MainPage", main.getIntent().getStringExtra("moduleName"));
		assertTrue(texts(main.getWindow().getDecorView()).contains("Flutter page: MainPage"));
	}

	@Test
	public void startWithStorageDeniedNamesPermissionsAndClosesOnConfirm()
	{
		// Denied storage: no dialog may show before the answer. The dialog that follows must name
		// both permissions and keep the splash open until its positive button is pressed, and then
		// no further screen may start.
		AppStart splash = start(false);
		assertNull(latestDialog());
		answerPermissions(splash, false);
		AlertDialog d = (AlertDialog) latestDialog();
		String text = String.join(" ", texts(d.getWindow().getDecorView()));
		assertTrue(text, text.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && text.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		assertFalse(splash.isFinishing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(splash.isFinishing());
		assertNull(followNext());
	}

	@Test
	public void loginFormRegistersLogsInToPortalAndRemembersCredentials()
	{
		LoginActivity form = openLoginForm();
		click(form, R.id.login_form_registerBtn);
		// The form starts the register screen; the test launches it from that intent, then hands
		// its result back to the form itself.
		Intent toRegister = shadowOf(app()).getNextStartedActivity();
		Activity reg = launch(toRegister);
		field(reg, R.id.register_form_nicknameEdit).setText("formUser");
		field(reg, R.id.register_form_passwordEdit).setText("secret1");
		click(reg, R.id.register_form_submitBtn);
		assertTrue(waitFor(reg::isFinishing, 5000));
		// Robolectric does not return a finished activity's result to its caller, so it is
		// delivered here; the form then fills in the new uid and the password.
		shadowOf(form).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		String uid = field(form, R.id.login_form_uidEdit).getText().toString();
		assertEquals("formUser", serverView(uid).getNickname());
		assertEquals("secret1", field(form, R.id.login_form_passwordEdit).getText().toString());

		PortalActivity portal = submit(form, uid, "secret1");
		assertFalse(portal.isFinishing());
		assertTrue(ClientCoreSDK.getInstance().isLoggedIn());
		assertEquals(uid, MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid());

		// A fresh form must come up prefilled with the uid and password saved by the successful
		// login.
		LoginActivity again = launch(new Intent(Intent.ACTION_MAIN).setClassName(app(), LoginActivity.class.getName()));
		assertEquals(uid, field(again, R.id.login_form_uidEdit).getText().toString());
		assertEquals("secret1", field(again, R.id.login_form_passwordEdit).getText().toString());
		click(again, R.id.login_form_forgotPswBtn);
		Activity forgot = followNext();
		assertTrue(forgot instanceof ForgotPasswordActivity);
		assertTrue(String.join(" ", texts(forgot.getWindow().getDecorView())).contains(MyApplication.RBCHAT_OFFICAL_MAIL));
	}

	@Test
	public void loginFormRefusesEmptyFieldsAndWrongPassword()
	{
		// Field validation runs before any network call. An empty uid sets an error on the uid
		// field; with a uid and an empty password the password field gets the error, and no toast
		// appears.
		LoginActivity form = openLoginForm();
		String uid = registerAndLogin("launchWrong", "pw123")[0];
		click(form, R.id.login_form_submigBtn);
		assertEquals(form.getString(R.string.login_form_validate_login_name_empty), String.valueOf(field(form, R.id.login_form_uidEdit).getError()));
		field(form, R.id.login_form_uidEdit).setText(uid);
		click(form, R.id.login_form_submigBtn);
		assertEquals(form.getString(R.string.login_form_validate_login_psw_length_less_six), String.valueOf(field(form, R.id.login_form_passwordEdit).getError()));
		assertNull(ShadowToast.getTextOfLatestToast());

		field(form, R.id.login_form_passwordEdit).setText("pw124");
		click(form, R.id.login_form_submigBtn);
		// The wrong password reaches the server, so the failure shows up only as a toast, polled
		// for up to 5 s.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		// After the failure the form must stay open, the IM client logged out, and no new screen
		// started.
		idle(500);
		assertFalse(form.isFinishing());
		assertFalse(ClientCoreSDK.getInstance().isLoggedIn());
		assertNull(followNext());

		// Back on the form, confirmed, closes the whole app
		form.onBackPressed();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming exit must close the form and also the Flutter main page opened before it.
		assertTrue(waitFor(form::isFinishing, 3000));
		assertTrue(flutterMain instanceof HiFlutterActivity && flutterMain.isFinishing());
	}

	@Test
	public void flutterLogsInAndReadsValues()
	{
		start(true);
		followNext();
		// registerAndLogin returns the uid and the raw JSON of the HTTP login, which
		// imServerConnector takes as jsonData.
		String[] login = registerAndLogin("launchFlutter", "pw123");
		flutter("goToNative", "action", "imServerConnector", "uid", login[0], "pwd", "pw123", "jsonData", login[1]);
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 5000));
		assertEquals(login[0], ClientCoreSDK.getInstance().getCurrentLoginUserId());

		// Values saved by the connector are read back through getVal; lastPage stays empty until a
		// saveVal stores it.
		assertEquals(login[0], flutter("getVal", "key", "userId").value);
		assertEquals("pw123", flutter("getVal", "key", "pwd").value);
		assertEquals("1", flutter("getVal", "key", "AutoLogin").value);
		assertEquals("launchFlutter", flutter("getVal", "key", "user_nickName").value);
		assertEquals("1", flutter("getVal", "key", "user_sex").value);
		assertEquals("", flutter("getVal", "key", "lastPage").value);
		flutter("goToNative", "action", "saveVal", "key", "lastPage", "val", "contacts");
		assertEquals("contacts", flutter("getVal", "key", "lastPage").value);

		// imLogin: the IM login alone, with the token that the HTTP login issued
		ClientCoreSDK.getInstance().logout();
		// The token is parsed from the same HTTP login JSON; only the IM connection is made again,
		// not the HTTP login.
		flutter("goToNative", "action", "imLogin", "uid", login[0], "token", HttpRestHelper.parseRosterElementFromServer(login[1]).getToken());
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 5000));
	}

	@Test
	public void backOnPortalConfirmedLogsOutOnBothServersAndExits()
	{
		// Back on the portal opens an exit prompt: the negative button keeps the session and the
		// screen, the positive one logs out of both servers and closes the app.
		LoginActivity form = openLoginForm();
		String uid = registerAndLogin("launchLeaver", "pw123")[0];
		PortalActivity portal = submit(form, uid, "pw123");
		// Read before the logout, which clears the local user info that holds this token.
		String token = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getToken();
		assertTrue(serverView(uid).isOnline());

		portal.onBackPressed();
		AlertDialog d = (AlertDialog) latestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains(portal.getString(R.string.login_form_exit_app_tip)));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(300);
		assertTrue(ClientCoreSDK.getInstance().isLoggedIn());
		assertFalse(portal.isFinishing());

		portal.onBackPressed();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(portal::isFinishing, 5000));
		assertTrue(flutterMain.isFinishing());
		assertFalse(ClientCoreSDK.getInstance().isLoggedIn());
		assertNull(MyApplication.getInstance2().getIMClientManager().getLocalUserInfo());
		// The server's online flag can lag behind the local logout, so it is polled.
		assertTrue(waitFor(() -> !serverView(uid).isOnline(), 3000));
		// A new ClientCoreSDK, so the app's singleton is not touched: the old token must no longer
		// be accepted, and the check repeats for up to 3 s.
		assertTrue(waitFor(() -> imLoginAnswer(new ClientCoreSDK(), uid, token) != 0, 3000));
	}

	@Test
	public void flutterLoginOutLogsOutKeepsTheAppAndAllowsLoginAgain()
	{
		start(true);
		Activity flutterMain = followNext();
		// loginOut from Flutter must end the IM session and set AutoLogin to "0" while the Flutter
		// main page stays open.
		RosterElementEntity me = signIn("launchOutIn");
		flutter("goToNative", "action", "loginOut");
		// Both conditions are in one wait because the logout and the saved flag may settle at
		// different times.
		assertTrue(waitFor(() -> !ClientCoreSDK.getInstance().isLoggedIn() && "0".equals(flutter("getVal", "key", "AutoLogin").value), 3000));
		assertFalse(flutterMain.isFinishing());
		assertTrue(waitFor(() -> imLoginAnswer(new ClientCoreSDK(), me.getUser_uid(), me.getToken()) != 0, 3000));

		// A fresh HTTP login gives the JSON that reconnecting needs; the old JSON's token was
		// refused above.
		String json = (String) HttpRestHelper.submitLoginToServer(me.getUser_uid(), "pw123").getReturnValue();
		flutter("goToNative", "action", "imServerConnector", "uid", me.getUser_uid(), "pwd", "pw123", "jsonData", json);
		assertTrue(waitFor(() -> ClientCoreSDK.getInstance().isLoggedIn(), 5000));
		// After logging in again, the app's base event listener must be the one attached to the
		// SDK singleton.
		assertSame(MyApplication.getInstance2().getIMClientManager().getBaseEventListener(), ClientCoreSDK.getInstance().getChatBaseEvent());
	}

	@Test
	public void crashHandlerClosesTheAppAndDoesNotFailItself() throws Exception
	{
		start(true);
		Activity flutterMain = followNext();
		// A crash on a worker thread, handed to the default handler as the runtime does; the first app of this JVM
		// found no default handler to pass it on to.
		Throwable[] fromHandler = {null};
		// The handler is called on a worker thread, and anything it throws is kept for the
		// assertion below.
		Thread t = new Thread(() -> {
			try { Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom")); }
			catch (Throwable e) { fromHandler[0] = e; }
		});
		t.start();
		// join makes sure the handler has returned before its outcome is checked.
		t.join();
		idle(100);
		assertNull(fromHandler[0]);
		// The handler must close the app's screens without throwing anything of its own.
		assertTrue(flutterMain.isFinishing());
	}

	@Test
	public void portalShowsThreeTabsBindsServiceAndTakesCallsWhileResumed()
	{
		LoginActivity form = openLoginForm();
		String uid = registerAndLogin("launchPortal", "pw123")[0];
		PortalActivity portal = submit(form, uid, "pw123");
		Peer caller = new Peer("launchCaller");

		// Robolectric's TabHost keeps the tabs as specs: each tab's content is opened here as the tab host would
		ShadowTabHost tabs = shadowOf(portal.getTabHost());
		// Tab tags are the localized tab names; shown holds, per tab, the expected activity class
		// name or a text on the Flutter page.
		String[] names = {portal.getString(R.string.portal_activity_news), portal.getString(R.string.portal_activity_partner), portal.getString(R.string.portal_activity_more)};
		String[] shown = {"AlarmsActivity", "Flutter page: ContactsPage", "Flutter page: MinePage"};
		for (int i = 0; i < 3; i++)
		{
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(names[i]));
			assertEquals(List.of(names[i]), texts(spec.getIndicatorAsView()));
			Activity content = launch(spec.getContentAsIntent());
			// The first tab is matched by its class name, the Flutter tabs by the page text the
			// test double shows.
			assertTrue(content.getClass().getSimpleName().equals(shown[i]) || texts(content.getWindow().getDecorView()).contains(shown[i]));
		}
		// The portal binds exactly one service.
		assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());

		// A "voice" message of type 17 from another client makes the resumed portal start
		// FriendChattingActivity with the caller's uid and __beCalling__ set.
		caller.send(uid, "voice", 17);
		Intent[] next = {null};
		// getNextStartedActivity removes the intent it returns, so the polled value is kept in
		// next[0] instead of being read twice.
		assertTrue(waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, 3000));
		Intent call = next[0];
		assertEquals(FriendChattingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(caller.uid(), call.getStringExtra("__friendUID__"));
		assertTrue(call.getBooleanExtra("__beCalling__", false));

		// paused (another screen in front), the portal takes no call
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(portal);
		caller.send(uid, "voice", 17);
		idle(300);
		// Once paused, the same message must start nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void portalRestoredWithoutTheStartRelaunchesTheStart()
	{
		// The process was recreated straight into the portal (flag still -1): it goes through the launcher again.
		int flag = MyApplication.appHearthCheckFlag;
		// The finally block puts the flag back so later tests in the same JVM see the value they
		// expect.
		MyApplication.appHearthCheckFlag = -1;
		try
		{
			PortalActivity portal = launch(new Intent(app(), PortalActivity.class));
			// The portal finishes during its own launch, binds no service, and starts AppStart in
			// a new task.
			assertTrue(portal.isFinishing());
			assertNotSame(portal, AppManager.getAppManager().currentActivity());
			assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
			Intent next = shadowOf(app()).getNextStartedActivity();
			assertEquals(AppStart.class.getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		finally
		{
			MyApplication.appHearthCheckFlag = flag;
		}
	}

	@Test
	public void imLoginLoadsRosterAndGroupsAndLinkLossMarksFriendsOffline()
	{
		start(true);
		followNext();
		String[] me = registerAndLogin("launchOwner", "pw123");
		// The IM token comes from the HTTP login JSON; the app and the second phone both log in
		// with it.
		String token = HttpRestHelper.parseRosterElementFromServer(me[1]).getToken();
		Peer friend = new Peer("launchFriend");
		friend.befriend(me[0]);
		// the owner agrees on another phone before the app logs in
		ClientCoreSDK phone = new ClientCoreSDK();
		// The test takes 0 as the accepted login; logout is false so the phone can still send the
		// agreement.
		assertEquals(0, imLoginAnswer(phone, me[0], token, false));
		CMDBody4ProcessFriendRequest agree = new CMDBody4ProcessFriendRequest();
		agree.setLocalUserUid(me[0]);
		agree.setFriendUserUid(friend.uid());
		phone.send("0", new Gson().toJson(agree), true, null, 8);
		// Gives the agreement time to reach the server before the phone logs out.
		idle(300);
		phone.logout();
		GroupMemberEntity m = new GroupMemberEntity();
		m.setUser_uid(me[0]);
		// The friend creates a group with the owner as its only listed member; its id is checked
		// in the app's group list below.
		String gid = HttpRestHelper.parseCreateGroupFromServer((String) HttpRestHelper.submitCreateGroupToServer(friend.uid(), "launchFriend"
				, new ArrayList<>(List.of(m))).getReturnValue()).getG_id();

		flutter("goToNative", "action", "imServerConnector", "uid", me[0], "pwd", "pw123", "jsonData", me[1]);
		IMClientManager imc = MyApplication.getInstance2().getIMClientManager();
		// Roster and groups load after the IM login, so both are polled together.
		assertTrue(waitFor(() -> imc.getFriendsListProvider().isUserInRoster(friend.uid()) && imc.getGroupsProvider().isInGroupList(gid), 5000));
		assertTrue(imc.getFriendsListProvider().getFriendInfoByUid(friend.uid()).isOnline());

		// the same user logs in on another phone: the server closes the app's link
		assertEquals(0, imLoginAnswer(phone, me[0], token, false));
		// Logging the same user in elsewhere closes the app's link; every friend must then show
		// offline and the online count must be 0.
		assertTrue(waitFor(() -> !imc.getFriendsListProvider().getFriendInfoByUid(friend.uid()).isOnline(), 3000));
		assertFalse(ClientCoreSDK.getInstance().isLoggedIn());
		assertEquals(0, imc.getFriendsListProvider().onlineCount());
		phone.logout();
	}
}
