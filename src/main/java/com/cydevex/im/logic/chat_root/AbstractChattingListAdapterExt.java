/*
 * Builds and fills the rows of the chat message list. A row is inflated by message type and
 * direction: system-style types get a single system layout, and every other type gets an in or out
 * frame with a type-specific content layout placed inside. The fill method then writes the message
 * text, or the JSON metadata parsed from it, into the holder's views, loading images
 * asynchronously and guarding against recycled rows. The remaining methods show upload progress or
 * failure under sent messages. When an image or voice upload has finished, they fire the actual
 * send exactly once.
 */
package com.cydevex.im.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.gift.GiftsProvider;
import com.cydevex.im.logic.chat_friend.gift.meta.Gift;
import com.cydevex.im.logic.chat_friend.gift.meta.GiftsMeta;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.logic.chat_root.meta.TransferMeta;
import com.cydevex.im.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.cydevex.im.logic.more.avatar.ShowUserAvatar;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.NewMsgType;
import com.eva.android.widget.AsyncBitmapLoader;

import java.io.File;
import java.text.MessageFormat;
import java.util.Observer;

/**
 * 聊天列表行的布局与内容呈现（AbstractChattingListAdapter的辅助方法）。
 * 每行由方向框架（chatting_list_item_in/out）加上按类型的内容布局组成；90、52、53用系统行。
 */
public class AbstractChattingListAdapterExt
{
	/** 按消息类型取内容布局 */
	private static int getContentLayout(int msgType)
	{
		// Any type not listed, including text and read receipts, falls back to the text layout.
		// Red packets and transfers share one layout.
		switch (msgType)
		{
			case NewMsgType.TYPE_IMAGE:
				return R.layout.chatting_content_image;
			case NewMsgType.TYPE_VOICE:
				return R.layout.chatting_content_voice;
			case NewMsgType.TYPE_GIFT$SEND:
			case NewMsgType.TYPE_GIFT$GET:
				return R.layout.chatting_content_gift;
			case NewMsgType.TYPE_FILE:
				return R.layout.chatting_content_file;
			case NewMsgType.TYPE_SHORTVIDEO:
				return R.layout.chatting_content_shortvideo;
			case NewMsgType.TYPE_CONTACT:
				return R.layout.chatting_content_contact;
			case NewMsgType.TYPE_LOCATION:
				return R.layout.chatting_content_location;
			case NewMsgType.TYPE_REDPKG:
			case NewMsgType.TYPE_TRANSFER:
				return R.layout.chatting_content_pay;
			default:
				return R.layout.chatting_content_text;
		}
	}

	public static View inflateChattingListItemView(LayoutInflater layoutInflater, int msgType, boolean isOutgoing)
	{
		// These three types skip the direction frame entirely and use the system row.
		if(msgType == NewMsgType.TYPE_SYSTEAM$INFO || msgType == NewMsgType.TYPE_GROUP$INVITE$CANCEL || msgType == NewMsgType.TYPE_GROUP$INVITE)
			return layoutInflater.inflate(R.layout.chatting_list_item_system, null);

		// For example, an outgoing image uses chatting_list_item_out with chatting_content_image
		// inflated into its main content area. attachToRoot is true, so the content becomes a
		// child of that area.
		View row = layoutInflater.inflate(isOutgoing ? R.layout.chatting_list_item_out : R.layout.chatting_list_item_in, null);
		ViewGroup main = (ViewGroup) row.findViewById(R.id.mv_chatcontent_main_layout);
		layoutInflater.inflate(getContentLayout(msgType), main, true);
		return row;
	}

	public static void setChatMessageItemContentValue(Context context, AbstractChattingListAdapter adapter
			, ChattingListViewHolder holder, String text, int msgType, AsyncBitmapLoader asyncLoader, boolean isOutgoing)
	{
		// The casts on holder views assume the holder was made from the row inflated for the same
		// msgType, so the two methods must map types the same way.
		switch (msgType)
		{
			case NewMsgType.TYPE_IMAGE:
				loadImage(asyncLoader, (ImageView) holder.mvContent
						, HttpRestHelper.getDownloadUrl(MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT, text), text);
				break;
			case NewMsgType.TYPE_VOICE:
				((TextView) holder.mvContent).setText("[" + context.getString(R.string.general_voice_desc) + "]");
				break;
			case NewMsgType.TYPE_GIFT$SEND:
			case NewMsgType.TYPE_GIFT$GET:
			{
				// If the gift list or the gift is missing, the raw text is shown as the name and
				// the price text is empty.
				GiftsMeta gm = GiftsProvider.getIntance().getGiftsMeta(false);
				Gift g = (gm == null ? null : gm.getGift(text));
				String giftName = (g == null ? text : g.getGift_name());
				((TextView) holder.mvContent).setText(giftName);
				// The price shows only for sent gifts. The dialogue line shows only for received
				// ones, worded by message direction.
				holder.evPriceForSendView.setVisibility(msgType == NewMsgType.TYPE_GIFT$SEND ? View.VISIBLE : View.GONE);
				holder.evPriceForSendView.setText(g == null ? "" : MessageFormat.format(context.getString(R.string.chat_gift_price), g.getPrice()));
				holder.evDialogueForGiftView.setVisibility(msgType == NewMsgType.TYPE_GIFT$GET ? View.VISIBLE : View.GONE);
				holder.evDialogueForGiftView.setText(context.getString(isOutgoing ? R.string.chat_gift_get_out : R.string.chat_gift_get_in));
				break;
			}
			case NewMsgType.TYPE_FILE:
			{
				// Only the last segment of the stored file name is shown, so "a/b/c.pdf" displays
				// as "c.pdf". Unparseable metadata leaves both fields empty.
				FileMeta fm = FileMeta.fromJSON(text);
				((TextView) holder.mvContent).setText(fm == null ? "" : new File(fm.getFileName()).getName());
				holder.ev_chatcontent_filesize_forFile.setText(fm == null ? "" : android.text.format.Formatter.formatShortFileSize(context, fm.getFileLength()));
				break;
			}
			case NewMsgType.TYPE_SHORTVIDEO:
			{
				FileMeta fm = FileMeta.fromJSON(text);
				((TextView) holder.mvContent).setText("[" + context.getString(R.string.general_shortvideo_desc) + "]");
				if(fm != null)
				{
					// The thumbnail is cached under the video file name plus ".jpg", apart from
					// any image with the bare name.
					loadImage(asyncLoader, holder.ev_chatcontent_previewimg_forShorVideo
							, ReceivedShortVideoHelper.getShortVideoThumbDownloadURL(context, fm.getFileName()), fm.getFileName() + ".jpg");
				}
				break;
			}
			case NewMsgType.TYPE_CONTACT:
			{
				ContactMeta cm = ContactMeta.fromJSON(text);
				// Shows "nickname (uid)". The avatar loads only when the metadata parses.
				holder.ev_chatcontent_desc_forContact.setText(cm == null ? "" : cm.getNickName() + " (" + cm.getUid() + ")");
				holder.tvType.setText(context.getString(R.string.general_contact_desc));
				if(cm != null)
					new ShowUserAvatar((Activity) context, cm.getUid(), holder.ev_chatcontent_headicon_forContact, true, 40, 40).showCahedAvatar();
				break;
			}
			case NewMsgType.TYPE_LOCATION:
			{
				LocationMeta lm = LocationMeta.fromJSON(text);
				holder.ev_chatcontent_desc_forLocation.setText(lm == null ? "" : lm.getLocationTitle() + "\n" + lm.getLocationContent());
				// The preview image loads only when the metadata names a preview file. Otherwise
				// the placeholder stays.
				if(lm != null && lm.getPrewviewImgFileName() != null)
					loadImage(asyncLoader, holder.ev_chatcontent_previewimg_forLocation
							, HttpRestHelper.getDownloadUrl(MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT, lm.getPrewviewImgFileName()), lm.getPrewviewImgFileName());
				break;
			}
			case NewMsgType.TYPE_REDPKG:
			{
				RedPkgMeta rpm = RedPkgMeta.fromJSON(text);
				// A status of "1" appends the opened label after "[红包]".
				holder.tvType.setText("[红包]" + (rpm != null && "1".equals(rpm.getStatus()) ? " " + context.getString(R.string.chat_redpkg_opened) : ""));
				((TextView) holder.mvContent).setText(rpm == null ? "" : rpm.getDesc());
				break;
			}
			case NewMsgType.TYPE_TRANSFER:
			{
				// 转账元数据：uid字段存放说明，nickName字段存放金额（见PageRouter的sendTransfer）
				TransferMeta tm = TransferMeta.fromJSON(text);
				holder.tvType.setText("[转账] " + (tm == null ? "" : tm.getNickName()));
				((TextView) holder.mvContent).setText(tm == null ? "" : tm.getUid());
				break;
			}
			case NewMsgType.TYPE_READ:
				((TextView) holder.mvContent).setText("");
				break;
			default:
				((TextView) holder.mvContent).setText(text);
				break;
		}
	}

	private static void loadImage(AsyncBitmapLoader asyncLoader, ImageView iv, final String url, String fileName)
	{
		// The tag records which URL this view currently wants. The callback compares against it,
		// so a late bitmap for a recycled row is dropped.
		iv.setTag(url);
		iv.setImageResource(R.drawable.chatting_content_img_default);
		Bitmap bm = asyncLoader.loadBitmap(iv, url, fileName, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageBitmap) {
				// 行可能已被复用给别的消息
				if(url.equals(imageView.getTag()))
					imageView.setImageBitmap(imageBitmap);
			}
		}, 120, 120);
		// A non-null return is used at once, while a null return leaves the placeholder until the
		// callback arrives.
		if(bm != null)
			iv.setImageBitmap(bm);
	}

	/** 上传中的图片/语音消息：显示进度；上传完成时发出消息（调用uploadOkObserver，参数Object[]{text, fingerPrint}） */
	public static void processImageOrVoiceMessageOfSentForGetView(Context context, Message entity
			, View secondaryLayout, TextView secondaryHint, Observer uploadOkObserver, int msgType)
	{
		if(entity.getSendStatusSecondary() == Message.SEND_STATUS_SECONDARY_PROCESS_OK)
		{
			// The status is reset before the observer runs. Later getView calls for the same row
			// then take the else branch and do not send the message again.
			entity.setSendStatusSecondary(Message.SEND_STATUS_SECONDARY_NONE);
			secondaryLayout.setVisibility(View.GONE);
			uploadOkObserver.update(null, new Object[]{entity.getText(), entity.getFingerPrintOfProtocal()});
		}
		else
			showSecondaryStatus(entity, secondaryLayout, secondaryHint);
	}

	public static void processBigFileMessageOfSentForGetView(Message entity, ChattingListViewHolder holder)
	{
		showSecondaryStatus(entity, holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView);
	}

	public static void processShortVideoMessageOfSentForGetView(Message entity, ChattingListViewHolder holder)
	{
		showSecondaryStatus(entity, holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView);
	}

	private static void showSecondaryStatus(Message entity, View secondaryLayout, TextView secondaryHint)
	{
		// The final branch hides the layout so a recycled row does not keep an earlier message's
		// progress or failure hint.
		int status = entity.getSendStatusSecondary();
		if(status == Message.SEND_STATUS_SECONDARY_PROCESSING)
		{
			secondaryLayout.setVisibility(View.VISIBLE);
			secondaryHint.setText(MessageFormat.format(secondaryHint.getContext().getString(R.string.chat_upload_progress)
					, entity.getSendStatusSecondaryProgress()));
		}
		else if(status == Message.SEND_STATUS_SECONDARY_PROCESS_FAILD)
		{
			secondaryLayout.setVisibility(View.VISIBLE);
			secondaryHint.setText(R.string.chat_upload_faild);
		}
		else
			secondaryLayout.setVisibility(View.GONE);
	}
}
