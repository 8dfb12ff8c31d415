/*
 * Runs the caller side of a voice call. show() installs an observer for the friend's replies and
 * then sends the request signal; the end button sends an abort signal. Every way out calls end():
 * accept (type 19), reject (type 20), a failed request send and the end button. end() detaches the
 * observer, dismisses the dialog and calls fireEndExtra. Subclasses supply that hook and
 * fireWhenFriendAccept.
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
 * 语音呼叫（呼出）等待窗：显示时向好友发出通话请求信令，等待对方接听或拒绝，或由本方取消。
 */
public abstract class VoiceCallOutDialog extends Dialog
{
	private Activity activity = null;
	private String friendUid = null;

	public VoiceCallOutDialog(Activity activity, String friendUid)
	{
		super(activity);
		this.activity = activity;
		this.friendUid = friendUid;
		setCancelable(false);
		setContentView(R.layout.voice_call_dialog);
		((TextView)findViewById(R.id.voice_call_dialog_hintView)).setText(MessageFormat.format(
				activity.getString(R.string.real_time_chat_calling_out), RealTimeVoiceWrapper.friendName(activity, friendUid)));
		// The incoming-call layout is reused, so its accept button is hidden and only the end
		// button remains.
		findViewById(R.id.voice_call_dialog_acceptBtn).setVisibility(View.GONE);
		findViewById(R.id.voice_call_dialog_endBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 放弃本次呼叫
				MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(VoiceCallOutDialog.this.activity, VoiceCallOutDialog.this.friendUid, "voice");
				end();
			}
		});
	}

	@Override
	public void show()
	{
		super.show();
		// The observer is installed before the request is sent, so a reply that arrives right
		// after sending already finds it. Signals whose index-0 uid is not this friend are
		// dropped.
		MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				Object[] signal = (Object[])data;
				if(!friendUid.equals(signal[0]))
					return;
				int typeu = (Integer)signal[1];
				// 对方接听
				if(typeu == 19)
				{
					// end() runs before fireWhenFriendAccept, so by the time the accept hook runs
					// the dialog is dismissed and fireEndExtra has already been called.
					end();
					fireWhenFriendAccept();
				}
				// 对方拒绝
				else if(typeu == 20)
				{
					end();
					WidgetUtils.showToast(activity, activity.getString(R.string.real_time_chat_friend_rejected), WidgetUtils.ToastType.WARN);
				}
			}
		});
		// A non-zero return means the request was not sent; the window closes at once through
		// end() and shows an error toast.
		if(MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(activity, friendUid, "voice") != 0)
		{
			end();
			WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
		}
	}

	/**
	 * The single exit for every outcome: detaches the observer from the shared listener, dismisses
	 * the dialog, then notifies the subclass.
	 */
	private void end()
	{
		MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(null);
		dismiss();
		fireEndExtra();
	}

	/** 对方已接听 */
	protected abstract void fireWhenFriendAccept();

	/** 本次呼叫结束（接听、拒绝或取消）时 */
	protected abstract void fireEndExtra();
}
