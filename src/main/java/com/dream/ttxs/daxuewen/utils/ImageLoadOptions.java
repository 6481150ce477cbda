package com.dream.ttxs.daxuewen.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal-Image-Loader 显示参数
 */
public class ImageLoadOptions {

	/**
	 * Shows the given drawable while loading, for an empty uri and on failure, and caches the
	 * image both in memory and on disc.
	 * 
	 * @param drawableRes
	 *            the placeholder, e.g. R.drawable.avatar
	 */
	@SuppressWarnings("deprecation")
	public static DisplayImageOptions getOptions(int drawableRes) {
		// A new options object is built on each call. SuppressWarnings covers the deprecated
		// cacheOnDisc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		return options;
	}
}
