/*
 * Tests the notification services by starting them as the app's screens do and then running their
 * polling threads one round at a time. poll records the live threads, sends a start command and
 * hands over to endPolls. endPolls waits until every new thread running notice code is asleep,
 * drains the main looper so the notifications those threads posted are shown, then interrupts and
 * joins them. Tests then read the one shown notification, resolve its content intent to a screen
 * and open it. They cancel all notifications before another poll to check nothing is shown twice.
 * Inquiry and quote data come from InqStoreTest's static helpers and from direct calls to the
 * app's URL fetch.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sup.yao.m.InqStoreTest.buyerChooses;
import static sup.yao.m.InqStoreTest.enc;
import static sup.yao.m.InqStoreTest.rowText;
import static sup.yao.m.InqStoreTest.rows;
import static sup.yao.m.InqStoreTest.submitInquiry;
import static sup.yao.m.InqStoreTest.tapRow;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import sup.yao.biz.constants.UserInfo;
import sup.yao.m.config.WebUrlInterface.UrlSet;
import sup.yao.m.notice.CompetSaleService;
import sup.yao.m.notice.NoticeService;
import sup.yao.m.notice.ReceiveInquiryMsgService;

/**
 * Background notices: the services are started as the app starts them and each poll is driven here: the
 * threads that a start spawns run until they sleep, then they are ended.
 */
public class InqStoreNoticeTest extends AppTest {

	private NotificationManager notices() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The one notification shown, or null. */
	private Notification shown() {
		// getAllNotifications lists every active notification; tests cancel all of them before a
		// poll whose result they check, so the first one belongs to that poll.
		List<Notification> all = shadowOf(notices()).getAllNotifications();
		return all.isEmpty() ? null : all.get(0);
	}

	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The intent that tapping the notification sends, resolved to its screen as the system would. */
	private Intent tapped(Notification n) {
		// The saved intent is resolved as the system would, and the activity found is set on a
		// copy so activityClass can load it by name.
		Intent sent = shadowOf(n.contentIntent).getSavedIntent();
		ResolveInfo screen = app.getPackageManager().resolveActivity(sent, 0);
		return new Intent(sent).setClassName(app, screen.activityInfo.name);
	}

	/**
	 * Unlike AppTest.open, this keeps the intent's own component instead of setting a class.
	 */
	private Activity open(Intent i) {
		return Robolectric.buildActivity(activityClass(i), i).setup().get();
	}

	private <T extends Service> ServiceController<T> service(Class<T> cls, Activity starter) {
		// Takes the starter's next started service; the assert fails if that screen first started
		// some other service.
		Intent started = shadowOf(starter).getNextStartedService();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Only create runs here; onStartCommand is left to poll, so every round is driven
		// explicitly.
		return Robolectric.buildService(cls, started).create();
	}

	/** One round of polls: the service is started (again); its new threads poll, notify, sleep, and are ended. */
	private static void poll(ServiceController<?> service) throws InterruptedException {
		// The snapshot taken before the start lets endPolls tell the threads this start spawned
		// from all the others.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		service.startCommand(0, 1);
		endPolls(before);
	}

	/** Waits until the notice threads begun since before all sleep, then ends them; returns how many there were. */
	private static int endPolls(Set<Thread> before) throws InterruptedException {
		List<Thread> polling;
		do {
			// Handling the posted messages while idling can start new threads or wake sleeping
			// ones. The threads are therefore listed again after each idle, and the wait repeats
			// until a list taken after idling is all asleep.
			waitFor(() -> allAsleep(polling(before)));
			shadowOf(Looper.getMainLooper()).idle();
			polling = polling(before);
		} while (!allAsleep(polling));
		for (Thread t : polling) {
			// Interrupting a sleeping thread throws InterruptedException inside it; join waits
			// until it has ended, so nothing from this round can post afterwards.
			t.interrupt();
			t.join();
		}
		return polling.size();
	}

	/** New threads in the notice services' code (or not yet running any). */
	private static List<Thread> polling(Set<Thread> before) {
		List<Thread> found = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			StackTraceElement[] stack = t.getStackTrace();
			// A thread with no frames yet counts too, since it may have just been started; a
			// single frame in sup.yao.m.notice anywhere in the stack is enough.
			boolean notice = stack.length == 0;
			for (StackTraceElement e : stack) {
				notice |= e.getClassName().startsWith("sup.yao.m.notice.");
			}
			// Threads present before the start are excluded, and so are finished ones.
			if (!before.contains(t) && t.isAlive() && notice) {
				found.add(t);
			}
		}
		return found;
	}

	/** Waits until n notice threads begun since before sleep, leaving what they sent to the main thread queued. */
	private static List<Thread> asleep(Set<Thread> before, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// polling is read twice per check, so the count and the sleep state may come from
		// different snapshots; the loop retries every 20 ms until both hold, and fails after 10 s.
		while (polling(before).size() != n || !allAsleep(polling(before))) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		return polling(before);
	}

	private static boolean allAsleep(List<Thread> threads) {
		for (Thread t : threads) {
			StackTraceElement[] stack = t.getStackTrace();
			// Asleep means TIMED_WAITING with sleep as the top frame; a timed wait elsewhere, or a
			// thread with no frames, counts as awake.
			if (t.getState() != Thread.State.TIMED_WAITING || stack.length == 0 || !stack[0].getMethodName().equals("sleep")) {
				return false;
			}
		}
		return true;
	}

	/** Store 1 quotes on inquiry 1 (CompetStoreSaleActivity's call). */
	private void storeQuotes() throws Exception {
		// The reply must be the string 1; the quote list and the note go through enc before they
		// are put into the URL.
		assertEquals("1", app.GetDataFromUrl(String.format(UrlSet.update_competing_sale, 1, 1, enc("1,2,11.5|5,1,14|"), enc("有货"))));
	}

	@Test
	public void storeIsToldOnceOfNearbyInquiriesAndOpensThem() throws Exception {
		submitInquiry(app);
		ServiceController<ReceiveInquiryMsgService> service = service(ReceiveInquiryMsgService.class,
				login("store@example.com", "store123"));
		// The first round after the store logs in, with one inquiry nearby, must show one
		// notification.
		poll(service);
		Notification n = shown();
		assertEquals("\u8be2\u8d2d\u6d88\u606f", n.tickerText.toString());
		assertEquals("\u9644\u8fd1\u6709\u7528\u6236\u8be2\u8d2d\u836f\u54c1", title(n));
		assertEquals("\u9644\u8fd1\u6709\u4eba\u8be2\u8d2d\u836f\u54c1\uff0c\u8bf7\u53ca\u65f6\u6293\u4f4f\u673a\u4f1a\uff01", text(n));

		Activity inquiries = open(tapped(n));
		assertTrue(inquiries instanceof InquirsActivity);
		ListView list = (ListView) inquiries.findViewById(R.id.List);
		assertEquals(1, rows(list));
		assertEquals("感冒灵颗粒|复方氨...", rowText(list, 0, R.id.Name));
		assertEquals("询购进行中", rowText(list, 0, R.id.status));
		// the whole list is shown: no loading row stays at its end
		Activity detail = follow(tapRow(inquiries, list, list.getCount() - 1));
		assertEquals("尽快送到", ((TextView) detail.findViewById(R.id.remark_txt)).getText().toString());
		ListView yaos = (ListView) detail.findViewById(R.id.yaoList);
		waitFor(() -> rows(yaos) == 2);

		// After cancelling, another poll must not announce the same inquiry again.
		notices().cancelAll();
		poll(service);
		assertEquals(null, shown());
	}

	@Test
	public void storeIsToldWhenTheBuyerChoosesItAndOpensItsInquiries() throws Exception {
		submitInquiry(app);
		ServiceController<ReceiveInquiryMsgService> service = service(ReceiveInquiryMsgService.class,
				login("store@example.com", "store123"));
		// The quote comes before the first poll, whose notification is cleared, so the one seen
		// after buyerChooses comes only from the buyer's choice.
		storeQuotes();
		poll(service);
		notices().cancelAll();
		buyerChooses(app);
		poll(service);
		Notification n = shown();
		assertEquals("\u7ade\u552e\u6d88\u606f", n.tickerText.toString());
		assertEquals("\u62a5\u4ef7\u6d88\u606f", title(n));
		assertEquals("\u6709\u4e70\u5bb6\u9009\u62e9\u6211\u4eec\u836f\u5e97\uff0c\u8bf7\u56de\u590d\uff01", text(n));
		Activity inquiries = open(tapped(n));
		assertTrue(inquiries instanceof InquiriesOfStore);
		ListView list = (ListView) inquiries.findViewById(R.id.List);
		waitFor(() -> rows(list) == 1);
		assertEquals("顾客已选择我店成交，请尽快联系顾客！", rowText(list, 0, R.id.CompentSaleStatus));
	}

	@Test
	public void buyerIsToldOnceOfANewQuote() throws Exception {
		ServiceController<ReceiveInquiryMsgService> service = service(ReceiveInquiryMsgService.class,
				login("buyer@example.com", "buyer123"));
		submitInquiry(app);
		// No quote exists yet, so the first poll must show nothing.
		poll(service);
		assertEquals(null, shown());
		storeQuotes();
		poll(service);
		Notification n = shown();
		assertEquals("\u7ade\u552e\u836f\u5e97\u6d88\u606f", n.tickerText.toString());
		assertEquals("\u7ade\u552e\u836f\u5e97\u6d88\u606f", title(n));
		assertEquals("\u60a8\u8be2\u8d2d\u7684\u5546\u54c1\uff0c\u5df2\u6709\u836f\u5e97\u62a5\u4ef7\uff0c\u8bf7\u767b\u5f55\u67e5\u770b\uff01", text(n));
		Intent screen = tapped(n);
		assertEquals(CompetSaleStoreActivity.class.getName(), screen.getComponent().getClassName());
		// The notification's intent carries inquiry 1, the inquiry storeQuotes quoted on.
		assertEquals(1, screen.getIntExtra("iid", 0));
		ListView quotes = (ListView) open(screen).findViewById(R.id.SaleStore);
		waitFor(() -> rows(quotes) == 1);

		notices().cancelAll();
		poll(service);
		assertEquals(null, shown());
	}

	@Test
	public void storeIsToldOfACustomerMessage() throws Exception {
		ServiceController<NoticeService> service = service(NoticeService.class, open(MainActivity.class, null));
		// A poll before login, with its notice then cancelled, leaves only what the store's own
		// message brings.
		poll(service);
		notices().cancelAll();
		login("store@example.com", "store123");
		// the buyer leaves a message at store 1 (StoreDetailActivity's call)
		assertEquals("true", app.GetDataFromUrl(String.format(UrlSet.Url_msgCommit, 101, enc("到货"), enc("布洛芬什么时候到货？"), 1)));
		poll(service);
		Notification n = shown();
		assertEquals("您有新得留言!", n.tickerText.toString());
		assertEquals("张明", title(n));
		assertEquals("布洛芬什么时候到货？", text(n));
		Activity messages = open(tapped(n));
		assertTrue(messages instanceof NoticeListActivity);
		assertEquals("收到的留言", ((TextView) messages.findViewById(R.id.titleText)).getText().toString());
		ListView list = (ListView) messages.findViewById(R.id.nlistview);
		assertEquals(1, rows(list));
		assertEquals("张明：到货", rowText(list, 0, R.id.Title));
		assertEquals("布洛芬什么时候到货？", rowText(list, 0, R.id.Detail));
	}

	@Test
	public void phoneIsToldOnceOfNearbyStoresMessages() throws Exception {
		ServiceController<NoticeService> service = service(NoticeService.class, open(MainActivity.class, null));
		poll(service);
		Notification n = shown();
		assertEquals("收到附近药店发来的消息!", n.tickerText.toString());
		assertEquals("福寿堂药店", title(n));
		assertEquals("福寿堂药店新店开业，满200减30。", text(n));
		Activity messages = open(tapped(n));
		assertTrue(messages instanceof NoticeListActivity);
		assertEquals("附近药店消息", ((TextView) messages.findViewById(R.id.titleText)).getText().toString());
		ListView list = (ListView) messages.findViewById(R.id.nlistview);
		assertEquals(2, rows(list));
		assertEquals("康宁大药房(王府井店)：优惠", rowText(list, 1, R.id.Title));

		notices().cancelAll();
		poll(service);
		// After a quiet poll, an empty data array broadcast with storeID -1 must not bring a
		// notification back.
		app.sendBroadcast(new Intent("sup.yao.m.Receiver").setPackage(app.getPackageName()).putExtra("storeID", -1).putExtra("data", "[]"));
		settle();
		assertEquals(null, shown());
	}

	@Test
	public void logoutStopsTheInquiryServiceAndItsPollingThreads() throws Exception {
		submitInquiry(app);
		ServiceController<ReceiveInquiryMsgService> service = service(ReceiveInquiryMsgService.class,
				login("store@example.com", "store123"));
		// 退出 on the member tab's title bar, as MainActivity binds it
		ImageButton quit = new ImageButton(app);
		// Only the quit button is passed; it is clicked further down.
		open(UserCenterActivity.class, null).BindTitleBtn(null, quit);
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// After two start commands, asleep waits for exactly two sleeping notice threads.
		service.startCommand(0, 1).startCommand(0, 2); // a second start ends the first one's polls
		List<Thread> threads = asleep(before, 2);

		quit.performClick();
		// The quit click must have stopped ReceiveInquiryMsgService through stopService.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(ReceiveInquiryMsgService.class.getName(), stopped.getComponent().getClassName());
		service.destroy(); // as the system does on stopService; then the polls' news comes
		// The threads are not interrupted; each must end by itself within 5 s once the service is
		// destroyed, and nothing may be shown.
		for (Thread t : threads) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
		assertEquals(null, shown());
	}

	@Test
	public void noticePollsEndWithTheServiceAndTellNothingAfter() throws Exception {
		login("store@example.com", "store123");
		assertEquals("true", app.GetDataFromUrl(String.format(UrlSet.Url_msgCommit, 101, enc("到货"), enc("布洛芬什么时候到货？"), 1)));
		// Built without a starter screen; the store's message already exists, so the first poll
		// would find it.
		ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class).create();
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		service.startCommand(0, 1);
		List<Thread> threads = asleep(before, 1);
		service.destroy(); // then the poll's news comes
		// This thread is not interrupted either; it must end on its own, and its news must not
		// become a notification.
		threads.get(0).join(5000);
		assertFalse(threads.get(0).isAlive());
		assertEquals(null, shown());
	}

	@Test
	public void otherScreensFixesStartNoNoticePolls() throws Exception {
		Activity main = open(MainActivity.class, null);
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ServiceController<NoticeService> service = service(NoticeService.class, main);
		// Each screen opened below can take a location reading; endPolls counts the notice threads
		// still alive from all of them.
		service.startCommand(0, 1);
		open(new Intent(app, SearchYaoActivity.class).putExtra("IS_IN_TABHOST", true));
		open(new Intent(app, SearchStoreActivity.class).putExtra("IS_IN_TABHOST", true));
		open(new Intent(app, MyMapActivity.class));
		// one poll: its own fix's poll takes over from its start's
		assertEquals(1, endPolls(before));
	}

	@Test
	public void pollsEndWithoutRecursingWhenTheAccountHasNoStore() throws Exception {
		// a verified store account that has no store yet (StoreID 0)
		UserInfo user = new UserInfo();
		user.setSate(1);
		user.setUnID(201);
		user.setVerify("1");
		app.setUserInfo(user);
		// An error in any poll thread, a StackOverflowError included, goes into died through the
		// default handler, which is restored in finally so later tests keep the usual one.
		List<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			poll(Robolectric.buildService(ReceiveInquiryMsgService.class).create());
			poll(Robolectric.buildService(CompetSaleService.class).create()); // its one poll fills its whole address
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals(0, died.size());
	}
}
