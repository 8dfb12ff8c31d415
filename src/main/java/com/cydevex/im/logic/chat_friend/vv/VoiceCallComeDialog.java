/*
 * Shows the incoming voice-call prompt for one caller and answers it with an accept or reject
 * signal through MessageHelper, reporting each outcome to subclasses through the empty fire hooks.
 * show() sets the static beCalling flag and installs a signal observer on the app's trans-data
 * listener. close() clears both and dismisses the dialog. Accepting, rejecting and a caller-side
 * end signal all go through close() before doing anything else. The flag is static, so it is
 * shared by every instance.
 */
package com.cydevex.im.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.eva.android.widget.WidgetUtils;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 语音来电窗：接听或拒绝好友的语音通话请求（并发送对应的应答信令）；呼叫方放弃时自动关闭。
 */
public class VoiceCallComeDialog extends Dialog
{
	/** 是否正在显示来电窗 */
	private static boolean beCalling = false;

	private Activity activity = null;
	private String callerUid = null;

	/**
	 * Reads the static flag, which only show() sets to true and only close() sets back to false.
	 */
	public static boolean isBeCalling()
	{
		return beCalling;
	}

	public VoiceCallComeDialog(Activity activity, String callerUid)
	{
		super(activity);
		this.activity = activity;
		this.callerUid = callerUid;
		// Not cancelable, so back presses and outside taps cannot dismiss the window; the buttons
		// and the signal observer each go through close(), which resets the flag and detaches the
		// observer.
		setCancelable(false);
		setContentView(R.layout.voice_call_dialog);
		((TextView)findViewById(R.id.voice_call_dialog_hintView)).setText(MessageFormat.format(
				activity.getString(R.string.real_time_chat_be_calling), RealTimeVoiceWrapper.friendName(activity, callerUid)));
		// close() runs first, so the flag and observer are already cleared when the hooks run. A
		// send result of 0 counts as success; any other value shows an error toast and calls the
		// error hook instead of fireAcceptExtra.
		findViewById(R.id.voice_call_dialog_acceptBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				fireAcceptPreExtra();
				if(MessageHelper.sendVideoAndVoiceRequest$Accept_to$a(VoiceCallComeDialog.this.activity, VoiceCallComeDialog.this.callerUid, "voice") == 0)
					fireAcceptExtra();
				else
				{
					WidgetUtils.showToast(VoiceCallComeDialog.this.activity, VoiceCallComeDialog.this.activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					fireAcceptAndSendMesageButErrorExtra();
				}
			}
		});
		// The reject signal's return value is not checked, so fireRejectExtra runs whether or not
		// the send succeeded.
		findViewById(R.id.voice_call_dialog_endBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(VoiceCallComeDialog.this.activity, VoiceCallComeDialog.this.callerUid, "voice");
				fireRejectExtra();
			}
		});
	}

	@Override
	public void show()
	{
		super.show();
		// The flag is set only after super.show(). The observer stays installed on the shared
		// listener until close() replaces it with null.
		beCalling = true;
		// 呼叫方放弃（或结束）时关闭来电窗
		MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				// Each signal is an Object[] whose index 0 is compared with the caller uid and
				// whose index 1 is unboxed to the type. Only types 18 and 14 from this caller
				// close the window; for example, a type-18 signal from another uid is ignored.
				Object[] signal = (Object[])data;
				int typeu = (Integer)signal[1];
				if(callerUid.equals(signal[0]) && (typeu == 18 || typeu == 14))
				{
					close();
					WidgetUtils.showToast(activity, activity.getString(R.string.real_time_chat_ended), WidgetUtils.ToastType.WARN);
				}
			}
		});
	}

	/**
	 * Clears the flag, detaches the observer, then dismisses the dialog; every exit path calls
	 * this first.
	 */
	private void close()
	{
		beCalling = false;
		MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(null);
		dismiss();
	}

	/** 已拒绝（拒绝信令已发出） */
	protected void fireRejectExtra()
	{
	}

	/** 接听前（发出接听信令之前） */
	protected void fireAcceptPreExtra()
	{
	}

	/** 已接听（接听信令发送成功） */
	protected void fireAcceptExtra()
	{
	}

	/** 已接听但接听信令发送失败 */
	protected void fireAcceptAndSendMesageButErrorExtra()
	{
	}
}
