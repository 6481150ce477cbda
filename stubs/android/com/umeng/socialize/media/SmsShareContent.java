// Stand-in for the Umeng social SDK: SmsShareContent share content; kept as given.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
