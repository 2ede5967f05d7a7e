/*
 * Drives the store side of an inquiry against the in-process BackendServer. The static helpers
 * play the buyer by calling MyApplication.GetDataFromUrl directly, while each test logs in as a
 * store and walks the inquiry list, its detail and the quote form. The row helpers bind rows
 * through the adapter instead of reading laid-out children, so an assertion does not depend on
 * what is scrolled into view. Every test but the parser test starts with submitInquiry, and later
 * calls address that inquiry as 1.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import sup.yao.m.config.WebUrlInterface.AppSetting;
import sup.yao.m.config.WebUrlInterface.UrlSet;
import sup.yao.server.BackendServer;

/** The store side of inquiries: nearby inquiries, their detail, quoting on one, and the states they show. */
public class InqStoreTest extends AppTest {

	/** Buyer 101 asks for products 1 (×2) and 5 near the centre, the way ShopCartActivity sends it. */
	static void submitInquiry(MyApplication app) throws Exception {
		// Two hours ahead keeps the inquiry running while the store lists it. It is formatted with
		// the app's own dateFormat.
		String expire = AppSetting.dateFormat.format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000));
		// The values fill the placeholders of Url_SubmitInquiry in order. Every Chinese value goes
		// through enc, and the yao list is id:0:count pairs split by "|".
		String url = String.format(UrlSet.Url_SubmitInquiry, enc("东城区东长安街1号"), 0, enc(expire), BackendServer.CITY_LAT,
				BackendServer.CITY_LON, enc("感冒灵颗粒|复方氨..."), enc("尽快送到"), 101, enc("1:0:2|5:0:1|"), enc("13800000001"), 3000,
				"0", 5);
		// A successful submit returns the literal lower-case "true".
		assertEquals("true", app.GetDataFromUrl(url));
	}

	/** The buyer's app chooses store 1's quote on inquiry 1 (CompetSaleStoreActivity's call). */
	static void buyerChooses(MyApplication app) throws Exception {
		// A successful choice returns "1".
		assertEquals("1", app.GetDataFromUrl(String.format(UrlSet.select_competing_store, 1, 1, 0, enc("康宁大药房(王府井店)"))));
	}

	static String enc(String s) throws Exception {
		// Percent-encodes the bytes of the GB2312 form of each character. The checked charset name
		// is why the callers declare throws Exception.
		return URLEncoder.encode(s, "GB2312");
	}

	static String rowText(ListView list, int pos, int id) {
		// Passing a null convertView binds a fresh row from the adapter's current data, so the
		// text is read even if the list was never laid out.
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int rows(ListView list) {
		// The footer is part of the adapter's count, so it is subtracted: one inquiry plus the
		// loading footer gives 2 - 1 = 1. A null adapter before the first load counts as 0, so
		// waitFor can poll from the start.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static Activity tapRow(Activity a, ListView list, int pos) {
		// Fires the activity's OnItemClickListener with both position and id set to pos. It
		// returns the activity so the call can be passed straight to follow.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return a;
	}

	private static ListView waitForRows(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// The list is filled asynchronously, so this polls until at least one row is bound.
		waitFor(() -> rows(list) > 0);
		return list;
	}

	@Test
	public void storeSeesNearbyInquiryQuotesTwoMedicinesAndSeesItChosen() throws Exception {
		submitInquiry(app);
		BackendServer.setPaid(201); // a paid store sees the buyer's phone
		Activity center = follow(login("store@example.com", "store123"));
		shadowOf(center).getNextStartedActivity(); // MainActivity on tab 3, opened by a centre outside the tab host
		tap(center, R.id.storeisplayed);
		Activity inquiries = follow(center);
		assertEquals("康宁大药房附近询购消息", ((TextView) inquiries.findViewById(R.id.titleText)).getText().toString());
		ListView list = waitForRows(inquiries, R.id.List);
		assertEquals("1、感冒灵颗粒|复方氨...", rowText(list, 0, R.id.Name));
		assertEquals("询购进行中", rowText(list, 0, R.id.status));
		assertEquals("买家愿付小费5￥", rowText(list, 0, R.id.StoreFareTxt));
		assertEquals("请报价！", rowText(list, 0, R.id.CompentSaleStatus));

		// Tapping the first row starts the detail screen for that inquiry.
		Activity detail = follow(tapRow(inquiries, list, 0));
		assertEquals("买家：张明", ((TextView) detail.findViewById(R.id.UserName)).getText().toString());
		assertEquals("联系电话：13800000001", ((TextView) detail.findViewById(R.id.telephoneText)).getText().toString());
		// the buyer's position on the map
		OverlayItem pin = ((ItemizedOverlay<?>) ((MapView) detail.findViewById(R.id.inpuiry_mapview)).getOverlays().get(0)).getItem(0);
		// The pin stores latitude in micro-degrees, truncated. For example, 39.915 becomes
		// 39915000.
		assertEquals((int) (BackendServer.CITY_LAT * 1e6), pin.getPoint().getLatitudeE6());
		assertEquals("张明", pin.getTitle());
		ListView yaos = waitForRows(detail, R.id.YaoList);
		assertEquals(2, rows(yaos));
		assertEquals("感冒灵颗粒 ×2", rowText(yaos, 0, R.id.yaoName));

		tap(detail, R.id.CompentSale);
		Activity sale = follow(detail);
		ListView form = waitForRows(sale, R.id.CompetYaoList);
		// Lets the list lay out, so getChildCount counts attached rows whose EditTexts can be
		// typed into. The adapter count alone would not show that.
		settle();
		assertEquals(2, form.getChildCount());
		// as a user types: each field takes the focus in turn, the last one keeps it when Submit is tapped
		String[][] typed = { { "3", "11.5" }, { "1", "14" } };
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				// Column 0 of typed goes to the count field and column 1 to the money field of the
				// same row.
				EditText field = (EditText) form.getChildAt(i).findViewById(j == 0 ? R.id.CountTxt : R.id.MoneyTxt);
				assertTrue(field.requestFocus());
				field.setText(typed[i][j]);
			}
		}
		type(sale, R.id.RemarkTxt, "有货，半小时送到");
		tap(sale, R.id.Submit);
		waitFor(() -> "报价成功".equals(toast()));
		String quoted = app.GetDataFromUrl(String.format(UrlSet.get_competing_yao, 1, 1));
		// Nums and Moneys come back as JSON strings, one pair per medicine in row order. The raw
		// reply is the failure message.
		assertTrue(quoted, quoted.contains("\"Num\":\"3\",\"Money\":\"11.5\"") && quoted.contains("\"Num\":\"1\",\"Money\":\"14\""));

		// After a successful quote, the sale screen goes back to the inquiry list, which now shows
		// the quoted state.
		Activity back = follow(sale);
		list = waitForRows(back, R.id.List);
		assertEquals("已报价，等待成交…", rowText(list, 0, R.id.CompentSaleStatus));

		buyerChooses(app);
		// The title's right button reloads the list. waitFor then rebinds row 0 until the
		// chosen-store text appears.
		tap(back, R.id.rightButton);
		// A final copy, so the lambda can capture it.
		ListView refreshed = list;
		waitFor(() -> "顾客已选择我店成交，请尽快联系顾客！".equals(rowText(refreshed, 0, R.id.CompentSaleStatus)));
	}

	@Test
	public void inquiryStoppedByItsBuyerShowsStoppedAndAQuoteOnItFails() throws Exception {
		submitInquiry(app);
		login("store@example.com", "store123");
		InquiriesOfStore inquiries = open(InquiriesOfStore.class, null);
		Activity detail = follow(tapRow(inquiries, waitForRows(inquiries, R.id.List), 0));
		tap(detail, R.id.CompentSale);
		Activity sale = follow(detail);
		waitForRows(sale, R.id.CompetYaoList);
		System.setProperty("http.proxyPort", "1"); // no network: the quote reports its failure
		tap(sale, R.id.Submit);
		waitFor(() -> "提交失败".equals(toast()));
		// The backend has to be reachable again before the stop call below.
		BackendServer.start();
		// Clears the first failure toast, so the next waitFor only passes on a toast shown after
		// the stop.
		ShadowToast.reset();

		// the buyer stops it (InquiriesOfUser's call)
		assertEquals("True", app.GetDataFromUrl(String.format(UrlSet.Url_stopinquiry_UserId, 101, 1)));
		tap(sale, R.id.Submit);
		// With the backend up, a quote on a stopped inquiry still fails with the same message.
		waitFor(() -> "提交失败".equals(toast()));
		// Even after a failed quote, the sale screen hands back to the list, where both columns
		// show the ended state.
		ListView list = waitForRows(follow(sale), R.id.List);
		assertEquals("询购已结束", rowText(list, 0, R.id.status));
		assertEquals("询购已结束", rowText(list, 0, R.id.CompentSaleStatus));
	}

	@Test
	public void theLastPageTakesTheLoadingFooterAway() throws Exception {
		submitInquiry(app);
		login("store@example.com", "store123");
		InquiriesOfStore inquiries = open(InquiriesOfStore.class, null);
		ListView list = waitForRows(inquiries, R.id.List);
		// total includes the loading footer, so total - 1 is the last position.
		int total = list.getCount();
		// Reports the last position as the only visible one, then goes idle, which is what asks
		// for the next page.
		inquiries.onScroll(list, total - 1, 1, total);
		inquiries.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer stays while that page loads. Once the toast says everything is loaded, it is
		// removed.
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> "已经全部加载完成".equals(toast()));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void quoteStatesAndExpiry() throws Exception {
		login("store@example.com", "store123");
		InquiriesOfStore inquiries = open(InquiriesOfStore.class, null);
		// Expiries here use dateTimeFormat, one hour either side of now, so each case is clearly
		// running or clearly over.
		String later = AppSetting.dateTimeFormat.format(new Date(System.currentTimeMillis() + 3600 * 1000));
		String past = AppSetting.dateTimeFormat.format(new Date(System.currentTimeMillis() - 3600 * 1000));
		// quote state, buyer's Status, expiry
		String[][] cases = { { "0", "0", later }, { "1", "0", later }, { "2", "0", later }, { "3", "0", later },
				{ "1", "0", past }, { "0", "1", later } };
		// Builds the JSON by hand. A comma goes before every object except the first, because only
		// "[" has been appended when the length is still 1.
		StringBuilder json = new StringBuilder("[");
		for (String[] c : cases) {
			json.append(json.length() > 1 ? "," : "").append("{\"ID\":1,\"Name\":\"n\",\"Status\":").append(c[1])
					.append(",\"ExpireTime\":\"").append(c[2]).append("\",\"CreateDate\":\"2013-06-01 10:00:00\",\"DistriStyle\":1,")
					.append("\"CompentSaleStatus\":").append(c[0]).append(",\"SelectStoreName\":\"百姓平价药店\",\"Lat\":1,\"Lon\":2,")
					.append("\"Tele\":\"t\",\"Address\":\"a\",\"Remark\":\"r\",\"UserName\":\"u\",\"Fare\":0}");
		}
		// Calls ParseJsonData directly with no network, so every state mapping can be checked in
		// one pass.
		ArrayList<HashMap<String, Object>> parsed = inquiries.ParseJsonData(json.append("]").toString());
		// States 0 to 3 map to four quote labels, and state 3 names SelectStoreName. A past expiry
		// or Status 1 overrides both columns. For example, state 1 with a past expiry shows the
		// ended text, not the quoted one.
		String[][] shown = { { "询购进行中", "请报价！" }, { "询购进行中", "已报价，等待成交…" }, { "询购进行中", "顾客已选择我店成交，请尽快联系顾客！" },
				{ "询购进行中", "该笔交易由百姓平价药店药店成交！" }, { "询购已结束", "询购已结束" }, { "询购已结束", "询购已结束" } };
		for (int i = 0; i < cases.length; i++) {
			Map<String, Object> row = parsed.get(i);
			assertEquals(shown[i][0], row.get("Status"));
			assertEquals(shown[i][1], row.get("CompentSaleStatus"));
		}
		// DistriStyle 1 maps to the pick-up-at-store text.
		assertEquals("到药店取药", parsed.get(0).get("distriStyle"));
		// ValidTime joins CreateDate and ExpireTime with "~".
		assertEquals("送药时间：2013-06-01 10:00:00~" + later, parsed.get(0).get("ValidTime"));
	}
}
