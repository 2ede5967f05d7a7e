/*
 * Robolectric tests exercise member accounts against the server the tests use: e-mail and phone
 * registration with their field checks, login with remember-me and return routing, the member
 * centre's greeting and grade icon, the profile and its password dialog, and purchase history. The
 * LayoutTabHost shadow lets the register screen's tab content be read as an intent and started by
 * hand. Many steps wait for a toast or the loginState flag because server replies arrive
 * asynchronously. mainThreadRequests is checked wherever requests must leave the main thread.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sup.webdao.framework.ScoreUtility;

@Config(shadows = AppTest.LayoutTabHost.class)
public class AccountTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// The package prefix is stripped so tests compare bare class names. It returns null when
		// nothing was started, and each call consumes one started intent.
		return next == null ? null : next.getComponent().getClassName().replace("sup.yao.m.", "");
	}

	/** The register screen's tab (0 e-mail, 1 phone), reached from the login screen's register button. */
	private Activity registerTab(int tab) {
		MemeberLogin login = open(MemeberLogin.class, null);
		tap(login, R.id.registerButton);
		Activity register = follow(login);
		assertEquals("会员注册", text(register, R.id.titleText));
		TabHost host = (TabHost) register.findViewById(android.R.id.tabhost);
		host.setCurrentTab(tab);
		// Tab content here is an intent, not a view, so the activity behind the chosen tab is
		// built and set up from it, with activityClass resolving its class.
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(activityClass(content), content).setup().get();
	}

	private static void blur(Activity a, int id) {
		// Focusing the address field next makes the checked field lose focus, which is what
		// triggers the already-registered check.
		a.findViewById(id).requestFocus();
		a.findViewById(R.id.register_address).requestFocus();
	}

	/** Waits for the toast that a server reply brings, and for the screen's other replies. */
	private static void waitToast(String text) {
		waitFor(() -> text.equals(toast()));
		settle();
	}

	/** Logs out whoever is in, then logs in afresh. */
	private void relogin(String name, String password) {
		// Clearing the user and resetting toasts first means the next toast read comes from this
		// login.
		app.clearUserInfo();
		ShadowToast.reset();
		login(name, password);
		settle();
	}

	private UserCenterActivity userCenter() {
		return open(UserCenterActivity.class, new Intent().putExtra("IS_IN_TABHOST", true));
	}

	@Test
	public void registerByEmailAsBuyerThenAsStore() {
		Activity r = registerTab(0);
		tap(r, R.id.registerCommit);
		// The checks stop at the first failure, in this order: empty e-mail, e-mail format, empty
		// password, password shorter than six.
		assertEquals("邮箱不能为空", toast());
		type(r, R.id.register_email, "li.hua");
		tap(r, R.id.registerCommit);
		assertEquals("邮箱格式不正确", toast());
		type(r, R.id.register_email, "buyer@example.com");
		blur(r, R.id.register_email);
		waitToast("邮箱已被注册");
		// An e-mail or phone that is already taken is cleared from its field after the warning.
		assertEquals("", text(r, R.id.register_email));
		type(r, R.id.register_phone, "13800000001");
		blur(r, R.id.register_phone);
		waitToast("电话已被注册");
		assertEquals("", text(r, R.id.register_phone));
		type(r, R.id.register_email, "li.hua@example.com");
		tap(r, R.id.registerCommit);
		assertEquals("密码不能为空", toast());
		type(r, R.id.register_pwd, "12345");
		tap(r, R.id.registerCommit);
		assertEquals("密码长度不能少于6位", toast());

		type(r, R.id.register_pwd, "lihua88");
		type(r, R.id.register_username, "李华");
		type(r, R.id.register_address, "海淀区中关村大街1号");
		tap(r, R.id.registerCommit);
		waitToast("注册成功，直接跳转到用户中心!");
		assertTrue(app.loginState);
		// the member's own texts, not their URL-encoded forms
		assertEquals("海淀区中关村大街1号", app.getUserInfo().getAddress());
		Activity center = follow(r);
		assertTrue(text(center, R.id.welcomName).startsWith("欢迎您：李华!"));

		// the second member registers as a store: back to the main screen, not yet checked by the operator
		Activity s = registerTab(0);
		type(s, R.id.register_email, "shop@example.com");
		type(s, R.id.register_pwd, "shop888");
		type(s, R.id.register_username, "仁和药店");
		tap(s, R.id.status_saler);
		tap(s, R.id.registerCommit);
		waitToast("注册成功");
		// A store registration returns to MainActivity instead of the member centre.
		assertEquals("MainActivity", startedClass(s));
		relogin("shop@example.com", "shop888");
		// The store account exists, but login is refused until it is approved, and loginState
		// stays false.
		assertEquals("您的药店账号尚未通过审核，暂不能登录", toast());
		assertFalse(app.loginState);
	}

	@Test
	public void registerByPhoneThenLogInWithThePhone() {
		Activity r = registerTab(1);
		assertEquals(PhoneRegisterActivity.class, r.getClass());
		tap(r, R.id.registerCommit);
		assertEquals("邮箱或手机号不能为空", toast());
		type(r, R.id.register_phone, "139-0000");
		tap(r, R.id.registerCommit);
		assertEquals("手机号格式不正确", toast());
		type(r, R.id.register_phone, "13900000002");
		blur(r, R.id.register_phone);
		waitToast("电话已被注册");
		type(r, R.id.register_phone, "13700000007");
		tap(r, R.id.registerCommit);
		assertEquals("密码不能为空", toast());
		type(r, R.id.register_pwd, "wang77");
		type(r, R.id.register_username, "王芳");
		type(r, R.id.register_address, "朝阳区建国路8号");
		tap(r, R.id.registerCommit);
		waitToast("注册成功，直接跳转到用户中心!");
		assertEquals("王芳", app.getUserInfo().getUserName());
		assertEquals("UserCenterActivity", startedClass(r));

		relogin("13700000007", "wang77");
		assertTrue(app.loginState);
		assertEquals("朝阳区建国路8号", app.getUserInfo().getAddress());
		// An empty mainThreadRequests shows that registration and login sent nothing on the main
		// thread.
		assertTrue(mainThreadRequests.toString(), mainThreadRequests.isEmpty());
	}

	@Test
	public void memberTabLogsInAndRemembers() {
		MainActivity main = open(MainActivity.class, new Intent().putExtra("INDEX_TABS", 3));
		MemeberLogin login = (MemeberLogin) follow(main);
		type(login, R.id.input_name, "buyer@example.com");
		type(login, R.id.input_password, "buyer123");
		// Ticking remember-me is what fills both fields on the next visit.
		tap(login, R.id.remember_me);
		tap(login, R.id.LoginSubmit);
		waitFor(() -> app.loginState);
		settle();
		assertEquals("登录成功", toast());
		boolean service = false;
		// Every started service is drained, because login may start several; the inquiry service
		// only has to be among them.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			service |= s.getComponent().getClassName().endsWith("ReceiveInquiryMsgService");
		}
		assertTrue(service);
		Activity center = follow(login);
		assertEquals(UserCenterActivity.class, center.getClass());

		// the next visit finds name and password filled in
		MemeberLogin again = open(MemeberLogin.class, null);
		assertEquals("buyer@example.com", text(again, R.id.input_name));
		assertEquals("buyer123", text(again, R.id.input_password));
	}

	@Test
	public void loginChecksFieldsAndKeepsWhatRememberMeSays() {
		MemeberLogin login = open(MemeberLogin.class, null);
		tap(login, R.id.LoginSubmit);
		assertEquals("用户名不能为空", toast());
		type(login, R.id.input_name, "buyer@example.com");
		tap(login, R.id.LoginSubmit);
		assertEquals("密码不能为空", toast());

		// A failed login still writes these preferences: the name only when remember-me is ticked,
		// and an empty password in both cases.
		SharedPreferences share = app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0);
		boolean[] remember = { true, false };
		for (boolean r : remember) {
			login = open(MemeberLogin.class, null);
			type(login, R.id.input_name, "buyer@example.com");
			type(login, R.id.input_password, "wrong99");
			if (r) {
				tap(login, R.id.remember_me);
			}
			tap(login, R.id.LoginSubmit);
			waitFor(() -> toast() != null && toast().equals("登录失败，用户名或密码错误"));
			assertEquals(r ? "buyer@example.com" : "", share.getString("MAP_LOGIN_USERNAME", null));
			assertEquals("", share.getString("MAP_LOGIN_PASSWORD", null));
			assertFalse(app.loginState);
			ShadowToast.reset();
		}
		// without remember-me a login keeps the name only
		relogin("buyer@example.com", "buyer123");
		assertEquals("buyer@example.com", share.getString("MAP_LOGIN_USERNAME", null));
		assertEquals("", share.getString("MAP_LOGIN_PASSWORD", null));
	}

	@Test
	public void loginGoesBackWhereTheCallerAsked() {
		// Each MESS value routes a successful login differently. QA sets RESULT_OK and opens tab 2
		// of MainActivity. MESS reopens the store with its VIPID. INQ starts nothing and returns
		// code 10 with key and scqykey. EINQ opens SearchYaoActivity with EveryDay set.
		String[] mess = { "QA", "MESS", "INQ", "EINQ" };
		for (String m : mess) {
			Intent in = new Intent().putExtra("MESS", m).putExtra("VIPID", 8002).putExtra("key", "感冒")
					.putExtra("scqyKey", "白云山");
			MemeberLogin login = open(MemeberLogin.class, in);
			type(login, R.id.input_name, "13800000001");
			type(login, R.id.input_password, "buyer123");
			tap(login, R.id.LoginSubmit);
			// The wait ends on either a started activity or finishing, because INQ only sets a
			// result and finishes.
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
			Intent next = shadowOf(login).getNextStartedActivity();
			switch (m) {
			case "QA":
				assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
				assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(2, next.getIntExtra("INDEX_TABS", 0));
				break;
			case "MESS":
				assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(8002, next.getIntExtra("VIPID", 0));
				break;
			case "INQ":
				assertNull(next);
				assertEquals(10, shadowOf(login).getResultCode());
				Intent data = shadowOf(login).getResultIntent();
				assertEquals("感冒", data.getStringExtra("key"));
				assertEquals("白云山", data.getStringExtra("scqykey"));
				break;
			default:
				assertEquals(SearchYaoActivity.class.getName(), next.getComponent().getClassName());
				assertTrue(next.getBooleanExtra("EveryDay", false));
			}
		}
	}

	@Test
	public void memberCentreShowsTheMemberAndOpensItsScreens() {
		relogin("buyer@example.com", "buyer123");
		UserCenterActivity c = userCenter();
		// The text after the name depends on the hour, so only the prefix is compared.
		assertTrue(text(c, R.id.welcomName).startsWith("欢迎您：张明!  "));
		assertEquals("会员卡号:M00101 可享受优惠！", text(c, R.id.CardName));
		assertEquals(R.drawable.love4,
				shadowOf(((ImageView) c.findViewById(R.id.membergrade)).getDrawable()).getCreatedFromResId());
		assertEquals("询购记录", text(c, R.id.storeisplayed));
		assertEquals("我的留言", text(c, R.id.leaveMsg));
		int[] buttons = { R.id.storeisplayed, R.id.leaveMsg, R.id.orderMsg, R.id.colection_btn, R.id.privateMsg };
		String[] opened = { "InquiriesOfUser", "MessListOfUserActivity", "UserOderActivity",
				"CollectionManagementActivity", "ProfileActivity" };
		for (int i = 0; i < buttons.length; i++) {
			tap(c, buttons[i]);
			assertEquals(opened[i], startedClass(c));
		}

		relogin("store@example.com", "store123");
		// A store account gets a different grade icon, and different screens behind the first two
		// buttons, than a buyer.
		UserCenterActivity s = userCenter();
		assertEquals(R.drawable.diamond4,
				shadowOf(((ImageView) s.findViewById(R.id.membergrade)).getDrawable()).getCreatedFromResId());
		tap(s, R.id.storeisplayed);
		assertEquals("InquiriesOfStore", startedClass(s));
		tap(s, R.id.leaveMsg);
		assertEquals("MessListOfStoreActivity", startedClass(s));
	}

	@Test
	public void titleQuitButtonLogsOut() {
		relogin("buyer@example.com", "buyer123");
		MainActivity main = open(MainActivity.class, new Intent().putExtra("INDEX_TABS", 4));
		// the member tab's screen is the one shown when the tab is chosen
		UserCenterActivity c = userCenter();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(c);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		ImageButton quit = (ImageButton) main.findViewById(R.id.rightButton);
		// With the member tab showing the user centre, the title's right button must be visible.
		// Pressing it clears loginState and the user info, then restarts MainActivity.
		assertEquals(View.VISIBLE, quit.getVisibility());
		quit.performClick();
		assertFalse(app.loginState);
		assertNull(app.getUserInfo());
		assertEquals("MainActivity", startedClass(c));
	}

	@Test
	public void greetingFollowsTheHour() {
		relogin("buyer@example.com", "buyer123");
		UserCenterActivity c = userCenter();
		TimeZone zone = TimeZone.getDefault();
		int[] hours = { 7, 10, 12, 15, 20, 23, 3 };
		String[] greetings = { "早上好!", "上午好！", " 中午好！", "下午好！", "晚上好！", "", "" };
		try {
			for (int i = 0; i < hours.length; i++) {
				// a zone where it is half past the hour now
				long utcMin = System.currentTimeMillis() / 60000 % 1440;
				// off is the minutes to add to UTC so that local time is hours[i]:30, brought into
				// -720..720. At 14:10 UTC for hour 7: 450-850 = -400, normalised to 1040, which is
				// over 720 and so becomes -400, giving GMT-06:40, where it is 07:30. Half past
				// keeps each case clear of the hour's edges. Hours 23 and 3 expect no greeting.
				long off = ((hours[i] * 60 + 30 - utcMin) % 1440 + 1440) % 1440;
				if (off > 720) {
					off -= 1440;
				}
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+",
						Math.abs(off) / 60, Math.abs(off) % 60)));
				assertEquals(greetings[i], c.getGreeting());
			}
		} finally {
			// The default zone is restored even on failure, so later tests see the original zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gradeIconHasOneTierPerTenPoints() {
		// Each tier has five icons, one per ten points: 35 gives love4, diamond starts at 50, blue
		// at 100 and golden at 150. Both -1 and 200 fall back to love1.
		int[] scores = { -1, 0, 9, 10, 35, 49, 50, 99, 100, 149, 150, 199, 200 };
		int[] icons = { R.drawable.love1, R.drawable.love1, R.drawable.love1, R.drawable.love2, R.drawable.love4,
				R.drawable.love5, R.drawable.diamond1, R.drawable.diamond5, R.drawable.blue1, R.drawable.blue5,
				R.drawable.golden1, R.drawable.golden5, R.drawable.love1 };
		for (int i = 0; i < scores.length; i++) {
			assertEquals("score " + scores[i], icons[i], ScoreUtility.getIconRID(scores[i]));
		}
	}

	@Test
	public void profileShowsAndSavesTheMembersOwnData() {
		login("store2@example.com", "store123");
		ProfileActivity p = open(ProfileActivity.class, null);
		assertEquals("百姓平价药店", text(p, R.id.private_Name));
		assertEquals("女", text(p, R.id.private_Sex));
		assertEquals("13900000002", text(p, R.id.private_Tel));
		assertEquals("store2@example.com", text(p, R.id.private_Email));
		assertEquals("store123", text(p, R.id.private_PWD));
		assertEquals("2013-04-22 14:00:00", text(p, R.id.private_Create));

		// modify_btn switches to edit mode and reads 保存; an empty name then shows a warning in
		// waring instead of saving.
		tap(p, R.id.modify_btn);
		assertEquals("保存", text(p, R.id.modify_btn));
		type(p, R.id.private_Name_edit, "");
		tap(p, R.id.modify_btn);
		assertEquals("用户名不可以为空", text(p, R.id.waring));

		tap(p, R.id.modify_btn);
		type(p, R.id.private_Name_edit, "百姓大药房");
		type(p, R.id.private_Address_edit, "东城区东单北大街60号");
		tap(p, R.id.modify_btn);
		waitFor(() -> text(p, R.id.waring).equals("更新成功"));
		assertTrue(mainThreadRequests.toString(), mainThreadRequests.isEmpty());
		// A successful save restarts ProfileActivity.
		assertEquals("ProfileActivity", startedClass(p));
		// the sex stays hers when the radio was not touched
		assertEquals("女", app.getUserInfo().getSex());
		// The new name works as a login name, and the server returns the sex as 0 rather than the
		// displayed text.
		relogin("百姓大药房", "store123");
		assertEquals("0", app.getUserInfo().getSex());
		assertEquals("东城区东单北大街60号", app.getUserInfo().getAddress());
	}

	@Test
	public void passwordDialogChecksWhatIsTyped() {
		relogin("buyer@example.com", "buyer123");
		ProfileActivity p = open(ProfileActivity.class, null);
		tap(p, R.id.alterPwd);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改密码", shadowOf(d).getTitle().toString());
		// The dialog checks in order: empty fields, mismatch, then length under six. A pair that
		// passes all three reaches the not-implemented toast.
		String[][] cases = { { "", "" }, { "abcdef", "abcdeg" }, { "abc", "abc" }, { "abcdef", "abcdef" } };
		String[] toasts = { "密码不能为空", "两次输入的密码不一致", "密码长度不能少于6位", "还没有实现！" };
		for (int i = 0; i < cases.length; i++) {
			((TextView) d.findViewById(R.id.old_pwd)).setText(cases[i][0]);
			((TextView) d.findViewById(R.id.new_pwd)).setText(cases[i][1]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals(toasts[i], toast());
		}
	}

	@Test
	public void purchaseHistoryListsTheMembersOrdersAndOpensOne() {
		relogin("buyer@example.com", "buyer123");
		UserCenterActivity c = userCenter();
		tap(c, R.id.orderMsg);
		UserOderActivity o = (UserOderActivity) follow(c);
		ListView list = (ListView) o.findViewById(R.id.order_list);
		// The list fills asynchronously; this buyer has three orders.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("张明", text(o, R.id.userName));
		assertEquals("您共有3条购买记录!", text(o, R.id.numberOrder));
		// populateItems lays out the rows so getChildAt returns a view; order 1003 comes first and
		// its price carries the ￥ sign.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("1003", ((TextView) row.findViewById(R.id.OrderID)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.Oprice)).getText().toString().startsWith("￥"));

		// the next page is empty: the count stays, the list says it is complete
		o.onScroll(list, 0, 3, 3);
		o.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals("您共有3条购买记录!", text(o, R.id.numberOrder));
		assertEquals(3, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		// The detail screen is opened with the row's order id, so its name must match the row;
		// that order's quantity is 3.
		Activity detail = follow(o);
		assertEquals("1003", text(detail, R.id.order_ID));
		assertEquals(text(row, R.id.OName), text(detail, R.id.order_Name));
		assertEquals("3", text(detail, R.id.order_buyNumber));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void newMemberHasNoPurchases() {
		Activity r = registerTab(0);
		type(r, R.id.register_email, "new@example.com");
		type(r, R.id.register_pwd, "new12345");
		type(r, R.id.register_username, "新会员");
		tap(r, R.id.registerCommit);
		waitFor(() -> app.loginState);
		UserOderActivity o = open(UserOderActivity.class, null);
		waitFor(() -> text(o, R.id.numberOrder).length() > 0);
		// A member with no orders gets the no-purchases text instead of a count.
		assertEquals("您目前还没有购买过本站的产品!", text(o, R.id.numberOrder));
	}

	@Test
	public void registerAndLoginSendTheTypedTextOffTheMainThread() {
		Activity r = registerTab(0);
		type(r, R.id.register_email, "li.hua@example.com");
		blur(r, R.id.register_email);
		// The password holds & and #, which have their own meaning inside a URL. Logging in with
		// it afterwards shows it reached the server intact.
		type(r, R.id.register_pwd, "li&hua#8");
		type(r, R.id.register_username, "李华");
		tap(r, R.id.registerCommit);
		waitToast("注册成功，直接跳转到用户中心!");
		assertTrue(mainThreadRequests.toString(), mainThreadRequests.isEmpty());
		relogin("li.hua@example.com", "li&hua#8");
		assertTrue(app.loginState);
		assertEquals("李华", app.getUserInfo().getUserName());
	}

	@Test
	public void withoutTheServerRegisterAndProfileSaySo() {
		relogin("buyer@example.com", "buyer123");
		String address = app.getUserInfo().getAddress();
		ProfileActivity p = open(ProfileActivity.class, null);
		// Both screens are opened before the port is broken, so their first loads still reach the
		// server.
		Activity r = registerTab(0);
		// nothing answers on port 1; the next test's start points the app at the server again
		System.setProperty("http.proxyPort", "1");
		tap(p, R.id.modify_btn);
		type(p, R.id.private_Address_edit, "东城区东单北大街60号");
		tap(p, R.id.modify_btn);
		waitFor(() -> text(p, R.id.waring).length() > 0);
		// With the server unreachable, the profile shows the busy message and keeps the cached
		// address, and registration reports failure.
		assertEquals("服务器繁忙请稍候再试", text(p, R.id.waring));
		assertEquals(address, app.getUserInfo().getAddress());
		type(r, R.id.register_email, "li.hua@example.com");
		type(r, R.id.register_pwd, "lihua88");
		tap(r, R.id.registerCommit);
		waitToast("注册失败");
	}
}
