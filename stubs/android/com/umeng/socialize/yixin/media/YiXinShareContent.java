// Stand-in for the Umeng social SDK: Yixin YiXinShareContent; kept as given.
package com.umeng.socialize.yixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class YiXinShareContent extends BaseShareContent {
}
