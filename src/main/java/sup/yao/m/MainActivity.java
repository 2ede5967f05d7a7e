/*
 * Hosts five tabs, each an activity intent marked IS_IN_TABHOST, and owns the one custom title
 * bar. Every tab change goes through bindTitleBar, which clears the title buttons and lets the
 * current child attach its own. Without a login, the member tab is refused: the login screen opens
 * and the previous tab is selected again. INDEX_TABS chooses the tab both when the activity is
 * created and when a new intent arrives, and onCreate starts NoticeService when the application
 * flag shows it is not running.
 */
package sup.yao.m;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import sup.yao.m.notice.NoticeService;

/**
 * 主界面：底部五个标签（找药、找药店、咨询、会员、更多），标题栏由本页持有，切换标签时交给当前标签页。
 * INDEX_TABS 选择标签。
 */
public class MainActivity extends TabActivity {

	private TabHost _tabHost;
	private MyApplication _app;
	private TextView titleText;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView OrderMarker;
	/**
	 * The last index that bindTitleBar accepted; used to step back when the member tab is refused.
	 */
	private int _lastTab = 0;

	/**
	 * The three arrays are indexed together by tab position; index 3 is the member tab that
	 * bindTitleBar checks for login.
	 */
	private static final String[] TAB_TAGS = new String[] { "yao", "store", "qa", "user", "more" };
	private static final String[] TAB_NAMES = new String[] { "找药", "找药店", "咨询", "会员", "更多" };
	private static final int[] TAB_ICONS = new int[] { R.drawable.search_yao_menu,
			R.drawable.search_store_menu, R.drawable.consult_menu, R.drawable.member_menu,
			R.drawable.more_menu };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main2);
		// Installed directly after setContentView, with no check that it is already present.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		_app = (MyApplication) getApplication();
		MyApplication.getInstance().addActivity(this);

		titleText = (TextView) findViewById(R.id.titleText);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		rightButton = (ImageButton) findViewById(R.id.rightButton);
		OrderMarker = (TextView) findViewById(R.id.OrderMarker);

		Intent intent = getIntent();
		_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		Intent yao = new Intent(this, SearchYaoActivity.class);
		// The "EveryDay" flag from the launching intent is passed on to the medicine search tab.
		yao.putExtra("EveryDay", intent.getBooleanExtra("EveryDay", false));
		Intent store = new Intent(this, SearchStoreActivity.class);
		Intent qa = new Intent(this, AppQAActivity.class);
		// 会员页每次选中都重新打开，按当时的登录状态显示
		Intent user = new Intent(this, UserCenterActivity.class);
		user.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent more = new Intent(this, MoreActivity.class);
		Intent[] contents = new Intent[] { yao, store, qa, user, more };
		for (int i = 0; i < contents.length; i++) {
			contents[i].putExtra("IS_IN_TABHOST", true);
			addTab(i, contents[i]);
		}
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				bindTitleBar(_tabHost.getCurrentTab());
			}
		});
		// An INDEX_TABS outside 0 to 4 would also index past the ends of TAB_NAMES in
		// bindTitleBar.
		selectTab(intent.getIntExtra("INDEX_TABS", 0));

		// 通知服务只在这里启动
		if (!_app.noticeState) {
			startService(new Intent(this, NoticeService.class));
		}
	}

	private void addTab(int index, Intent content) {
		TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.main_bottom_tab,
				_tabHost.getTabWidget(), false);
		tab.setText(TAB_NAMES[index]);
		tab.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[index], 0, 0);
		TabHost.TabSpec spec = _tabHost.newTabSpec(TAB_TAGS[index]);
		spec.setIndicator(tab);
		spec.setContent(content);
		_tabHost.addTab(spec);
	}

	private void selectTab(int index) {
		// Selecting the tab that is already current fires no change event, so the title bar is
		// bound directly. For example, INDEX_TABS 0 at startup matches tab 0, which became current
		// when the first tab was added.
		if (_tabHost.getCurrentTab() == index) {
			bindTitleBar(index);
		} else {
			_tabHost.setCurrentTab(index);
		}
	}

	/**
	 * 标题栏按钮交给当前标签页；没有登录时会员标签转到登录页
	 */
	private void bindTitleBar(int index) {
		// Login is checked here rather than in the member activity, so the member tab never
		// becomes the accepted tab while logged out.
		if (index == 3 && !_app.loginState) {
			Intent intent = new Intent();
			intent.setClass(this, MemeberLogin.class);
			startActivity(intent);
			// Switching back fires onTabChanged again, which rebinds the title bar for the
			// previous tab. Example: on tab 1, tapping the member tab while logged out opens the
			// login screen and returns to tab 1.
			_tabHost.setCurrentTab(_lastTab);
			return;
		}
		_lastTab = index;
		titleText.setText(TAB_NAMES[index]);
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		OrderMarker.setVisibility(View.GONE);
		// The activity of the tab now selected; tabs other than these three get only the title
		// text.
		Activity child = getCurrentActivity();
		if (child instanceof SearchYaoActivity) {
			((SearchYaoActivity) child).BindTitleBtn(rightButton, OrderMarker, titleText);
		} else if (child instanceof SearchStoreActivity) {
			((SearchStoreActivity) child).BindTitleBtn(leftButton, rightButton);
		} else if (child instanceof UserCenterActivity) {
			((UserCenterActivity) child).BindTitleBtn(leftButton, rightButton);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest extras instead of the intent
		// that created the activity.
		setIntent(intent);
		selectTab(intent.getIntExtra("INDEX_TABS", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are tracked through the matching onResume and onPause calls.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
