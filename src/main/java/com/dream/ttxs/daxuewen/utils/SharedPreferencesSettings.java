/*
 * Wraps an Android SharedPreferences file with typed get and set overloads, plus a pair that
 * stores any Serializable as a Base64 string of its Java serialization. A constructor opens the
 * named file, or the default one, and creates one Editor that every setter reuses. Each setter
 * commits immediately and returns whether the write succeeded. The KEY_ constants give callers
 * shared key names.
 */
package com.dream.ttxs.daxuewen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

public class SharedPreferencesSettings {
	/**
	 * File name opened by the one-argument constructor.
	 */
	public static String PREFERENCE_DATA_NAME = "MyPrefsFile";

	/**
	 * Changing any key string below makes data saved under the old name unreachable.
	 */
	public static String KEY_ACCOUNT = "account";
	public static String KEY_PASSWORD = "password";
	public static String KEY_ACCESSTOKEN = "access_token";

	public static String KEY_ACCOUNT_TYPE = "account_type";

	public static String KEY_QQ_OPENID = "qq_open_id";
	public static String KEY_COMMUNITY_NAME = "community_name";
	public static String KEY_USER_INFO = "user_info";
	public static String KEY_SMS_VERICODE = "sms_vericode";
	public static String KEY_USER_TYPE = "user_type";
	public static String KEY_REGION = "region";
	public static String KEY_PROVINCE = "province";
	public static String KEY_CITY = "city";
	public static String KEY_GOOD_AT = "good_at";
	public static String KEY_CONSULT_TYPE = "consult_type";
	public static String KEY_IS_FIRST_START = "is_first_start";
	public static String KEY_GOODS_CATEGORY = "goods_category";
	public static String KEY_GOODS_CATEGORY_AD = "goods_category_AD";

	public static String KEY_LNG = "lng";
	public static String KEY_LAT = "lat";
	public static String KEY_LNG_NETWORK = "lng_network";
	public static String KEY_LAT_NETWORK = "lat_network";
	public static String KEY_SERVER_APK_VERSION_NUM = "server_apk_version_num";
	public static String KEY_SERVER_APK_DOWNLOAD_URL = "server_apk_download_url";
	public static String KEY_SERVER_APK_UPDATE_CONTENT = "server_apk_update_content";
	public static String KEY_APK_DOWNLOAD_ID = "apk_download_id";

	private SharedPreferences mPreferences;
	/**
	 * Created once per instance. Since each setter commits right away, there is no batching across
	 * calls.
	 */
	private SharedPreferences.Editor mEditor;

	public SharedPreferencesSettings(Context contexBase, String PreferencesDataName) {
		// MODE_PRIVATE limits the file to this application.
		mPreferences = contexBase.getSharedPreferences(PreferencesDataName, Context.MODE_PRIVATE);
		mEditor = this.mPreferences.edit();
	}

	public SharedPreferencesSettings(Context contexBase){
		//该配置文件仅供本应用访问
		mPreferences = contexBase.getSharedPreferences(PREFERENCE_DATA_NAME, Context.MODE_PRIVATE);
		mEditor = this.mPreferences.edit();
	}
	
	public boolean clearAll(){
		// Removes every key in this preferences file, not only the ones named above.
		return this.mEditor.clear().commit();
	}
	
	/**
	 * Android throws ClassCastException if the key holds a value of another type, so the overload
	 * must match the type used when saving.
	 */
	public String getPreferenceValue(String preferenceKey, String defValue ){
		return this.mPreferences.getString(preferenceKey, defValue);
	}
	
	public int getPreferenceValue(String preferenceKey,int defValue){
		return this.mPreferences.getInt(preferenceKey, defValue);
	}
	
	public float getPreferenceValue(String preferenceKey,float defValue){
		return this.mPreferences.getFloat(preferenceKey, defValue);
	}
	
	public long getPreferenceValue(String preferenceKey,long defValue){
		return this.mPreferences.getLong(preferenceKey, defValue);
	}
	
	public boolean getPreferenceValue(String preferenceKey,boolean defValue){
		return this.mPreferences.getBoolean(preferenceKey, defValue);
	}

	/**
	 * defValue is used only when the key is absent and must itself be Base64 of a serialized
	 * object. Any failure, including a null default or data from a changed class, is caught and
	 * yields null.
	 */
	public Serializable getPreferenceValueSerializable(String preferenceKey,String defValue) {
		Serializable serializable=null;
		try{
			String tmpSaveBase64 = mPreferences.getString(preferenceKey, defValue);
			// Reverses the encoding done by the Serializable setter: Base64 text back to
			// serialization bytes.
			byte[] base64Bytes = Base64.decodeBase64(tmpSaveBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			serializable = (Serializable) ois.readObject();
		}catch(Exception e){
			e.printStackTrace();
		}
		return serializable;
	}

	public boolean setPreferenceValue(String preferenceKey,String value){
		// commit() writes synchronously and returns false if the write fails.
		return this.mEditor.putString(preferenceKey, value).commit();
	}
	
	public boolean setPreferenceValue(String preferenceKey,int value){
		return this.mEditor.putInt(preferenceKey, value).commit();
	}
	
	public boolean setPreferenceValue(String preferenceKey,boolean value){
		return this.mEditor.putBoolean(preferenceKey, value).commit();
	}
	
	public boolean setPreferenceValue(String preferenceKey,float value){
		return this.mEditor.putFloat(preferenceKey, value).commit();
	}
	
	public boolean setPreferenceValue(String preferenceKey,long value){
		return this.mEditor.putLong(preferenceKey, value).commit();
	}

	/**
	 * Returns false without writing if serialization throws, for example with
	 * NotSerializableException when a field of the object is not Serializable.
	 */
	public boolean setPreferenceValue(String preferenceKey, Serializable serializable){
		boolean result = false;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(serializable);
			// Base64 output is ASCII, so turning it into a String with the default charset keeps
			// the text intact for decoding.
			String objectBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			result = this.mEditor.putString(preferenceKey, objectBase64).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
