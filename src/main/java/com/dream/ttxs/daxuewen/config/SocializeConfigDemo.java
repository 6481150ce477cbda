package com.dream.ttxs.daxuewen.config;

import android.content.Context;

import com.dream.ttxs.daxuewen.MyApplication;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * 友盟分享的配置：各平台的 app id 和分享内容
 */
public class SocializeConfigDemo {

	/**
	 * The QQ and QQ-zone handlers use the same app as the QQ login in MyApplication.
	 */
	public static final String QQ_APP_ID = MyApplication.QQ_APP_ID;
	public static final String QQ_APP_KEY = MyApplication.QQ_APP_KEY;

	/**
	 * Shared through the WeChat handlers as given, so this text must be replaced by the real
	 * WeChat app id for WeChat sharing to work.
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * 分享文字。Callers append SHARE_URL directly, so the text ends where the link begins.
	 */
	public static final String SHARE_CONTENT = "校园问答：学生提问，咨询师解答，升学、选专业的问题都能问。下载地址：";

	/**
	 * The shared link is the same base address the network layer uses, so changing BASE_URL
	 * changes what users share.
	 */
	public static final String SHARE_URL = WrapperInterFace.BASE_URL;

	/**
	 * Returns the global share settings: SMS and e-mail sharing switched on. BaseShareActivity
	 * sets it on the "com.umeng.share" service before fetching that service's controller.
	 */
	public static SocializeConfig getSocialConfig(Context context) {
		// A new config is built on each call, so changes made to one returned object do not reach
		// the others.
		SocializeConfig config = new SocializeConfig();
		config.setShareSms(true);
		config.setShareMail(true);
		return config;
	}
}
