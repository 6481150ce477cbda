// Stand-in for the Umeng social SDK: WeChat WeiXinShareContent; kept as given.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
