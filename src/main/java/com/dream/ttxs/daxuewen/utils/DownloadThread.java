/*
 * Downloads one URL over HTTP GET into a file named fileName under Utils.IMAGES_SAVE_PATH, either
 * on a new thread through run() or on the caller's thread through the static downloadFile. Both
 * paths share the static mListDownloadUrls set to skip a URL that is already in progress or
 * already finished. Each holds a wake lock for the transfer and broadcasts
 * DOWNLOAD_SUCCESSFUL_ACTION once the file is written. On any exception, each deletes the partial
 * file and drops the URL from the set so that a later call can retry it.
 */
package com.dream.ttxs.daxuewen.utils;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread extends Thread {
	/**
	 * The broadcast carries no extras, so a receiver cannot tell which URL or file finished.
	 */
	public static String DOWNLOAD_SUCCESSFUL_ACTION = "com.android.dream.ibooloo.download_end";
	/**
	 * Holds URLs across all instances and calls. A URL is removed only after a failure, so a URL
	 * that succeeded stays here and later requests for it do nothing for the rest of the process.
	 */
	public static Set<String> mListDownloadUrls = Collections.synchronizedSet(new HashSet<String>());
	private Context mContext;
	private String imageUrl, fileName;

	public DownloadThread(Context mContext, String imageUrl, String fileName) {
		super();
		this.mContext = mContext;
		this.imageUrl = imageUrl;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		super.run();
		// add returns false when the URL is already present, so a duplicate request skips the
		// whole download, and no broadcast is sent.
		if (mListDownloadUrls.add(imageUrl)) {
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "download book");
			// Because the lock is not reference-counted, the single release() below frees it no
			// matter how often acquire ran.
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();

			FileOutputStream output = null;
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(imageUrl);
				get.setHeader("Accept", "application/json");
				get.setHeader("Content-Type", "application/x-www-form-urlencoded");
				HttpResponse response = client.execute(get);
				// A non-200 status goes to the catch block, so no file is kept and the URL becomes
				// retryable.
				if (response.getStatusLine().getStatusCode() != 200)
					throw new IOException("status " + response.getStatusLine().getStatusCode());
				HttpEntity entity = response.getEntity();
				InputStream input = entity.getContent();
				if (input != null) {
					File fDirectory = new File(Utils.IMAGES_SAVE_PATH);
					fDirectory.mkdirs();
					File file = new File(Utils.IMAGES_SAVE_PATH + fileName);

					// FileOutputStream truncates any existing file with this name, so a retry
					// overwrites old content.
					output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int count = 0;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}
				}
				output.flush();

				// 下载完成后发送广播
				Intent intent = new Intent();
				intent.setAction(DOWNLOAD_SUCCESSFUL_ACTION);
				mContext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				File file = new File(Utils.IMAGES_SAVE_PATH + fileName);
				if (file.exists()) {
					file.delete();
				}
				// Freeing the URL here is what lets a later call for the same URL try again.
				mListDownloadUrls.remove(imageUrl);
			} finally {
				// Runs on both success and failure so the file handle is not leaked.
				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}
	}

	/**
	 * Same flow as run() but blocking on the calling thread; it sends no Accept or Content-Type
	 * headers and logs progress after every chunk.
	 */
	public static void downloadFile(Context mContext, String imageUrl, String fileName) {
		if (mListDownloadUrls.add(imageUrl)) {
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "download book");
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();

			FileOutputStream output = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(imageUrl);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() != 200)
					throw new IOException("status " + response.getStatusLine().getStatusCode());
				HttpEntity entity = response.getEntity();
				// HttpEntity reports a negative length when the server sends none, so the log then
				// shows, for example, "downloaded=2048/-1".
				long length = entity.getContentLength();
				InputStream input = entity.getContent();
				if (input != null) {
					File fDirectory = new File(Utils.IMAGES_SAVE_PATH);
					fDirectory.mkdirs();
					File file = new File(Utils.IMAGES_SAVE_PATH + fileName);

					output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int downloaded = 0;
					int count = 0;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
						downloaded += count;
						Utils.logDebug("***downloaded=" + downloaded + "/" + length);
					}
				}
				output.flush();

				// 下载完成后发送广播
				Intent intent = new Intent();
				intent.setAction(DOWNLOAD_SUCCESSFUL_ACTION);
				mContext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				File file = new File(Utils.IMAGES_SAVE_PATH + fileName);
				if (file.exists()) {
					file.delete();
				}
				mListDownloadUrls.remove(imageUrl);
			} finally {
				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}
	}

}
