/*
 * Robolectric tests drive the More tab through the screens it opens: sharing by Weibo, SMS, mail
 * and chat apps, the calculator, the news and FAQ pages, about us and exit. Three shadows wrap the
 * Weibo SDKs' post calls, record the text in posted and then call the real SDK code through a
 * reflector, so the SDK still answers. noPostYet resets that shared static state before every
 * test. Helpers open the More tab, reach the share screen, and post edited text, returning the
 * screen the result is sent back to.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.microblog.http.blogapi.Api;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import sup.weibo.AccessTokenKeeper;

/** The More tab: sharing (and the three Weibo screens), the calculator, the web pages, about us, exit. */
@Config(instrumentedPackages = { "com.weibo.sdk.android.api", "com.netease.microblog", "com.tencent.weibo.api" },
		shadows = { AccountMoreTest.SinaPost.class, AccountMoreTest.NetEasePost.class, AccountMoreTest.TencentPost.class })
public class AccountMoreTest extends AppTest {
	/** The text that reached a Weibo post stand-in last; each spy then lets the stand-in answer. */
	static String posted;
	/** Set when the Tencent post is to fail as it does without a network. */
	static boolean offline;

	// Reflector view of StatusesAPI: @Direct makes update run the SDK's own method rather than the
	// shadow, so SinaPost can forward without calling itself again.
	@ForType(StatusesAPI.class)
	interface Sina {
		@Direct
		void update(String content, String lat, String lon, RequestListener listener);
	}

	@Implements(StatusesAPI.class)
	public static class SinaPost {
		/**
		 * Robolectric injects the shadowed SDK object here; the reflector needs it to reach the
		 * real method.
		 */
		@RealObject
		StatusesAPI real;

		@Implementation
		protected void update(String content, String lat, String lon, RequestListener listener) {
			// The text is recorded before forwarding, so a test sees it even when the real call
			// fails.
			posted = content;
			reflector(Sina.class, real).update(content, lat, lon, listener);
		}
	}

	@ForType(Api.class)
	interface NetEase {
		@Direct
		boolean doSendblog(String content);
	}

	@Implements(Api.class)
	public static class NetEasePost {
		@RealObject
		Api real;

		@Implementation
		protected boolean doSendblog(String content) {
			posted = content;
			// The real send's result is returned unchanged, so the screen reacts to the SDK's own
			// answer.
			return reflector(NetEase.class, real).doSendblog(content);
		}
	}

	@ForType(TAPI.class)
	interface Tencent {
		@Direct
		String add(OAuthV2 oauth, String format, String content, String clientIp);
	}

	@Implements(TAPI.class)
	public static class TencentPost {
		@RealObject
		TAPI real;

		@Implementation
		protected String add(OAuthV2 oauth, String format, String content, String clientIp) throws Exception {
			posted = content;
			// When offline is set, the text is still recorded, but the post throws
			// ConnectException as it does without a network, so the screen's failure path runs.
			if (offline) {
				throw new java.net.ConnectException("network is unreachable");
			}
			return reflector(Tencent.class, real).add(oauth, format, content, clientIp);
		}
	}

	@Before
	public void noPostYet() {
		// Both fields are static and outlive a test, so each test starts with no recorded post and
		// with the Tencent post able to reach the network.
		posted = null;
		offline = false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MoreActivity more() {
		return open(MoreActivity.class, new Intent().putExtra("IS_IN_TABHOST", true));
	}

	private Activity shareScreen() {
		MoreActivity more = more();
		tap(more, R.id.Share);
		Activity share = follow(more);
		// Checking the title confirms that the tap reached the share screen before a test presses
		// its buttons.
		assertEquals("分享", text(share, R.id.titleText));
		return share;
	}

	/** Edits the text on a Weibo screen, sends it, and opens the screen the result goes back to. */
	private Activity post(Activity weibo, String edited) {
		type(weibo, R.id.weibo_content, edited);
		tap(weibo, R.id.SubMit);
		// The send finishes asynchronously, so the test polls until the screen has started its
		// next activity before following it.
		waitFor(() -> shadowOf(weibo).peekNextStartedActivity() != null);
		return follow(weibo);
	}

	@Test
	public void shareTheAppToSinaFromTheMoreTab() {
		Activity share = shareScreen();
		tap(share, R.id.SinaBtn);
		Activity sina = follow(share);
		assertEquals(WeiboSinaActivity.class, sina.getClass());
		assertTrue(text(sina, R.id.weibo_content).contains("http://www.pharmacy-app.example/m/yao.apk"));
		Activity back = post(sina, "附近药店买药真方便 #医药通#");
		assertEquals("附近药店买药真方便 #医药通#", posted);
		assertEquals(ShareActivity.class, back.getClass());
		assertEquals("分享成功", toast());
	}

	@Test
	public void shareTheAppToNetEaseAndTencent() {
		Activity share = shareScreen();
		tap(share, R.id.NetEaseBtn);
		Activity back = post(follow(share), "网易微博：推荐医药通");
		assertEquals("网易微博：推荐医药通", posted);
		assertEquals(ShareActivity.class, back.getClass());
		assertEquals("分享成功！", toast());

		tap(back, R.id.TenceBtn);
		Activity qq = follow(back);
		assertNotNull(((OAuthV2) qq.getIntent().getSerializableExtra("oauth")).getAccessToken());
		back = post(qq, "腾讯微博：推荐医药通");
		assertEquals("腾讯微博：推荐医药通", posted);
		assertEquals(ShareActivity.class, back.getClass());
		assertEquals("分享成功！", toast());
	}

	@Test
	public void aTencentPostThatFailsIsNotReportedAsShared() {
		// From 5 marks a share from the share screen, as the table in
		// weiboResultGoesBackToTheScreenThatShared also shows, so the failure toast appears on
		// ShareActivity.
		offline = true;
		Intent in = new Intent().putExtra("content", "原文").putExtra("From", 5).putExtra("oauth", new OAuthV2());
		Activity back = post(open(WeiBoQQ.class, in), "腾讯微博：推荐医药通");
		assertEquals(ShareActivity.class, back.getClass());
		assertEquals("分享失败！", toast());
	}

	@Test
	public void shareTheAppBySmsMailQqAndWeiXin() {
		Activity share = shareScreen();
		tap(share, R.id.Mess);
		// SMS is started directly as ACTION_SENDTO to smsto:, while the other three go through a
		// chooser wrapping ACTION_SEND. All four must carry the same text as the SMS body.
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String content = sms.getStringExtra("sms_body");
		assertTrue(content.contains("yao.apk") && content.contains("itunes.apple.com"));

		int[] targets = { R.id.Mail, R.id.QQ, R.id.WeiXin };
		// Mail uses message/rfc822 so that mail apps are offered; QQ and WeiXin use text/plain.
		String[] types = { "message/rfc822", "text/plain", "text/plain" };
		for (int i = 0; i < targets.length; i++) {
			tap(share, targets[i]);
			Intent chooser = shadowOf(share).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(types[i], send.getType());
			assertEquals(content, send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	/** Taps a share target in the pop-up that the screen's share button opened; returns the Weibo screen's intent. */
	private Intent shareThrough(Activity screen, int button, int target) {
		tap(screen, button);
		// The share button opens a pop-up rather than starting an activity, so the pop-up is found
		// through the application's shadow. Clicking its target then starts the Weibo screen.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void shareAMedicineAndAStoreThroughThePopUp() {
		YaoDetail yao = open(YaoDetail.class, new Intent().putExtra("yaoID", 1));
		waitFor(() -> text(yao, R.id.yao_name).length() > 0);
		Intent sina = shareThrough(yao, R.id.ShareBtn, R.id.SinaBtn);
		assertEquals(WeiboSinaActivity.class.getName(), sina.getComponent().getClassName());
		// From 2 marks a medicine share and From 3 a store share. ContentID carries the yaoID or
		// VIPID the screen was opened with.
		assertEquals("我在医药通查找到了“感冒灵颗粒”药品，规格：10g*9袋、厂家：东方药业有限公司,价格：12.50", sina.getStringExtra("content"));
		assertEquals(1, sina.getIntExtra("ContentID", 0));
		assertEquals(2, sina.getIntExtra("From", 0));

		StoreDetailActivity store = open(StoreDetailActivity.class, new Intent().putExtra("VIPID", 1));
		waitFor(() -> text(store, R.id.store_Name).length() > 0);
		Intent net = shareThrough(store, R.id.ShareMenu, R.id.NetEaseBtn);
		assertEquals(WeiBoNetEase.class.getName(), net.getComponent().getClassName());
		assertEquals("我在医药通看到了附近“康宁大药房(王府井店)”,电话：010-65120001,评分：9,提供送药上门服务！医药通会员到店出示应用可以享受会员9折",
				net.getStringExtra("content"));
		assertEquals(1, net.getIntExtra("ContentID", 0));
		assertEquals(3, net.getIntExtra("From", 0));
	}

	@Test
	public void weiboResultGoesBackToTheScreenThatShared() {
		// A Sina token is stored first because the Weibo screens are opened directly here, not
		// through the share flow.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("t", "3600"));
		Class<?>[] screens = { WeiboSinaActivity.class, WeiBoNetEase.class, WeiBoQQ.class, WeiboSinaActivity.class };
		// The rows run in order: From 3 returns to StoreDetailActivity, 2 and 1 to YaoDetail, and
		// 5 to ShareActivity. The last row posts empty text and expects a refusal message instead
		// of success.
		int[] from = { 3, 2, 1, 5 };
		String[] edited = { "康宁大药房很好", "感冒灵颗粒", "维生素C片", "" };
		Class<?>[] back = { StoreDetailActivity.class, YaoDetail.class, YaoDetail.class, ShareActivity.class };
		String[] message = { "分享成功", "分享成功！", "分享成功！", "不能重复发送" };
		for (int i = 0; i < screens.length; i++) {
			OAuthV2 oauth = new OAuthV2();
			oauth.setAccessToken("q");
			Intent in = new Intent().putExtra("content", "原文").putExtra("ContentID", 8001).putExtra("From", from[i])
					.putExtra("oauth", oauth);
			@SuppressWarnings("unchecked")
			Activity weibo = open((Class<Activity>) screens[i], in);
			type(weibo, R.id.weibo_content, edited[i]);
			tap(weibo, R.id.SubMit);
			waitFor(() -> shadowOf(weibo).peekNextStartedActivity() != null);
			Intent next = shadowOf(weibo).getNextStartedActivity();
			assertEquals(edited[i], posted);
			assertEquals(back[i].getName(), next.getComponent().getClassName());
			assertEquals(message[i], next.getStringExtra("Message"));
			// The ContentID 8001 comes back under VIPID for a store share and under yaoID
			// otherwise.
			assertEquals(8001, next.getIntExtra(from[i] == 3 ? "VIPID" : "yaoID", 0));
			if (from[i] == 3) { // the store's screen shows the result too
				open(StoreDetailActivity.class, next);
				assertEquals(message[i], toast());
			}
		}
	}

	@Test
	public void calculatorGivesFourRangesAndIgnoresABadDate() {
		MoreActivity more = more();
		tap(more, R.id.Calc);
		Activity calc = follow(more);
		assertEquals("避孕计算", text(calc, R.id.titleText));
		// The start date field defaults to today in yyyyMMdd form.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), text(calc, R.id.StartDate));

		// For 20130601 with cycle 28 and length 5, the period runs to 0606, the start plus five
		// days. The next cycle starts at 0629, which is 0601 plus 28. The risky range runs from 19
		// to 10 days before that (0610~0619), with the safe ranges on either side. The second row
		// crosses a year: 20131225 plus 30 gives 20140124.
		String[][] inputs = { { "20130601", "28", "5" }, { "20131225", "30", "7" } };
		String[][] ranges = { { "20130601~20130606", "20130606~20130610", "20130610~20130619", "20130619~20130629" },
				{ "20131225~20140101", "20140101~20140105", "20140105~20140114", "20140114~20140124" } };
		int[] out = { R.id.jingqi, R.id.anquan1, R.id.weixian, R.id.anquan2 };
		for (int i = 0; i < inputs.length; i++) {
			type(calc, R.id.StartDate, inputs[i][0]);
			type(calc, R.id.Circle, inputs[i][1]);
			type(calc, R.id.length, inputs[i][2]);
			tap(calc, R.id.Submit);
			for (int j = 0; j < out.length; j++) {
				assertEquals(ranges[i][j], text(calc, out[j]));
			}
		}
		// a date that does not parse leaves the last result
		type(calc, R.id.StartDate, "6月1日");
		tap(calc, R.id.Submit);
		// 20131225~20140101 is the second row's result, which shows that nothing was recomputed.
		assertEquals("20131225~20140101", text(calc, R.id.jingqi));
		// so does a cycle left empty
		type(calc, R.id.StartDate, "20130601");
		type(calc, R.id.Circle, "");
		tap(calc, R.id.Submit);
		assertEquals("20131225~20140101", text(calc, R.id.jingqi));
	}

	@Test
	public void newsAndFaqPagesOpenFromTheServer() {
		int[] buttons = { R.id.News, R.id.QA };
		// Each button must load its fixed page, and the server's reply for that page must contain
		// the expected headline.
		String[] urls = { "http://m.medshop.example/news.aspx", "http://m.medshop.example/problem.aspx" };
		String[] shown = { "换季谨防感冒，常备药品早准备", "怎样查找附近的药店？" };
		MoreActivity more = more();
		for (int i = 0; i < buttons.length; i++) {
			tap(more, buttons[i]);
			Activity web = follow(more);
			String url = shadowOf((WebView) web.findViewById(R.id.webViewSup)).getLastLoadedUrl();
			assertEquals(urls[i], url);
			assertTrue(app.GetDataFromUrl(url).contains(shown[i]));
		}
	}

	@Test
	public void aboutUsAndExit() {
		MoreActivity more = more();
		tap(more, R.id.Aboutus);
		Activity about = follow(more);
		assertEquals("关于我们", text(about, R.id.titleText));
		assertTrue(about.getString(R.string.company_info).startsWith("医药通"));

		// MainActivity and ChildCalcActivity are opened outside the More screen only to check that
		// Exit finishes them as well.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("INDEX_TABS", 4));
		Activity calc = open(ChildCalcActivity.class, null);
		tap(more, R.id.Exit);
		assertTrue(main.isFinishing());
		assertTrue(calc.isFinishing());
	}
}
