/*
 * Checks the launch path from the ad screen to MainActivity. Tapping the ad starts MainActivity
 * and finishes the ad. The INDEX_TABS extra then picks the shown tab, whether it comes when
 * MainActivity is created or later through onNewIntent; tab 1 holds SearchStoreActivity, marked
 * IS_IN_TABHOST.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void adLeadsToMainActivityOnTheTabAsked() {
		// The launch activity comes from the package manager, so the test starts whichever
		// activity the manifest marks as launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity ad = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		tap(ad, R.id.adView);
		Intent toMain = shadowOf(ad).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(ad.isFinishing()); // the ad leaves the back stack

		// The tab index is added to the very intent the ad produced, so MainActivity starts as the
		// ad starts it.
		toMain.putExtra("INDEX_TABS", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(1, host.getCurrentTab());
		assertEquals("找药店", ((TextView) main.findViewById(R.id.titleText)).getText().toString());
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(SearchStoreActivity.class.getName(), tab.getComponent().getClassName());
		assertTrue(tab.getBooleanExtra("IS_IN_TABHOST", false));

		// the tab asked for later is chosen too
		main.onNewIntent(new Intent().putExtra("INDEX_TABS", 4));
		assertEquals(4, host.getCurrentTab());
	}
}
