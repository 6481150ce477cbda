/*
 * Serves as a base ActivityGroup that closes itself when a logout broadcast arrives, forwards
 * resume and pause to JPush, and prepares one Umeng share controller. onCreate registers the
 * receiver and fills mController, so it must run before showUmengShareView or any add method,
 * which all dereference that field. showUmengShareView registers WeChat, QQ, QZone and SMS
 * handlers, and each one pushes its own content into the same controller. It then sets the panel
 * order and opens the panel. The receiver registered in onCreate is removed in onDestroy.
 */
package com.dream.ttxs.daxuewen;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dream.ttxs.daxuewen.config.SocializeConfigDemo;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWebPage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinCircleShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;

public class BaseShareActivityGroup extends ActivityGroup {
	/**注销*/
	public static String ACTION_LOGOUT = BaseActivity.class.getPackage().getName()+ ".Logout";
	/**
	 * Stays null until onCreate assigns it, so calling any share method before then throws a
	 * NullPointerException.
	 */
	private UMSocialService mController = null;
	
	/**
	 * Finishes this whole activity group on logout. Any exception raised here is printed rather
	 * than thrown, so a failure leaves the group open.
	 */
	private BroadcastReceiver broadcastReceiverLogout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (ACTION_LOGOUT.equals(intent.getAction())) {
					finish();
				}
			 } catch (Exception e) {
					e.printStackTrace();
				}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		// The paired unregisterReceiver is in onDestroy. Registering here without that call would
		// leak the receiver when the group is destroyed.
		registerReceiver(broadcastReceiverLogout, filter);
		
		// The global config is set on the "com.umeng.share" descriptor, the same string used to
		// fetch mController just below. The two strings must stay equal to refer to one service.
		UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL)
		                                 .setGlobalConfig(SocializeConfigDemo.getSocialConfig(this)); 
		// 使用友盟分享时候显示Log
		 Log.LOG = true;
		    
		 // 获取实例
		 mController = UMServiceFactory.getUMSocialService("com.umeng.share");
          
		 // 设置新浪和腾讯微博SSO handler
		 SocializeConfig socializeConfig = mController.getConfig();
		 // Turns on mail sharing in the controller's config, before the SSO handlers are added to
		 // that same config.
		 socializeConfig.setShareMail(true);
		 mController.getConfig().setSsoHandler(new SinaSsoHandler());
		 mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Paired with JPushInterface.onPause in onPause, so JPush sees each resume/pause
	    // transition of this group.
	    JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	    JPushInterface.onPause(this);
       
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (broadcastReceiverLogout != null) {
			unregisterReceiver(broadcastReceiverLogout);
		}

	}

	/**
	 * @功能描述 : 弹出分享面板
	 */
	public void showUmengShareView(){
		 // The add methods run first because each one calls setShareMedia or setShareContent on
		 // mController. The setShareContent call near the end runs after all of them, so its text
		 // is the last one set.
		 LogUtils.logDebug("***start to share");
		 // 添加微信平台
		 addWXPlatform();
		 
		 // 添加QQ平台
		 addQQPlatform();
		 
		 // 添加QQ空间平台
		 addQZonePlatform();
		 //
		 // 添加SMS短信平台
		 addSMSPlatform();
		 
		 // 关闭Sso
		 closeSSO();

		 // 删除平台
		 removePlatform();
		 
		 // 设置要分享的icon从上往下
		 mController.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN_CIRCLE, 
				SHARE_MEDIA.WEIXIN, 
				SHARE_MEDIA.QQ,
				SHARE_MEDIA.SMS);
		 
		 // Text is SHARE_CONTENT followed directly by SHARE_URL with no separator. Every platform
		 // content object in this class is built the same way.
		 mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
		 
		 // 显示分享
		 mController.openShare(this,false);
		 
	}
	  /**
	 * @功能描述 :　添加微信好友和微信朋友圈平台
	 */
	private void addWXPlatform() {
			// Both the friend handler and the moments handler are built with this same app id.
			String appId = SocializeConfigDemo.WEIXIN_APP_ID;
	        
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(this,SocializeConfigDemo.WEIXIN_APP_ID);
			// This handler has no setToCircle call, so it is the friend handler; the moments
			// handler is created separately below.
			wxHandler.addToSocialSDK();
			
			// 设置标题
			wxHandler.setTitle(getString(R.string.app_name));
		
			// 设置分享连接跳转地址
			wxHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			
			// 设置微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
			weixinContent.setTitle(getString(R.string.app_name));
			weixinContent.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			// Uses the launcher icon resource as the thumbnail for friend shares.
			UMImage localImage = new UMImage(this, R.drawable.ic_launcher);
			weixinContent.setShareImage(localImage);
			mController.setShareMedia(weixinContent);
			
	        // 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(this,appId);
			// setToCircle(true) is called before addToSocialSDK, so this second handler is
			// registered as the moments target, not as a second friend target.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 设置标题
			wxCircleHandler.setTitle(getString(R.string.app_name));
			// 设置分享连接跳转地址
			wxCircleHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			
			// Moments get their own CircleShareContent with the same text, title, image and target
			// URL as the friend content.
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
			circleMedia.setTitle(getString(R.string.app_name));
			UMImage localImage2 = new UMImage(this, R.drawable.ic_launcher);
		    circleMedia.setShareImage(localImage2);
			circleMedia.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			mController.setShareMedia(circleMedia);
			
	}
	    
	/**
	 * @功能描述 :　添加QQ平台
	 */
	private void addQQPlatform() {
			// 添加QQ支持, 并且设置QQ分享内容的target url
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,SocializeConfigDemo.QQ_APP_ID, SocializeConfigDemo.QQ_APP_KEY);
			// The QQ handler takes QQ_APP_ID and QQ_APP_KEY plus the shared target URL, and is
			// registered right after.
			qqSsoHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			qqSsoHandler.addToSocialSDK();
			
			// The image is decoded from the launcher drawable into a Bitmap, then titled with the
			// app name.
			UMImage mImage = new UMImage(this, BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher));
			mImage.setTitle(getString(R.string.app_name));
			
			// 音乐
			UMusic uMusic = new UMusic(
					"http://sns.whalecloud.com/test_music.mp3");// 音乐地址
			uMusic.setAuthor("demo_author");// 作者
			uMusic.setTitle("天籁之音");// 音乐名称
			uMusic.setThumb("http://www.umeng.com/images/pic/banner_module_social.png");

			// 视频
			UMVideo umVedio = new UMVideo(
					"http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
			umVedio.setThumb("http://www.umeng.com/images/pmShareImageic/banner_module_social.png");
			umVedio.setTitle("友盟社会化组件视频");
			mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
			// Only the text and this image are passed to the controller by this method.
			mController.setShareMedia(mImage);
	}

	/**
	 * @功能描述 :　添加QQ空间
	 */
	private void addQZonePlatform() {
			  
			// Built with the same app id, key and target URL as the QQ handler.
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,SocializeConfigDemo.QQ_APP_ID,SocializeConfigDemo.QQ_APP_KEY);
			qZoneSsoHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			qZoneSsoHandler.addToSocialSDK();
			
			UMImage mImage = new UMImage(this, BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher));
			mImage.setTitle(getString(R.string.app_name));
			
			// 音乐
			UMusic uMusic = new UMusic(
					"http://sns.whalecloud.com/test_music.mp3");// 音乐地址
			uMusic.setAuthor("demo_author");// 作者
			uMusic.setTitle("天籁之音");// 音乐名称
			uMusic.setThumb("http://www.umeng.com/images/pic/banner_module_social.png");

			// 视频
			UMVideo umVedio = new UMVideo(
					"http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
			umVedio.setThumb("http://www.umeng.com/images/pmShareImageic/banner_module_social.png");
			umVedio.setTitle("友盟社会化组件视频");
			mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
			// Sets the same text and launcher image as addQQPlatform.
			mController.setShareMedia(mImage);
		  
	}
	/**
	 * @功能描述 : 添加易信
	 */
	  private void addYXPlatform() {
			  	UMImage mUMImgBitmap = new UMImage(this,R.drawable.ic_launcher);
			  	
			  	 // 添加音乐
			  	 UMusic uMusic = new UMusic("http://files.example/softdown/0042515_05.ANDY.mp3");
			     uMusic.setTargetUrl("http://www.umeng.com/images/pic/banner_module_social.png");
			  	 uMusic.setAuthor("蔡琴");
			  	 uMusic.setThumb(new UMImage(this,R.drawable.ic_launcher));
			  	 uMusic.setTitle("反方向的钟");	
			     
			  	 // 添加视频
			     UMVideo uMVideo = new UMVideo("http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
			  	 uMVideo.setTitle("友盟社会化组件视频");
			  	 
			  // 添加网页
			  	 UMWebPage uMWebPage = new UMWebPage("http://www.umeng.com");
			  	 uMWebPage.setTitle("友盟社会化分享-title");
			  	 uMWebPage.setDescription("友盟社会化组件还不错，让移动应用快速整合社交分享功能 - description");
			  	 uMWebPage.setThumb(new UMImage(this,"/mnt/sdcard/bigimage.jpg"));
			     	  	
			  	// Yixin friend content: a title, the share URL and the launcher image.
			  	YiXinShareContent uMYXContent = new YiXinShareContent();
			  	uMYXContent.setTitle("易信的title ");
			  	uMYXContent.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			  	uMYXContent.setShareMedia(mUMImgBitmap);
			    mController.setShareMedia(uMYXContent);
			    
			    // yx朋友圈
			    YiXinCircleShareContent uMYXCircleContent = new YiXinCircleShareContent();
			    uMYXCircleContent.setTitle("易信的title ");
			    uMYXCircleContent.setShareContent("来自于友盟分享组件-易信朋友圈");
			    uMYXCircleContent.setTargetUrl(SocializeConfigDemo.SHARE_URL);
			    uMYXCircleContent.setShareMedia(mUMImgBitmap);
			    mController.setShareMedia(uMYXCircleContent);
			    
			  	// 添加易信平台
			    mController.setShareContent("友盟社会化组件分享到易信,");
				UMYXHandler yixinHandler = new UMYXHandler(this,"YIXIN_APP_ID");
				yixinHandler.enableLoadingDialog(false);
				yixinHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
				yixinHandler.addToSocialSDK();		
				UMYXHandler yxCircleHandler = new UMYXHandler(this,"YIXIN_APP_ID");
				// As with WeChat, the second handler is flagged with setToCircle(true) before
				// registration so it targets moments.
				yxCircleHandler.setToCircle(true);
				yxCircleHandler.addToSocialSDK();    
			}
	  
		/**
		 * @功能描述 : 添加短信平台
		 */
		private void addSMSPlatform() {
			new UMImage(this,
					"http://www.umeng.com/images/pic/banner_module_social.png");
			
			// SMS content carries only the text and the URL; no image is attached to it.
			SmsShareContent sms = new SmsShareContent();
			sms.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
			mController.setShareMedia(sms);
			
			// 添加短信
			SmsHandler smsHandler = new SmsHandler();
			// The handler is registered after the SMS content is set on the controller.
			smsHandler.addToSocialSDK();
		}

		/**
		 * @功能描述 : 添加邮件平台
		 */
		@SuppressWarnings("unused")
		private void addMailPlatform() {
			new UMImage(this,
					"http://www.umeng.com/images/pic/banner_module_social.png");
			// Mail content uses the same text and URL as SMS.
			MailShareContent mail = new MailShareContent();
			mail.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
			mController.setShareMedia(mail);
			// 添加邮件
			EmailHandler emailHandler = new EmailHandler();
			emailHandler.addToSocialSDK();
		}

	/**
	 * @功能描述 : 关闭SSO授权（当前无操作）
	 */
	private void closeSSO() {

	}

	/**
	 * @功能描述 : 移除豆瓣平台并开启短信分享
	 */
	public void removePlatform() {
		// Works on the controller's config: it drops DOUBAN from the platform list and turns on
		// SMS sharing. showUmengShareView calls it after the platforms are added.
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
		mController.getConfig().setShareSms(true);
		
	}
}
