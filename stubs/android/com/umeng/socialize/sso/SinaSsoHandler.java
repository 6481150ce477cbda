// Stand-in for the Umeng social SDK: SinaSsoHandler; keeps what it is given.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
