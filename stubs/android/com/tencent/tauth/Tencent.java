// Stand-in for the Tencent QQ SDK sign-in service. login() signs in as a local name, set with
// setSignInName() or the system property qq.signin.name (default "qquser"), and completes on the
// main looper with {"openid": ...}; the openid is a stable hash of the name, so signing in again
// with the same name gives the same account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Tencent {
    public static final String SIGNIN_NAME_PROPERTY = "qq.signin.name";
    private static volatile String signInName;

    private final String appId;
    private QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Name the next sign-in uses; null falls back to the qq.signin.name property. */
    public static void setSignInName(String name) {
        signInName = name;
    }

    public static String getSignInName() {
        String name = signInName;
        return name != null ? name : System.getProperty(SIGNIN_NAME_PROPERTY, "qquser");
    }

    /** The openid a sign-in with this name gets: upper-case MD5 hex of its UTF-8 bytes. */
    public static String openIdFor(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Only checks that a sign-in happened; the real SDK also checks the access token and its
     * expiry.
     */
    public boolean isSessionValid() {
        return token != null;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String name = getSignInName();
        final String openId = openIdFor(name);
        final String accessToken = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                token = new QQToken(openId, name);
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("openid", openId);
                    response.put("access_token", accessToken);
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    /** Sign-in completes without another screen, so there is never a result to take. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token = null;
    }
}
