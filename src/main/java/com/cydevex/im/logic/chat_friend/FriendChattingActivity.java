/*
 * Runs a one-to-one chat screen for a single friend. It reads the friend's uid, name and any
 * pending incoming-call data from the launching intent, binds that friend's observable message
 * list from the messages provider to a list adapter, and sends text, image, voice, file, short
 * video, contact card, location, gift, call and payment actions through helper classes. Lifecycle
 * methods come in pairs: onResume registers the call, live-status and file-upload observers and
 * takes a screen wake lock, onPause removes them and releases the lock, and onDestroy detaches the
 * message-list observer, the EventBus subscription and the location broadcast receiver. A Timer
 * started in onCreate polls a stored read-after value for the friend every two seconds and sends
 * read receipts, while EventBus events and list observers redraw the adapter. Results from the
 * picker, recorder, contact and location screens come back through onActivityResult, keyed by
 * request code.
 */
package com.cydevex.im.logic.chat_friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.Const;
import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.AlarmType;
import com.cydevex.im.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.cydevex.im.logic.chat_friend.impl.MoreUIWrapperX;
import com.cydevex.im.logic.chat_friend.impl.ObserverProvider;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.chat_friend.utils.ReSendHelper;
import com.cydevex.im.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.cydevex.im.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.cydevex.im.logic.chat_friend.vv.VoiceCallOutDialog;
import com.cydevex.im.logic.chat_root.AbstractChattingListAdapter;
import com.cydevex.im.logic.chat_root.UserChooseResultConfirm;
import com.cydevex.im.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.SendFileHelper;
import com.cydevex.im.logic.chat_root.sendfile.SendFileProcessor;
import com.cydevex.im.logic.chat_root.sendimg.SendImageWrapper;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceDialog;
import com.cydevex.im.logic.chat_root.utils.AvatarGetWrapper;
import com.cydevex.im.logic.flutter.HiFlutterBridge;
import com.cydevex.im.logic.flutter.MessageEvent;
import com.cydevex.im.logic.flutter.PageRouter;
import com.cydevex.im.logic.more.avatar.ShowUserAvatar;
import com.cydevex.im.permission.PermissionManager;
import com.cydevex.im.utils.BroadcastToolKits;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Field order matters here: the live-status and file-status observers are built by field
 * initializers, so they already exist when onResume registers them.
 */
public class FriendChattingActivity extends DataLoadableActivity{

	/**
	 * Set by the timer task when the stored read-after value is below 7 * 24 * 3600 = 604800;
	 * setName then adds the self-destruct label and its duration bucket to the status line.
	 */
	private Boolean isReadAfter = false;
    /**
     * Created in timeLoop, then cancelled and set to null in onDestroy.
     */
    private Timer mTimer;
    /**
     * Last read-after value parsed by the timer task. Until a value is stored it keeps this large
     * preset, which setName maps to its final else label, though isReadAfter stays false so that
     * label is not shown.
     */
    private Integer timeS=1000000000;//预设一个很大的时间


    private static final String TAG = FriendChattingActivity.class.getSimpleName();

	/**
	 * Delay before the first timer tick and the gap between ticks, in milliseconds as
	 * Timer.schedule takes them.
	 */
	private static final int DELAY = 5000;
	private static final int PERIOD = 2000;
    /**
     * The wake lock is created in initViews as a FULL_WAKE_LOCK, acquired in onResume and released
     * in onPause, so each resume and pause pair takes and gives it back once.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

	private AvatarGetWrapper avatarGetWrapper = null;
	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
	private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
	/**
	 * True when the activity was opened to answer an incoming voice call; initViews then checks
	 * how old that call is before replaying it.
	 */
	private boolean startupRealTimeVoiceBeCallingForInit = false;
	private Observer realTimeVoiceChatRequestObserver = null;
	/**
	 * Handed to the IM client's data listener in onResume and cleared in onPause, so incoming
	 * video requests reach this screen only while it is in front.
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

	private TimerTask mTimerTask;

	/**
	 * Schedules a task that runs on the Timer's own background thread, first after DELAY and then
	 * every PERIOD milliseconds. Each tick reads the value stored under "read+" followed by the
	 * friend's uid, and sends a read-done message whether or not a value is found.
	 */
	private void timeLoop(){
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				String time=LocationSPUtils.getString(FriendChattingActivity.this, "read+"+friendUIDForInit);

				if (null!=time && time.length()>0){
					// Example: a stored "30" gives timeS 30, isReadAfter true, a status label
					// ending in "(30s)", and, since 30 < 5 * 3600 = 18000, a read-disappear
					// message carrying 30. A stored "20000" sets the label but sends no disappear
					// message.
					timeS=Integer.parseInt(time);
					isReadAfter = timeS<7*24*3600;
					setName();
					if (timeS<5*3600) {
						MessageHelper.sendReadDisappearMessageAsync(FriendChattingActivity.this, friendUIDForInit, timeS);
					}
				}
				MessageHelper.sendReadDoneMessageAsync(FriendChattingActivity.this, friendUIDForInit);

			}
		};
		mTimer.schedule(mTimerTask, FriendChattingActivity.DELAY, FriendChattingActivity.PERIOD);

	}
	/**
	 * Maps timeS to a label by upper bound: 40 falls in 30..60 and gives "(60s)", 4000 falls in
	 * 3600..21600 and gives "(6小时)". Zero, negative values and anything above 86400 fall to the
	 * last label.
	 */
	public void setName(){
		String second="(5s)";

		if (timeS>0&&timeS<=5){
			second="(5s)";
		}else if(timeS>5&&timeS<=10){

			second="(10s)";
		}else if(timeS>10&&timeS<=30){

			second="(30s)";
		}else if(timeS>30&&timeS<=60){

			second="(60s)";
		}else if(timeS>60&&timeS<=300){
			second="(5分钟)";
		}else if(timeS>300&&timeS<=1800){

			second="(30分钟)";
		}else if(timeS>1800&&timeS<=3600){
			second="(1小时)";
		}else if(timeS>3600&&timeS<=21600){
			second="(6小时)";
		}else if(timeS>21600&&timeS<=43200){
			second="(12小时)";
		}else if(timeS>43200&&timeS<=86400){
			second="(1天)";
		}else {
			second="(1周)";
		}


		// Built from the online flag last stored by refreshLiveStatusUI; when isReadAfter is false
		// only the online or offline word remains.
		String name;
		if(isReadAfter){
			name=(online ? "在线" : "离线")+" 阅后即焚 "+second;
		}else {
			name=(online ? "在线" : "离线");
		}
		// setName is called from the timer thread, so the text change is posted to the UI thread
		// through a view's message queue; it replaces the text refreshLiveStatusUI set.
		viewNickName.post(new Runnable() {
			@Override
			public void run() {
			viewLiveStatus.setText(name);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 注册事件总线EventBus
		 */
		EventBus.getDefault().register(this);
		// Gift notifications go to this screen from creation until onDestroy clears them, unlike
		// the observers that are swapped in onResume and onPause.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setReceivedGiftObserverForCommonUI(this.receivedGiftObserverForCommonUI);
		if(this.giftsToolsPopupWindow != null)
			this.giftsToolsPopupWindow.forParentResume();

		// The read timer starts once per creation and runs until onDestroy cancels it.
		timeLoop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Marks this friend as the chat in front. onPause clears it, as it does the call, status and file
		// observers registered next.
		MyApplication.getInstance(this).getIMClientManager()
				.setCurrentFrontChattingUserUID(friendUIDForInit);
		// Incoming video and voice call requests are routed to this screen only between here and
		// onPause.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(viodeoChatRequestObserver);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
                .setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);
        RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);
        MyApplication.getInstance(this).getBigFileUploadManager().
        		setFileStatusChangedObserver(fileStatusChangedObserver);

        // The lock comes from initViews; this acquire and the release in onPause must stay paired.
        this.wakeLock.acquire();

		// 清除该好友的消息提醒计数
		MyApplication.getInstance(this).getIMClientManager()
				.getAlarmsProvider().resetFlagNum(AlarmType.reviceMessage
						, friendUIDForInit, 0, true);

		// Re-reads the friend's roster entry, because the online state may have changed while the
		// screen was paused and the status observer was not registered.
		this.refreshLiveStatusUIAuto();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Null tells the client manager that no friend chat is in front now.
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(null);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
                .setRealTimeVoiceChatRequestObserver(null);
        RosterElementEntity.setLiveStatusChangeObs(null);
        MyApplication.getInstance(this).getBigFileUploadManager().
                setFileStatusChangedObserver(null);

        this.wakeLock.release();


        // A voice dialog left open would stay over the paused screen, so it is hidden; onDestroy
        // dismisses it for good.
        if(this.sendVoiceDialog != null)
        	this.sendVoiceDialog.hide();
	}


    /**
     * 来自订阅发布消息处理方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Handles four event types: 6 scrolls the list to the position parsed from gid, 11 only
        // redraws, 13 updates the read state of one stored message, and 16 replaces the shown
        // nickname. Other types are ignored. For type 6, gid must hold an integer string.
        if (event.type == 6) {
            String gid = event.gid;
            listView.smoothScrollToPosition(Integer.parseInt(gid));
        } else if (event.type == 11) {
            listAdapter.notifyDataSetChanged();
        } else if (event.type == 13) {
            Log.d("updateMsg", ":status==>" + event.name);
            Log.d("updateMsg", ":date==>" + event.gid);
            // gid is parsed as a double first, so text such as "12345.0" or an exponent form is
            // accepted; the cast drops any fraction, so "12345.9" gives 12345.
            long date=(long)Double.parseDouble(event.gid);
            String isRead = event.name;
            // The provider finds the message by friend uid and this date value and stores the
            // status string taken from event.name.
            MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().updateItemMessages(this,friendUIDForInit,date,isRead);
            listAdapter.notifyDataSetChanged();
        }else if (event.type == 16) {//刷新昵称
            friendNameForInit = event.name;
            viewNickName.setText(friendNameForInit);
        }
    }

	@Override
	protected void onDestroy()
	{
		// Teardown order: release avatar bitmaps, stop any voice call without asking, dismiss the
		// voice dialog, let the adapter release its resources, then remove the message-list
		// observer so the shared list stops calling into this activity.
		avatarGetWrapper.releaseAvatarBitmap();
		realTimeVoiceWrapper.stopNoConfirm(true);
    	if(sendVoiceDialog != null)
    		sendVoiceDialog.dismiss();
    	if(listAdapter != null)
    		listAdapter.forParentDestraoy();
		deInitToFriend(this.friendUIDForInit);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
			.setReceivedGiftObserverForCommonUI(null);
		if(this.giftsToolsPopupWindow != null)
			this.giftsToolsPopupWindow.forParentPause();
		// 取消广播接收器注册
		BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, this.locationMsgPreviewImgUploadedBR);

		super.onDestroy();
		/*
		 * 取消注册事件总线EventBus
		 */
		EventBus.getDefault().unregister(this);
		// 在Activity销毁的回调中，关闭定时器，移除任务
		if (mTimer != null) {
			// Cancelling stops further read-receipt ticks; clearing the field makes the null check
			// skip a second cancel.
			mTimer.cancel();
			mTimer = null;
		}

	}
	
	
	///////////////////////////////////////////////////////////////////////////
	
	private FriendChattingListAdapter listAdapter = null;
	private SendImageWrapper menuWindowForSendPic = null;
	private SendVoiceDialog sendVoiceDialog = null;
  	private LinearLayout layoutChattingRoot = null;
	private FrameLayout layoutbottomContent = null;
	private MoreUIWrapperX moreUIWrapper = null;
	private Button btnBackToFriends = null, btnSeeMore = null;
	private Button btnSendVoice = null;
	private String userName ="";
	
	/**
	 * Menu.FIRST is 1; the long-press menu uses it for copy next to the literal action ids 2 for
	 * withdraw and 3 for delete.
	 */
	final private int CONTEXT_MENU_ID_COPY = Menu.FIRST;
	/**
	 * Raw screen position of the last ACTION_DOWN, written by dispatchTouchEvent and used to open
	 * the long-press float menu at the finger's position.
	 */
	private Point floatMenuShowPoint = new Point();
	
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;


	/**
	 * Set from the launching intent in initDataFromIntent. All sends, lookups, observers and the
	 * timer's storage key use it.
	 */
	private String friendUIDForInit = null;
	private String friendNameForInit = null;
	/**
	 * Boxed and null until refreshLiveStatusUI first runs, which initToFriend does when the friend
	 * is found and onResume does in any case.
	 */
	private  Boolean online;

	/** 被叫启动时的来电时间，用于判断呼叫是否已超时 */
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;

	/**
	 * Starts as an empty list from initListViewAndAdapter and is replaced by the provider's list
	 * in initToFriend; the adapter reads it through getChattingDatas.
	 */
	private  ArrayListObservable<Message> chattingDatas= null;

	private Observer chattingDatasObserver = null;

	@Override
	protected void initDataFromIntent() 
	{			
		// parseChatIntent returns values by position: 0 the uid, 1 the incoming-call flag, 2 the
		// call time, 3 the nickname. A null nickname becomes "" so initToFriend can fall back to
		// the roster nickname by testing its length.
		ArrayList<Object> data = IntentFactory.parseChatIntent(this.getIntent());
		
		this.friendUIDForInit = (String) data.get(0);
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)data.get(1);
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)data.get(2);
		this.friendNameForInit = data.get(3) == null?"":(String)data.get(3);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		setContentView(R.layout.chatting_list_view);

		this.txtMsg = (EditText) findViewById(R.id.chatting_list_view_msgEdit);
		this.btnSendImage = (Button) findViewById(R.id.chatting_list_view_sendImgBtn);
		this.btnSendVoice = (Button) findViewById(R.id.chatting_list_view_voiceRecordBtn);
		this.btnSend = (Button) findViewById(R.id.chatting_list_view_sendBtn);
		this.btnOpenPlusFunctions = (Button) findViewById(R.id.chatting_list_view_plusBtn);
		this.viewNickName = (TextView) findViewById(R.id.chatting_list_view_nickNameView);
		this.viewNickName.setText(friendNameForInit);
        this.viewLiveStatus = (TextView)findViewById(R.id.chatting_list_view_liveStatusView);

        this.btnBackToFriends = (Button) findViewById(R.id.chatting_list_view_backToFriendsBtn);
        this.btnSeeMore = (Button) findViewById(R.id.chatting_list_view_seeMoreBtn);
    	this.layoutChattingRoot = (LinearLayout)findViewById(R.id.chatting_list_view_rootLL);
    	this.layoutbottomContent = (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL);
        this.listView = (ListView) findViewById(R.id.chatting_list_view_listView);

        // The adapter must exist before initToFriend, which hands it the message list and scrolls
        // it.
        this.initListViewAndAdapter();
        
        // The adapter draws both avatars through this wrapper, so it must be built before the list
        // shows any rows.
        avatarGetWrapper = new AvatarGetWrapper(this, this.friendUIDForInit);
        avatarGetWrapper.refreshAvatar(true);

		this.initToFriend();

        // The call-request observer needs the wrapper and its layout, so the wrapper is made
        // first.
        this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
        this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this
        		, this.realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), realTimeVoiceWrapper);

        if(this.startupRealTimeVoiceBeCallingForInit)
        {
        	// Age of the incoming call in milliseconds. Example: opened 30000 ms after the call
        	// time gives t = 30000 > 26000, so a dialog offers to send a canned reply instead of
        	// joining; at 10000 ms the request is replayed to the observer with the friend's uid
        	// as if it had just arrived.
        	long t = System.currentTimeMillis() - this.startupRealTimeVoiceBeCallingTimeForInit;
        	// 大于26秒，则表示呼叫就太晚了，这里直接提示下就好了
        	if(t > 26 * 1000)
        	{
        		new AlertDialog.Builder(FriendChattingActivity.this)
        			.setTitle($$(R.string.general_prompt))
        			.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
        			.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
                                }
                            })
                    .setNegativeButton($$(R.string.general_cancel), null)
                    .show();
        	}
        	else
        	{
        		if(this.realTimeVoiceChatRequestObserver != null)
					this.realTimeVoiceChatRequestObserver.update(null ,  this.friendUIDForInit);
        	}
        }
        
        this.menuWindowForSendPic = new SendImageWrapper(this, this.layoutChattingRoot, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT);

        // 屏幕应用常亮
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, but only between onResume and onPause.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");

        this.initChatFunctionsUI();
        this.initBroadCastReciever();
		
		this.setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners() 
	{
		View.OnClickListener gotoSeeLiveStatus = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				// Opens the chat messages page in the Flutter layer with the friend's uid and name
				// as query parameters; the nickname, the status line and the more button all share
				// this listener.
				PageRouter.toFlutter("ChatMessagesPage?id="+ friendUIDForInit +"&name="+ friendNameForInit);
            }
        };
        this.viewLiveStatus.setOnClickListener(gotoSeeLiveStatus);
        this.viewNickName.setOnClickListener(gotoSeeLiveStatus);
		this.btnSeeMore.setOnClickListener(gotoSeeLiveStatus);
		
		this.btnSend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doSendTextMessage();
			}
		});
		
		this.btnBackToFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.btnSendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listAdapter.showLastItem();
				menuWindowForSendPic.showChoice();
			}
		});

		this.btnSendVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After audio permission is granted, the dialog is built once and reused on later
				// taps; onPause hides it and onDestroy dismisses it.
				PermissionManager.requestPermission_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
					@Override
					public void update(Observable o, Object arg) {
						listAdapter.showLastItem();
				    	if(sendVoiceDialog == null)
				    		sendVoiceDialog = new SendVoiceDialog(FriendChattingActivity.this, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT);

				    	sendVoiceDialog.show();
					}				
				}, null);
			}
		});
		
		this.initChatFunctionsLisnter();
		
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int location, long id) {
				// An invalid position or a null entry shows no menu, yet the long press is still
				// consumed by returning true.
				if(listAdapter.checkIndexValid(location))
                    {
                        final Message chattingData = listAdapter.getListData().get(location);
                        // 点了无效的条目就无视掉吧
                        if(chattingData != null)
                        {
                            final ArrayList<MenuItem> menuItemList = new ArrayList<>();
                            if(chattingData.getMsgType() == NewMsgType.TYPE_TEXT)
                                menuItemList.add(new MenuItem().setItem("复制").setItemActionId(CONTEXT_MENU_ID_COPY));
                            // Withdraw is offered only for the user's own messages with a type
                            // below 11 whose date is no older than getTimeStamp() minus 120 *
                            // 1000. Example: with a timestamp of 500000, a sent text dated 400000
                            // gets withdraw and one dated 370000 does not.
                            if(chattingData.getMsgType() < 11
                                    && chattingData.getDate() > ToolKits.getTimeStamp() - 120 * 1000
                                    && chattingData.isOutgoing())
                                menuItemList.add(new MenuItem().setItem("撤回").setItemActionId(2));
                            // Delete is added for every valid entry, so the menu holds at least
                            // one item.
                            menuItemList.add(new MenuItem().setItem("删除").setItemActionId(3));

                            FloatMenu menu = new FloatMenu(FriendChattingActivity.this);
                            menu.items(menuItemList);
                            menu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                                @Override
                                public void onClick(View v, int index) {
                                    //获取点击item对象
                                    MenuItem item = menuItemList.get(index);
                                    if(item != null) {
                                        switch (item.getItemActionId()) {
                                            case CONTEXT_MENU_ID_COPY:
                                                com.eva.android.ToolKits.copyTextToClipborad(FriendChattingActivity.this, chattingData.getText());
                                                WidgetUtils.showToast(FriendChattingActivity.this, "复制成功", WidgetUtils.ToastType.OK);
                                                break;
                                            case 3:
                                                MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getMessagesProvider()
                                                        .removeOneItemMessages(FriendChattingActivity.this, friendUIDForInit, chattingData, true);
                                                break;
                                            case 2:
                                                MessageHelper.sendWithdrawMessageAsync(FriendChattingActivity.this, friendUIDForInit, chattingData, null);
                                                break;
                                            case 4:
                                                MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager()
                                                        .getMessagesProvider().removeMessagesByTime(FriendChattingActivity.this, friendUIDForInit, 120L);
                                                break;
											case 6://加入邀请
												HiFlutterBridge.getInstance().fire("GroupInvitation",chattingData.getText());
												break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                            // Shown at the touch-down point recorded by dispatchTouchEvent.
                            menu.show(floatMenuShowPoint);
                        }
                    }
                    return true;
                }
		});


	}

	//////////////////////////////////////////////////////////////////////////////// 列表聊天处理

	private void initListViewAndAdapter(){
		// 消息内容数据观察者赋值
		if(this.chattingDatas == null)
			this.chattingDatas = new ArrayListObservable<Message>();

		// 初始化浮动有未读信息气泡的初始化包装类
		this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn)
		{
			@Override
			protected void fireOnClickBallon()
			{
				// Tapping the unread bubble jumps to the newest message; onScrollToBottom then
				// resets the count.
				if(listAdapter != null)
					listAdapter.showLastItem();
			}
		};

		this.listAdapter = new FriendChattingListAdapter(this, this.listView, this.friendUIDForInit);
		this.listView.setAdapter(this.listAdapter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.onRequestPermissionsResult(requestCode);
	}

	/**
	 * 好友聊天界面数据列表adapter。<br>
	 *
	 */
	private class FriendChattingListAdapter extends AbstractChattingListAdapter
	{

		public FriendChattingListAdapter(Activity context, ListView listView, String dataBelongTo)
		{
			// The dataBelongTo argument is not passed on; super receives the outer
			// friendUIDForInit and true.
			super(context, listView, friendUIDForInit, true);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			// Returns whatever list the outer field holds now, so the swap done in initToFriend is
			// seen without rebuilding the adapter.
			return chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int type, boolean reload, String p1, String p2)
		{
			// Nothing is sent unless reload is true. Types other than 1 (image) and 2 (voice) are
			// ignored.
			if(reload)
			{
				if(type == NewMsgType.TYPE_IMAGE)
					MessageHelper.sendImageMessageAsync((Activity)context, friendUIDForInit, p1, p2, null);
				else if(type == NewMsgType.TYPE_VOICE)
					MessageHelper.sendVoiceMessageAsync((Activity)context, friendUIDForInit, p1, p2, null);
			}
		}

		@Override
		protected void onScrollToBottom()
		{
			// 滚动到底部以为会时候清除掉未读消息气泡的数字哦
			if(unreadMessageBallonWrapper != null)
				unreadMessageBallonWrapper.resetUnreadCount();
		}

		@Override
		protected void reSendImpl(Message chattingData) {
			ReSendHelper.reSend((Activity) context, chattingData, this.friendUID);
		}
	}


	private void initChatFunctionsUI(){

        // 表情及更多功能包装类
        this.moreUIWrapper = new MoreUIWrapperX(this, this.layoutbottomContent)
        {
            @Override
            protected void fireChatFunctionsAction(int where)
            {
                // The request codes 1005, 1010 and 1012 must match the branches in
                // onActivityResult. Cases REDKPG and TRANSFER leave the panel open; every other case hides
                // it.
                switch (where)
                {
                    // 相册
                    case MORE_ACTION_ID_IMAGE:
                    {
                    	// Both photo paths return through onActivityResult with codes that are
                    	// passed on to this wrapper.
                    	menuWindowForSendPic.doChoosePhoto();
						this.hide();
                        break;
                    }
                    // 拍照
                    case MORE_ACTION_ID_PHOTO:
                    {
                    	menuWindowForSendPic.doTakePhoto();
						this.hide();
                        break;
                    }
                    case MORE_ACTION_ID_REALTIME_VOICE_CHAT:
                    {
                    	// 开始网络语音呼叫
                    	PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
							@Override
							public void update(Observable o, Object arg) {
								doRealtimeVoiceChat();
							}
						}, null);
                        this.hide();
                        break;
                    }
					case MORE_ACTION_ID_REALTIME_VIDEO_CHAT:
					{
						// 开始网络视频呼叫
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
							@Override
							public void update(Observable o, Object arg) {
								doRealtimeVideoChat();
							}
						}, null);
						this.hide();
						break;
					}
                    case MORE_ACTION_ID_GIFT:
                        doShowGiftsToolsPopupWindow();
						this.hide();
                        break;
					case MORE_ACTION_ID_FILE:
					{
						// 文件
						SendFileHelper.openFileChooser(FriendChattingActivity.this);
						this.hide();
						break;
					}
					case MORE_ACTION_ID_SHORTVIDEO:
					{
						// 短视频拍摄
				    	PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
							@Override
							public void update(Observable o, Object arg) {
					            // 打开短视频录制页面
					            startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(FriendChattingActivity.this)
					            		, 1005);
							}
						}, null);
						this.hide();
						break;
					}
					case MORE_ACTION_ID_CONTACT:
					{
                        // 发送名片
                        Intent intentX = IntentFactory.createUserChooseActivityIntent(FriendChattingActivity.this, 0
                                , Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit);
                        startActivityForResult(intentX, 1010);
						this.hide();
						break;
					}
					case MORE_ACTION_ID_LOCATION:
					{
						// 发送位置
						Intent intent = IntentFactory.createGetLocationActivityIntent(FriendChattingActivity.this);
						startActivityForResult(intent, 1012);
						this.hide();
						break;
					}
                    case MORE_ACTION_ID_REDKPG:
                    {
						PageRouter.toFlutter("RedEnvelopePage?id="+friendUIDForInit+"&type=0");
                        break;
                    }
                    case MORE_ACTION_ID_TRANSFER:
                    {
                        PageRouter.toFlutter("TransferPage?id="+friendUIDForInit);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
	}

	private void initChatFunctionsLisnter(){
        // 点击底部功能按钮
        this.btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏掉输入法
                com.eva.android.ToolKits.hideInputMethod(FriendChattingActivity.this, txtMsg);
                // 刷新底部内容栏
                moreUIWrapper.auto();
                // 刷新UI
                listAdapter.showLastItem();
            }
        });

        // 点击编辑输入框
        this.txtMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                listAdapter.showLastItem();
                // 隐藏掉底部内容区
                moreUIWrapper.hide();
            }
        });

        this.txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 获取到编辑焦点后隐藏掉底部内容区
                if(hasFocus) {
                    // Focus in the input and the bottom panel cannot share the space, so focus
                    // hides the panel.
                    moreUIWrapper.hide();
                }
            }
        });

        this.txtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // All three callbacks run the same switch. beforeTextChanged sees the old text and
                // the others the new, so the final state follows afterTextChanged.
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                autoSwitchSendAndPlusBtn();
            }

            // 根据是否有编辑内容时候自动切换“...”和“发送”按钮的显示/隐藏
            private void autoSwitchSendAndPlusBtn()
            {
                String content = txtMsg.getText().toString();
                // Example: typing one character shows Send and hides the plus button; deleting it
                // back to empty reverses that.
                if(content != null && content.length() > 0)
                {
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                }
                else
                {
                    btnSend.setVisibility(View.GONE);
                    btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                }
            }
        });

        listView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // Any down, move or up on the list hides the keyboard and the bottom
                        // panel; returning false leaves scrolling and item clicks to the list.
                        com.eva.android.ToolKits.hideInputMethod(FriendChattingActivity.this, txtMsg);
                        moreUIWrapper.hide();
                }
                return false;
            }
        });
	}

	// 注册广播接收器
	protected void initBroadCastReciever()
	{
		BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this
				, this.locationMsgPreviewImgUploadedBR = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 获取消息传过来的袋文件名参数
				String fileName = intent.getStringExtra("fname");
				// 提示消息
				Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图" + fileName + "保存完成的通知！】");
				// 更新UI
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	// 好友上/下线通知观察者
	private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
	// 创建一个好友上/下通知观察者
	private Observer createFriendsLiveStatusChangeObs() {
		return new ObserverProvider.FriendLiveStatusChangeObs() {
			@Override
			protected void fireOnline(String userUid, String nickName) {
				// The observer receives status changes for any user; only this friend updates the
				// status line, while every change is logged.
				if(friendUIDForInit.equals(userUid))
					refreshLiveStatusUI(true);
				Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), userUid));
			}

			@Override
			protected void fireOffline(String userUid, String nickName) {
				if(friendUIDForInit.equals(userUid))
					refreshLiveStatusUI(false);
				Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), userUid));
			}
		};
	}

	// 大文件上传（附带上传）状态变更观察者
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
	// 大文件上传（附带上传）状态变更观察者生产方法
	private Observer createFileStatusChangedObserver() {
		return new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				// 更新UI
				listAdapter.notifyDataSetChanged();
			}
		};
	}
	
	// 位置消息预览图片上传完成通知
  	private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;

	//////////////////////////////////////////////////////////////////////////////// 语音/视频通话相关处理方法

	private void doRealtimeVoiceChat()
	{
		// Refuses while a voice call is active, calls out only if the friend is in the roster and
		// online, and otherwise shows a warning with the displayed nickname.
		RosterElementEntity fbean = MyApplication.getInstance(this).getIMClientManager()
				.getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);

		if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(FriendChattingActivity.this).setTitle($$(R.string.general_faild))
				.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
				.setPositiveButton($$(R.string.general_got_it), null)
				.show();
		}
		else
		{
			if(fbean != null && fbean.isOnline())
			{
            	new VoiceCallOutDialog(this, this.friendUIDForInit)
				{
					@Override
					protected void fireWhenFriendAccept()
					{
						// 开始语音通话
						realTimeVoiceWrapper.start(true, friendUIDForInit, -1);
					}
					
					@Override
					protected void fireEndExtra()
					{
						// nothing
					}
				}.show();
			}
			else
			{
				WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline)
						, String.valueOf(viewNickName.getText())), WidgetUtils.ToastType.WARN);
			}
		}
	}

	private void doRealtimeVideoChat()
	{
		// 此处判断语音对讲是否已经在进行中，如果是的话就阻止
		if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(FriendChattingActivity.this).setTitle($$(R.string.general_faild))
				.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
				.setPositiveButton($$(R.string.general_got_it), null)
				.show();
		}
		else
		{
			// Same checks as the voice path, but the call-out waiting screen is a separate
			// activity instead of a dialog.
			RosterElementEntity fbean = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
					.getFriendInfoByUid(this.friendUIDForInit);
			if(fbean != null && fbean.isOnline())
			{
				// 打开视频通话呼出等待界面
				Intent it = IntentFactory.createVideoCallOutIntent(FriendChattingActivity.this, friendUIDForInit);
				startActivity(it);
			} else {
				WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(viewNickName.getText())), WidgetUtils.ToastType.WARN);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////// 文本消息发送处理
	
	private EditText txtMsg = null;
	private Button btnOpenPlusFunctions = null;
	private TextView viewNickName = null;
    private TextView viewLiveStatus = null;
	private Button btnSendImage = null ,btnSend = null;
	private ListView listView;


	// 初始化好友聊天界面相关的"初始化工作"
	private void initToFriend()
	{
		// 尝试获到好友信息
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager()
				.getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);

		// 此处保险判断，falg为null说明要麽根本没有进入过此好友的聊天界面
		// 或者好友对象已被清除（可能是用户之间解除好友关系）所有你这里要视情况做处理
		if(friendInfo == null)
		{
			// A friend missing from the roster gets a notice whose button closes the screen; the
			// list then stays the empty placeholder and no observer is added.
			new AlertDialog.Builder(this)
					.setTitle($$(R.string.general_prompt))
					.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), this.friendUIDForInit))
					.setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
						// OK按钮按下后的事件响应代码
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
		}
		else
		{
			// The roster nickname is shown only when the intent carried none.
			userName = friendInfo.getNickname();
			if(friendNameForInit.length() == 0)
				viewNickName.setText(friendNameForInit = userName);

			// 刷新好友是否在线 的ui显示
			refreshLiveStatusUI(friendInfo.isOnline());
		
			// On each list change: redraw, then, when update data is given, scroll to the end for
			// an outgoing message; for any other change, scroll if the last row is already
			// visible, or else add 1 to the unread bubble when the change is an add. Example: two
			// incoming adds while scrolled up make the bubble show 2.
			chattingDatasObserver = new Observer(){
				@Override
				public void update(Observable o, Object updateType)
				{
					// 更新UI
					listAdapter.notifyDataSetChanged();
					if(updateType != null)
					{
						ArrayListObservable.UpdateDataToObserver utd = (ArrayListObservable.UpdateDataToObserver)updateType;
						if(utd.getExtraData() != null && ((Message)utd.getExtraData()).isOutgoing())
						{
							if(listAdapter != null)
								listAdapter.showLastItem();
						}
						else
						{
							if(!listAdapter.isLastItemVisible())
							{
								//如果没有滚动到最底部，则显示一个气泡提示条新增未读消息的（否则不操作，
								// 因为如果已经滚动到最底部了，此时的消息刷新相当于用户手动看到了（当然我们还是会手动刷新到底部之以显示）
								if(utd != null && utd.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add && unreadMessageBallonWrapper != null)
									unreadMessageBallonWrapper.addUnreadCount(1);
							}
							else
							{
								if(listAdapter != null)
									listAdapter.showLastItem();
							}
						}
					}
				}
			};
			
			// Replaces the placeholder with the provider's list for this uid and subscribes to it;
			// deInitToFriend removes the same observer.
			this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
					.getMessages(this, friendInfo.getUser_uid());
			this.chattingDatas.addObserver(this.chattingDatasObserver);

			this.listAdapter.setListData(this.chattingDatas.getDataList());
			this.listAdapter.notifyDataSetChanged();
			// The newest message is shown first when the chat opens.
			this.listAdapter.showLastItem();
		}
	}

	private void deInitToFriend(String friendUid){
		// Fetches the list again by uid; the removal only takes effect if the provider returns the
		// same list the observer was added to.
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, friendUid);
		if(this.chattingDatas != null) {
			if (this.chattingDatasObserver != null) {
				this.chattingDatas.removeObserver(this.chattingDatasObserver);
			}
		}
	}

	private void doSendTextMessage()
	{
		// The input is cleared from the observer the send helper calls back, not right after the
		// call is made.
		sendPlainTextMessageImpl(new Observer(){
			@Override
			public void update(Observable o, Object arg) 
			{
				txtMsg.setText("");
			}			
		});
	}


	/**
	 * @see #giftsToolsPopupWindow
	 */
	public void doShowGiftsToolsPopupWindow()
	{
		// Created, resumed and loaded once; later calls only show it again, anchored at the bottom
		// centre over the plus button.
		if(this.giftsToolsPopupWindow == null)
		{
			this.giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, this.friendUIDForInit);
			this.giftsToolsPopupWindow.forParentResume();
			this.giftsToolsPopupWindow.loadGiftsData();
		}

		this.giftsToolsPopupWindow.showAtLocation(btnOpenPlusFunctions, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0);
	}

	// 抽象出来便于子类override扩展
	protected void sendPlainTextMessageImpl(Observer returnObserver)
	{
		// Sends the current input text as it stands, including an empty string.
		sendPlainTextMessageImpl(txtMsg.getText().toString(), returnObserver);
	}

	public void sendPlainTextMessageImpl(String content, Observer returnObserver)
	{
		MessageHelper.sendPlainTextMessageAsync(FriendChattingActivity.this, friendUIDForInit, content, returnObserver);
	}

	private void refreshLiveStatusUIAuto()
	{
		// A friend missing from the roster is shown as offline.
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
				.getFriendInfoByUid(this.friendUIDForInit);
		if(friendInfo != null)
			this.refreshLiveStatusUI(friendInfo.isOnline());
		else
			this.refreshLiveStatusUI(false);
	}
	
	// 刷新好友是否在线的ui显示
	private void refreshLiveStatusUI(boolean online){
		// Stored for setName, which rewrites the same status line on timer ticks.
		this.online = online;
		if (online) {
			this.viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		}else{
			this.viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 必须首先调用
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1001 and 1002 go to the image wrapper and 1003 to the gift window; 1005, 1010 and
		// 1012 are the codes the more panel starts.
		if (requestCode == 1001
				|| requestCode == 1002)
		{
			this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		else if(requestCode == 1003)
		{
			if(this.giftsToolsPopupWindow != null)
				this.giftsToolsPopupWindow.forParentAvtivityResult();
		}
    	// 发送大文件
		else if(requestCode == 1004)
		{
			if(data != null)
			{
				ArrayList<String> filePaths = data.getStringArrayListExtra("paths");
				if(filePaths != null && filePaths.size() > 0)
				{
					// Only the first chosen path is sent; further paths in the list are ignored.
					String filePath = filePaths.get(0);
					Log.i(TAG, "【文件选择】选中了发送的文件" + filePath);
					
					// 并发送文件
					new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT
							, this.friendUIDForInit, null, filePath).doSend();
				}
			}
			else
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
		}
		// 短视频录制完成（此页面为录制短视频发送的入口哦）
		else if(requestCode == 1005)
		{
			if(data != null)
			{
				// 短视频文件的存放路径
				String shortVideoPath = data.getStringExtra("path");
				// 短视频录制时长
				long shortVideoDuration = data.getLongExtra("duration", 0);
				// 标识录制时长是否达到设定（短视频的）的最大时长范围
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

				// 传的值没问题，那就开始发送短视频吧
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + shortVideoDuration +"ms)，存放路径为：" + shortVideoPath);

				new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT
						, this.friendUIDForInit, null, shortVideoPath, shortVideoDuration, reachedMaxRecordTime).doSend();
			}
			else
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
		}
		else if (requestCode == 1010)
		{
			if (data != null)
			{
				// 当前用户在好友中找到的对象
				final RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
						.getFriendInfoByUid(friendUIDForInit);
				// Without a roster entry for the friend, nothing is sent.
				if (friendInfo == null)
					// 截断不执行
					return;

				// 用户选择的联系人对象
				final ContactMeta cm = (ContactMeta) data.getSerializableExtra("selected_user");
				final String toId = friendInfo.getUser_uid();

				// On OK the contact card is sent first, and any non-blank extra text is sent from
				// the card's callback, so it follows the card.
				new UserChooseResultConfirm(this, friendInfo.getNickname(), toId, cm) {
					@Override
					protected void loadHeadIcon(ImageView headIcon) {
						new ShowUserAvatar(FriendChattingActivity.this, toId, headIcon, true, 90, 90).showCahedAvatar();
					}

					@Override
					protected void doClickOK(final String toSayContent) {
						Observer sayObserver = new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								if (!CommonUtils.isStringEmpty(toSayContent, true)) {
									MessageHelper.sendPlainTextMessageAsync(FriendChattingActivity.this
											, friendUIDForInit, toSayContent, null);
								}
							}
						};
						MessageHelper.sendContactMessageAsync(FriendChattingActivity.this, friendUIDForInit, cm, sayObserver);
					}

					@Override
					protected void afterClickOK(EditText editText) {
						com.eva.android.ToolKits.hideInputMethod(FriendChattingActivity.this, editText);
						listAdapter.showLastItem();
					}

					@Override
					protected void doClickCancel(EditText editText)
					{
						com.eva.android.ToolKits.hideInputMethod(FriendChattingActivity.this, editText);
					}
				};
			}
		}
		// 用户发出了位置选择操作
		else if(requestCode == 1012)
		{
			if(data != null)
			{
				// 当前用户在好友中找到的对象
				final RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
						.getFriendInfoByUid(friendUIDForInit);
				if (friendInfo == null)
					// 截断不执行
					return;
				
				LocationMeta lm = (LocationMeta) data.getSerializableExtra("selected_location");
				
				// A null location is reported in a dialog instead of being sent.
				if(lm != null)
				{
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + lm.getLocationTitle() 
						+ " ," + lm.getLocationContent() + " ,经度：" + lm.getLongitude() + "，纬度：" + lm.getLatitude() 
						+", 图片：" + lm.getPrewviewImgFileName());
					
					MessageHelper.sendLocationMessageAsync(FriendChattingActivity.this, friendUIDForInit, lm, null);
				}
				else
					WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only touch-down updates the point, so the long-press menu opens where the press began.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			floatMenuShowPoint.x = (int)event.getRawX();
			floatMenuShowPoint.y = (int)event.getRawY();
		}
		// An exception from normal dispatch is logged and the event is reported unhandled instead
		// of propagating.
		try {
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}

	@Override
	public void finish()
	{
		// During a voice call, leaving asks first; yes stops the call and then closes, no keeps
		// the screen open.
		if (this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(FriendChattingActivity.this).setTitle(R.string.general_prompt)
				.setMessage(getString(R.string.real_time_chat_end_chatting))
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						realTimeVoiceWrapper.stopNoConfirm(true);
						// ** special attention：这里必须调用super.finish()而不是finish()方法（否则会无限递归）
						FriendChattingActivity.super.finish();
					}
				})
			.setNegativeButton(getString(R.string.general_no), null)
			.show();
		}
		else
			super.finish();
	}

	@Override
	protected DataFromServer queryData(String... args) {
		return null;
	}

	@Override
	protected void refreshToView(Object result) {

	}

}
