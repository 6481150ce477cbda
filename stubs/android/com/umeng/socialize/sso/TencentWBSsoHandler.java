// Stand-in for the Umeng social SDK: TencentWBSsoHandler; keeps what it is given.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
