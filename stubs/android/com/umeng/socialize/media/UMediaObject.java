// Stand-in for the Umeng social SDK: anything that can be given to setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
