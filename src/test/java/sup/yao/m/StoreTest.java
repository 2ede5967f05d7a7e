/*
 * Exercises the stores tab of MainActivity against the test backend. It covers the search by name
 * and distance, the map screens, and a store's portal with its products, categories, announcement,
 * favourites and message pop-up, then the paging, score-image and message rules. Every flow starts
 * from storesTab or storesTabOpened, which also set the shared main field. list, row, text and
 * names read rows through the adapter, tapRow and follow move to the screen a tap starts, and
 * waitFor covers the asynchronous loads.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The stores jobs, each from the stores tab of MainActivity against the backend replacement,
 * then the rules they rest on.
 */
public class StoreTest extends AppTest {
	/**
	 * Set by storesTabOpened; the map test taps a title button on it.
	 */
	MainActivity main;

	/** Tab 1 as MainActivity shows it: the tab's screen from its intent, the title buttons handed to it. */
	SearchStoreActivity storesTab() {
		SearchStoreActivity s = storesTabOpened();
		ListView list = list(s);
		waitFor(() -> list.getCount() > 0); // the search on the location fix
		return s;
	}

	SearchStoreActivity storesTabOpened() {
		// Index 1 selects the stores tab.
		Intent toMain = new Intent().putExtra("INDEX_TABS", 1);
		main = open(MainActivity.class, toMain);
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		// The tab's screen is built from the same intent that the current tab spec holds.
		SearchStoreActivity s = Robolectric.buildActivity(SearchStoreActivity.class, tab).setup().get();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(s);
		// s is registered as the current child first, so when MainActivity handles the intent
		// again it works on s, which is how the title buttons reach the tab's screen.
		main.onNewIntent(toMain);
		return s;
	}

	static ListView list(Activity a) {
		// The list id depends on the screen type: store search, product list, or the category list
		// for any other screen.
		return (ListView) a.findViewById(a instanceof SearchStoreActivity ? R.id.storelistview
				: a instanceof StoreProductsActivity ? R.id.Productlist : R.id.Categorylist);
	}

	static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	static String text(Activity a, int id) {
		// Looks up through the window's decor view, so any view in the window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list and opens the screen that the tap starts. */
	Activity tapRow(Activity a, int pos) {
		ListView list = list(a);
		// The row position also serves as the item id.
		list.performItemClick(row(list, pos), pos, pos);
		return follow(a);
	}

	/** The portal of the store in row pos of the stores tab (3 km, nearest first). */
	StoreDetailActivity portal(int pos) {
		StoreDetailActivity d = (StoreDetailActivity) tapRow(storesTab(), pos);
		// The portal loads its store asynchronously, and a filled store name marks the load as
		// done.
		waitFor(() -> text(d, R.id.store_Name).length() > 0);
		return d;
	}

	static int res(ImageView v) {
		// Compares images by the resource id the drawable was created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static String names(ListView list, int nameId) {
		// For example, rows A and B give A;B; and an empty list gives an empty string.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			b.append(text(row(list, i), nameId)).append(';');
		}
		return b.toString();
	}

	@Test
	public void searchStoresByNameWithinDistance() {
		SearchStoreActivity s = storesTab();
		ListView list = list(s);
		assertEquals(6, list.getCount()); // the stores within 3 km, nearest first
		assertEquals("康宁大药房(王府井店)", text(row(list, 0), R.id.StoreName));
		// Distance is shown in kilometres with three decimals.
		assertEquals("0.597Km", text(row(list, 0), R.id.StoreDistance));
		assertEquals("9分", text(row(list, 0), R.id.StoreScore));
		assertEquals("010-65120001", text(row(list, 0), R.id.StoreTele));

		type(s, R.id.keyword, "药房");
		((Spinner) s.findViewById(R.id.distanceSelector)).setSelection(2); // 100公里
		tap(s, R.id.search_store);
		// Spinner position 2 widens the area to 100 km, while the keyword narrows the names to
		// five, nearest first.
		waitFor(() -> list.getCount() == 5);
		assertEquals("康宁大药房(王府井店);济民药房;安泰大药房;瑞康药房;永安药房;", names(list, R.id.StoreName));

		Activity d = tapRow(s, 1);
		assertEquals(StoreDetailActivity.class, d.getClass());
		// The portal receives the id of the second store as the VIPID extra.
		assertEquals(4, d.getIntent().getIntExtra("VIPID", 0));
		waitFor(() -> text(d, R.id.store_Name).equals("济民药房"));
	}

	@Test
	public void copiesTheTappedRowsWeChatIdAndOffersWeChat() {
		SearchStoreActivity s = storesTab();
		// The row's own button, not a row click, copies the id to the clipboard and asks whether
		// to open the messaging app.
		row(list(s), 2).findViewById(R.id.StoreWeiXin).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("baixing_pingjia", cm.getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信号已经复制到剪贴板，是否现在打开微信？", shadowOf(dialog).getMessage().toString());
		// The positive button starts the messaging app's launcher activity; the start is waited
		// for because it may come later.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent wx = shadowOf(s).getNextStartedActivity();
		assertEquals("com.tencent.mm/com.tencent.mm.ui.LauncherUI", wx.getComponent().flattenToString());
	}

	/**
	 * Markers are children of the MapView, found by content description; the method returns null
	 * when none matches, and calling equals on title keeps a child without a description from
	 * throwing.
	 */
	static View marker(MapView map, String title) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (title.equals(map.getChildAt(i).getContentDescription())) {
				return map.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void mapsShowStoresWithPopUpsLeadingToThePortal() {
		SearchStoreActivity s = storesTab();
		// The map button sits in MainActivity's title bar, but the map screen is started from the
		// tab's screen, which is why follow reads s.
		main.findViewById(R.id.rightButton).performClick();
		MyMapActivity near = (MyMapActivity) follow(s);
		MapView map = (MapView) near.findViewById(R.id.MapView);
		waitFor(() -> marker(map, "济民药房") != null);
		assertNotNull(marker(map, "您当前的位置"));
		assertNull(marker(map, "永安药房")); // farther than 3 km
		marker(map, "济民药房").performClick();
		// The pop-up is added inside the MapView, so its fields are read from the map.
		assertEquals("济民药房", text(map, R.id.pop_storeName));
		assertEquals("电话：010-65120004", text(map, R.id.pop_Phone));
		tap(near, R.id.GoBtn);
		StoreDetailActivity d = (StoreDetailActivity) follow(near);
		assertEquals(4, d.getIntent().getIntExtra("VIPID", 0));
		waitFor(() -> text(d, R.id.store_Name).equals("济民药房"));

		tap(d, R.id.near);
		MapStoreAcitivity one = (MapStoreAcitivity) follow(d);
		MapView map2 = (MapView) one.findViewById(R.id.store_mapView);
		// The single-store map opens with its pop-up already shown; pop_cancel removes it from the
		// map, and tapping the marker brings it back.
		assertEquals("济民药房", text(map2, R.id.pop_storeName));
		tap(one, R.id.pop_cancel);
		assertNull(map2.findViewById(R.id.pop_storeName));
		marker(map2, "济民药房").performClick();
		assertEquals("地址：东城区美术馆后街9号", text(map2, R.id.pop_storeAdress));
		tap(one, R.id.GoBtn);
		assertEquals(4, follow(one).getIntent().getIntExtra("VIPID", 0));
	}

	@Test
	public void portalShowsTheStore() {
		StoreDetailActivity d = portal(0);
		assertEquals("药店门户", text(d, R.id.titleText));
		assertEquals("康宁大药房(王府井店)", text(d, R.id.store_Name));
		assertEquals("13900000001", text(d, R.id.mobiphone));
		assertEquals("010-65120001", text(d, R.id.tele));
		assertEquals("kangning@example.com", text(d, R.id.email));
		assertEquals("东城区王府井大街18号", text(d, R.id.store_Address));
		assertEquals("会员9折", text(d, R.id.store_preferentialInfo));
		assertEquals("24小时送药", text(d, R.id.SendTime));
		assertEquals("kangning_yaofang", text(d, R.id.WeiXin));
		assertEquals("9分", text(d, R.id.store_score));
		assertEquals(R.drawable.s9, shadowOf(d.findViewById(R.id.store_score_image).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.yes_send, res((ImageView) d.findViewById(R.id.IsSendImg)));
		// The store picture loads in the background, and its request must not have run on the main
		// thread.
		waitFor(() -> d.findViewById(R.id.Vip_Image).getVisibility() == View.VISIBLE); // the picture came
		assertFalse(mainThreadRequests.toString(), mainThreadRequests.toString().contains("store-images"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bottomMenu).getVisibility());
		// The loading dialog must be closed once the portal is filled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The product screen that a portal button opens, with its first page loaded. */
	StoreProductsActivity products(StoreDetailActivity d, int button) {
		tap(d, button);
		StoreProductsActivity p = (StoreProductsActivity) follow(d);
		waitFor(() -> list(p).getCount() > 0);
		return p;
	}

	@Test
	public void searchesOneStoresProducts() {
		StoreProductsActivity p = products(portal(0), R.id.search_yao);
		assertEquals("店内商品查询", text(p, R.id.SubTitle));
		assertEquals("康宁大药房(王府井店)门户", text(p, R.id.titleText));
		assertEquals(6, list(p).getCount());
		type(p, R.id.keyword, "感冒");
		tap(p, R.id.search_yao);
		// The keyword narrows the six products to one.
		waitFor(() -> list(p).getCount() == 1);
		View r = row(list(p), 0);
		assertEquals("感冒灵颗粒", text(r, R.id.YaoName));
		assertEquals("￥12.50", text(r, R.id.YaoPrice));
		assertEquals("康宁大药房(王府井店)", text(r, R.id.yStoreName));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes

		type(p, R.id.keyword, "青霉素"); // no such product: the list empties
		tap(p, R.id.search_yao);
		// An empty result clears the earlier row instead of leaving it shown.
		waitFor(() -> list(p).getCount() == 0);
	}

	@Test
	public void browsesOneStoresDailySpecials() {
		StoreProductsActivity p = products(portal(0), R.id.store_every_day);
		assertEquals("店内天天特价商品", text(p, R.id.SubTitle));
		assertEquals("复方氨酚烷胺片;板蓝根颗粒;维生素C片;", names(list(p), R.id.YaoName));
	}

	@Test
	public void productsScreenMadeAgainWhileLoadingLeavesNoLoadingDialog() {
		StoreDetailActivity d = portal(0);
		tap(d, R.id.search_yao);
		Intent i = shadowOf(d).getNextStartedActivity();
		// the screen is made again (the phone turns) before its first page arrives
		StoreProductsActivity old = Robolectric.buildActivity(StoreProductsActivity.class, i).create().get();
		StoreProductsActivity now = Robolectric.buildActivity(StoreProductsActivity.class, i).create().get();
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(old);
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(now);
		// Passes only when the new instance has its rows and no dialog ever shown is still
		// showing, including the one opened by the discarded instance.
		waitFor(() -> list(now).getCount() > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void walksTheCategoriesDownToProducts() {
		StoreDetailActivity d = portal(0);
		tap(d, R.id.yao_type_list);
		Activity c = follow(d);
		assertEquals("商品分类", text(c, R.id.SubTitle));
		// Each level opens another category screen whose subtitle adds the chosen name after the
		// prefix, joined by ->; a leaf category opens the product list.
		assertEquals("西药;中成药;保健品;", names(list(c), R.id.CategoryName));
		c = tapRow(c, 0);
		assertEquals("商品分类：西药", text(c, R.id.SubTitle));
		c = tapRow(c, 0);
		assertEquals("商品分类：西药->感冒用药", text(c, R.id.SubTitle));
		assertEquals("感冒发热;止咳化痰;", names(list(c), R.id.CategoryName));
		StoreProductsActivity p = (StoreProductsActivity) tapRow(c, 0);
		waitFor(() -> list(p).getCount() > 0);
		assertEquals("感冒灵颗粒;复方氨酚烷胺片;", names(list(p), R.id.YaoName));
	}

	@Test
	public void readsTheAnnouncement() {
		StoreDetailActivity d = portal(0);
		tap(d, R.id.yao_public);
		Activity a = follow(d);
		assertEquals("药店公告", text(a, R.id.SubTitle));
		waitFor(() -> text(a, R.id.Public).length() > 0);
		// The announcement request must not have run on the main thread.
		assertFalse(mainThreadRequests.toString().contains("get_store_public"));
		assertEquals("本店24小时营业，夜间可按门铃购药。\n\n本周维生素类商品全场8折。", text(a, R.id.Public).trim());
	}

	@Test
	public void savesTheStoreOnceToFavourites() {
		StoreDetailActivity d = portal(0);
		tap(d, R.id.save);
		// The first tap stores the store; the second finds it already saved and shows the saved
		// toast.
		assertEquals(app.getString(R.string.save_success), toast());
		tap(d, R.id.save);
		assertEquals(app.getString(R.string.saved), toast());
		sup.database.DatabaseManager db = new sup.database.DatabaseManager(app);
		db.openReadableDataBase();
		// Two taps must leave exactly one row among the saved stores; the cursor is closed before
		// the database.
		android.database.Cursor c = db.findAllStoreInfos();
		assertEquals(1, c.getCount());
		c.close();
		db.closeDataBase();
	}

	/** The message pop-up of a portal, once it shows. */
	static View popUp() {
		// The latest popup window of the application must be showing, otherwise the assertion
		// fails.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	@Test
	public void leavesAMessageAndScoreAfterLoggingIn() {
		StoreDetailActivity d = portal(4); // 益康药店: 5分 from 3 ratings
		tap(d, R.id.msg);
		// Logged out, the message button only shows fistLogin and opens the login screen; after
		// the login, that screen returns to this portal.
		assertEquals(app.getString(R.string.fistLogin), toast());
		MemeberLogin login = (MemeberLogin) follow(d);
		type(login, R.id.input_name, "buyer@example.com");
		type(login, R.id.input_password, "buyer123");
		tap(login, R.id.LoginSubmit);
		waitFor(() -> app.loginState);
		StoreDetailActivity back = (StoreDetailActivity) follow(login);
		waitFor(() -> text(back, R.id.store_Name).equals("益康药店"));

		tap(back, R.id.msg);
		View pop = popUp();
		((TextView) pop.findViewById(R.id.msg_title)).setText("营业时间");
		((TextView) pop.findViewById(R.id.msg_content)).setText("晚上几点关门？");
		// All four score bars are set to 10, the top value.
		for (int id : new int[] { R.id.price_score, R.id.quality_score, R.id.enviroment_score, R.id.service_score }) {
			((SeekBar) pop.findViewById(id)).setProgress(10);
		}
		assertEquals("10分", text(pop, R.id.service_txt));
		pop.findViewById(R.id.Submit).performClick();
		waitFor(() -> "提交成功！".equals(toast()));
		assertFalse(mainThreadRequests.toString().contains("action=add_"));
		String mine = app.GetDataFromUrl("http://www.medshop.example/m/m.aspx?action=get_user_mess&uid=101&pi=1&status=-2");
		assertTrue(mine, mine.contains("营业时间") && mine.contains("晚上几点关门？"));
		StoreDetailActivity again = (StoreDetailActivity) tapRow(storesTab(), 4);
		// 5*3 + 10 = 25, and 25 / 4 = 6.25, shown as 6.
		waitFor(() -> text(again, R.id.store_score).equals("6分")); // (5*3 + 10) / 4
	}

	// ---------------- the rules ----------------

	/** Searches with the spinner at position pos and waits for the given number of rows. */
	static void search(SearchStoreActivity s, String name, int pos, int rows) {
		type(s, R.id.keyword, name);
		((Spinner) s.findViewById(R.id.distanceSelector)).setSelection(pos);
		tap(s, R.id.search_store);
		// Waiting for the progress dialog as well as the count keeps an old list with the same row
		// count from ending the wait before the new search has run.
		waitFor(() -> !s._progress.isShowing() && list(s).getCount() == rows);
	}

	/** Scrolls to the last row and lets the list stop, as a finger would. */
	static void scrollToEnd(SearchStoreActivity s) {
		ListView list = list(s);
		// First visible row count-1, one row visible, count rows in all: the last row is on
		// screen, and the idle state that follows asks for the next page. With 10 rows the call is
		// onScroll(list, 9, 1, 10).
		s.onScroll(list, list.getCount() - 1, 1, list.getCount());
		s.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getFooterViewsCount() == 0); // the page arrived
	}

	@Test
	public void distanceChosenAndPaging() {
		SearchStoreActivity s = storesTab();
		// Spinner position 0 is the starting distance, 3000 m.
		assertEquals(3000, s.getDistance());
		// Position 3 means 5000000 m; positions 1 and 2 mean 10000 m and 100000 m.
		search(s, "", 3, 10); // 不限: 12 stores, 10 a page
		assertEquals(5000000, s.getDistance());
		search(s, "", 1, 10); // 10公里: 11 stores
		assertEquals(10000, s.getDistance());
		// At 10 km there are 11 stores: the first page brings 10, and this scroll fetches the
		// eleventh.
		scrollToEnd(s);
		waitFor(() -> list(s).getCount() == 11);
		assertEquals("长生药店", text(row(list(s), 10), R.id.StoreName));
		scrollToEnd(s); // the end: an empty page
		settle();
		// After the empty page has settled, the count stays at 11.
		assertEquals(11, list(s).getCount());

		// A new search starts paging again from the first page.
		search(s, "不存在的药店", 1, 0); // a name that finds nothing
		search(s, "", 2, 10); // 100公里: a new search pages again
		assertEquals(100000, s.getDistance());
		scrollToEnd(s);
		// At 100 km, the scroll brings the twelfth store.
		waitFor(() -> list(s).getCount() == 12);
		assertEquals("永安药房", text(row(list(s), 11), R.id.StoreName));
	}

	@Test
	public void noPositionNoSearch() {
		// At location 0,0 no search runs and the failure toast shows; storesTabOpened is used
		// because storesTab would wait for rows that never come.
		setLocation(0, 0);
		SearchStoreActivity s = storesTabOpened();
		waitFor(() -> "定位失败，请稍后再试...".equals(toast()));
		assertEquals(0, list(s).getCount());
	}

	/**
	 * Indexed by score from 0 to 10: a score of n expects drawable sn, and index 0 holds 0.
	 */
	static final int[] STARS = { 0, R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5,
			R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10 };

	@Test
	public void scoreTiersAndFlagsFollowTheStore() {
		SearchStoreActivity s = storesTab();
		search(s, "", 2, 10);
		for (int i = 0; i < 10; i++) {
			View r = row(list(s), i);
			// For example, the text 9分 parses to 9 and expects STARS[9].
			int score = Integer.parseInt(text(r, R.id.StoreScore).replace("分", ""));
			assertEquals(STARS[score], res((ImageView) r.findViewById(R.id.ScoreImage)));
		}
		View kangning = row(list(s), 0), yikang = row(list(s), 4);
		assertEquals("益康药店", text(yikang, R.id.StoreName));
		assertEquals(View.VISIBLE, kangning.findViewById(R.id.VipImage).getVisibility());
		// The VIP badge is hidden as INVISIBLE, so it keeps its space in the row.
		assertEquals(View.INVISIBLE, yikang.findViewById(R.id.VipImage).getVisibility());
		int[] flags = { R.id.send_Image, R.id.IsDayImg, R.id.IsMedicareImg };
		int[] yes = { R.drawable.yes_send, R.drawable.yes_day, R.drawable.yes_medicare };
		int[] no = { R.drawable.no_send, R.drawable.no_day, R.drawable.no_medicare };
		for (int i = 0; i < 3; i++) {
			assertEquals(yes[i], res((ImageView) kangning.findViewById(flags[i])));
			assertEquals(no[i], res((ImageView) yikang.findViewById(flags[i])));
		}

		// The portal of row 4 repeats the list's score image and flags: s5 for a score of 5, and
		// the no_ images.
		StoreDetailActivity d = (StoreDetailActivity) tapRow(s, 4);
		waitFor(() -> text(d, R.id.store_Name).equals("益康药店"));
		assertEquals(R.drawable.s5, shadowOf(d.findViewById(R.id.store_score_image).getBackground()).getCreatedFromResId());
		int[] portalFlags = { R.id.IsSendImg, R.id.IsDayImg, R.id.IsMedicareImg };
		for (int i = 0; i < 3; i++) {
			assertEquals(no[i], res((ImageView) d.findViewById(portalFlags[i])));
		}
		assertEquals("无折扣", text(d, R.id.store_preferentialInfo));
		// The nothing drawable stands where the store has no picture.
		assertEquals(R.drawable.nothing, res((ImageView) d.findViewById(R.id.store_Image)));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.Vip_Image).getVisibility());
	}

	@Test
	public void emptyMessageIsRefused() {
		login("buyer@example.com", "buyer123");
		// Logging in before the portal opens makes the message button show the pop-up at once.
		StoreDetailActivity d = portal(1);
		tap(d, R.id.msg);
		View pop = popUp();
		((TextView) pop.findViewById(R.id.msg_title)).setText("标题");
		pop.findViewById(R.id.Submit).performClick();
		// A title with no content gives the empty_content toast and then the failure toast; the
		// pop-up stays shown for another try, and nothing reaches the backend.
		waitFor(() -> "提交失败，请重试！".equals(toast()));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.empty_content)));
		assertTrue(popUp().isShown());
		String mine = app.GetDataFromUrl("http://www.medshop.example/m/m.aspx?action=get_user_mess&uid=101&pi=1&status=-2");
		assertFalse(mine, mine.contains("标题"));
	}

	@Test
	public void storeOwnersOwnMessageGoesToThePeopleNearby() {
		login("store@example.com", "store123");
		// Row 0 is the store account's own store.
		StoreDetailActivity d = portal(0); // its own store
		tap(d, R.id.msg);
		View pop = popUp();
		((TextView) pop.findViewById(R.id.msg_content)).setText("今日到店有礼");
		pop.findViewById(R.id.Submit).performClick();
		waitFor(() -> "提交成功！".equals(toast()));
		// The message is looked for in the ad list at the backend's city coordinates, not in a
		// buyer's message list.
		String ads = app.GetDataFromUrl(String.format(
				"http://www.medbuy.example/m/m.aspx?action=get_ad_mess&lon=%f&lat=%f&pi=1&guid=0",
				sup.yao.server.BackendServer.CITY_LON, sup.yao.server.BackendServer.CITY_LAT));
		assertTrue(ads, ads.contains("今日到店有礼"));
	}
}
