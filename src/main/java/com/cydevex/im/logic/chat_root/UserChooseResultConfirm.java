/*
 * Shows a confirm dialog for sending a contact card, at the moment the object is constructed. The
 * dialog holds the receiver's name and avatar, the card's nickname and uid, and an optional note.
 * Subclasses supply the avatar and the send action. OK calls doClickOK with the note text and then
 * the afterClickOK hook, and Cancel calls doClickCancel. Both hooks do nothing by default.
 */
package com.cydevex.im.logic.chat_root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;

import java.text.MessageFormat;

/**
 * 发送名片前的确认框（构造即显示）：显示接收方、名片内容，并可附言。
 */
public abstract class UserChooseResultConfirm
{
	public UserChooseResultConfirm(Activity activity, String toName, String toId, ContactMeta cm)
	{
		View v = activity.getLayoutInflater().inflate(R.layout.user_choose_result_confirm, null);
		// loadHeadIcon runs inside this constructor, before the subclass's own field initialisers
		// and constructor body, so its implementation can rely only on state available at that
		// point.
		loadHeadIcon((ImageView) v.findViewById(R.id.user_choose_result_confirm_headIcon));
		((TextView) v.findViewById(R.id.user_choose_result_confirm_toName)).setText(toName);
		((TextView) v.findViewById(R.id.user_choose_result_confirm_card)).setText(
				MessageFormat.format(activity.getString(R.string.user_choose_result_confirm_card), cm.getNickName(), cm.getUid()));
		final EditText editText = (EditText) v.findViewById(R.id.user_choose_result_confirm_say);

		new AlertDialog.Builder(activity)
				.setTitle(R.string.user_choose_result_confirm_title)
				.setView(v)
				.setPositiveButton(R.string.user_choose_result_confirm_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The note is passed as typed. An empty field gives "", not null.
						doClickOK(editText.getText().toString());
						afterClickOK(editText);
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doClickCancel(editText);
					}
				})
				.show();
	}

	/** 显示接收方的头像 */
	protected abstract void loadHeadIcon(ImageView headIcon);

	/** 确定：发出名片（及附言） */
	protected abstract void doClickOK(String toSayContent);

	protected void afterClickOK(EditText editText)
	{
		// do nothing
	}

	protected void doClickCancel(EditText editText)
	{
		// do nothing
	}
}
