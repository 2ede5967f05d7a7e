package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

import sup.database.DatabaseManager;
import sup.yao.biz.constants.StoreInfo;
import sup.yao.biz.constants.YaoInfo;

/** Favourites kept on the phone (J30-J37) and the DatabaseManager rules they rest on. */
@Config(shadows = AppTest.LayoutTabHost.class)
public class FavouritesTest extends AppTest {

	private DatabaseManager db() {
		DatabaseManager m = new DatabaseManager(app);
		m.openWritableDataBase();
		return m;
	}

	/** Saves product yaoID as YaoDetail's favourite button does. */
	private void saveYao(int yaoID) throws Exception {
		JSONObject j = new JSONObject(app.GetDataFromUrl("http://www.medshare.example/m/m.aspx?action=get_yao&yaocode=" + yaoID));
		DatabaseManager m = db();
		if (!m.findYaoInfoByYaoIDandStoreName(yaoID, j.getString("StoreName"))) {
			YaoInfo y = new YaoInfo();
			y.setYao_name(j.getString("Name"));
			y.setYao_rule(j.getString("Format"));
			y.setYao_company(j.getString("YaoCompany"));
			y.setYao_description(j.getString("YaoDiscription"));
			y.setYao_store(j.getString("StoreName"));
			y.setYao_id(yaoID);
			y.setYao_content(j.getString("Content"));
			y.setYao_vip(j.getBoolean("VIPID"));
			y.setYao_image("http://www.medshare.example/admin/AdminPage/" + j.getString("YaoImage"));
			assertTrue(m.insertYaoInfo(y) > 0);
		}
		m.closeDataBase();
	}

	/** Saves a store as StoreDetailActivity's bottom menu "save" does. */
	private void saveStore(int storeCode) {
		StoreInfo si = StoreInfo.parse(app.GetDataFromUrl("http://www.drugstore-service.example/m/m.aspx?action=get_store&storecode=" + storeCode));
		DatabaseManager m = db();
		Cursor c = m.findStoreInfoByStoreID(storeCode);
		if (c.getCount() == 0)
			assertTrue(m.insertStoreInfo(si) > 0);
		c.close();
		m.closeDataBase();
	}

	/** The manager screen, as the member centre's favourites button starts it. */
	private CollectionManagementActivity manager() {
		return open(CollectionManagementActivity.class, null);
	}

	/** The child of the given tab, started from the tab's intent (Robolectric's TabHost starts none). */
	private Activity tab(CollectionManagementActivity m, int index) {
		TabHost host = m.getTabHost();
		host.setCurrentTab(index);
		Intent i = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(activityClass(i), i).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(a instanceof CollectionYaoActivity ? R.id.slistview : R.id.storageListview);
	}

	private static View row(Activity a, int position) {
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
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void j30_managerHasTwoTabsEmptyAtFirst() {
		CollectionManagementActivity m = manager();
		assertEquals("收藏管理", text(m, R.id.titleText));
		ShadowTabHost host = shadowOf(m.getTabHost());
		assertEquals(m.getString(R.string.yaoSave), text(shadowOf(host.getSpecByTag("yaoTab")).getIndicatorAsView(), R.id.title));
		assertEquals(m.getString(R.string.storeSave), text(shadowOf(host.getSpecByTag("storeTab")).getIndicatorAsView(), R.id.title));

		Activity yaos = tab(m, 0);
		assertTrue(yaos instanceof CollectionYaoActivity);
		assertEquals(m.getString(R.string.noSavedYao), text(yaos, R.id.tv));
		assertNull(list(yaos).getAdapter());
		Activity stores = tab(m, 1);
		assertTrue(stores instanceof CollectionStoredActivity);
		assertEquals(m.getString(R.string.noSavedStore), text(stores, R.id.numberStoreText));
	}

	@Test
	public void j31_browseSavedMedicines() throws Exception {
		saveYao(1);
		saveYao(8);
		saveYao(21);
		Activity yaos = tab(manager(), 0);
		assertEquals("您共收藏有3个 药品", text(yaos, R.id.tv));
		assertEquals(3, list(yaos).getAdapter().getCount());
		assertEquals("感冒灵颗粒", rowText(yaos, 0, R.id.s_Name));
		assertEquals("康宁大药房(王府井店)", rowText(yaos, 0, R.id.s_StoreName));
		assertEquals(View.VISIBLE, row(yaos, 0).findViewById(R.id.s_vipImage).getVisibility());
		tap(yaos, R.id.near);
		assertEquals(yaos.getString(R.string.all_show), toast());
	}

	@Test
	public void j32_removeSelectedMedicinesThenAll() throws Exception {
		saveYao(1);
		saveYao(8);
		saveYao(21);
		Activity yaos = tab(manager(), 0);
		tap(yaos, R.id.save);
		assertEquals(yaos.getString(R.string.no_select), toast());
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
		tap(yaos, R.id.msg);
		assertEquals(yaos.getString(R.string.noSavedYao), toast());
	}

	@Test
	public void j33_viewSavedMedicineOfflineWithItsPicture() throws Exception {
		saveYao(5);
		Activity detail = clickRow(tab(manager(), 0), 0);
		assertTrue(detail instanceof CollectoinYaoDetaillActivity);
		assertEquals(detail.getString(R.string.yao_detail), text(detail, R.id.titleText));
		assertEquals("复方氨酚烷胺片", text(detail, R.id.yao_name));
		assertEquals("康宁大药房(王府井店)", text(detail, R.id.yao_StoreName));
		assertEquals("0.0", text(detail, R.id.yao_price));
		assertTrue(text(detail, R.id.yao_Description).startsWith(detail.getString(R.string.Description)));
		assertEquals(80, pictureWidth(detail, R.id.yao_image));
	}

	@Test
	public void j34_browseSavedStoresWithTheVipBadge() {
		saveStore(1);
		saveStore(3);
		Activity stores = tab(manager(), 1);
		assertEquals("您共收藏有2个 药店", text(stores, R.id.numberStoreText));
		assertEquals("康宁大药房(王府井店)", rowText(stores, 0, R.id.storageName));
		assertEquals("西城区北长街21号", rowText(stores, 1, R.id.storageAddress));
		assertEquals(View.VISIBLE, row(stores, 0).findViewById(R.id.storageVIP).getVisibility());
		assertEquals(View.GONE, row(stores, 1).findViewById(R.id.storageVIP).getVisibility());
	}

	@Test
	public void j35_removeSelectedStoresThenAll() {
		saveStore(1);
		saveStore(2);
		Activity stores = tab(manager(), 1);
		check(stores, 0).performClick();
		tap(stores, R.id.save);
		assertEquals(stores.getString(R.string.delete_success), toast());
		assertEquals("您共收藏有1个 药店", text(stores, R.id.numberStoreText));
		assertEquals("百姓平价药店(东单店)", rowText(stores, 0, R.id.storageName));
		tap(stores, R.id.msg);
		assertEquals(stores.getString(R.string.noSavedStore), text(stores, R.id.numberStoreText));
	}

	@Test
	public void j36_openSavedStoreOnline() {
		saveStore(2);
		Activity stores = tab(manager(), 1);
		ListView l = list(stores);
		l.performItemClick(row(stores, 0), 0, l.getAdapter().getItemId(0));
		Intent next = shadowOf(stores).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("VIPID", 0));
	}

	/** Nothing starts this screen: it is opened with the row's _id, as the medicine list opens its offline detail. */
	@Test
	public void j37_viewSavedStoreOfflineAndDeleteIt() {
		saveStore(1);
		Activity stores = tab(manager(), 1);
		int id = (int) list(stores).getAdapter().getItemId(0);
		Activity detail = open(CollectionStoreDetaillActivity.class, new Intent().putExtra("_id", id));
		assertEquals("康宁大药房(王府井店)", text(detail, R.id.store_Name));
		assertEquals("010-65120001", text(detail, R.id.tele));
		assertEquals("东城区王府井大街18号", text(detail, R.id.store_Address));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Vip_Image).getVisibility());
		assertEquals(80, pictureWidth(detail, R.id.store_Image));
		tap(detail, R.id.homeLinear);
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		tap(detail, R.id.saveLinear);
		assertEquals(detail.getString(R.string.delete_success), toast());
		assertTrue(detail.isFinishing());
		assertEquals(app.getString(R.string.noSavedStore), text(tab(manager(), 1), R.id.numberStoreText));
	}

	@Test
	public void checkmarksStayOnTheRowsChecked() throws Exception {
		saveYao(2);
		saveYao(1);
		Activity yaos = tab(manager(), 0);
		check(yaos, 0).performClick();
		assertTrue(check(yaos, 0).isChecked());
		assertFalse(check(yaos, 1).isChecked());
		tap(yaos, R.id.save);
		assertEquals(1, list(yaos).getAdapter().getCount());
		assertEquals("康宁大药房(王府井店)", rowText(yaos, 0, R.id.s_StoreName));

		saveStore(2);
		saveStore(1);
		Activity stores = tab(manager(), 1);
		check(stores, 1).performClick();
		assertFalse(check(stores, 0).isChecked());
		assertTrue(check(stores, 1).isChecked());
	}

	@Test
	public void databaseKeepsDuplicatesPagesAndDeletesByIdOrAll() throws Exception {
		saveYao(1);
		saveYao(1);
		DatabaseManager m = db();
		assertEquals(1, m.findAllYaoInfos().getCount());
		YaoInfo again = new YaoInfo();
		again.setYao_id(1);
		again.setYao_store("康宁大药房(王府井店)");
		for (int i = 0; i < 15; i++)
			m.insertYaoInfo(again);
		assertEquals(16, m.findAllYaoInfos().getCount());
		assertEquals(15, m.findLimitNumberOfYaoInfo("15").getCount());
		m.closeDataBase();

		Activity yaos = tab(manager(), 0);
		assertEquals(15, list(yaos).getAdapter().getCount());
		tap(yaos, R.id.near);
		assertEquals(16, list(yaos).getAdapter().getCount());
		tap(yaos, R.id.near);
		assertEquals(yaos.getString(R.string.all_show), toast());

		m = db();
		assertTrue(m.deleteYaoInfoByID(1));
		assertFalse(m.deleteYaoInfoByID(1));
		assertEquals(15, m.findAllYaoInfos().getCount());
		m.deleteAllYaoInfos();
		assertEquals(0, m.findAllYaoInfos().getCount());

		saveStore(1);
		saveStore(1);
		assertEquals(1, m.findAllStoreInfos().getCount());
		Cursor c = m.findStoreInfoByStoreID(1);
		c.moveToFirst();
		int id = c.getInt(0);
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("Vip")));
		assertTrue(m.deleteStoreInfoByID(id));
		assertFalse(m.deleteStoreInfoByID(id));
		saveStore(2);
		m.deleteAllStoreInfos();
		assertEquals(0, m.findAllStoreInfos().getCount());
		m.closeDataBase();
	}
}
