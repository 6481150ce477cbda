package com.dream.ttxs.daxuewen.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载监听
 */
public class ImageLoadListenerUtils {

	/**
	 * Keeps no state, so one instance serves every displayImage call.
	 */
	private static final ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// failReason may be null, and the log then shows reason=null instead of throwing.
			LogUtils.logDebug("***image loading failed, uri=" + imageUri + ",reason="
					+ (failReason == null ? null : failReason.getType()));
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only logs. The displayed bitmap is set by the image loader, not here.
			LogUtils.logDebug("***image loading complete, uri=" + imageUri);
		}
	};

	/**
	 * Returns a listener that only logs failures and completions; the placeholders of the
	 * DisplayImageOptions handle what is shown.
	 */
	public static ImageLoadingListener getImageLoadingListener() {
		// The same instance is returned on every call, so never give it per-view state.
		return imageLoadingListener;
	}
}
