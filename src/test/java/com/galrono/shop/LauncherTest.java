/*
 * Checks that the app's MAIN/LAUNCHER entry resolves to MainTabHost, and that starting it shows
 * the five bottom tab names with the first tab selected and holding a Main0 fragment.
 */
package com.galrono.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends ShopTestBase {

	/** The activity the manifest names as MAIN/LAUNCHER. */
	static Class<? extends Activity> launcher() throws ClassNotFoundException {
		// Limiting the intent to the app's own package keeps resolution to this manifest's
		// launcher; if nothing matches, resolveActivity gives null and the next line throws.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
	}

	@Test
	public void launcherShowsFiveTabsAndTheHomePage() throws Exception {
		Class<? extends Activity> c = launcher();
		assertEquals(MainTabHost.class, c);
		MainTabHost host = (MainTabHost) start(c);
		FragmentTabHost tabs = host.findViewById(R.id.tabhost);
		String[] names = host.getResources().getStringArray(R.array.bottom_name);
		assertArrayEquals(new String[] { "首页", "家装O2O", "家居建材", "我家工地", "我" }, names);
		assertEquals(0, tabs.getCurrentTab());
		// Tab fragments are tagged with their bottom_name label, so the first name finds the home
		// fragment.
		assertTrue(host.getSupportFragmentManager().findFragmentByTag(names[0]) instanceof Main0);
	}
}
