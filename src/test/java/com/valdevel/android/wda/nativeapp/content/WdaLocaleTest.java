/*
 * Checks that the URL locale follows the default Locale's country. A country without an entry
 * falls back to uk, and the same fallback also sets the index.
 */
package com.valdevel.android.wda.nativeapp.content;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WdaLocaleTest {

	@Test
	public void picksTheDeviceCountryElseTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		// Locale.setDefault changes the default of the whole JVM, and each step sets it before
		// asking.
		Locale.setDefault(Locale.UK);
		assertEquals("uk", WdaLocale.getUrlLocale(context));
		Locale.setDefault(Locale.FRANCE);
		assertEquals("fr", WdaLocale.getUrlLocale(context));
		Locale.setDefault(Locale.JAPAN);
		// Japan has no entry, so the uk default is used. Its index in the country list is 3.
		assertEquals("uk", WdaLocale.getUrlLocale(context));
		assertEquals(3, WdaLocale.getUrlLocaleIndex(context));
	}
}
