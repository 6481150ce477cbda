/*
 * A base activity that gives subclasses a social share panel built on the Umeng social SDK, and
 * that closes itself when a finish broadcast arrives. onCreate registers the finish receiver,
 * loads user info when none is held, and sets up the shared controller. showUmengShareView then
 * adds platform handlers and share content to that same controller and opens the panel. onDestroy
 * unregisters the receiver. mController is set only in onCreate, so the share methods must run
 * after it.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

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

public class BaseShareActivity extends Activity {

    /**
     * Any component that broadcasts an intent with this action finishes every live instance whose
     * receiver is still registered. The value is the application's package name with
     * ".ACTION_FINISH" appended.
     */
    public static String BROADCAST_ACTION_FINISH = MyApplication.PACKAGE_NAME + ".ACTION_FINISH";

    /**
     * Stays null until onCreate fetches it. Every share method dereferences it, so calling them
     * earlier throws a NullPointerException.
     */
    private UMSocialService mController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册广播
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_FINISH);
        // This registration pairs with the unregister in onDestroy. Each instance registers its
        // own receiver, so one broadcast closes all open instances.
        registerReceiver(broadcastReceiverFinish, filter);

        try {
            // User info is fetched only when there is no user or the user id is empty. Any
            // exception is printed and swallowed, so a failed lookup does not stop the activity
            // from being created.
            if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getId())){
                BaseActivity.getUserInfo(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The global social config is applied to the service for this descriptor before the
        // controller for the same descriptor is fetched and adjusted below.
        UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL)
                .setGlobalConfig(SocializeConfigDemo.getSocialConfig(this));
        Log.LOG = true;
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        final SocializeConfig socializeConfig = mController.getConfig();
        // Mail sharing and the Sina and Tencent Weibo SSO handlers are set on every creation,
        // separately from what showUmengShareView adds later.
        socializeConfig.setShareMail(true);
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // That exception is caught and printed here rather than crashing teardown.
        try {
            if (broadcastReceiverFinish != null)
                unregisterReceiver(broadcastReceiverFinish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This field initializer runs before onCreate, so the receiver already exists when onCreate
     * registers it.
     */
    private BroadcastReceiver broadcastReceiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 分享友盟库
     */
    public void showUmengShareView() {
        // Platforms are added first, then Douban is removed and SMS sharing is enabled. After that
        // the panel order and the default text are set, and the panel opens last.
        LogUtils.logDebug("***start to share");
        addWXPlatform();
        addQQPlatform();
        addQZonePlatform();
        addSMSPlatform();
        closeSSO();
        removePlatform();
        // Sets the panel order to WeChat Circle, WeChat, QQ, then SMS.
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
        // The QQ and QZone add methods also set the share text. This call runs after them, so its
        // value is what the controller finally holds.
        mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT +SocializeConfigDemo.SHARE_URL);
        mController.openShare(this, false);
    }

    /**
     * 添加 微信平台分享
     */
    private void addWXPlatform() {
        // Two handlers use the same app id. The first is plain WeChat; the second, marked
        // setToCircle(true), is the Circle target. Each gets its own content object with the same
        // text, title, link and launcher icon.
        String appId = SocializeConfigDemo.WEIXIN_APP_ID;
        UMWXHandler wxHandler = new UMWXHandler(this, SocializeConfigDemo.WEIXIN_APP_ID);
        wxHandler.addToSocialSDK();
        wxHandler.setTitle(getString(R.string.app_name));
        wxHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);


        // The text is SHARE_CONTENT with SHARE_URL appended, so the link also appears in the body,
        // not only as the target URL.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
        weixinContent.setTitle(getString(R.string.app_name));
        weixinContent.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        UMImage localImage = new UMImage(this, R.drawable.ic_launcher);
        weixinContent.setShareImage(localImage);
        mController.setShareMedia(weixinContent);

        // Circle setup follows the same steps as plain WeChat: add the handler to the SDK, then
        // set its title and target URL.
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        wxCircleHandler.setTitle(getString(R.string.app_name));
        wxCircleHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
        circleMedia.setTitle(getString(R.string.app_name));
        UMImage localImage2 = new UMImage(this, R.drawable.ic_launcher);
        circleMedia.setShareImage(localImage2);
        circleMedia.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        mController.setShareMedia(circleMedia);
    }

    /**
     * 添加QQ平台分享
     */
    private void addQQPlatform() {
        // Registers QQ with the QQ app id and key and sets the link that a shared item opens.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
                SocializeConfigDemo.QQ_APP_ID,  SocializeConfigDemo.QQ_APP_KEY);
        qqSsoHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        qqSsoHandler.addToSocialSDK();


        // The launcher icon is decoded into a Bitmap and titled with the app name. That image is
        // the media set on the controller below.
        UMImage mImage = new UMImage(this, BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_launcher));
        mImage.setTitle(getString(R.string.app_name));

        //音乐
        UMusic uMusic = new UMusic("http://sns.whalecloud.com/test_music.mp3");
        uMusic.setAuthor("sample_author");
        uMusic.setTitle("天籁之音");
        uMusic.setThumb("http://www.umeng.com/images/pic/banner_module_social.png");

        //视频
        UMVideo umVedio = new UMVideo("http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
        umVedio.setThumb("http://www.umeng.com/images/pmShareImageic/banner_module_social.png");
        umVedio.setTitle("友盟社会化组件视频");


        mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
        // When the QZone method runs later, it sets another image object that replaces this one on
        // the controller.
        mController.setShareMedia(mImage);
    }

    /**
     * 添加qzone平台分享
     */
    private void addQZonePlatform() {
        // QZone uses the same app id and key as QQ.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
                SocializeConfigDemo.QQ_APP_ID, SocializeConfigDemo.QQ_APP_KEY);
        qZoneSsoHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        qZoneSsoHandler.addToSocialSDK();

        UMImage mImage = new UMImage(this, BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_launcher));
        mImage.setTitle(getString(R.string.app_name));

        //音乐
        UMusic uMusic = new UMusic("http://sns.whalecloud.com/test_music.mp3");
        uMusic.setAuthor("sample_author");
        uMusic.setTitle("天籁之音");
        uMusic.setThumb("http://www.umeng.com/images/pic/banner_module_social.png");

        //视频
        UMVideo umVedio = new UMVideo("http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
        umVedio.setThumb("http://www.umeng.com/images/pmShareImageic/banner_module_social.png");
        umVedio.setTitle("友盟社会化组件视频");


        // This sets the same text and image as the QQ method, so the controller's text and media
        // do not depend on which of the two ran last.
        mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);
        mController.setShareMedia(mImage);
    }

    /**
     * 添加易信平台分享
     */
    private void addYXPlatform() {
        UMImage mUMImgBitmap = new UMImage(this,
                R.drawable.ic_launcher);
        //音乐
        UMusic uMusic = new UMusic(
                "http://music.example/softdown/index.asp/0042515_05.ANDY.mp3");
        uMusic.setTargetUrl("http://www.umeng.com/images/pic/banner_module_social.png");
        uMusic.setAuthor("蔡琴");
        uMusic.setThumb(new UMImage(this,
                R.drawable.ic_launcher));
        uMusic.setTitle("反方向的钟");
        //视频
        UMVideo umVedio = new UMVideo(
                "http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
        umVedio.setTitle("友盟社会化组件视频");
        //网页
        UMWebPage webPage = new UMWebPage("http://www.umeng.com");
        webPage.setTitle("友盟社会化分享-title");
        webPage.setDescription("友盟社会化组件还不错，让移动应用快速整合社交分享功能 - description");
        webPage.setThumb(new UMImage(this,
                "/mnt/sdcard/bigimage.jpg"));


        // 易信平台分享
        YiXinShareContent yixin = new YiXinShareContent();
        yixin.setTitle("易信的title ");
        yixin.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        yixin.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(yixin);

        // 易信朋友圈
        YiXinCircleShareContent yixinCircle = new YiXinCircleShareContent();
        yixinCircle.setTitle("易信的title ");
        yixinCircle.setShareContent("来自于友盟分享组件-易信朋友圈");
        yixinCircle.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        yixinCircle.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(yixinCircle);

        // This text replaces any share text set earlier on the controller.
        mController.setShareContent("友盟社会化组件分享到易信,");

        // 点击易信时会跳转到的目标地址
        UMYXHandler yixinHandler = new UMYXHandler(this,
                "YIXIN_APP_ID_PLACEHOLDER");
        yixinHandler.enableLoadingDialog(false);
        yixinHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
        yixinHandler.addToSocialSDK();
        // 易信朋友圈
        UMYXHandler yxCircleHandler = new UMYXHandler(this,
                "YIXIN_APP_ID_PLACEHOLDER");
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();


    }

    /**
     * 添加短信平台
     */
    private void addSMSPlatform() {
        UMImage localImage = new UMImage(this, "http://www.umeng.com/images/pic/banner_module_social.png");
        // The SMS content holds only text, the share message followed by the URL. The SmsHandler
        // is then added to the SDK.
        SmsShareContent sms = new SmsShareContent();
        sms.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);

        mController.setShareMedia(sms);
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    private void addMailPlatform() {
        UMImage localImage = new UMImage(this, "http://www.umeng.com/images/pic/banner_module_social.png");
        // Mail follows the same steps as SMS: text-only content is set on the controller, then an
        // EmailHandler is added.
        MailShareContent mail = new MailShareContent();
        mail.setShareContent(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL);

        mController.setShareMedia(mail);
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }

    /**
     * 移除豆瓣平台，并开启短信分享
     */
    public void removePlatform() {
        // Runs after the add methods in showUmengShareView. It removes Douban from the panel and
        // enables the SMS option on the same config.
        mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
        mController.getConfig().setShareSms(true);
    }

    private void closeSSO() {
	}


}
