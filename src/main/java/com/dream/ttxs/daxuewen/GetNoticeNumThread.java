/*
 * Fetches the current user's notification counts in the background. When the server flags success,
 * it stores them in MyApplication's static counters and announces the update with a
 * MainActivity.ACTION_UPDATE_NOTICE_NUM broadcast. The reply may hold count objects under keys
 * "0", "1" and "2". Each is routed by its own type field, not by its key. Nothing is broadcast
 * when the network is down or the request fails.
 */
package com.dream.ttxs.daxuewen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

/**
 * 提问、回答、评论通知数量
 */
public class GetNoticeNumThread extends Thread {
	
	/**
	 * Used for string resources, the network check and sending the broadcast, so it must outlive
	 * the thread.
	 */
	private Context context;

	public GetNoticeNumThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		String message = context.getString(R.string.error_code_message_unknown);
		try {
			// 任何与网络相关数据操作之前都要判断网络
			boolean hasNetwork = Utils.getNetWorkStatus(context);
			// Without a network it returns quietly, with no broadcast and no error shown.
			if (!hasNetwork) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean isSuccess = false;
		try {
			String result = WrapperInterFace.getNoticeNum(MyApplication.user.getId(), "0");
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// 往下执行说明已经请求到了数据
				if (jsonObject.has("app_return_flag")) {
					String status = jsonObject.getString("app_return_flag");
					if ("success".equals(status)) {
						// 成功获取通知数量
						isSuccess = true;
						// A missing key or a non-object value gives null from optJSONObject and is
						// skipped. If two objects carry the same type, the later key's count wins.
						JSONObject jsonObjectCount = jsonObject.optJSONObject("0");
						if (null != jsonObjectCount) {
							parseCount(jsonObjectCount);
						}
						jsonObjectCount = jsonObject.optJSONObject("1");
						if (null != jsonObjectCount) {
							parseCount(jsonObjectCount);
						}
						jsonObjectCount = jsonObject.optJSONObject("2");
						if (null != jsonObjectCount) {
							parseCount(jsonObjectCount);
						}
					} else {
						// 获取服务器返回的错误消息为错误提示
						if (jsonObject.has("error_msg")) {
							message = jsonObject.getString("error_msg");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		// Receivers learn only that the counts changed; they must read the values from
		// MyApplication.
		if (isSuccess) {
			Intent intent = new Intent(MainActivity.ACTION_UPDATE_NOTICE_NUM);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Maps type "1" to questionNum, "2" to unAnswerNum and "3" to commentNum. For example,
	 * {"type":"2","count":"7"} sets unAnswerNum to 7. A non-numeric count throws
	 * NumberFormatException, which is caught, so the old value is kept.
	 */
	private void parseCount(JSONObject jsonObject) {
		try {
			String type = jsonObject.optString("type");
			String count = jsonObject.optString("count");
			if ("1".equalsIgnoreCase(type)) {
				MyApplication.questionNum = Integer.parseInt(count);
			} else if ("2".equalsIgnoreCase(type)) {
				MyApplication.unAnswerNum = Integer.parseInt(count);
			} else if ("3".equalsIgnoreCase(type)) {
				MyApplication.commentNum = Integer.parseInt(count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
