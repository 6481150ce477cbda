// Stand-in for the Umeng social SDK: EmailHandler; keeps what it is given.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
