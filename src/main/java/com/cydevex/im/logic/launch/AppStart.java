/*
 * Splash screen for app launch. It warms a Flutter engine under the id "main" and closes a
 * redundant launcher copy of itself. It records in MyApplication.appHearthCheckFlag that the
 * normal launch path ran, then fades in the start layout. When the fade ends it asks for storage
 * permission. A grant routes to the Flutter "MainPage" and finishes this activity. A denial shows
 * a non-cancelable dialog that finishes it once acknowledged. Permission results come back through
 * onRequestPermissionsResult, which hands the request code to PermissionManager so it can call the
 * matching observer.
 */
package com.cydevex.im.logic.launch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.flutter.HiFlutterCacheManager;
import com.cydevex.im.logic.flutter.PageRouter;
import com.cydevex.im.permission.PermissionManager;
import com.eva.android.ToolKits;
import com.eva.android.widget.BaseActivity;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.android.x.XToolKits;
import com.jaeger.library.StatusBarUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppStart extends BaseActivity {
	public static String SHAREDPREFERENCES_NAME = "first_pref";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		/** flutter init**/
		 HiFlutterCacheManager.getInstance().initFlutterEngine(this, "main");
		// A launcher MAIN intent reaching an activity that is not the task root means other
		// activities already sit below it in this task, so this extra copy is finished.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
				if (action.equals(Intent.ACTION_MAIN)) {
					finish();
				}
			}
		}

		// PortalActivity treats only the value -1 as an abnormal-restart state, so setting 1 here
		// lets a process that came through this screen take the normal startup path there.
		MyApplication.appHearthCheckFlag = 1;

		XToolKits.setStatusBarTranslucent(this, true);
		//启动页最上方状态栏渐变透明处理
		StatusBarUtil.setTransparent(this);

		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		// The fade runs from 30% to full opacity over 1500 ms, and navigation waits for
		// onAnimationEnd, so the splash stays up for at least that long.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1500);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PermissionManager.requestPermission_STORAGE(AppStart.this, new Observer() {
					public void update(Observable o, Object arg) {
						// Grant path: the Flutter main page is opened before this splash finishes,
						// so the task is not left without a visible screen.
						PageRouter.toFlutter("MainPage");
						AppStart.this.finish();
					}
				}, new Observer() {
					@SuppressWarnings("unchecked")
					public void update(Observable o, Object arg) {
						// The denial observer's argument carries the denied permission names as a
						// List<String>.
						final List<String> nsPermissions = (List<String>)arg;
						// The template gets the app name as argument 0 and the list as argument 1;
						// MessageFormat renders the list through its toString, e.g. "[perm.A,
						// perm.B]".
						String perssionDescription = MessageFormat.format(AppStart.this.getResources().getString(R.string.rb_permission_fail_to_exite), ToolKits.getAppName(AppStart.this), nsPermissions);
						new AlertDialog.Builder(AppStart.this)
							.setCancelable(false)
							.setTitle(AppStart.this.getResources().getString(R.string.general_prompt))
							.setMessage(perssionDescription)
							.setPositiveButton(AppStart.this.getResources().getString(R.string.general_got_it), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int w) {
									AppStart.this.finish();
								}
							}).show();
					}
				}, false);
			}

		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this forwarding, PermissionManager never learns the outcome and neither observer
		// above is called.
		PermissionManager.onRequestPermissionsResult(requestCode);
	}

}
