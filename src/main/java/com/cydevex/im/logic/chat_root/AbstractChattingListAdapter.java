/*
 * Binds a chat conversation's messages to a ListView, with one row layout per message type and
 * direction, and routes taps on rows to previews, players, dialogs and Flutter pages. getView
 * picks or recycles a row and fills it through AbstractChattingListAdapterExt. It then points each
 * holder's click listeners at the current position. A scroll listener keeps a flag saying whether
 * the last row is visible, and selectionLastLine reads that flag to decide whether to follow new
 * messages. The voice player wrapper reads and writes one adapter field holding the playing
 * message, so at most one voice message is marked as playing. Subclasses supply the data,
 * resending and image or voice sending, and must call forParentDestraoy when their screen is
 * destroyed.
 */
package com.cydevex.im.logic.chat_root;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.impl.VoicePlayerWrapper;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.logic.chat_root.sendimg.SendImageHelper;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.cydevex.im.logic.flutter.HiFlutterBridge;
import com.cydevex.im.logic.flutter.MessageEvent;
import com.cydevex.im.logic.flutter.PageRouter;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.NewMsgType;
import com.eva.android.AppManager;
import com.eva.android.ArrayListObservable;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must implement getChattingDatas, reSendImpl and sendImageOrVoiceMessageAsyncImpl; the
 * avatar, nickname and scroll-to-bottom hooks by default do nothing or return null or false.
 */
public abstract class AbstractChattingListAdapter extends AListAdapter2<Message>
{
	// 当前类的日志输出TAG
	private static final String TAG = AbstractChattingListAdapter.class.getSimpleName();
	
	// 聊天界面的ListView对象
	protected ListView theListView = null;
	// 标识当前ListView是否正在显示着最后一个Item项
	private boolean lastItemVisible = true;
	// 好友UID
	protected String friendUID = null;
	// 异步发送图片的图片加载器
	protected AsyncBitmapLoader asyncLoader = null;
	
	// 当前界面的语音消息播放器对象
	private VoicePlayerWrapper voicePlayerWrapper = null;
	/**
	 * The wrapper built in the constructor reads and writes this field through its two overrides,
	 * so getView and the click listener check the same single message when deciding what is
	 * playing.
	 */
	private Message _currentVoicePlayingCME = null; // 标识当前正在播放的语音消息，用于整个聊天界面全局只允许播放一条语音消息
	
	/**
	 * Copied into each ContentOnClickListener and handed unchanged to VoicePlayerWrapper.playVoice
	 * when a voice row is tapped.
	 */
	private boolean needDump = true;
	
	/**
	 * 滚到最底部时需要额外执行的操作（相应当前界面使用）。
	 */
	protected void onScrollToBottom() {
		// do nothing
	}
	
	/**
	 * 取得好友聊天数据. 此数据集合是一个订阅模式的数据结构。
	 */
	protected abstract ArrayListObservable<Message> getChattingDatas();

	/**
	 * 取好友的头像（默认无）
	 */
	protected Bitmap getFriendAvatarBitmap()
	{
		// Subclasses override this to supply an avatar; while it returns null,
		// setupHeadIconForGetView does not change the head ImageView.
		return null;
	}
	
	/**
	 * 取自己的头像（默认无）
	 */
	protected Bitmap getLocalAvatarBitmap()
	{
		return null;
	}
	
	/**
	 * 当前界面是否需要显示对方的昵称（通常用于显示群聊的界面）. 
	 * 需要显示时可返回true。
	 */
	protected boolean isShowNickName() {
		// Returning true lets getView show a non-blank sender display name on incoming rows;
		// outgoing rows use the same view for the read marker instead.
		return false;
	}
	
	/**
	 * 首次发送图片的入口（此方法可能被图片压缩线程中发出异步调用），故在子类实现的时候，建议封装在异步线程中执行！
	 */
	protected abstract void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean reload, String appendStringObject, String ImageObject);

	/**
	 * 构造方法. 注意，需要有所有者Activity的支持！
	 * @param p_activity
	 */
	public AbstractChattingListAdapter(Activity p_activity 
			, ListView p_theListView, String friendUID, boolean needDump) {
		super(p_activity, -1);

		// 将好友UID记下来
		this.theListView = p_theListView;
		this.friendUID = friendUID;
		this.needDump = needDump;
		// The loader is rooted at the folder where images for sending are saved, and it is passed
		// to AbstractChattingListAdapterExt on every bind.
		this.asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(p_activity));

		// The anonymous subclass keeps the playing message in this adapter's field rather than in
		// the wrapper, so the adapter's view code and the player share one value.
		this.voicePlayerWrapper = new VoicePlayerWrapper(p_activity, this)
		{
			@Override
			protected Message getCurrentVoicePlayingCME() {
				return _currentVoicePlayingCME;
			}

			@Override
			protected void setCurrentVoicePlayingCME(Message entity) {
				_currentVoicePlayingCME	= entity;
			}
		};
		
		// Without a ListView no scroll listener is set, so lastItemVisible keeps its initial value
		// of true.
		if(this.theListView != null)
		{
			// 将滚动条滚到最下角时的事件监听（滚到最底部，将可以执行底部以自动滚的动作，由子类提供实现）
			this.theListView.setOnScrollListener(new AbsListView.OnScrollListener() 
			{
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// do nothing now
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
					// 如果当前列表显示到最底部
					if (firstVisibleItem + visibleItemCount == totalItemCount)
					{
						// The last row counts as shown when the visible window ends at the total
						// count. For example, first 10 plus 5 visible equals 15 items. An empty
						// list gives 0 + 0 == 0 and also counts as at the bottom. onScrollToBottom
						// runs on every scroll callback while this holds, not just once.
						setLastItemVisible(true);
						onScrollToBottom();
					}
					else
						setLastItemVisible(false);
				}
			});
		}
	}

	/**
	 * 标识当前界面ListView是否滚到了最底部.
	 * @return
	 */
	public boolean isLastItemVisible() {
		return lastItemVisible;
	}
	
	/**
	 * 设置当前界面的ListView滚到最底部的标识.
	 * @param lastItemVisible
	 */
	private void setLastItemVisible(boolean lastItemVisible) {
		this.lastItemVisible = lastItemVisible;
	}
	
	/**
	 * 不同类型消息的显示类型取值实现
	 */
	@Override
	public int getItemViewType(int position) {
		// The type comes from the message type and direction together. ListView only hands getView
		// a convertView from the same type's recycle pool, which is why the holder read from its
		// tag fits the layout.
		Message entity = getChattingDatas().get(position);
		return ChattingListItemTypeManager.getInstance().getItemViewType(entity.getMsgType(), entity.isOutgoing());
	}

	/**
	 * 不同类型的消息的显示类型的个数
	 */
	@Override
	public int getViewTypeCount()
	{
		// This must cover every value getItemViewType can return, because ListView keeps one
		// recycle pool per view type.
		return ChattingListItemTypeManager.getInstance().getViewTypeCount();
	}
	
	@Override
	protected ArrayList<Message> createListData() {
		// The base adapter's list comes from getChattingDatas, which getView and getItemViewType
		// also read by position.
		return this.getChattingDatas().getDataList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 根据当前position数据结合下标取出消息VO对象
		final Message entity = getChattingDatas().get(position);
		// 取出当前消息的类型（比如：文本、图片、语音等）
		int msgType = entity.getMsgType();
		boolean isOutgoing = entity.isOutgoing();
		ChattingListViewHolder holder = null;
		View theConvertView = null;
		// A row is inflated and given a new holder only when nothing is recycled; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null)
		{
			// 根据滚动到当前行的消息类型，动态获得对应的listview_item(布局)，然后进行初始化
			convertView = AbstractChattingListAdapterExt.inflateChattingListItemView(this.layoutInflater, msgType, isOutgoing);
			if(convertView == null)
			{
				// Null comes back when AbstractChattingListAdapterExt has no layout for this type
				// and direction.
				return null;
			}
	
			// 新建的convertView才创建ViewHolder，复用时直接从tag中取出
			holder = new ChattingListViewHolder();
			
			// System info and group invite rows only have a time, a content view and a clickable
			// layout. They get no avatar, send-status or head listeners, which is why the binding
			// below checks the same three types before touching those fields.
			if(msgType == NewMsgType.TYPE_SYSTEAM$INFO
					|| msgType == NewMsgType.TYPE_GROUP$INVITE$CANCEL
					|| msgType == NewMsgType.TYPE_GROUP$INVITE)
			{
				//-------------------------------------------------- 下面的布局路径中的id查找和事件绑定，算作ViewHolder里的属性初始化一样
				// 本行是群邀请类的消息
				holder.mvSendTime_v2020 = (TextView) convertView.findViewById(R.id.mv_sendtime2020);
				holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
				holder.mvContentMainLayout = (ViewGroup)convertView.findViewById(R.id.mv_chatcontent_main_layout);
				// 初始化点击事件监听器
				ContentOnClickListener contentOnClickListener = new ContentOnClickListener(this.needDump);
				holder.mvContentMainLayout.setOnClickListener(contentOnClickListener);
				holder.contentOnClickListener = contentOnClickListener;
			}
			else
			{
				// Only normal message rows record their type in the holder.
				holder.msgType = msgType;
				//-------------------------------------------------- 见ViewHolder里各控件的解释
				holder.mvSendTime_v2020 = (TextView) convertView.findViewById(R.id.mv_sendtime2020);
				holder.mvContentMainLayout = (ViewGroup) convertView.findViewById(R.id.mv_chatcontent_main_layout);
	
				holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
				holder.mvChatSendFaild = (ImageView) convertView.findViewById(R.id.mv_chat_send_faild);
	
				holder.mvUserHead = (ImageView) convertView.findViewById(R.id.mv_userhead);
				holder.mvUserName = (TextView) convertView.findViewById(R.id.mv_username);
	
				holder.evSendstatusSencondaryLayout = convertView.findViewById(R.id.ev_sendstatus_sencondary_ll);
				holder.evSendstatusSencondaryHintView = (TextView)convertView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);
				holder.evContent_playStatus = (ImageView) convertView.findViewById(R.id.ev_chatcontent_playStatus_for_voice);
				holder.evGiftRotateEfectView = (ImageView) convertView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
				holder.evDialogueForGiftView = (TextView) convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
				holder.evPriceForSendView = (TextView) convertView.findViewById(R.id.ev_chatcontent_price_4sendgift);

				holder.ev_chatcontent_fileicon_forFile = (ImageView) convertView.findViewById(R.id.ev_chatcontent_fileicon_forFile);
				holder.ev_chatcontent_filesize_forFile = (TextView) convertView.findViewById(R.id.ev_chatcontent_filesize_forFile);

				holder.ev_chatcontent_previewimg_forShorVideo = (ImageView) convertView.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);
				
				holder.ev_chatcontent_headicon_forContact = (ImageView) convertView.findViewById(R.id.ev_chatcontent_headicon_forContact);
				holder.ev_chatcontent_desc_forContact = (TextView) convertView.findViewById(R.id.ev_chatcontent_desc_forContact);

				holder.ev_chatcontent_previewimg_forLocation = (ImageView) convertView.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
				holder.ev_chatcontent_desc_forLocation = (TextView) convertView.findViewById(R.id.ev_chatcontent_desc_forLocation);

				holder.ev_chatcontent_headicon_forContact = (ImageView) convertView.findViewById(R.id.ev_chatcontent_headicon_forContact);
				holder.ev_chatcontent_desc_forContact = (TextView) convertView.findViewById(R.id.ev_chatcontent_desc_forContact);
				holder.tvType = convertView.findViewById(R.id.tv_type);
				holder.evProgressBar = (ProgressBar)convertView.findViewById(R.id.ev_chatcontent_Progress);
				
				//-------------------------------------------------- 以下是初始化各View的事件监听对象(作为Holder的属性，只初始化一次)
				// 内容区的点击事件处理器
				// 每个holder(即每条消息)新增ContentOnClickListener，每次滚动到当前holder即把监听器的position设置为当前holder
				ContentOnClickListener contentOnClickListener = new ContentOnClickListener(this.needDump);
				// There is one listener per holder, created once. Its position is overwritten on
				// every bind, because the same row is reused for other messages while scrolling.
				holder.mvContentMainLayout.setOnClickListener(contentOnClickListener);
				holder.contentOnClickListener = contentOnClickListener;
				
				// 消息头像click事件处理
				HeadIconOnClickListener hioc = new HeadIconOnClickListener();
				holder.mvUserHead.setOnClickListener(hioc);
				holder.headIconOnClickListener = hioc;
				
				// Some layouts lack the send-failed icon, so its listener is only created when
				// that view exists.
				if(holder.mvChatSendFaild != null)
				{
					SendFailedImageOnClickListener sfioc = new SendFailedImageOnClickListener();
					holder.mvChatSendFaild.setOnClickListener(sfioc);
					holder.sendFialedOnClickListener = sfioc;
				}
			}	
			theConvertView = convertView;
			// The holder is stored in the tag so that a recycled view hands back this same holder.
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ChattingListViewHolder) convertView.getTag();
			theConvertView = convertView;
		}
		
		if(msgType != NewMsgType.TYPE_SYSTEAM$INFO
				&& msgType != NewMsgType.TYPE_GROUP$INVITE$CANCEL
				&& msgType != NewMsgType.TYPE_GROUP$INVITE
		)
		{
			// 重新设置点击监听器的position。因为convertView会被复用
			((ContentOnClickListener)holder.contentOnClickListener).setPosition(position);
			((HeadIconOnClickListener)holder.headIconOnClickListener).setPosition(position);
			if(holder.mvChatSendFaild != null)
				((SendFailedImageOnClickListener)holder.sendFialedOnClickListener).setPosition(position);
			
			// 长按头像：发出@该用户的事件
			holder.mvUserHead.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// This long-click listener is built again on each bind because it captures
					// this message. It posts an event carrying "@" plus the sender display name,
					// and returns false, leaving the long press marked as unhandled.
					EventBus.getDefault().post(new MessageEvent(10, "@"+entity.getSenderDisplayName(),""));
					return false;
				}
			});
			//-------------------------------------------------- 更新UI数据
			// 时间
			holder.mvSendTime_v2020.setText(entity.getDateHuman());
			// The time header appears only when the message itself asks for it.
			holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
			// 自己的消息显示已读状态，对方的消息按需显示昵称
			if (entity.isOutgoing()) {
                //判断自己是否已读
                long readTime = LocationSPUtils.getLong(context,"readTime"+"+" + friendUID);
                // Outgoing rows reuse the name view as a read marker. It shows 已读 when the value
                // stored under "readTime+" plus the friend UID is greater than this message's
                // date, e.g. a stored 1000 against a message dated 900. Equal values count as
                // unread.
                if (readTime>entity.getDate()){
                    holder.mvUserName.setVisibility(View.VISIBLE);
                    holder.mvUserName.setText("已读");
                }else {
                    holder.mvUserName.setVisibility(View.GONE);
                }
			} else {
				// Incoming rows show the sender name only when the subclass opts in and the name
				// is not blank.
				if(isShowNickName() && !CommonUtils.isStringEmpty(entity.getSenderDisplayName(), true))
				{
					holder.mvUserName.setVisibility(View.VISIBLE);
					holder.mvUserName.setText(entity.getSenderDisplayName());
				}
				else
				{
					holder.mvUserName.setVisibility(View.GONE);
				}
			}

			// 消息发送状态图标（失败时为“感叹号”图标）
			setupSendStatusForGetView(entity, holder.mvChatSendFaild);
			// 语音消息的播放状态
			setupPlayStatusForVoiceView(entity, holder.evContent_playStatus);
			// 语音消息的下载状态
			setupDownloadStatusForVoiceView(entity, holder.evProgressBar);
			
			// 设置各种类型的消息内容
			AbstractChattingListAdapterExt.setChatMessageItemContentValue(context, this
					, holder, entity.getText(), entity.getMsgType(), asyncLoader, entity.isOutgoing());
			
			// 发送(上传)中的图片/语音消息的处理（发送的进度、完成通知处理等）
			if(isOutgoing && (entity.getMsgType() == NewMsgType.TYPE_IMAGE || entity.getMsgType() == NewMsgType.TYPE_VOICE))
			{
				// Hooks an outgoing image's or voice message's upload progress into the secondary
				// status views. It passes an observer from
				// createObserverForImageOrVoiceUploadProcessOK that calls
				// sendImageOrVoiceMessageAsyncImpl for this message type.
				AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(context
						, entity
						, holder.evSendstatusSencondaryLayout
						, holder.evSendstatusSencondaryHintView
						, createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType())
						, entity.getMsgType());
			}
			// 附件消息发送中的进度
			if(isOutgoing && entity.getMsgType() == NewMsgType.TYPE_FILE)
			{
				AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, holder);
			}
			// 短视频消息发送中的进度
			if(isOutgoing && entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO)
			{
				AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, holder);
			}
			// 显示头像
			setupHeadIconForGetView(entity, holder.mvUserHead);

			// 播放动画
			if(!isOutgoing && entity.getMsgType()==NewMsgType.TYPE_GIFT$SEND)
			{
				// Only incoming gift rows start the animation held as the rotate effect view's
				// background; that background has to be an AnimationDrawable for the cast to
				// succeed.
				AnimationDrawable rewardAD = (AnimationDrawable)holder.evGiftRotateEfectView.getBackground();
				rewardAD.start();
			}
		}
		else
		{
			// 群邀请类的消息只显示时间和内容
			holder.mvSendTime_v2020.setText(entity.getDateHuman());
			// For the three notice types, only the time and the text are bound, and the content
			// view is treated as a TextView.
			holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
			((TextView)holder.mvContent).setText(entity.getText());
			((ContentOnClickListener)holder.contentOnClickListener).setPosition(position);
		}
		return theConvertView;
	}

	/**
	 * 语音消息的播放状态图片
	 */
	protected void setupPlayStatusForVoiceView(Message entity, ImageView mvContentMainTextView)
	{
		// 本消息是否是自己的
		boolean isSent = entity.isOutgoing();
		
		// Non-voice messages leave the ImageView untouched.
		int msgType = entity.getMsgType();
		// 只对语音消息做此处理
		if(msgType == NewMsgType.TYPE_VOICE)
		{
			// The wrapper decides whether this message is the playing one. A playing row gets the
			// animated drawable for its side, started right after setImageResource; any other
			// voice row gets the static icon for its side.
			if(this.voicePlayerWrapper.isEntityVoicePlaying(entity))
			{
				// 播放动画的资源：如果是自己的语音消息，播放chatting_voice_playing_anim_r，反之播放chatting_voice_playing_anim_l
				int playAnimResID = isSent ? R.drawable.chatting_voice_playing_anim_r : R.drawable.chatting_voice_playing_anim_l;
				if(playAnimResID != 0)
				{
					mvContentMainTextView
							.setImageResource(playAnimResID);
					AnimationDrawable ad = (AnimationDrawable)mvContentMainTextView.getDrawable();
					ad.start();
				}
			}
			else
			{
				// 非正在播放
				mvContentMainTextView.setImageResource(
						isSent ? R.drawable.chatting_voice_normal_r : R.drawable.chatting_voice_normal_l);
			}
		}
	}

	/**
	 * 设置语音消息下载进度的呈现.
	 * @param entity 要呈现的消息内容Model对象
	 * @param voiceDownloadProgressBar
	 */
	protected void setupDownloadStatusForVoiceView(Message entity, ProgressBar voiceDownloadProgressBar)
	{
		// 本消息是否是自己的
		boolean isSent = entity.isOutgoing();
		// Only incoming voice messages show download progress. The bar is visible only in
		// PROCESSING, where it takes the message's progress value; NONE, PROCESS_OK and
		// PROCESS_FAILD hide it.
		int msgType = entity.getMsgType();
		// 如果当前是一条收到的语音消息
		if(!isSent && msgType == NewMsgType.TYPE_VOICE)
		{
			// 取出语音消息的下载状态
			int downloadStatus = entity.getDownloadStatus().getStatus();
			// 未下载（普通状态）
			if(downloadStatus == Message.DownloadStatus.NONE)
			{
				voiceDownloadProgressBar.setVisibility(View.GONE);
			}
			// 下载中
			else if(downloadStatus == Message.DownloadStatus.PROCESSING)
			{
				voiceDownloadProgressBar.setVisibility(View.VISIBLE);
				voiceDownloadProgressBar.setProgress(entity.getDownloadStatus().getProgress());
			}
			// 下载成功
			else if(downloadStatus == Message.DownloadStatus.PROCESS_OK)
			{
				voiceDownloadProgressBar.setVisibility(View.GONE);
			}
			// 下载失败
			else if(downloadStatus == Message.DownloadStatus.PROCESS_FAILD)
			{
				voiceDownloadProgressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 当前界面因为图片、语音消息的上传完成后，所需要的处理逻辑。
	 */
	protected Observer createObserverForImageOrVoiceUploadProcessOK(final int msgType)
	{
		return new Observer() {
			@Override
			public void update(Observable o, Object obj) {
				
				// The notifier must pass an Object[] whose first two entries are Strings. Index 0
				// becomes appendStringObject and index 1 becomes ImageObject. They are forwarded
				// with reload true and the message type fixed when this observer was made.
				Object[] objArray = (Object[])obj;
				
				String appendStringObject = (String)objArray[0];
				String ImageObject = (String)objArray[1];
				sendImageOrVoiceMessageAsyncImpl(msgType, true, appendStringObject , ImageObject);
			}
		};
	}

	/**
	 * 根据消息的发送状态设置发送状态图标.
	 */
	protected void setupSendStatusForGetView(Message entity , ImageView faildImgView){
		// Only outgoing messages are handled, and for them faildImgView must be non-null. Status 2
		// shows the error icon, 1 clears and hides the view, and any other value shows the loading
		// drawable.
		ImageView faild = faildImgView;
		// 只针对自己的消息做处理
		if(entity.isOutgoing())
		{
			// 取出消息的发送状态
			int magSendStatus = entity.getSendStatus();
			// 消息发送失败
			if(magSendStatus == 2)
			{
				faild.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
				faild.setVisibility(View.VISIBLE);
			}
			// 消息发送成功
			else if(magSendStatus == 1)
			{
				try
				{
					faild.setImageDrawable(null);
					faild.setVisibility(View.GONE);
					
				}catch (Exception e){
					
				}
			}
			// 正在发送中的处理
			else
			{
				faild.setImageResource(R.drawable.common_loading_small1);
				faild.setVisibility(View.VISIBLE);
			}
			
			// 为ImageView设置新的Drawable后，得重新启动动画
			if(faild.getDrawable()!=null)
			{
				// setImageResource puts in a drawable that is not yet running, so any
				// AnimationDrawable has to be started here on every bind.
				if(faild.getDrawable() instanceof AnimationDrawable)
				{
					((AnimationDrawable)faild.getDrawable()).start();
				}
			}
		}
	}


	/**
	 * 设置头像.
	 */
	protected void setupHeadIconForGetView(Message entity ,ImageView headIcon)
	{
		// 如果当前发出消息是自己，则显示自己的头像
		if(entity.isOutgoing())
		{
			// 显示自己的头像
			Bitmap localAvatarBitmap = getLocalAvatarBitmap();
			// When the subclass returns null, the head view keeps the image it already has, which
			// on a recycled row is the one from its previous bind.
			if(localAvatarBitmap != null)
			{
				headIcon.setImageBitmap(localAvatarBitmap);
			}
		}
		// 否则显示好友的头像
		else
		{
			// 显示好友的头像
			Bitmap friendAvatarBitmap = getFriendAvatarBitmap();
			if(friendAvatarBitmap != null)
			{
				headIcon.setImageBitmap(friendAvatarBitmap);
			}
		}
	}
	
	/** 私有的内部类，用于处理消息重发事件监听 */
	private class SendFailedImageOnClickListener implements View.OnClickListener
	{
		/**
		 * getView sets this on every bind; the default 0 only matters if a click arrives before
		 * any bind.
		 */
		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}



		@Override
		public void onClick(View v) {

			// The message is looked up at click time from the stored position. Only outgoing
			// messages get the resend confirmation, whose OK button passes that message to
			// reSendImpl and whose cancel button just closes the dialog.
			final Message entity = getItem(position);
			if (entity != null) {
				if (entity.isOutgoing()) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(context)
							.setTitle(
									context.getResources().getString(
											R.string.chat_resend_prompt_title))
							.setMessage(
									context.getResources().getString(
											R.string.chat_resend_prompt_msg))
							.setPositiveButton(
									context.getResources()
											.getString(
													R.string.general_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											reSendImpl(entity);
										}
									});
					localBuilder.setNegativeButton(
							context.getResources().getString(
									R.string.general_cancel), null).show();
				}
			} else {
				Log.w(TAG, "entity是null，消息重发不能继续哦。");
			}
		}
	}

	/**
	 * @param entity 要重发的消息
	 */
	protected abstract void reSendImpl(Message entity);
	
	/**
	 * 内部类：消息头像click事件处理，马上呈现详细信息界面.
	 */
	private class HeadIconOnClickListener implements View.OnClickListener
	{
		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Outgoing messages open GroupMembersPage for the sender, together with the friend
			// UID. Incoming ones do the same unless the string stored under
			// "__group_message_siliao__" plus the friend UID equals "1", in which case the tap
			// does nothing.
			Message entity = AbstractChattingListAdapter.this.getItem(position);
			int type = entity.getMsgType();


			if(entity.isOutgoing())
			{
				PageRouter.toFlutter("GroupMembersPage?id="+entity.getSenderId()+"&friendUID="+friendUID);

				return;
			}else {
				String siliaoType = LocationSPUtils.getString(context,"__group_message_siliao__"+AbstractChattingListAdapter.this.friendUID);
				if(siliaoType.equals("1")){
					return;
				}
				PageRouter.toFlutter("GroupMembersPage?id="+entity.getSenderId()+"&friendUID="+friendUID);
			}
		}
	}


/**
 * 内部类：消息内容click事件处理，马上呈现详细信息界面.
 * **/
private class ContentOnClickListener implements View.OnClickListener{
	private int position = 0;
	/**
	 * This is a per-listener copy of the adapter's needDump, fixed when getView creates the
	 * holder.
	 */
	private boolean needDump = true;

	public ContentOnClickListener(boolean needDump){
		this.needDump = needDump;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the type of the message at the stored position; types not listed below do
		// nothing when tapped.
		Message entity = getItem(position);
		boolean isOutgoing = entity.isOutgoing();

		if (entity.getMsgType() == NewMsgType.TYPE_IMAGE) {
			//预览图片消息
			if (isOutgoing) {
				// Both directions open the same Flutter preview, using the message text as the
				// name.
				PageRouter.toFlutter("PhotoPreviewPage?name="+entity.getText());
			} else {
				PageRouter.toFlutter("PhotoPreviewPage?name="+entity.getText());
			}
		} else if (entity.getMsgType() == NewMsgType.TYPE_VOICE) {
			//语音播放消息
			if (voicePlayerWrapper.isEntityVoicePlaying(entity)) {
				// Tapping the playing message stops it. Tapping any other voice message marks it
				// as playing first, and clears that mark again, passing true, if playVoice reports
				// failure.
				voicePlayerWrapper.stopVoice();
				return;
			}

			voicePlayerWrapper.setPlayingStatus(entity, true);
			boolean result = voicePlayerWrapper.playVoice(entity, needDump);

			if (!result) {
				voicePlayerWrapper.clearPlayingStatus(true);
			}
		} else if (entity.getMsgType() == NewMsgType.TYPE_FILE) {
			//附件类型消息
			FileMeta fm = (FileMeta) entity.getTextObject();
			if (fm != null) {
				try{
					// The viewer gets the file's parent folder as the save directory and is told
					// to download only for incoming files. Any exception, such as a path with no
					// parent folder, is logged and the tap is dropped.
					String fileName = fm.getFileName();
					String fileMd5 = fm.getFileMd5();
					long fileLength = fm.getFileLength();
					String filePathName = fm.getFilePath();
					boolean isDownload = !entity.isOutgoing();
					String downloadSaveToDir = new File(filePathName).getParentFile().getAbsolutePath();
					Intent it = IntentFactory.createBigFileViewerIntent((Activity)context, fileName, downloadSaveToDir, fileMd5, fileLength, isDownload);
					context.startActivity(it);
				}catch(Exception e){
					Log.w(TAG, e);
				}
			}

			//短视频消息
		} else if (entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
			FileMeta fm = (FileMeta) entity.getTextObject();
			if (fm != null) {
				try{
					String fileName = fm.getFileName();
					String fileMd5 = fm.getFileMd5();
					long fileLength = fm.getFileLength();
					String filePathName = fm.getFilePath();

					File tf = new File(filePathName);
					String downloadSaveToDir = tf.getParentFile().getAbsolutePath();

					// 已经下载的情况（直接播放之吧）
					boolean isLocalExsit = tf.exists() && tf.length() == fileLength;
					if(isLocalExsit){
						Log.d(TAG, "点击的视频文件："+fileName+"已经存在，直接播放之！");
						Intent it = com.eva.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(context, filePathName);
						context.startActivity(it);
					}else
					{
						Log.d(TAG, "点击的视频文件："+fileName+"不存在或不完整，播放前可能需要下载哦。。。");
						String url = ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fileMd5);
						Intent it = com.eva.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context, url, downloadSaveToDir);
						context.startActivity(it);
					}
				}catch(Exception e){
					Log.w(TAG, e);
				}
			}
			//名片消息
		} else if (entity.getMsgType() == NewMsgType.TYPE_CONTACT) {
			ContactMeta cm = (ContactMeta) entity.getTextObject();
			if (cm != null) {
				// Contact cards open the member page for the card's own UID, not the sender's.
				PageRouter.toFlutter("GroupMembersPage?id="+cm.getUid()+"&friendUID="+friendUID);
			}
		} else if (entity.getMsgType() == NewMsgType.TYPE_REDPKG){
			RedPkgMeta redPkgMeta = (RedPkgMeta) entity.getTextObject();
			if(redPkgMeta != null) {
				Activity currentActivity = AppManager.getAppManager().currentActivity();
				// 红包状态不为"1"时直接查看红包详情，否则弹框
				if (redPkgMeta.getStatus()!=null &&!redPkgMeta.getStatus().equals("1")) {
					PageRouter.toFlutter("EnvelopeDetailPage?redId=" + redPkgMeta.getRedId());
					return;
				}

				new XPopup.Builder(currentActivity)
						.dismissOnBackPressed(true)
						.asCustom(new RedPkgFlutterDialog(currentActivity, "RedPop?redId=" + redPkgMeta.getRedId() + "&date="+entity.getDate()+"&status="+redPkgMeta.getStatus()))
						.show();
			}
		} else if (entity.getMsgType() == NewMsgType.TYPE_GROUP$INVITE$CANCEL) {
			//群邀请取消
			HiFlutterBridge.getInstance().fire("GroupInvitationCancel",entity.getSenderId());
			// The cancel notice first fires GroupInvitationCancel to Flutter with the sender ID,
			// then removes this message from the group message store for this chat.
			MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().removeOneItemMessages(context, friendUID, entity);
		} else if(entity.getMsgType() == NewMsgType.TYPE_GROUP$INVITE) {
			//邀请好友消息
			new AlertDialog.Builder(context)
					.setTitle("邀请朋友进群确认")
					.setMessage(entity.getText())
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("去确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming opens the invitation list for this chat, passing
							// friendUID as the group ID.
							PageRouter.toFlutter("InviteListPage?gid="+friendUID);
						}
					})
					.create().show();
		} else if (entity.getMsgType() == NewMsgType.TYPE_LOCATION) {
			//地理位置消息
			LocationMeta lm = (LocationMeta) entity.getTextObject();
			if (lm != null) {
				// Location messages open the location viewer only when they carry a LocationMeta.
				Intent lIntent = IntentFactory.createViewLocationActivityIntent(context, lm);
				context.startActivity(lIntent);
			}
		}
	}
}

	/**
	 * 如果列表当前显示着最后一行，则继续定位到最后一行.
	 */
	protected void selectionLastLine()
	{
		// Follows to the end only when the user was already at the bottom, so new messages do not
		// pull the list away from older ones being read.
		if(this.isLastItemVisible())
		{
			this.showLastItem();
		}
	}
	
	/**
	 * 强制定位到列表lastItem.
	 */
	public void showLastItem(){
		// Needs a non-null ListView, since it reads the count from it.
		theListView.setSelection(theListView.getCount() - 1);
	}
	
	/* ------------------------------------------------------- ---------------
	 * 资源回收工作处理。
	 * 一般子类都应该在自已的onDestroy()中调用此方法呀哦。
	 * ------------------------------------------------------- ---------------
	 */
	public void forParentDestraoy()
	{
		// Only the voice player is released here; the bitmap loader and the scroll listener are
		// left as they are.
		voicePlayerWrapper.release();
	}
	
	/**
	 * 本方法等同于<code>notifyDataSetChanged()</code>方法，
	 * 只不过本方法的语义更明显：刷新时不滚动到最后一行。
	 */
	public void notifyDataSetChangedNotSelectLastLine()
	{
		// Calls the base class directly, so a subclass override of notifyDataSetChanged that
		// scrolls to the last line is bypassed.
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Behaves like the base class, giving subclasses a place to add behaviour such as
		// scrolling, which the NotSelectLastLine variant skips.
		super.notifyDataSetChanged();
	}
	
}
