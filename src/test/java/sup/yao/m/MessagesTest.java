/*
 * Drives the message screens against the test backend: a buyer's consultations in AppQAActivity
 * and their history, a buyer's messages to stores, and a store's inbox with its replies. Small
 * helpers log in, type, tap and then wait for the toast or header text that an asynchronous reply
 * sets. writeToStore puts a store message straight onto the backend without going through a
 * screen. Rows are read through the list adapter. mainThreadRequests is checked so that sends,
 * list loads, pages and deletes all ran off the main thread.
 */
package sup.yao.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sup.yao.server.BackendServer;

/** Consultations with the operator and messages between buyers and stores. */
public class MessagesTest extends AppTest {

	/**
	 * Clearing the stored user and earlier toasts first lets one test switch between buyer and
	 * store accounts, and the assertion stops the test at once if the login failed.
	 */
	private void loginAs(String name, String password) {
		app.clearUserInfo();
		ShadowToast.reset();
		login(name, password);
		assertTrue(app.loginState);
	}

	private AppQAActivity qaTab() {
		return open(AppQAActivity.class, new Intent().putExtra("IS_IN_TABHOST", true));
	}

	/**
	 * Toasts are reset before the tap, so the wait ends only on a toast raised by this send, whose
	 * reply comes back asynchronously.
	 */
	private void ask(AppQAActivity qa, String title, String text) {
		type(qa, R.id.consult_title, title);
		type(qa, R.id.consult_text, text);
		ShadowToast.reset();
		tap(qa, R.id.sendBtn);
		waitFor(() -> toast() != null); // the answer to the send
	}

	/** What the store portal's leave-message popup sends (StoreDetailActivity.CommitMessage). */
	private void writeToStore(int storeCode, String text) throws Exception {
		// Builds the add_message request by hand, with title and content encoded as GB2312, and
		// sends it through app.GetDataFromUrl; the backend answers with the text true on success.
		String url = String.format("http://www.drugstore-service.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&storeID=%4$d",
				app.getUserInfo().getUnID(), URLEncoder.encode("", "GB2312"), URLEncoder.encode(text, "GB2312"), storeCode);
		assertEquals("true", app.GetDataFromUrl(url));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.message_list);
	}

	/**
	 * getView with no view to reuse builds a fresh row on every call, so two reads of one position
	 * give two separate views.
	 */
	private static View row(Activity a, int position) {
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static String rowText(Activity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	/**
	 * The click lands on a freshly built row, yet later deletes remove exactly the checked rows,
	 * so the click must reach selection state kept outside the view.
	 */
	private static void check(Activity a, int position) {
		row(a, position).findViewById(R.id.message_check).performClick();
	}

	/** A message list, once its first page is shown. */
	private Activity messages(Class<? extends Activity> cls) {
		// No intent is passed: which messages the list shows depends only on who is logged in.
		Activity a = open(cls, null);
		// The wait treats a non-empty header count as the sign that the first page is shown.
		waitFor(() -> text(a, R.id.numbeMsg).length() > 0);
		return a;
	}

	/** Taps and waits for the toast that the reply brings. */
	private static void tapFor(Activity a, int id, int toast) {
		// Resetting first keeps a matching toast from an earlier step from ending the wait early.
		ShadowToast.reset();
		tap(a, id);
		waitFor(() -> a.getString(toast).equals(toast()));
	}

	/** The store's list switched to all its messages. */
	private static void showAll(Activity inbox) {
		tap(inbox, R.id.homeLinear);
		// In the pending scope the header starts with msg_notSee, or with 没有 before it, so a
		// header starting with msg_leave shows that the switch to all messages has taken effect.
		waitFor(() -> text(inbox, R.id.numbeMsg).startsWith(inbox.getString(R.string.msg_leave)));
	}

	/** No message list, page or delete was fetched on the main thread. */
	private void messagesOffTheMainThread() {
		// Fails on any recorded main-thread URL whose action ends in _mess followed by more
		// parameters, and reports that URL as the failure message.
		for (String url : mainThreadRequests) {
			assertFalse(url, url.contains("_mess&"));
		}
	}

	private Activity clickRow(Activity a, int position) {
		ListView l = list(a);
		// The adapter's item id is passed as a real click would pass it, and follow opens the
		// screen the click started.
		l.performItemClick(row(a, position), position, l.getAdapter().getItemId(position));
		return follow(a);
	}

	@Test
	public void buyerAsksTheOperator() {
		loginAs("buyer@example.com", "buyer123");
		AppQAActivity qa = qaTab();
		assertEquals("张明", text(qa, R.id.consult_name));
		ask(qa, "配送", "晚上可以送药吗？");
		assertEquals(qa.getString(R.string.commit_success_app), toast());
		// The send must not have been requested on the main thread.
		assertFalse(mainThreadRequests.toString().contains("add_message"));
		assertEquals("", text(qa, R.id.consult_text));
		assertEquals("", text(qa, R.id.consult_title));
		// The buyer's list (uid 101, status -2), read straight from the backend, must begin with
		// an entry whose VipID is -1 and must hold the new question.
		String mine = app.GetDataFromUrl("http://www.drugstore-app.example/m/m.aspx?action=get_user_mess&uid=101&pi=1&status=-2");
		assertTrue(mine.startsWith("[{\"VipID\":-1,") && mine.contains("晚上可以送药吗？"));
	}

	@Test
	public void emptyOrLoggedOutConsultationIsRefused() {
		AppQAActivity qa = qaTab();
		ask(qa, "", "有人吗");
		assertEquals("您还没有登录，登录之后才能提交留言。", toast());
		Intent next = shadowOf(qa).getNextStartedActivity();
		assertEquals(MemeberLogin.class.getName(), next.getComponent().getClassName());
		assertEquals("QA", next.getStringExtra("MESS"));
		shadowOf(qa).clickMenuItem(0); // the options menu's history asks for a login too
		assertEquals("您还没有登录。", toast());
		assertEquals(MemeberLogin.class.getName(), shadowOf(qa).getNextStartedActivity().getComponent().getClassName());

		loginAs("buyer@example.com", "buyer123");
		qa = qaTab();
		// Content made only of blanks is refused just like empty content, and the backend
		// afterwards holds no entry with this title.
		ask(qa, "标题", "   ");
		assertEquals(qa.getString(R.string.empty_content), toast());
		assertFalse(app.GetDataFromUrl("http://www.drugstore-app.example/m/m.aspx?action=get_user_mess&uid=101&pi=1&status=-2").contains("标题"));
	}

	/** Two consultations with a message to a store between them: the history keeps the consultations only. */
	private Activity askTwiceAndOpenHistory() throws Exception {
		loginAs("buyer@example.com", "buyer123");
		AppQAActivity qa = qaTab();
		ask(qa, "第一问", "感冒药饭前吃还是饭后吃？");
		// This store message, sent between the two consultations, must not appear in the
		// consultation history.
		writeToStore(1, "明天有阿莫西林吗？");
		ask(qa, "第二问", "维生素C每天吃几片？");
		tap(qa, R.id.view_history);
		return follow(qa);
	}

	@Test
	public void historyListsTheConsultationsOnly() throws Exception {
		Activity history = askTwiceAndOpenHistory();
		assertTrue(history instanceof AppHistoryListActivity);
		assertEquals("张明", text(history, R.id.message_name));
		// The count is three, not two: the backend already holds one answered consultation for
		// this buyer, and the store message is left out. Rows run newest first, so row 0 is the
		// second question and row 2 is the old answered one.
		assertEquals("您共有3条咨询记录!", text(history, R.id.numbeMsg));
		assertEquals(3, list(history).getAdapter().getCount());
		assertEquals("维生素C每天吃几片？", rowText(history, 0, R.id.app_itContent));
		assertEquals("没有回复", rowText(history, 0, R.id.answerOrNo));
		assertEquals("感冒药饭前吃还是饭后吃？", rowText(history, 1, R.id.app_itContent));
		assertEquals("已经回复", rowText(history, 2, R.id.answerOrNo));
	}

	@Test
	public void readStepThroughAndDeleteAConsultation() throws Exception {
		Activity history = askTwiceAndOpenHistory();
		// Row 0 is the newest consultation, and nextAppMsg steps to the next older one in list
		// order.
		Activity first = clickRow(history, 0);
		assertEquals("维生素C每天吃几片？", text(first, R.id.app_hContent));
		assertEquals("没有回复", text(first, R.id.appAnswer));
		tap(first, R.id.nextAppMsg);
		Activity second = follow(first);
		assertEquals("感冒药饭前吃还是饭后吃？", text(second, R.id.app_hContent));

		// Row 2 is the last row, so stepping on from it gives the lastPage toast instead of a new
		// screen.
		Activity last = clickRow(history, 2);
		assertEquals("在购物车中填写地址和电话后提交询购单即可。", text(last, R.id.appAnswer));
		assertEquals(View.VISIBLE, last.findViewById(R.id.appAnswerTitle).getVisibility());
		tap(last, R.id.nextAppMsg);
		assertEquals(last.getString(R.string.lastPage), toast());

		// Menu item 1 deletes the shown consultation, here the first question, and closes the
		// detail screen. The history that follows has two rows, and the old answered consultation
		// moves up to row 1.
		shadowOf(second).clickMenuItem(1);
		assertEquals(second.getString(R.string.delete_success), toast());
		assertTrue(second.isFinishing());
		Activity after = follow(second);
		assertEquals("您共有2条咨询记录!", text(after, R.id.numbeMsg));
		assertEquals("怎样发布询购？", rowText(after, 1, R.id.app_itContent));
	}

	@Test
	public void buyerListsMessagesToStoresShowsMoreAndDeletes() {
		loginAs("buyer@example.com", "buyer123");
		// The backend starts this buyer with two store messages: row 0 unanswered, row 1 answered.
		Activity mine = messages(MessListOfUserActivity.class);
		assertEquals("张明", text(mine, R.id.message_name));
		assertEquals(mine.getString(R.string.msgNumber) + 2, text(mine, R.id.numbeMsg));
		assertEquals("百姓平价药店(东单店)", rowText(mine, 0, R.id.UserName));
		assertEquals("没有回复", rowText(mine, 0, R.id.messageReplyOrNo));
		assertEquals("有回复", rowText(mine, 1, R.id.messageReplyOrNo));
		// saveLinear asks for more rows; with only two messages it answers with the all_show
		// toast.
		tapFor(mine, R.id.saveLinear, R.string.all_show);

		// homeLinear deletes the checked rows; with none checked it only shows the no_select
		// toast.
		tap(mine, R.id.homeLinear);
		assertEquals(mine.getString(R.string.no_select), toast());
		check(mine, 0);
		// Deleting row 0 leaves only the answered message, which moves to row 0, and the header
		// count drops from 2 to 1.
		tapFor(mine, R.id.homeLinear, R.string.delete_success);
		assertEquals(mine.getString(R.string.msgNumber) + 1, text(mine, R.id.numbeMsg));
		assertEquals("请问有没有儿童退烧药？", rowText(mine, 0, R.id.message_text));
		messagesOffTheMainThread();
	}

	@Test
	public void messageDetailShowsTheReplyAndDeletes() {
		loginAs("buyer@example.com", "buyer123");
		// Row 1 is the answered message, so the detail screen shows both the question and the
		// reply.
		Activity detail = clickRow(messages(MessListOfUserActivity.class), 1);
		assertEquals(detail.getString(R.string.msgTo), text(detail, R.id.msg_come));
		assertEquals("康宁大药房(王府井店)", text(detail, R.id.msg_comeName));
		assertEquals("请问有没有儿童退烧药？", text(detail, R.id.msg_con));
		assertEquals("有的，布洛芬混悬液有货，欢迎来店。", text(detail, R.id.message_answer));

		// The delete runs asynchronously and the screen finishes only after it succeeds; the list
		// it returns to reloads and then counts one message.
		shadowOf(detail).clickMenuItem(1);
		waitFor(() -> detail.isFinishing());
		assertEquals(detail.getString(R.string.delete_success), toast());
		Activity back = follow(detail);
		assertTrue(back instanceof MessListOfUserActivity);
		waitFor(() -> text(back, R.id.numbeMsg).length() > 0);
		assertEquals(back.getString(R.string.msgNumber) + 1, text(back, R.id.numbeMsg));
		messagesOffTheMainThread();
	}

	@Test
	public void deletingAMessageWithoutNetworkReportsTheFailure() {
		loginAs("buyer@example.com", "buyer123");
		Activity detail = clickRow(messages(MessListOfUserActivity.class), 0);
		// http.proxyPort is set to 1 only around the delete; the detail screen must report
		// delete_fail and stay open.
		System.setProperty("http.proxyPort", "1");
		try {
			shadowOf(detail).clickMenuItem(1);
			waitFor(() -> detail.getString(R.string.delete_fail).equals(toast()));
		} finally {
			// Placed in finally, so it runs even when the wait above fails.
			BackendServer.start();
		}
		assertFalse(detail.isFinishing());
	}

	@Test
	public void storeSeesPendingOrAllAndDeletes() throws Exception {
		loginAs("buyer@example.com", "buyer123");
		// The buyer's new message makes the pending count of store 1 equal to 1; the backend also
		// holds one answered message for that store, so the all view counts 2.
		writeToStore(1, "明天有阿莫西林吗？");
		loginAs("store@example.com", "store123");
		Activity inbox = messages(MessListOfStoreActivity.class);
		String pending = inbox.getString(R.string.msg_notSee), all = inbox.getString(R.string.msg_leave);
		assertEquals(pending + inbox.getString(R.string.msg_numShow) + 1, text(inbox, R.id.numbeMsg));
		assertEquals("张明", rowText(inbox, 0, R.id.UserName));
		assertEquals("未回复", rowText(inbox, 0, R.id.messageReplyOrNo));
		showAll(inbox);
		assertEquals(all + inbox.getString(R.string.msg_numShow) + 2, text(inbox, R.id.numbeMsg));
		assertEquals("已回复", rowText(inbox, 1, R.id.messageReplyOrNo));

		// Row 1 of the all view is the older answered message; in the store's inbox shareLinear
		// deletes the checked rows, leaving only the new question.
		check(inbox, 1);
		tapFor(inbox, R.id.shareLinear, R.string.delete_success);
		assertEquals(all + inbox.getString(R.string.msg_numShow) + 1, text(inbox, R.id.numbeMsg));
		assertEquals("明天有阿莫西林吗？", rowText(inbox, 0, R.id.message_text));
		messagesOffTheMainThread();
	}

	@Test
	public void storeRepliesAndTheBuyerReadsIt() throws Exception {
		loginAs("buyer@example.com", "buyer123");
		writeToStore(1, "明天有阿莫西林吗？");
		loginAs("store@example.com", "store123");
		// Row 0 of the pending list is the buyer's new question.
		Activity reply = clickRow(messages(MessListOfStoreActivity.class), 0);
		assertEquals("张明", text(reply, R.id.UserName));
		assertEquals("明天有阿莫西林吗？", text(reply, R.id.notice_msgContent));
		// An empty reply gives no_input and sends nothing.
		tap(reply, R.id.replyButton);
		assertEquals(reply.getString(R.string.no_input), toast());
		type(reply, R.id.msg_replyContent, "有货，欢迎来店。");
		tap(reply, R.id.replyButton);
		assertEquals(reply.getString(R.string.commit_success), toast());

		// answered: no longer pending, shown as answered among all
		Activity inbox = messages(MessListOfStoreActivity.class);
		// Once the only pending message is answered, the header shows 没有 before msg_notSee instead
		// of a count.
		assertEquals("没有" + inbox.getString(R.string.msg_notSee), text(inbox, R.id.numbeMsg));
		showAll(inbox);
		assertEquals("已回复", rowText(inbox, 0, R.id.messageReplyOrNo));

		loginAs("buyer@example.com", "buyer123");
		Activity mine = messages(MessListOfUserActivity.class);
		assertEquals("有回复", rowText(mine, 0, R.id.messageReplyOrNo));
		assertEquals("有货，欢迎来店。", text(clickRow(mine, 0), R.id.message_answer));
	}

	@Test
	public void feedbackOpensTheConsultationTabOrTheLogin() {
		Activity more = open(MoreActivity.class, new Intent().putExtra("IS_IN_TABHOST", true));
		tap(more, R.id.FeedBack);
		// Logged out, the feedback entry only leads to the login screen.
		assertEquals(MemeberLogin.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		loginAs("buyer@example.com", "buyer123");
		tap(more, R.id.FeedBack);
		// Logged in, it starts MainActivity, and the intent is handed to the running MainActivity
		// by hand.
		Intent toMain = shadowOf(more).getNextStartedActivity();
		MainActivity main = open(MainActivity.class, null); // already running: it gets the intent anew
		main.onNewIntent(toMain);
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 2 is the consultation tab.
		assertEquals(2, host.getCurrentTab());
		assertEquals(AppQAActivity.class.getName(), shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void deletingSeveralCheckedMessagesRemovesThoseRows() throws Exception {
		loginAs("buyer@example.com", "buyer123");
		// With this message the buyer has three: the new one at row 0, then the unanswered and the
		// answered ones from the backend. Checking rows 0 and 1 leaves only the answered one.
		writeToStore(6, "有血压计吗？");
		Activity mine = messages(MessListOfUserActivity.class);
		check(mine, 0);
		check(mine, 1);
		tapFor(mine, R.id.homeLinear, R.string.delete_success);
		assertEquals(mine.getString(R.string.msgNumber) + 1, text(mine, R.id.numbeMsg));
		assertEquals("请问有没有儿童退烧药？", rowText(mine, 0, R.id.message_text));
		// A freshly opened list shows the same row, so the delete reached the backend and did not
		// only change the screen.
		assertEquals("请问有没有儿童退烧药？", rowText(messages(MessListOfUserActivity.class), 0, R.id.message_text));

		writeToStore(1, "一问");
		writeToStore(1, "二问");
		loginAs("store@example.com", "store123");
		// The all view of store 1 has three rows, newest first: the second new message, the first
		// new message, and the answered one from the backend. Deleting rows 0 and 2 leaves only
		// the first new message, and a freshly opened inbox shows the same.
		Activity inbox = messages(MessListOfStoreActivity.class);
		showAll(inbox);
		check(inbox, 0);
		check(inbox, 2);
		tapFor(inbox, R.id.shareLinear, R.string.delete_success);
		assertEquals(1, list(inbox).getAdapter().getCount());
		assertEquals("一问", rowText(inbox, 0, R.id.message_text));
		inbox = messages(MessListOfStoreActivity.class);
		assertEquals("一问", rowText(inbox, 0, R.id.message_text));
	}

	@Test
	public void textsStopAtTheirLimits() throws Exception {
		// 201 characters, one more than the 200 that the content and reply fields accept.
		String longText = new String(new char[201]).replace('\0', '药');
		loginAs("buyer@example.com", "buyer123");
		AppQAActivity qa = qaTab();
		type(qa, R.id.consult_text, "请");
		// The content field keeps six leading spaces in front of whatever is typed.
		assertEquals("      请", text(qa, R.id.consult_text));
		type(qa, R.id.consult_text, longText);
		// Typed text past the limit is cut to 200 characters and raises limit_input; the title
		// field keeps at most 20.
		assertEquals(200, text(qa, R.id.consult_text).length());
		assertEquals(qa.getString(R.string.limit_input), toast());
		type(qa, R.id.consult_title, longText.substring(0, 21));
		assertEquals(20, text(qa, R.id.consult_title).length());

		// A new message to store 1 gives the store account a pending row 0 to reply to.
		writeToStore(1, "在吗");
		loginAs("store@example.com", "store123");
		Activity reply = clickRow(messages(MessListOfStoreActivity.class), 0);
		ShadowToast.reset();
		type(reply, R.id.msg_replyContent, longText);
		assertEquals(200, text(reply, R.id.msg_replyContent).length());
		assertEquals(reply.getString(R.string.limit_input), toast());
		tap(reply, R.id.replyButton);
		// The reply sent from the full field is stored as exactly the first 200 characters.
		assertTrue(app.GetDataFromUrl("http://www.medshop.example/m/m.aspx?action=get_store_mess&storeID=1&scrope=-2&pi=1&guid=0")
				.contains("\"ReplyContent\":\"" + longText.substring(0, 200) + "\""));
	}
}
