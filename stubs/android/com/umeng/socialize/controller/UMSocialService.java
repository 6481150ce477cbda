// Stand-in for the Umeng social SDK share service: keeps its config, share text and media;
// openShare() hands the share text to Android's own share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
    public static final String CHOOSER_TITLE = "分享";

    private SocializeConfig config = new SocializeConfig();
    private String shareContent = "";
    private final Map<Class<?>, UMediaObject> shareMedia = new LinkedHashMap<Class<?>, UMediaObject>();

    UMSocialService() {
    }

    public void setGlobalConfig(SocializeConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String text) {
        shareContent = text == null ? "" : text;
    }

    /** One media per media class; a later one replaces the earlier. */
    public void setShareMedia(UMediaObject media) {
        if (media != null) {
            shareMedia.put(media.getClass(), media);
        }
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, CHOOSER_TITLE));
    }
}
