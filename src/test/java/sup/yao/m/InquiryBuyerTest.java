/*
 * Covers the buyer's side of an inquiry against BackendServer. UI steps (search, cart, my
 * inquiries, quoting stores, comments and score) are mixed with direct backend calls through
 * server, which play the store side or prepare data. submit posts a finished inquiry.
 * forgetStarted drains Robolectric's single started-activity queue, so a later null check only
 * sees new starts. row, rows and text read adapter-bound rows. mainThreadRequests, inherited from
 * AppTest, shows whether a given backend action was requested on the main thread.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sup.yao.server.BackendServer;

/** The buyer's inquiries: cart, submit, my inquiries, cancel, quoting stores, quote, choice, comments and score. */
public class InquiryBuyerTest extends AppTest {

	@Test
	public void searchListToCartToSubmittedInquiry() throws Exception {
		// tab 0 with MainActivity's title views, as the start shows it
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab activities are built by hand from the current tab spec's content intent.
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<SearchYaoActivity> searchTab = Robolectric.buildActivity(SearchYaoActivity.class, tab).setup();
		SearchYaoActivity search = searchTab.get();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(search);
		// Switches main to tab 0 as a new intent would, which brings the search list's first load.
		main.onNewIntent(new Intent().putExtra("INDEX_TABS", 0));
		waitFor(() -> rows(search, R.id.yaolistview) > 0);

		// logged out: the add goes to the login, which brings the same search back
		type(search, R.id.keyword, "颗粒");
		// Logged out, the add starts the login for a result instead of adding to the cart.
		row(search, R.id.yaolistview, 0).findViewById(R.id.AddOrder).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(search).getNextStartedActivityForResult();
		shadowOf(search).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null); // backing out of the login first
		// The login is built from the same intent the search started.
		MemeberLogin login = Robolectric.buildActivity(MemeberLogin.class, toLogin.intent).setup().get();
		type(login, R.id.input_name, "buyer@example.com");
		type(login, R.id.input_password, "buyer123");
		tap(login, R.id.LoginSubmit);
		waitFor(() -> login.isFinishing());
		// Clears the keyword before the result arrives. The assertion after the reload shows the
		// search put its own keyword back.
		type(search, R.id.keyword, "");
		shadowOf(search).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The search for the keyword returns eight rows.
		waitFor(() -> rows(search, R.id.yaolistview) == 8);
		assertEquals("颗粒", text(search, R.id.keyword));

		// Row 0 is added twice and row 4 once. The marker shows 2 because the duplicate stays one
		// entry.
		row(search, R.id.yaolistview, 0).findViewById(R.id.AddOrder).performClick();
		row(search, R.id.yaolistview, 4).findViewById(R.id.AddOrder).performClick();
		row(search, R.id.yaolistview, 0).findViewById(R.id.AddOrder).performClick();
		assertEquals("已经添加到购物车，点击购物车提交！", toast());
		assertEquals("2", text(main, R.id.OrderMarker));

		// the title's cart button, counts, then the delivery step
		tap(main, R.id.rightButton);
		// The cart screen is started from the search activity, not from main.
		ShopCartActivity cart = (ShopCartActivity) follow(search);
		assertEquals(2, rows(cart, R.id.yaoList));
		// the rows' pictures come through the shared loader, none fetched on the main thread
		ImageView pic = (ImageView) row(cart, R.id.yaoList, 0).findViewById(R.id.YaoImg);
		assertTrue(mainThreadRequests.stream().noneMatch(u -> u.contains("/upload/yao/")));
		// Polls until the placeholder is replaced by a decoded bitmap of the served picture's
		// width.
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 79);
		EditText count = (EditText) row(cart, R.id.yaoList, 0).findViewById(R.id.CountEdit);
		// Focus, type, then blur like a user. The backend later shows Count 3 for this row, so the
		// edit reached the cart.
		count.requestFocus();
		count.setText("3");
		count.clearFocus();
		// the same medicine added again after its count was changed stays one entry
		row(search, R.id.yaolistview, 0).findViewById(R.id.AddOrder).performClick();
		assertEquals("2", text(main, R.id.OrderMarker));
		// The next step switches the same cart screen to its delivery form, with address and phone
		// filled from the logged-in buyer.
		tap(cart, R.id.NextStep);
		assertEquals("询购单———送货地址", text(cart, R.id.titleText));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.SendYaoNewsLine).getVisibility());
		assertEquals("东城区东长安街1号", text(cart, R.id.AddressEdit));
		assertEquals("13800000001", text(cart, R.id.tele_txt));
		tap(cart, R.id.FareRad2);
		// The second fare radio shows a fare of 5.
		assertEquals("5元", text(cart, R.id.FareTxt));
		type(cart, R.id.RemarkEdit, "请尽快");
		tap(cart, R.id.Submit);
		waitFor(() -> "询购提交，请关注药店报价！".equals(toast()));
		// The submit request was never made on the main thread.
		assertFalse(mainThreadRequests.toString().contains("action=submit_iquiry"));

		// the inquiry is listed
		InquiriesOfUser mine = (InquiriesOfUser) follow(cart);
		waitFor(() -> rows(mine, R.id.List) == 1);
		View r = row(mine, R.id.List, 0);
		// The list name is the row number, then the medicine names each followed by "|".
		assertEquals("1、感冒灵颗粒|板蓝根颗粒|", text(r, R.id.inquiryNameSale));
		assertEquals("送药上门", text(r, R.id.distriStyle));
		assertEquals("取消", text(r, R.id.inquirystop));
		assertEquals("0个药店报价", text(r, R.id.ViewCommentCount));
		// The backend lists the asked medicines in cart order: the edited row with 3, the other
		// with 1.
		JSONArray asked = new JSONArray(server("m.aspx", "get_iyao_byiid&inquiryid=1&storeid=0"));
		assertEquals("3", asked.getJSONObject(0).getString("Count"));
		assertEquals("1", asked.getJSONObject(1).getString("Count"));

		// the submit emptied the cart: back on the search its count is gone, and an empty cart is refused
		searchTab.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.OrderMarker).getVisibility());
		tap(main, R.id.rightButton);
		ShopCartActivity again = (ShopCartActivity) follow(search);
		assertEquals(0, rows(again, R.id.yaoList));
		// Drains earlier starts, so the null check below only sees what the refused submit might
		// start.
		forgetStarted();
		tap(again, R.id.Submit);
		assertEquals("你还没有选择药品", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aStoresQuoteIsChosenThenCommentedAndScored() throws Exception {
		login("buyer@example.com", "buyer123");
		// Items are id:0:count. The 2099 expiry keeps the inquiry open.
		submit("1:0:2|21:0:1", "2099-01-01 10:00", 0);
		// compet_list is id,count,price per medicine, split by "|". Stores 1 and 5 quote here,
		// with store 5 last.
		assertEquals("1", server("m2.aspx", "update_competing_sale&iid=1&sid=1&compet_list=1,2,11.5|21,1,15&remark=ok"));
		assertEquals("1", server("m2.aspx", "update_competing_sale&iid=1&sid=5&compet_list=1,2,12|21,1,16&remark=ok"));
		InquiriesOfUser mine = open(InquiriesOfUser.class, null);
		waitFor(() -> rows(mine, R.id.List) == 1);
		assertEquals("2个药店报价", text(row(mine, R.id.List, 0), R.id.ViewCommentCount));

		// the quoting stores, newest quote first
		row(mine, R.id.List, 0).findViewById(R.id.inquiryNameSale).performClick();
		CompetSaleStoreActivity stores = (CompetSaleStoreActivity) follow(mine);
		// Newest quote first, so store 5's row comes before store 1's.
		waitFor(() -> rows(stores, R.id.SaleStore) == 2);
		View yikang = row(stores, R.id.SaleStore, 0), kangning = row(stores, R.id.SaleStore, 1);
		assertEquals("益康药店", text(yikang, R.id.StoreName));
		assertEquals("康宁大药房(王府井店)", text(kangning, R.id.StoreName));

		// one store's quote
		kangning.findViewById(R.id.FareBtn).performClick();
		QuotedPriceActivity quote = (QuotedPriceActivity) follow(stores);
		waitFor(() -> rows(quote, R.id.QuoteList) == 2);
		View q = row(quote, R.id.QuoteList, 0);
		assertEquals("感冒灵颗粒", text(q, R.id.YaoNameTxt));
		assertEquals("2", text(q, R.id.CountTxt));
		// Store 1's first line is medicine 1 with count 2 at 11.5, as quoted above.
		assertEquals("￥11.5", text(q, R.id.YaoPriceTxt));

		// a store's comments, newest first
		kangning.findViewById(R.id.CommentBtn).performClick();
		CommentUserActivity comments = (CommentUserActivity) follow(stores);
		waitFor(() -> rows(comments, R.id.CommentListView) == 2);
		assertEquals("品种齐全。", text(row(comments, R.id.CommentListView, 0), R.id.Comment));
		assertTrue(text(row(comments, R.id.CommentListView, 1), R.id.ComUserName).startsWith("张明  2013-06-05"));

		// the choice; its message comes with the reply, then my inquiries
		ShadowToast.reset();
		forgetStarted();
		yikang.findViewById(R.id.SelectedBtn).performClick();
		// The choice is answered asynchronously, so this waits for the screen it starts.
		waitFor(() -> shadowOf(stores).peekNextStartedActivity() != null);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("已选--益康药店--成交；询购成功！如有问题，请直接联系药店或康药宝客服！", toast());

		// comment on and score the chosen store
		InquiriesOfUser back = (InquiriesOfUser) follow(stores);
		waitFor(() -> rows(back, R.id.List) == 1);
		row(back, R.id.List, 0).findViewById(R.id.CommentTxt).performClick();
		SelectCommentStore chosen = (SelectCommentStore) follow(back);
		waitFor(() -> rows(chosen, R.id.CommentStoreList) == 1);
		View c = row(chosen, R.id.CommentStoreList, 0);
		// On the comment list, the chosen store has no choose button.
		assertEquals(View.GONE, c.findViewById(R.id.SelectedBtn).getVisibility());
		c.findViewById(R.id.Submit_CommentBtn).performClick();
		CommentActivity comment = (CommentActivity) follow(chosen);
		assertEquals("益康药店", text(comment, R.id.StoreName));
		// The service bar starts at a score of 5.
		assertEquals("5分", text(comment, R.id.service_txt));

		// an empty comment is not sent
		forgetStarted();
		// An empty comment starts nothing, and the backend still holds no comment from this buyer
		// for store 5.
		tap(comment, R.id.SubmitComment);
		settle();
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals("[]", server("m2.aspx", "get_store_comment_list&iid=1&sid=5&uid=0&pi=1&pz=100"));

		// Sets all four score bars to 10.
		for (int id : new int[] { R.id.service_score, R.id.enviroment_score, R.id.quality_score, R.id.price_score }) {
			((SeekBar) comment.findViewById(id)).setProgress(10);
		}
		type(comment, R.id.ComentEdit, "送药很快");
		tap(comment, R.id.SubmitComment);
		waitFor(() -> shadowOf(comment).peekNextStartedActivity() != null);
		assertEquals("感谢您，已经评论成功！", toast());
		// After a comment, the app goes back to my inquiries.
		assertEquals(InquiriesOfUser.class, activityClass(shadowOf(comment).getNextStartedActivity()));
		JSONObject written = new JSONArray(server("m2.aspx", "get_store_comment_list&iid=1&sid=5&uid=0&pi=1&pz=100")).getJSONObject(0);
		assertEquals("送药很快", written.getString("Content"));
		// the score goes with every tap (the empty one's 5s too): the seed's 5 from 3 raters, then 5s, then 10s
		waitFor(() -> server("m.aspx", "get_store&storecode=5").contains("\"Score\":6,"));
	}

	@Test
	public void cancelAnInquiryAndTheStatesOfMyInquiries() {
		login("buyer@example.com", "buyer123");
		// Three inquiries. The middle one expired in 2013 and is a pick-up (distri 1). The list
		// shows the newest first, so they appear in reverse order.
		submit("5:0:1", "2099-01-01 10:00", 0);
		submit("10:0:1", "2013-01-01 10:00", 1);
		submit("28:0:1", "2099-01-01 10:00", 0);
		InquiriesOfUser mine = open(InquiriesOfUser.class, null);
		waitFor(() -> rows(mine, R.id.List) == 3);
		assertEquals("取消", text(row(mine, R.id.List, 0), R.id.inquirystop));
		assertEquals("询购已经结束", text(row(mine, R.id.List, 1), R.id.inquirystop));
		assertEquals("到药店取药", text(row(mine, R.id.List, 1), R.id.distriStyle));
		assertEquals("送药上门", text(row(mine, R.id.List, 2), R.id.distriStyle));

		// an ended inquiry has nothing to cancel; one with no quote has no store to comment on
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(mine, R.id.List, 1).findViewById(R.id.inquirystop).performClick();
		// An ended inquiry opens no dialog, so the latest dialog is still the same object.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		forgetStarted();
		row(mine, R.id.List, 2).findViewById(R.id.CommentTxt).performClick();
		// With no quote chosen, commenting only shows a toast and starts nothing.
		assertEquals("还没有选择药店", toast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// cancel the newest
		row(mine, R.id.List, 0).findViewById(R.id.inquirystop).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消本次询购？", shadowOf(ask).getMessage().toString());
		// Confirming sends the stop call, and the toast confirms it.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "此询购记录已终止，药店将看不到此询购信息！".equals(toast()));
		// The stop request was not made on the main thread.
		assertFalse(mainThreadRequests.toString().contains("action=stop_iquiry"));
		// The row label changes once the list reloads.
		waitFor(() -> text(row(mine, R.id.List, 0), R.id.inquirystop).equals("询购终止"));
		// The oldest inquiry, still open, keeps its cancel label.
		assertEquals("取消", text(row(mine, R.id.List, 2), R.id.inquirystop));
	}

	@Test
	public void theFormBuildsTheYaoListNameAndExpiry() throws Exception {
		login("buyer@example.com", "buyer123");
		// Fills the cart directly with the keys the cart reads: ID, Name, Count and YaoImg.
		ArrayList<HashMap<String, Object>> chosen = new ArrayList<HashMap<String, Object>>();
		for (Object[] y : new Object[][] { { 1, "感冒灵颗粒" }, { 5, "复方氨酚烷胺片" }, { 28, "维生素C片" } }) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("ID", y[0]);
			m.put("Name", y[1]);
			m.put("Count", 1);
			m.put("YaoImg", R.drawable.nothing);
			chosen.add(m);
		}
		app.setYaoList(chosen);
		ShopCartActivity cart = open(ShopCartActivity.class, null);
		// Row 2 is the third medicine, id 28, whose count becomes 4.
		EditText count = (EditText) row(cart, R.id.yaoList, 2).findViewById(R.id.CountEdit);
		count.requestFocus();
		count.setText("4");
		count.clearFocus();
		tap(cart, R.id.NextStep);

		// a time radio shows its time; tomorrow keeps the hour and minute
		String[] in4 = { at(Calendar.HOUR_OF_DAY, 4, "HH:mm"), null };
		tap(cart, R.id.Send4);
		in4[1] = at(Calendar.HOUR_OF_DAY, 4, "HH:mm");
		assertTrue(text(cart, R.id.SendTimeTxt).matches("今天(" + in4[0] + "|" + in4[1] + ")内送达"));
		// Tomorrow at the same hour and minute, with seconds fixed at 00.
		String[] by = { at(Calendar.DATE, 1, "yyyy-MM-dd HH:mm:00"), null };
		tap(cart, R.id.Send24);
		by[1] = at(Calendar.DATE, 1, "yyyy-MM-dd HH:mm:00");
		assertTrue(text(cart, R.id.SendTimeTxt).startsWith("明天"));
		// The store option sends DistriStyle 1, and the city radio shows a range of 100Km.
		tap(cart, R.id.toStore);
		tap(cart, R.id.city);
		assertEquals("100Km", text(cart, R.id.ValidScaleTxt));
		tap(cart, R.id.Submit);
		waitFor(() -> "询购提交，请关注药店报价！".equals(toast()));

		JSONObject sent = new JSONArray(server("m.aspx", "get_selfiquiries&userID=101&pi=1")).getJSONObject(0);
		// The stored name is the joined medicine names, cut short and ended with "...".
		assertEquals("感冒灵颗粒|复方氨酚烷胺...", sent.getString("Name"));
		assertEquals(1, sent.getInt("DistriStyle"));
		// The expiry has to match one of the two captured times.
		assertTrue(sent.getString("ExpireTime").matches(by[0] + "|" + by[1]));
		JSONArray asked = new JSONArray(server("m.aspx", "get_iyao_byiid&inquiryid=1&storeid=0"));
		assertEquals("28", asked.getJSONObject(2).getString("ID"));
		assertEquals("4", asked.getJSONObject(2).getString("Count"));
		// A successful submit empties the very list passed to setYaoList.
		assertEquals(0, chosen.size());
	}

	@Test
	public void quoteStatusShowsTheChoiceAndAStaleChoiceIsRefused() {
		login("buyer@example.com", "buyer123");
		submit("1:0:1", "2099-01-01 10:00", 0);
		server("m2.aspx", "update_competing_sale&iid=1&sid=1&compet_list=1,1,12&remark=");
		server("m2.aspx", "update_competing_sale&iid=1&sid=2&compet_list=1,1,11&remark=");
		Intent toStores = new Intent().putExtra("iid", 1);
		// Opened while nothing is chosen, so both rows offer the choose button and neither shows
		// the chosen mark.
		CompetSaleStoreActivity stale = open(CompetSaleStoreActivity.class, toStores);
		waitFor(() -> rows(stale, R.id.SaleStore) == 2);
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, row(stale, R.id.SaleStore, i).findViewById(R.id.SelectedBtn).getVisibility());
			assertEquals(View.GONE, row(stale, R.id.SaleStore, i).findViewById(R.id.SelectedMark).getVisibility());
		}

		System.setProperty("http.proxyPort", "1"); // no network: the choice reports its failure
		row(stale, R.id.SaleStore, 0).findViewById(R.id.SelectedBtn).performClick();
		waitFor(() -> "选择药店失败".equals(toast()));
		BackendServer.start();

		// store 2 was chosen meanwhile: the old screen's choice of store 1 is refused
		assertEquals("1", server("m2.aspx", "select_competing_store&iid=1&sid=2&fare=0&store_name=x"));
		forgetStarted();
		// Row 1 is store 1, because store 2 quoted last and is listed first.
		row(stale, R.id.SaleStore, 1).findViewById(R.id.SelectedBtn).performClick();
		waitFor(() -> "已经成交，不用重复提交！".equals(toast()));
		// The refused choice shows only a toast and starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// A fresh screen shows store 2 marked as chosen. Neither row offers the choose button any
		// more.
		CompetSaleStoreActivity now = open(CompetSaleStoreActivity.class, toStores);
		waitFor(() -> rows(now, R.id.SaleStore) == 2);
		View chosen = row(now, R.id.SaleStore, 0), other = row(now, R.id.SaleStore, 1);
		assertEquals("百姓平价药店(东单店)", text(chosen, R.id.StoreName));
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.SelectedMark).getVisibility());
		assertEquals(View.GONE, chosen.findViewById(R.id.SelectedBtn).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.SelectedMark).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.SelectedBtn).getVisibility());
	}

	/** An inquiry of buyer 101 at the city centre, as the cart's submit sends it. */
	private void submit(String yaoList, String expire, int distri) {
		// All values are plain ASCII, so nothing is encoded. The coordinates are the fixed city
		// centre.
		assertEquals("true", server("m.aspx", "submit_iquiry&address=a&disrtistyle=" + distri + "&expiretime=" + expire
				+ "&lat=39.915&lon=116.404&name=n&remark=&userID=101&yao_list=" + yaoList
				+ "&store_list=60&tele=1&validScale=3000&fromtime=0&fare=0"));
	}

	/** A backend action called as the app's other screens (or the store side) call it. */
	private String server(String script, String action) {
		// Every backend action is reached by script name and action through the app's own
		// GetDataFromUrl.
		return app.GetDataFromUrl("http://www.pharmacy-app.example/m/" + script + "?action=" + action);
	}

	/** Drops the screens started so far (Robolectric keeps one list of them for the whole app). */
	private void forgetStarted() {
		// The empty body is intentional: each call removes one started intent, until none is left.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Now moved by amount of field, formatted. */
	private static String at(int field, int amount, String format) {
		// Calendar.add carries over. For example, HOUR_OF_DAY + 4 at 22:30 gives 02:30 on the next
		// day.
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	private static int rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		// A null adapter before the first load counts as 0, so waitFor can poll early.
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Row pos of a list as its adapter binds it. */
	private static View row(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		// A null convertView binds a fresh row from the adapter's current data.
		return list.getAdapter().getView(pos, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
