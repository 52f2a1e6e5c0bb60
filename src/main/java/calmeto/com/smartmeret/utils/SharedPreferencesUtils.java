/*
 * Static helpers that read and write string, boolean, int, long and float values in one private
 * SharedPreferences file. Every method looks the file up again from the Context it is given and
 * stores the handle in the static preferences field, so that field holds only the latest lookup.
 * Writers use commit, which saves synchronously before returning. Readers return "", false or 0
 * when a key is absent. Some pairs reach the same storage with the same type and can replace each
 * other: save/setData(String), setsum/putInt and getsum/getInt.
 */
package calmeto.com.smartmeret.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * SharedPreferences 存取字符串数据的工具
 */
public class SharedPreferencesUtils {

	/**
	 * Reassigned at the start of every method, and no method reads it before assigning it.
	 */
	private static SharedPreferences preferences;

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static int MODE = Context.MODE_PRIVATE;;

	/**
	 * Every key from every method here lives in this one file.
	 */
	private static final String PREFS_NAME = "com.diwuyuansu.main";

	/**
	 * Holds no state; all behaviour is in the static methods.
	 */
	public SharedPreferencesUtils(Context context) {
	}

	public static void removeData(Context context, String key) {
		// A null context or an empty key makes this a silent no-op; the other methods have no such
		// guard and fail on a null context.
		if (context == null || TextUtils.isEmpty(key)) {
			return;
		}
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		// commit blocks until the removal is written.
		editor.commit();
	}

	/**
	 * 保存数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String key, String value) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取数据
	 * 
	 * @param context
	 *            上下文
	 */
	public static String get(Context context, String key) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		// An absent key and a stored empty string both return "", so callers cannot tell them
		// apart.
		return preferences.getString(key, "");
	}

	/**
	 * 打开APP的
	 * @param context
	 * @param key
	 */
	public static boolean getSplash(Context context, String key) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		// Reads the flag once to log it, then reads it again for the return value.
		Log.e("dsads","getBoolean:"+preferences.getBoolean(key, false));
		return preferences.getBoolean(key, false);
	}

	/**
	 * 保持打开的
	 *
	 */
	public static void setSplash(Context context, String key,boolean type){
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key,type);
		editor.commit();
	}



	/**
	 * 保存数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setData(Context context, String key, String value) {
		// Does the same as save; either can be read with get or getData.
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取数据
	 *
	 * @param context
	 *            上下文
	 */
	public static String getData(Context context, String key) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		return preferences.getString(key, "");
	}
	/**
	 * 保存数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setsum(Context context, String key, int value) {
		// Stores an int exactly as putInt does, so the value can be read with getsum or getInt.
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 保存数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setlong(Context context, String key , long value) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 保存数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setFloat(Context context, String key, float value){
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	/**
	 * 获取数据
	 * 
	 * @param context
	 *            上下文
	 */
	public static int getsum(Context context, String key) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		// Returns 0 for an absent key; SkinResUtils relies on this, so a missing role counts as
		// role 0.
		return preferences.getInt(key, 0);
	}

	/**
	 * 获取数据
	 *
	 * @param context
	 *            上下文
	 */
	public static long getlong(Context context, String key) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		return preferences.getLong(key, 0);
	}

	public static float getfloat(Context context,String key){
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		// Returns 0f for an absent key.
		return preferences.getFloat(key, 0);
	}

	public static void ClearData(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		// Removes every key in the file, including those written by other helpers here.
		editor.clear();
		editor.commit();
	}

	public static void putInt(Context context, String key, int value) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String key) {
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		return preferences.getInt(key, 0);
	}
	
	/**
	 * 将一个Map中的数据存储
	 * @param context
	 * @param datas
	 */
	public static void setData(Context context , Map<String, Object> datas) {
		// A null context, a null map or an empty map makes this a no-op.
		if (context == null || datas == null || datas.size() <= 0) {
			return;
		}
		preferences = context.getSharedPreferences(PREFS_NAME, MODE);
		SharedPreferences.Editor editor = preferences.edit();
		
		for (Map.Entry<String, Object> entry : datas.entrySet()) {
			Object obj = entry.getValue();
			String key = entry.getKey();
			// Only String, Boolean, Integer, Long and Float values are stored; null, Double and
			// other types are skipped without notice.
			if(obj instanceof String){
				editor.putString(key, (String) obj);
			}else if (obj instanceof Boolean) {
				editor.putBoolean(key, (Boolean)obj);
			}else if (obj instanceof Integer) {
				editor.putInt(key, (Integer) obj);
			}else if (obj instanceof Long) {
				editor.putLong(key, (Long) obj);
			}else if (obj instanceof Float) {
				editor.putFloat(key, (Float) obj);
			}
		}
		// A single commit applies all entries together.
		editor.commit();
	}
}
