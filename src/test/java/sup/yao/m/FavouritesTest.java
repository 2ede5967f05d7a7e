/*
 * Saves medicines and stores as favourites, then browses, opens and removes them through the
 * collection manager. Items are saved through the real detail screens; the manager is opened, and
 * one tab's child activity is built by hand from that tab's intent. Rows are read by asking the
 * list's adapter for fresh views, not from the laid-out ListView. Helpers pick ids by screen type:
 * CollectionYaoActivity uses slistview and the s_ ids, the store tab storageListview and the
 * storage and store_check ids. The LayoutTabHost shadow makes getTabHost return the layout's
 * TabHost, whose specs the tests read.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTabHost;

/** Favourites kept on the phone and the DatabaseManager rules they rest on. */
@Config(shadows = AppTest.LayoutTabHost.class)
public class FavouritesTest extends AppTest {

	/** Saves product yaoID through YaoDetail's favourite button (收藏), as a user does. */
	private void saveYao(int yaoID) {
		// setup brings the screen to resumed; the wait holds until the product name is loaded, so
		// the tap below acts on a screen showing the product.
		ActivityController<YaoDetail> c = Robolectric.buildActivity(YaoDetail.class,
				new Intent(app, YaoDetail.class).putExtra("yaoID", yaoID)).setup();
		waitFor(() -> text(c.get(), R.id.yao_name).length() > 0);
		tap(c.get(), R.id.FavoriteBtn);
		// Compared with the latest toast, so a save that shows nothing fails here, showing the
		// previous toast or null.
		assertEquals(app.getString(R.string.save_success), toast());
		// The medicine screen is paused before the next save; saveStore leaves its screen resumed.
		c.pause();
	}

	/** Saves a store through StoreDetailActivity's bottom menu (收藏), as a user does. */
	private void saveStore(int storeCode) {
		ActivityController<StoreDetailActivity> c = Robolectric.buildActivity(StoreDetailActivity.class,
				new Intent(app, StoreDetailActivity.class).putExtra("VIPID", storeCode)).setup();
		waitFor(() -> text(c.get(), R.id.store_Name).length() > 0);
		tap(c.get(), R.id.save);
		assertEquals(app.getString(R.string.save_success), toast());
	}

	/** The manager screen, as the member centre's favourites button starts it. */
	private CollectionManagementActivity manager() {
		// A null intent makes open use an empty intent aimed at the manager class.
		return open(CollectionManagementActivity.class, null);
	}

	/** The child of the given tab, started from the tab's intent (Robolectric's TabHost starts none). */
	private Activity tab(CollectionManagementActivity m, int index) {
		// setCurrentTab picks the spec whose intent is read. Nothing is started by the TabHost, so
		// each call builds a new child and earlier children are not reused.
		TabHost host = m.getTabHost();
		host.setCurrentTab(index);
		Intent i = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(activityClass(i), i).setup().get();
	}

	private static ListView list(Activity a) {
		// The same helper serves both tabs by choosing the list id from the activity's type.
		return (ListView) a.findViewById(a instanceof CollectionYaoActivity ? R.id.slistview : R.id.storageListview);
	}

	private static View row(Activity a, int position) {
		// A null convertView makes the adapter create a new row on every call. Two calls for one
		// position give different views, so any state a later call shows, such as a ticked box,
		// must come from the adapter's data.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static String rowText(Activity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	private static CheckBox check(Activity a, int position) {
		return (CheckBox) row(a, position).findViewById(a instanceof CollectionYaoActivity ? R.id.s_check : R.id.store_check);
	}

	private Activity clickRow(Activity a, int position) {
		ListView l = list(a);
		// performItemClick runs the list's item click listener with a fresh row view; follow then
		// builds whatever screen that listener started.
		l.performItemClick(row(a, position), position, l.getAdapter().getItemId(position));
		return follow(a);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int pictureWidth(Activity a, int id) {
		// Needs the ImageView to hold a BitmapDrawable; the width in pixels is what the tests
		// compare against 80 or 79.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void managerHasTwoTabsEmptyAtFirst() {
		CollectionManagementActivity m = manager();
		assertEquals("收藏管理", text(m, R.id.titleText));
		ShadowTabHost host = shadowOf(m.getTabHost());
		// Indicator views are found by tag, yaoTab and storeTab, and their title TextView holds
		// the tab label.
		assertEquals(m.getString(R.string.yaoSave), text(shadowOf(host.getSpecByTag("yaoTab")).getIndicatorAsView(), R.id.title));
		assertEquals(m.getString(R.string.storeSave), text(shadowOf(host.getSpecByTag("storeTab")).getIndicatorAsView(), R.id.title));

		Activity yaos = tab(m, 0);
		assertTrue(yaos instanceof CollectionYaoActivity);
		assertEquals(m.getString(R.string.noSavedYao), text(yaos, R.id.tv));
		// With nothing saved the medicine list has no adapter at all, not an empty one.
		assertNull(list(yaos).getAdapter());
		Activity stores = tab(m, 1);
		assertTrue(stores instanceof CollectionStoredActivity);
		assertEquals(m.getString(R.string.noSavedStore), text(stores, R.id.numberStoreText));
	}

	@Test
	public void browseSavedMedicines() throws Exception {
		saveYao(1);
		saveYao(8);
		saveYao(21);
		Activity yaos = tab(manager(), 0);
		// The count in the text follows the rows saved: three saves give 3, and the list holds 3
		// rows.
		assertEquals("您共收藏有3个 药品", text(yaos, R.id.tv));
		assertEquals(3, list(yaos).getAdapter().getCount());
		assertEquals("感冒灵颗粒", rowText(yaos, 0, R.id.s_Name));
		assertEquals("康宁大药房(王府井店)", rowText(yaos, 0, R.id.s_StoreName));
		assertEquals("12.50", rowText(yaos, 0, R.id.s_Price));
		assertEquals(View.VISIBLE, row(yaos, 0).findViewById(R.id.s_vipImage).getVisibility());
		// With the whole list already shown, tapping near only shows the all_show toast.
		tap(yaos, R.id.near);
		assertEquals(yaos.getString(R.string.all_show), toast());
	}

	@Test
	public void removeSelectedMedicinesThenAll() throws Exception {
		saveYao(1);
		saveYao(8);
		saveYao(21);
		Activity yaos = tab(manager(), 0);
		// On this tab, save deletes the ticked rows and msg deletes every row; with nothing
		// ticked, save only shows no_select.
		tap(yaos, R.id.save);
		assertEquals(yaos.getString(R.string.no_select), toast());
		// The third row's name is kept before deleting, so the one survivor can be matched
		// whatever order the list uses.
		String third = rowText(yaos, 2, R.id.s_Name);
		check(yaos, 0).performClick();
		check(yaos, 1).performClick();
		tap(yaos, R.id.save);
		assertEquals(yaos.getString(R.string.delete_success), toast());
		assertEquals("您共收藏有1个 药品", text(yaos, R.id.tv));
		assertEquals(third, rowText(yaos, 0, R.id.s_Name));

		tap(yaos, R.id.msg);
		assertEquals(yaos.getString(R.string.delete_success), toast());
		assertEquals(yaos.getString(R.string.noSavedYao), text(yaos, R.id.tv));
		assertEquals(0, list(yaos).getAdapter().getCount());
		// A second delete-all on an empty list shows noSavedYao as a toast instead of
		// delete_success.
		tap(yaos, R.id.msg);
		assertEquals(yaos.getString(R.string.noSavedYao), toast());
	}

	@Test
	public void viewSavedMedicineOfflineWithItsPicture() throws Exception {
		saveYao(5);
		Activity yaos = tab(manager(), 0);
		list(yaos).performItemClick(row(yaos, 0), 0, list(yaos).getAdapter().getItemId(0));
		// Cleared after the click, so only requests made while the detail screen opens and loads
		// its picture are counted.
		mainThreadRequests.clear(); // the list's own fetches aside
		Activity detail = follow(yaos);
		assertTrue(detail instanceof CollectoinYaoDetaillActivity);
		assertEquals(detail.getString(R.string.yao_detail), text(detail, R.id.titleText));
		assertEquals("复方氨酚烷胺片", text(detail, R.id.yao_name));
		assertEquals("康宁大药房(王府井店)", text(detail, R.id.yao_StoreName));
		assertEquals("15.00", text(detail, R.id.yao_price));
		// The description text starts with the Description label and may carry surrounding
		// whitespace, hence the trim.
		assertEquals(detail.getString(R.string.Description) + "适用于缓解普通感冒及流行性感冒症状。", text(detail, R.id.yao_Description).trim());
		waitFor(() -> ((ImageView) detail.findViewById(R.id.yao_image)).getDrawable() != null);
		assertEquals(80, pictureWidth(detail, R.id.yao_image));
		// The recorded URIs are the failure message, so a failure lists every request made on the
		// main thread.
		assertTrue(mainThreadRequests.toString(), mainThreadRequests.isEmpty());

		// Deleting after a pause and resume checks that delete still works once the screen has
		// been left and shown again.
		leaveAndComeBack(detail);
		((CollectoinYaoDetaillActivity) detail).delete();
		assertEquals(app.getString(R.string.delete_success), toast());
	}

	private static void leaveAndComeBack(Activity a) {
		// Only pause and resume are called; stop and restart are not.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
	}

	@Test
	public void browseSavedStoresWithTheVipBadge() {
		saveStore(1);
		saveStore(3);
		Activity stores = tab(manager(), 1);
		assertEquals("您共收藏有2个 药店", text(stores, R.id.numberStoreText));
		assertEquals("康宁大药房(王府井店)", rowText(stores, 0, R.id.storageName));
		assertEquals("西城区北长街21号", rowText(stores, 1, R.id.storageAddress));
		assertEquals(View.VISIBLE, row(stores, 0).findViewById(R.id.storageVIP).getVisibility());
		// Store 1 shows the VIP badge and store 3 hides it with GONE, so it takes no space.
		assertEquals(View.GONE, row(stores, 1).findViewById(R.id.storageVIP).getVisibility());
	}

	@Test
	public void removeSelectedStoresThenAll() {
		saveStore(1);
		saveStore(2);
		Activity stores = tab(manager(), 1);
		check(stores, 0).performClick();
		tap(stores, R.id.save);
		assertEquals(stores.getString(R.string.delete_success), toast());
		assertEquals("您共收藏有1个 药店", text(stores, R.id.numberStoreText));
		// Ticking row 0 and deleting it leaves store 2 as the only row.
		assertEquals("百姓平价药店(东单店)", rowText(stores, 0, R.id.storageName));
		tap(stores, R.id.msg);
		assertEquals(stores.getString(R.string.noSavedStore), text(stores, R.id.numberStoreText));
	}

	@Test
	public void openSavedStoreOnline() {
		saveStore(2);
		Activity stores = tab(manager(), 1);
		ListView l = list(stores);
		// A plain click opens the online StoreDetailActivity with the store code in VIPID; the
		// intent is only checked, not built.
		l.performItemClick(row(stores, 0), 0, l.getAdapter().getItemId(0));
		Intent next = shadowOf(stores).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("VIPID", 0));
	}

	@Test
	public void longPressOpensTheSavedStoreOfflineAndDeleteIt() {
		saveStore(1);
		Activity stores = tab(manager(), 1);
		ListView l = list(stores);
		// The long-click listener is called directly and must return true, meaning it used the
		// press.
		assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, row(stores, 0), 0, l.getAdapter().getItemId(0)));
		mainThreadRequests.clear(); // the list's own fetches aside
		Activity detail = follow(stores);
		assertTrue(detail instanceof CollectionStoreDetaillActivity);
		assertEquals("康宁大药房(王府井店)", text(detail, R.id.store_Name));
		assertEquals("010-65120001", text(detail, R.id.tele));
		assertEquals("东城区王府井大街18号", text(detail, R.id.store_Address));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Vip_Image).getVisibility());
		waitFor(() -> ((ImageView) detail.findViewById(R.id.store_Image)).getDrawable() != null);
		assertEquals(80, pictureWidth(detail, R.id.store_Image));
		assertTrue(mainThreadRequests.toString(), mainThreadRequests.isEmpty());
		tap(detail, R.id.homeLinear);
		// The home button starts MainActivity; only the started intent is checked.
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		leaveAndComeBack(detail);
		tap(detail, R.id.saveLinear);
		assertEquals(detail.getString(R.string.delete_success), toast());
		// Deleting from the saved-store screen finishes it, and a newly built store tab then shows
		// the empty text.
		assertTrue(detail.isFinishing());
		assertEquals(app.getString(R.string.noSavedStore), text(tab(manager(), 1), R.id.numberStoreText));
	}

	@Test
	public void savedStoreRowsLoadTheirPictureOffTheMainThreadAndKeepTheirOwnVipMark() {
		saveStore(1);
		saveStore(3);
		mainThreadRequests.clear();
		Activity stores = tab(manager(), 1);
		View first = row(stores, 0);
		ImageView pic = (ImageView) first.findViewById(R.id.storageImage);
		// Building the row must make no request on the main thread; the wait idles the looper
		// until a bitmap 79 pixels wide has been set.
		assertEquals("[]", mainThreadRequests.toString());
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 79);
		// the VIP store's row view, reused for the other store
		list(stores).getAdapter().getView(1, first, list(stores));
		assertEquals(View.GONE, first.findViewById(R.id.storageVIP).getVisibility());
	}

	@Test
	public void checkmarksStayOnTheRowsChecked() throws Exception {
		saveYao(2);
		saveYao(1);
		Activity yaos = tab(manager(), 0);
		// Each check call creates a new row, so the asserts read the ticked state back from the
		// adapter, not from the clicked view.
		check(yaos, 0).performClick();
		assertTrue(check(yaos, 0).isChecked());
		assertFalse(check(yaos, 1).isChecked());
		tap(yaos, R.id.save);
		// Of products 2 and 1, saved in that order, row 0 is deleted; the remaining row's store
		// name is compared.
		assertEquals(1, list(yaos).getAdapter().getCount());
		assertEquals("康宁大药房(王府井店)", rowText(yaos, 0, R.id.s_StoreName));

		saveStore(2);
		saveStore(1);
		Activity stores = tab(manager(), 1);
		// On the store tab the second row is ticked, so a mark that stays on row 0 would fail the
		// first assert.
		check(stores, 1).performClick();
		assertFalse(check(stores, 0).isChecked());
		assertTrue(check(stores, 1).isChecked());
	}
}
