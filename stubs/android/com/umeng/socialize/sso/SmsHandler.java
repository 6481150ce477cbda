// Stand-in for the Umeng social SDK: SmsHandler; keeps what it is given.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
