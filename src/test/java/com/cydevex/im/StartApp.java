package com.cydevex.im;

import static com.cydevex.im.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.widget.TabHost;
import android.content.Intent;

import com.cydevex.im.logic.launch.AppStart;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * The start: the stand-in server, then MyApplication and AppStart under Robolectric, each following screen printed and
 * saved as a PNG under target/screens. System properties:
 * start.deny=true      deny the storage permission;
 * start.user=name:pwd  register and log in that user over HTTP, as the Flutter login page does, then imServerConnector;
 * start.calls=JSON     a list of {"method": args} sent on the "HiFlutterBridge" channel as the Flutter page would;
 * start.open=Name      open that activity of the manifest (simple class name) as another screen would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	private int screens = 0;
	/** Whole numbers as Integer, as Flutter's codec hands a Dart int to the app (Gson alone makes them Double). */
	private static final Gson FLUTTER_JSON = new GsonBuilder().setObjectToNumberStrategy(in -> {
		double d = in.nextDouble();
		return d == Math.rint(d) ? (Number) Integer.valueOf((int) d) : (Number) Double.valueOf(d);
	}).create();

	@Test
	public void start() throws Exception
	{
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (Boolean.getBoolean("start.deny"))
			shadowOf(app()).denyPermissions(perms);
		else
			shadowOf(app()).grantPermissions(perms);

		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity splash = launch(launcher);
		show(splash);
		idle(2000);
		if (Boolean.getBoolean("start.deny"))
			answerPermissions(splash, false);
		follow();

		String user = System.getProperty("start.user", "");
		if (!user.isEmpty())
		{
			String[] u = user.split(":", 2), login = registerAndLogin(u[0], u[1]);
			System.out.println("registered " + u[0] + " as uid " + login[0]);
			call("goToNative", Map.of("action", "imServerConnector", "uid", login[0], "pwd", u[1], "jsonData", login[1]));
		}
		String calls = System.getProperty("start.calls", "");
		if (!calls.isEmpty())
			for (Map<String, Object> c : (List<Map<String, Object>>) FLUTTER_JSON.fromJson(calls, List.class))
				for (Map.Entry<String, Object> e : c.entrySet())
					call(e.getKey(), e.getValue());

		String open = System.getProperty("start.open", "");
		if (!open.isEmpty())
		{
			Intent it = new Intent(Intent.ACTION_MAIN).setClassName(app(), manifestClass(open));
			show(launch(it));
			follow();
		}
	}

	private void call(String method, Object args)
	{
		System.out.println("\n>> " + method + " " + args);
		MethodChannel.RecordedResult r = MethodChannel.dispatchFromDart("HiFlutterBridge", method, args);
		idle(1500);
		System.out.println("<< " + (r == null ? "no Flutter page listens" : r));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (MethodChannel.Invocation i : MethodChannel.invokedToDart)
			System.out.println("to Dart: " + i);
		MethodChannel.invokedToDart.clear();
		follow();
	}

	private void follow()
	{
		for (Activity a = followNext(); a != null; a = followNext())
		{
			show(a);
			idle(1500);
		}
		Dialog d = latestDialog();
		if (d != null)
		{
			System.out.println("dialog: " + texts(d.getWindow().getDecorView()));
			savePng(d.getWindow().getDecorView(), (++screens) + "-dialog");
		}
	}

	private void show(Activity a)
	{
		idle(200);
		String name = (++screens) + "-" + a.getClass().getSimpleName();
		System.out.println("\n== screen " + name + (a.isFinishing() ? " (finished)" : ""));
		System.out.println("   texts: " + texts(a.getWindow().getDecorView()));
		System.out.println("   saved: " + savePng(a.getWindow().getDecorView(), name));
		// Robolectric's TabHost only records its tabs: each tab's indicator is printed and its content shown as a screen
		if (a instanceof TabActivity)
			for (int tag : new int[]{R.string.portal_activity_news, R.string.portal_activity_partner, R.string.portal_activity_more})
			{
				TabHost.TabSpec spec = shadowOf(((TabActivity) a).getTabHost()).getSpecByTag(a.getString(tag));
				System.out.println("   tab " + texts(shadowOf(spec).getIndicatorAsView()) + ":");
				show(launch(shadowOf(spec).getContentAsIntent()));
			}
	}

	private String manifestClass(String simpleName) throws Exception
	{
		for (android.content.pm.ActivityInfo i : app().getPackageManager().getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities)
			if (i.name.endsWith("." + simpleName))
				return i.name;
		throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
	}
}
