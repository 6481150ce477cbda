// Stand-in for the Tencent QQ SDK: the session a sign-in leaves behind (openid, and the
// signed-in name that UserInfo reports as nickname).
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;
    private final String name;

    public QQToken(String openId, String name) {
        this.openId = openId;
        this.name = name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }
}
