// Stand-in for the Tencent QQ SDK user-info call: reports the signed-in name as "nickname",
// completing on the main looper like the sign-in does.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null) {
                    listener.onError(new UiError(-1, "not signed in", null));
                    return;
                }
                try {
                    // Only ret and nickname are filled, from the token's name, with no network
                    // call; the real SDK fetches the full profile from QQ's servers.
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("nickname", token.getName());
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
