/*
 * Drives the medicine tab of MainActivity under Robolectric and checks what the user sees against
 * the fixed data the backend serves. openTab builds MainActivity on a chosen tab, builds that
 * tab's own activity from the tab's intent, and registers it as the activity group's current
 * activity before replaying the intent, so title-bar taps reach that screen. Each test then acts
 * through the helpers (search, scrollToEnd, openDetail, loaded) and waits on a condition rather
 * than a fixed delay, because replies are bound some time after the request. The field main holds
 * the MainActivity from the latest openTab call.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;

import sup.database.DatabaseManager;
import sup.yao.server.BackendServer;

/**
 * Tab 0: the medicine search, the nearby specials, the news headline, the ad banner, a
 * medicine's detail, saving it and the stores nearby that sell it, then the rules they rest on.
 */
public class YaoMedicinesTest extends AppTest {
	/**
	 * Toast text expected both when a search matches nothing and when scrolling runs past the last
	 * row; searchByNameAndMaker and the paging test both compare against it.
	 */
	static final String NOT_FOUND = "没有找到？请到 购物车备注栏 发布您的求购信息，会有药店来联系您！";
	/**
	 * Replaced by every openTab call; the exit and specials tests read it after opening a tab.
	 */
	MainActivity main;

	/** MainActivity on a tab, the tab's screen built from the tab's intent and bound to the title bar as MainActivity does. */
	Activity openTab(int index, boolean create) {
		// INDEX_TABS picks the tab MainActivity shows; the same intent is replayed through
		// onNewIntent once the tab's screen exists.
		Intent toMain = new Intent(app, MainActivity.class).putExtra("INDEX_TABS", index);
		main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tab's content is an intent that Robolectric does not launch, so the activity it
		// names is built here by hand.
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		// With create false the screen is built without setup, so it never runs onCreate;
		// openTab(1, false) uses it only to read the intents it starts.
		Activity screen = create ? Robolectric.buildActivity(activityClass(tab), tab).setup().get()
				: Robolectric.buildActivity(activityClass(tab), tab).get();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(screen);
		// Replayed only after setCurrentActivity, so MainActivity's handling of the intent finds
		// the tab's screen as the group's current activity.
		main.onNewIntent(toMain);
		return screen;
	}

	/** Tab 0 with its default list loaded. */
	SearchYaoActivity openSearch() {
		SearchYaoActivity yao = (SearchYaoActivity) openTab(0, true);
		// The default list arrives asynchronously; until its adapter is set, rows is 0.
		waitFor(() -> rows(yao) > 0);
		return yao;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.yaolistview);
	}

	static int rows(Activity a) {
		ListView l = list(a);
		// Footer views are subtracted so the count covers data rows only; with no adapter yet it
		// is 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	static View row(Activity a, int i) {
		// Passing no convertView builds a fresh row from the adapter's current data, not whatever
		// view is on screen.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types the two search fields, taps 搜索 and waits for the reply. */
	static void search(SearchYaoActivity yao, String name, String maker, java.util.function.BooleanSupplier done) {
		// Cleared first so that a toast left by an earlier step cannot satisfy done or a later
		// toast assertion.
		ShadowToast.reset();
		type(yao, R.id.keyword, name);
		type(yao, R.id.keyscqy, maker);
		tap(yao, R.id.search_Yao);
		waitFor(done);
	}

	/** The list scrolled to its last row and left to rest. */
	static void scrollToEnd(SearchYaoActivity yao) {
		int total = list(yao).getCount();
		// Reports the last item as visible: first visible index total-1, one visible, total items;
		// for a count of 11 the call is onScroll(list, 10, 1, 11).
		yao.onScroll(list(yao), total - 1, 1, total);
		// An idle state follows, as at the end of a real scroll; the paging test expects a load to
		// follow this pair.
		yao.onScrollStateChanged(list(yao), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchByNameAndMaker() {
		SearchYaoActivity yao = openSearch();
		assertTrue(yao.getWindow().hasFeature(Window.FEATURE_NO_TITLE)); // MainActivity's title bar only
		// The default list shows one page of 10 rows.
		assertEquals(10, rows(yao));
		assertEquals("感冒灵颗粒", text(row(yao, 0), R.id.YaoName));

		search(yao, "感冒灵", "东方", () -> rows(yao) == 4);
		View first = row(yao, 0);
		assertEquals("感冒灵颗粒", text(first, R.id.YaoName));
		assertEquals("￥12.50", text(first, R.id.YaoPrice));
		assertEquals("10g*9袋", text(first, R.id.YaoRule));
		assertEquals("东方药业有限公司", text(first, R.id.YaoFactory));
		assertEquals("康宁大药房(王府井店)", text(first, R.id.yStoreName));
		// Distance is shown in kilometres with three decimals; rowRulesPriceDistanceAndVip traces
		// 1234 to "1.234Km".
		assertEquals("0.000Km", text(first, R.id.Distance));
		assertEquals("附近购买", text(first, R.id.yao_nearButton));
		assertEquals(View.VISIBLE, first.findViewById(R.id.AddOrder).getVisibility());
		assertEquals("益康药店", text(row(yao, 2), R.id.yStoreName));

		// A maker with no match leaves no rows and shows NOT_FOUND.
		search(yao, "感冒灵", "南山", () -> rows(yao) == 0);
		assertEquals(NOT_FOUND, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badReplyAndBackTwiceToExit() {
		SearchYaoActivity yao = openSearch();
		// While the port is set to 1 the reply is expected to fail, which the toast asserted below
		// shows.
		System.setProperty("http.proxyPort", "1");
		try {
			search(yao, "感冒灵", "", () -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			// In finally, so the following steps run with BackendServer started again even if
			// waitFor throws.
			BackendServer.start();
		}
		assertEquals("网络连接好像不太稳定哟，请重新点击试一下吧！", ShadowToast.getTextOfLatestToast());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed (true) and only warns; the screen keeps running.
		assertTrue(yao.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键，退出应用程序！", ShadowToast.getTextOfLatestToast());
		assertTrue(!yao.isFinishing());
		yao.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press finishes both the tab's screen and MainActivity.
		assertTrue(yao.isFinishing() && main.isFinishing());
	}

	@Test
	public void pagingStopsAtTheEndAndANewSearchPagesAgain() {
		SearchYaoActivity yao = openSearch();
		// Pages of 10 rows: 10, then 20, 30 and finally 32, the last page holding only 2.
		for (int expected : new int[] { 20, 30, 32 }) {
			scrollToEnd(yao);
			waitFor(() -> rows(yao) == expected);
		}
		ShadowToast.reset();
		scrollToEnd(yao);
		// Scrolling past row 32 gets no new rows, only the NOT_FOUND toast.
		waitFor(() -> NOT_FOUND.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(32, rows(yao));
		scrollToEnd(yao);
		// settle runs before the count is read so that a late load, if one were started, would
		// show in it.
		settle();
		assertEquals(32, rows(yao));

		// a new search starts a list that pages again
		search(yao, "", "", () -> rows(yao) == 10);
		// The new search reset the paging, so scrolling loads a second page again.
		scrollToEnd(yao);
		waitFor(() -> rows(yao) == 20);
	}

	@Test
	public void dailySpecialsNearbyFromTheStoresTab() {
		setLocation(39.9150, 116.4110); // at store 1
		openSearch();
		// Tab 1 is built without setup; only the intent it starts is read.
		Activity store = openTab(1, false);
		// The tap on MainActivity's title bar reaches the store screen because openTab made it the
		// current activity.
		tap(main, R.id.leftButton);
		Intent intent = shadowOf(store).getNextStartedActivity();
		// EveryDay marks the specials mode of SearchYaoActivity.
		assertTrue(intent.getBooleanExtra("EveryDay", false));
		// Robolectric does not launch started activities, so the specials screen is built from the
		// captured intent.
		SearchYaoActivity specials = (SearchYaoActivity) Robolectric.buildActivity(SearchYaoActivity.class, intent)
				.setup().get();
		waitFor(() -> rows(specials) == 10);
		assertEquals("附近特价", ((TextView) specials.findViewById(R.id.titleText)).getText().toString());
		// store 1's three specials first, then the nearest others
		for (int i = 0; i < 3; i++) {
			assertEquals("康宁大药房(王府井店)", text(row(specials, i), R.id.yStoreName));
			assertEquals("0.000Km", text(row(specials, i), R.id.Distance));
		}
		View fourth = row(specials, 3);
		assertEquals("百姓平价药店(东单店)", text(fourth, R.id.yStoreName));
		// 0.981Km is 981 m from the location set above.
		assertEquals("0.981Km", text(fourth, R.id.Distance));
		// Unlike row 0 of the name search, this specials row hides AddOrder.
		assertEquals(View.GONE, fourth.findViewById(R.id.AddOrder).getVisibility());
	}

	@Test
	public void newsHeadlineForTheKeywordAndItsDetail() {
		SearchYaoActivity yao = openSearch();
		search(yao, "感冒", "", () -> ((ImageView) yao.findViewById(R.id.NewsImage)).getDrawable() instanceof BitmapDrawable);
		// No URL recorded in mainThreadRequests may contain the news upload path, so the headline
		// image must be fetched outside that list.
		for (String url : mainThreadRequests) {
			assertFalse(url, url.contains("AdminPage/upload/news"));
		}
		assertEquals("换季谨防感冒，常备药品早准备", ((TextView) yao.findViewById(R.id.NewsTitle)).getText().toString());
		// With a news headline shown, the ad flipper is hidden.
		assertEquals(View.GONE, yao.findViewById(R.id.AdFlipper).getVisibility());

		tap(yao, R.id.NewsImage);
		// follow gives the activity that yao started.
		Activity news = follow(yao);
		assertTrue(news instanceof NewsDetailAcivity);
		assertEquals("换季谨防感冒，常备药品早准备", ((TextView) news.findViewById(R.id.NewTitle)).getText().toString());
		assertTrue(((TextView) news.findViewById(R.id.NewsContent)).getText().toString().startsWith("换季时节气温多变"));
	}

	@Test
	public void adBannerOnTheFirstFixOpensTheAdsAddress() {
		SearchYaoActivity yao = openSearch();
		waitFor(() -> ((ImageView) yao.findViewById(R.id.imageA)).getDrawable() != null);
		// The ad request must likewise be absent from mainThreadRequests.
		for (String url : mainThreadRequests) {
			assertFalse(url, url.contains("SearchVipAD"));
		}
		tap(yao, R.id.imageA);
		Intent web = shadowOf(yao).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The banner's address opens as a plain ACTION_VIEW intent.
		assertEquals("http://www.kangning-pharmacy.example/promo", web.getDataString());
	}

	/** The first of the four 感冒灵颗粒 rows (store 1), opened through its name. */
	YaoDetail openDetail(int index) {
		SearchYaoActivity yao = openSearch();
		search(yao, "感冒灵", "东方", () -> rows(yao) == 4);
		// The click goes to the name view of the row, not to the row itself.
		row(yao, index).findViewById(R.id.YaoName).performClick();
		return loaded(yao);
	}

	/** The detail that the given screen opened, once its reply is bound. */
	YaoDetail loaded(Activity from) {
		YaoDetail detail = (YaoDetail) follow(from);
		// The detail's reply is bound once yao_name is non-empty; the text is read through the
		// decor view.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.yao_name).length() > 0);
		return detail;
	}

	@Test
	public void medicineDetailWithItsPicture() {
		YaoDetail detail = openDetail(0);
		assertEquals("感冒灵颗粒", text(detail.getWindow().getDecorView(), R.id.yao_name));
		assertEquals("复方感冒灵颗粒", ((TextView) detail.findViewById(R.id.yao_common_name)).getText().toString());
		assertEquals("10g*9袋", ((TextView) detail.findViewById(R.id.Rule)).getText().toString());
		assertEquals("东方药业有限公司", ((TextView) detail.findViewById(R.id.yao_company)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.yao_Description)).getText().toString()
				.startsWith("说明：用于感冒引起的头痛"));
		assertTrue(((TextView) detail.findViewById(R.id.yao_content)).getText().toString().startsWith("用法用量"));
		ImageView image = (ImageView) detail.findViewById(R.id.yao_image);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// Neither the detail request nor the image fetch may appear in mainThreadRequests.
		for (String url : mainThreadRequests) {
			assertFalse(url, url.contains("action=get_yao") || url.contains("AdminPage"));
		}
		assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Row 0's store is a VIP store, so the detail shows the VIP mark.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.yao_vipImage).getVisibility());
	}

	@Test
	public void saveToFavouritesOnce() {
		YaoDetail detail = openDetail(0);
		tap(detail, R.id.FavoriteBtn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A second tap only reports that it is already saved; the single row counted below proves
		// no duplicate was added.
		tap(detail, R.id.FavoriteBtn);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		DatabaseManager db = new DatabaseManager(app);
		db.openReadableDataBase();
		// ID 1 is the medicine of row 0.
		Cursor saved = db.findYaoInfoByYaoID(1);
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		// Column 5 of the saved row holds the store name.
		assertEquals("康宁大药房(王府井店)", saved.getString(5));
		saved.close();
		db.closeDataBase();
	}

	@Test
	public void detailWithoutAReplySaysSoAndSavesNothing() {
		// Set before the detail opens, so the detail's own request is the one expected to fail.
		System.setProperty("http.proxyPort", "1");
		YaoDetail detail;
		try {
			// Only yaoID is passed; everything else must come from the reply that never arrives.
			detail = open(YaoDetail.class, new Intent().putExtra("yaoID", 1));
			waitFor(() -> app.getString(R.string.netConn).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			BackendServer.start();
		}
		tap(detail, R.id.FavoriteBtn);
		// With no reply bound there is nothing to save.
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		tap(detail, R.id.ShareBtn);
		// The share popup's Mess item starts an SMS intent; with no data its body is the
		// placeholder text.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Mess).performClick();
		assertEquals("无数据", shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void storesNearbyThatSellItOnTheMap() {
		SearchYaoActivity yao = openSearch();
		search(yao, "感冒灵", "东方", () -> rows(yao) == 4);
		// The near button of row 0 opens the map for that medicine.
		row(yao, 0).findViewById(R.id.yao_nearButton).performClick();
		Activity map = follow(yao);
		assertTrue(map instanceof NearPurCharsActivity);
		assertEquals("附近购买：感冒灵颗粒", ((TextView) map.findViewById(R.id.titleText)).getText().toString());
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.MapView);
		// Markers are found by their content description, the store name; once one is there, the
		// others follow from the same refresh.
		waitFor(() -> marker(mapView, "益康药店") != null);
		assertNotNull(marker(mapView, "百姓平价药店(东单店)"));
		assertNotNull(marker(mapView, "福寿堂药店"));

		marker(mapView, "康宁大药房(王府井店)").performClick();
		// Tapping store 1's marker fills the bubble with that store's price.
		assertEquals("价格：￥12.50", ((TextView) map.findViewById(R.id.pop_extra)).getText().toString());
		tap(map, R.id.GoBtn);
		Intent store = shadowOf(map).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
		// GoBtn opens the store detail for the tapped store, VIPID 1.
		assertEquals(1, store.getIntExtra("VIPID", 0));
	}

	/**
	 * Returns the first child whose content description equals name, or null when none does, as
	 * while the map is still loading.
	 */
	static View marker(ViewGroup map, String name) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (name.equals(map.getChildAt(i).getContentDescription())) {
				return map.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void rowRulesPriceDistanceAndVip() {
		SearchYaoActivity yao = openSearch();
		// ParseJsonData is called directly on one row: a non-numeric price such as 面议 stays as
		// given, and Distance 1234 becomes 1234 / 1000 = "1.234Km".
		ArrayList<HashMap<String, Object>> parsed = yao.ParseJsonData("[{\"YaoImage\":\"\",\"ID\":1,\"Name\":\"a\","
				+ "\"Title\":\"\",\"Format\":\"\",\"StoreName\":\"s\",\"YaoDiscription\":\"\",\"YaoCompany\":\"\","
				+ "\"Latigude\":0,\"Longitude\":0,\"StoreID\":1,\"Distance\":1234,\"YaoPrice\":\"面议\",\"VIPID\":false}]");
		Map<String, Object> m = parsed.get(0);
		assertEquals("面议", m.get("YaoPrice"));
		assertEquals("1.234Km", m.get("distance"));

		// a VIP store's row shows the mark, another store's keeps its place empty
		search(yao, "感冒灵", "", () -> rows(yao) == 4);
		assertEquals(View.VISIBLE, row(yao, 0).findViewById(R.id.yaoVipImage).getVisibility());
		assertEquals("益康药店", text(row(yao, 2), R.id.yStoreName));
		// INVISIBLE, not GONE, so a non-VIP row keeps the mark's space and lines up with VIP rows.
		assertEquals(View.INVISIBLE, row(yao, 2).findViewById(R.id.yaoVipImage).getVisibility());
		row(yao, 2).findViewById(R.id.YaoName).performClick();
		// The detail for the non-VIP store hides its mark entirely (GONE).
		assertEquals(View.GONE, loaded(yao).findViewById(R.id.yao_vipImage).getVisibility());
	}
}
