/*
 * Reads and stores the URL locale as one of the pref_url_locale_values strings in the "prefs"
 * preferences file. When nothing is stored, the device country is matched against
 * pref_url_locale_mappings, which lines up by index with the values array. If no mapping matches,
 * a default string resource is used. The index methods convert between the stored string and its
 * position in the values array.
 */
package com.valdevel.android.wda.nativeapp.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdevel.android.wda.nativeapp.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WdaLocale {

	private static final String PREFERENCE_URL_LOCALE = "url_locale";

	public static String getUrlLocale(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"prefs", Context.MODE_PRIVATE);
		return sharedPrefs.getString(PREFERENCE_URL_LOCALE,
				getDefaultUrlLocale(context));
	}

	public static int getUrlLocaleIndex(Context context) {
		List<String> values = Arrays.asList(context.getResources()
				.getStringArray(R.array.pref_url_locale_values));
		// Returns -1 if the stored string is not among the values.
		return values.indexOf(getUrlLocale(context));
	}

	public static void setUrlLocaleIndex(Context context,
			int urlLocaleIndex) {
		String[] values = context.getResources().getStringArray(
				R.array.pref_url_locale_values);
		SharedPreferences sharedPrefs = context.getSharedPreferences(
			"prefs", Context.MODE_PRIVATE);
		
		// urlLocaleIndex must be a valid index into the values array; commit writes before
		// returning.
		sharedPrefs.edit().putString(PREFERENCE_URL_LOCALE, values[urlLocaleIndex]).commit();
	}

	private static String getDefaultUrlLocale(Context context) {

		List<String> values = Arrays.asList(context.getResources()
				.getStringArray(R.array.pref_url_locale_values));
		List<String> mappings = Arrays.asList(context.getResources()
				.getStringArray(R.array.pref_url_locale_mappings));
		String osLocale = Locale.getDefault().getCountry();
		
		// The two arrays must share order and length; a country found at mappings index 2 yields
		// values[2].
		int index = mappings.indexOf(osLocale);

		if (index != -1) {
			return values.get(index);
		} else {
			return context.getString(R.string.pref_url_locale_default);
		}
	}
}
