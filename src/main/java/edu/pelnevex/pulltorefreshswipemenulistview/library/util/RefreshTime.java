/*
 * Keeps one refresh-time string in the refresh_time shared-preferences file under a single key.
 * getRefreshTime returns an empty string until setRefreshTime has stored a value, and each set
 * replaces the previous one.
 */
package edu.pelnevex.pulltorefreshswipemenulistview.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {
	final static String PRE_NAME = "refresh_time";

	final static String SET_FRESHTIME = "set_refresh_time";

	public static String getRefreshTime(Context context)
	{
		final SharedPreferences settings = context.getSharedPreferences(
				PRE_NAME, Context.MODE_APPEND);

		return settings.getString(SET_FRESHTIME, "");
	}

	public static void setRefreshTime(Context context, String str) {
		final SharedPreferences setting = context.getSharedPreferences(
				PRE_NAME, Context.MODE_APPEND);

		SharedPreferences.Editor editor = setting.edit();
		editor.putString(SET_FRESHTIME, str);

		editor.commit();
	}
}
