/*
 * Callback contract receiving two long values, downloaded and onceCount.
 */
package com.dream.ttxs.daxuewen.utils;

public abstract interface DownloadCallBackInterface {
	public abstract void callBack(long downloaded, long onceCount);
}
