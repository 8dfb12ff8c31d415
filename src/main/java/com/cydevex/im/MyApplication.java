/*
 * Android Application subclass that, in onCreate, stores itself as a static singleton, installs a
 * process-wide uncaught-exception handler, and builds the IM client manager and the big-file
 * upload and download managers that screens later fetch through getters. It also holds the fixed
 * IM host and port and the HTTP endpoint URLs, which are built by appending paths to one root URL.
 * It carries a shared photo-list refresh flag as well. The singleton and the three managers stay
 * null until onCreate has run.
 */
package com.cydevex.im;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cydevex.im.logic.launch.LoginActivity;
import com.cydevex.im.network.http.bigfile.BigFileDownloadManager;
import com.cydevex.im.network.http.bigfile.BigFileUploadManager;
import com.eva.android.ApplicationRoot;
import com.eva.android.widget.WidgetUtils;
import com.tencent.bugly.Bugly;

/**
 * Application主类，主要完成全局性的初始化工作.
 * <p>
 * 本类在AndroidManifest.xml中被声明。
 *
 */
public class MyApplication extends ApplicationRoot {
	/** RainStarray服务器的地址 */
	public final static String IM_SERVER_IP = "im.chatapp.example";
	/** RainStarray服务器的监听端口号 */
	public final static int IM_SERVER_PORT = 4005;

	/** 为true时表示不启用实时音频/视频功能 */
	public final static boolean NO_REAL_TIME_VOICE$VEDIO_SERVICE = false;

	/** Http服务的Web项目根路径 */
	public final static String HTTP_SERVER_ROOT_URL = "https://imweb.chatapp.example/";
	/** 远程Http服务的通用控制层URL */
	public final static String HTTP_COMMON_CONTROLLER_URL = HTTP_SERVER_ROOT_URL;
	/** 集市物品图片的保存路径 */
	public final static String DIR_OF_MALL_GOODS_PICS_URL_ROOT = HTTP_SERVER_ROOT_URL + "temp_for_mall/";
	/** 用户头像文件上传服务的URL */
	public final static String AVATAR_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "UserAvatarUploader"; 
	/** 用户头像文件下载服务的URL */
	public final static String AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL + "UserAvatarDownloader";

	/** “我的相册”照片上传服务的URL */
	public final static String MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "MyPhotoUploder";  
	/** “我的相册”语音上传服务的URL */
	public final static String MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "MyVoiceUploader";
	
	/** 小视频文件上传服务的URL */
	public final static String SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "ShortVideoUploader";
	/** 小视频首帧缩略图文件上传服务的URL */
	public final static String SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "ShortVideoThumbUploader";

	/** 小视频文件下载服务的URL */
	public final static String SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "ShortVideoDownloader"; 
	/** 小视频首帧缩略图文件下载服务的URL */
	public final static String SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "ShortVideoThumbDownloader"; 

	/** 聊消息图片上传服务的URL */
	public final static String MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "MsgImageUploader";
	/** 聊消息语音上传服务的URL */
	public final static String VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "MsgVoiceUploader";

	/** 大文件上传服务的URL */
	public final static String BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "BigFileUploader";
	/** 大文件下载服务的URL */
	public final static String BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL+ "BigFileDownloader";

	/** 通用的二进制数据下载（不是文件，是二进制数据！）的URL */
	public final static String BINARY_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL + "BinaryDownloader";

	/** “位置”信息的分享预览图上传服务URL */
	public final static String LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_ROOT_URL + "LocationPreviewUploader";
	
	/** PayPal Business卖家账号邮箱（用于PayPal EXPRESS CHECKOUT） */
	public final static String PAYPAL_BUSINESS_SELLER_MAIL = "contact@chatapp.example";
	/**
	 * PayPal express checkout form target, paired with the return page below, which sits under the
	 * same HTTP root as every other endpoint here.
	 */
	public final static String PAYPAL_EXPRESS_CHECK_OUT_ADDRESS = "https://www.paypal.com/cgi-bin/webscr"; 
	public final static String PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL = HTTP_SERVER_ROOT_URL + "paypal/result.jsp";
	
	/** 关于我们页面中的WEB跳转（官方网站） */
	public final static String RBCHAT_OFFICAL_WEBSITE = "http://www.chatapp.example";
	/** 关于我们页面中的WEB跳转（官方邮箱） */
	public final static String RBCHAT_OFFICAL_MAIL = "contact@chatapp.example";
	/** 注册协议（英文版）、隐私条款（英文版）页面中的地址 */
	public final static String RBCHAT_REGISTER_AGREEMENT_EN_URL = HTTP_SERVER_ROOT_URL + "clause/agreement.html";
	/**
	 * English privacy and Q&A pages, built from the same clause path as the agreement page above.
	 */
	public final static String RBCHAT_PRIVACY_EN_URL = HTTP_SERVER_ROOT_URL + "clause/privacy.html";
	public final static String RBCHAT_QNA_EN_URL = HTTP_SERVER_ROOT_URL + "clause/qna.html";
	/** 注册协议（原生中文版）、隐私条款（原生中文版）页面中的地址 */
	public final static String RBCHAT_REGISTER_AGREEMENT_CN_URL = HTTP_SERVER_ROOT_URL + "clause/agreement_cn.html";
	/**
	 * Chinese counterparts of the privacy and Q&A pages.
	 */
	public final static String RBCHAT_PRIVACY_CN_URL = HTTP_SERVER_ROOT_URL + "clause/privacy_cn.html";
	public final static String RBCHAT_QNA_CN_URL = HTTP_SERVER_ROOT_URL + "clause/qna_cn.html";
	
	/** Android设备的UI前、后台状态检测标识 */
	public static int appHearthCheckFlag = -1;
	
	/** 单例引用 */
	private static MyApplication self = null;

	/**
	 * These three are created only in onCreate, so their getters return null if called earlier.
	 */
	private IMClientManager imClientManager = null;
	private BigFileUploadManager bigFileUploadManager = null;
	private BigFileDownloadManager bigFileDownloadManager = null;
	
	/** 系统默认的线程UnCaughtExHandler句柄（备份系统默认的是为了在异常处理后能交给它继续处理） */
	private Thread.UncaughtExceptionHandler defaultSystemUncaughtExceptionHandler = null;
	/** RainStarray自定义的线程异常捕获处理器 */
	private Thread.UncaughtExceptionHandler rainbowChatUncaughtExceptionHandler= new Thread.UncaughtExceptionHandler() {
		// Runs the login screen's system exit before forwarding to the handler saved in onCreate,
		// so cleanup happens even if the saved handler ends the process.
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			// The message is logged only for a non-null throwable, but the exit and forwarding
			// below still happen either way.
			if(ex != null)
			    Log.e("_unCaughtExHandler", ex.getMessage(), ex);

			// 先执行系统退出处理
			LoginActivity.systemExit(MyApplication.this, true);

			// 再交给系统默认的UnCaughtExHandler继续处理（没有默认的，如在JVM上，就不再交）
			if(defaultSystemUncaughtExceptionHandler != null)
				defaultSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	};

	/**
	 * Shared through the application object, so one screen can set it and the photo album screen
	 * can read it later.
	 */
	private boolean needRefreshPhotoListForUpdate = false;

	static {
		// Runs once when the class is loaded, so it takes effect before onCreate and before any
		// widget code runs.
		WidgetUtils.toastTypeSurport = 31;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set first so that getInstance2 returns this object to anything created later in
		// onCreate.
		MyApplication.self = this;

		// 保存系统默认的线程UnCaughtExHandler句柄
		this.defaultSystemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 将RainStarray自定义的线程UnCaughtExHandler设置给系统（捕获异常后，优先交给自定义的进行处理，
		// 再交给系统的进行后继处理）
		Thread.setDefaultUncaughtExceptionHandler(rainbowChatUncaughtExceptionHandler);

        // Each manager receives this application object, and they are built in the order IM
        // client, upload, then download.
        imClientManager = new IMClientManager(this);
		
		// 大文件上传管理器类的初始化
		bigFileUploadManager = new BigFileUploadManager(this);
		
		// 大文件下载管理器类的初始化
		bigFileDownloadManager = new BigFileDownloadManager(this);

		// 初始化bugly
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
	
	/**
	 * 获取IM客户端管理器。
	 * 
	 * @return IMClientManager 对象
	 */
	public IMClientManager getIMClientManager()
	{
		return imClientManager;
	}
	
	/**
	 * 获取大文件上传管理器。
	 * 
	 * @return BigFileUploadManager 对象
	 */
	public BigFileUploadManager getBigFileUploadManager()
	{
		return this.bigFileUploadManager;
	}
	
	/**
	 * 获取大文件下载管理器。
	 * 
	 * @return BigFileDownloadManager 对象
	 */
	public BigFileDownloadManager getBigFileDownloadManager()
	{
		return this.bigFileDownloadManager;
	}


	/**
	 * 全局记录“相册”界面是否需要刷新照片列表.
	 */
	public boolean isNeedRefreshPhotoListForUpdate()
	{
		return needRefreshPhotoListForUpdate;
	}

	public void setNeedRefreshPhotoListForUpdate(boolean needRefreshPhotoData)
	{
		this.needRefreshPhotoListForUpdate = needRefreshPhotoData;
	}

	/**
	 * Holds whatever Activity was last passed to setInstanceRef, which is separate from the
	 * application singleton.
	 */
	private static Context context;

	public static void setInstanceRef(Activity context) {
		MyApplication.context = context;
	}
	/**
	 * Returns null until setInstanceRef has been called at least once.
	 */
	public static Context getContext() {
		return context;
	}

	/**获得当前的 myApplication 对象*/
	public static MyApplication getInstance(Context context) {
		// Relies on the manifest declaring this class as the application; otherwise the cast
		// throws ClassCastException.
		return (MyApplication) context.getApplicationContext();
	}
	/**
	 * Returns the reference stored in onCreate without needing a Context, but it is null before
	 * onCreate.
	 */
	public static MyApplication getInstance2() {
		return self;
	}

}
