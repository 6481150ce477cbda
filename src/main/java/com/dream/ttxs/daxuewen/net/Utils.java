/*
 * Debug logging switched by one shared flag, plus an MD5 helper that returns the digest as
 * lowercase hex, or an empty string on failure.
 */
package com.dream.ttxs.daxuewen.net;

import android.util.Log;

import java.security.MessageDigest;

public class Utils {

	public static boolean DEBUG = true;

	public static void logDebug(String debug) {

		try {
			if (DEBUG) {

				Log.d("Daxuewen", debug);

			}
		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	public static String getMD5(String str){
		
		try{
			// 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算md5函数
            md.update(str.getBytes());
            byte[] res=md.digest();
            return convertHashToString(res);
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	private static String convertHashToString(byte[] md5Bytes)
    {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with the leading
            // zero: byte 0x0a gives "10a", then "0a".
            returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
        }
        return returnVal;
    }

}
