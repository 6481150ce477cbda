/*
 * Sets up process-wide services when the application starts and keeps app-wide state in static
 * fields. onCreate stores the instance for getInstance, configures the image loader, then starts
 * the JPush library in debug mode and logs its registration id. The static fields, such as the
 * current user, the two lookup maps and the three counters, can be read and changed by any code in
 * the process.
 */
package com.dream.ttxs.daxuewen;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends Application {

	public static String PACKAGE_NAME = MyApplication.class.getPackage().getName();

	public static MyApplication mInstance;
	
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY ="YOUR_QQ_APP_KEY";

	public static int DEFAULT_PAGE_COUNT = 10;

	/**
	 * 存放用户信息
	 */
	public static User user = new User();

	/**
	 * 存放擅长问题的HashMap
	 */
	public static HashMap<String, String> mHashMapGoodAt = new HashMap<String, String>();

	/**
	 * 用户类型HashMap
	 */
	public static HashMap<String, String> mHashMapUserType = new HashMap<String, String>();

	public static String IMAGE_URL_VERIFY = "";

	public static int questionNum = 0; // 正在进行的问题数目
	public static int unAnswerNum = 0; // 未回答数目
	public static int commentNum = 0; // 查看评论数目

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the rest of startup; until onCreate runs, getInstance returns null.
		mInstance = this;

		initImageLoader(getApplicationContext());

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		LogUtils.logDebug("***jpush register id="+JPushInterface.getRegistrationID(MyApplication.this));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public static void initImageLoader(Context context) {

		// Images are cached in a "Daxuewen/Cache" directory that StorageUtils picks for this app.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"Daxuewen/Cache");

		// Three loader threads run at NORM_PRIORITY - 2, which is 3; LIFO loads the most recently
		// requested image first, memory keeps one size per image, and disc files get MD5 names
		// with no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
				.build();

		// ImageLoader must be initialised before use, which is why onCreate calls this at startup.
		ImageLoader.getInstance().init(config);
	}

}
