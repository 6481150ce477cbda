// Stand-in for the Umeng social SDK: MailShareContent share content; kept as given.
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
