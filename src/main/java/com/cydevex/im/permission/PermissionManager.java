/*
 * Requests Android runtime permissions and reports the outcome through a granted and an optional
 * denied observer. If everything is already held, the granted call is posted to the main looper,
 * so it runs later on the main thread rather than inside the call. Otherwise one pending answer is
 * stored in a static field and the system prompt starts; the hosting Activity must forward its
 * result to onRequestPermissionsResult. A second request that also needs the prompt overwrites the
 * first, whose observers are then never called.
 */
package com.cydevex.im.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 运行时权限申请。已授权则直接回调granted；否则向系统申请，待用户答复（经Activity的onRequestPermissionsResult转入）后再检查：
 * 全部授权回调granted，否则以被拒权限名的List&lt;String&gt;回调denied（denied可为null）。
 */
public class PermissionManager
{
	private static final int REQUEST_CODE = 0x7e01;
	/** 已向系统申请、尚待用户答复的那次申请 */
	private static Runnable pending = null;

	/**
	 * @param unusedFlag 调用方传入的附加标志，这里不影响申请流程
	 */
	public static void requestPermission_STORAGE(Activity activity, Observer granted, Observer denied, boolean unusedFlag)
	{
		request(activity, granted, denied, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void requestPermission_RECORD_AUDIO(Activity activity, Observer granted, Observer denied)
	{
		request(activity, granted, denied, Manifest.permission.RECORD_AUDIO);
	}

	public static void requestPermission_CAMERA_$_RECORD_AUDIO(Activity activity, Observer granted, Observer denied)
	{
		request(activity, granted, denied, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	private static void request(final Activity activity, final Observer granted, final Observer denied, final String... permissions)
	{
		// The answer re-reads the grant state when it runs instead of using the system's result
		// arrays.
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				ArrayList<String> deniedList = deniedOf(activity, permissions);
				if(deniedList.isEmpty())
					granted.update(null, null);
				else if(denied != null)
					denied.update(null, deniedList);
			}
		};
		if(deniedOf(activity, permissions).isEmpty())
			new Handler(Looper.getMainLooper()).post(answer);
		else
		{
			pending = answer;
			activity.requestPermissions(permissions, REQUEST_CODE);
		}
	}

	/** 申请权限的Activity在onRequestPermissionsResult中转入用户的答复：此时才回调granted或denied */
	public static void onRequestPermissionsResult(int requestCode)
	{
		Runnable answer = pending;
		if(requestCode != REQUEST_CODE || answer == null)
			return;
		// Cleared before running so a repeated forward does nothing.
		pending = null;
		answer.run();
	}

	private static ArrayList<String> deniedOf(Activity activity, String... permissions)
	{
		ArrayList<String> deniedList = new ArrayList<String>();
		for(String p : permissions)
		{
			// Any state other than granted counts as denied, kept in argument order.
			if(activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				deniedList.add(p);
		}
		return deniedList;
	}
}
