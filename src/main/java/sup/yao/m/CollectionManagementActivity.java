/*
 * Builds a two-tab screen for saved items: one tab embeds CollectionYaoActivity, the other
 * CollectionStoredActivity, each started from an Intent. onCreate sets up the custom title bar and
 * a home button, then builds the tabs. Pause and stop are passed on to the embedded activities
 * through the LocalActivityManager.
 */
package sup.yao.m;

import android.annotation.TargetApi;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class CollectionManagementActivity extends TabActivity {

	private TabHost tabHost;
	LocalActivityManager mLocalmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView. setFeatureInt then
		// puts the titlebar layout into that slot, so titleText and leftButton can only be found
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.collection_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		((TextView) findViewById(R.id.titleText)).setText("收藏管理");

		ImageButton homeView = (ImageButton) this.findViewById(R.id.leftButton);
		homeView.setVisibility(View.VISIBLE);
		homeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CollectionManagementActivity.this, MainActivity.class);
				startActivity(i);
			}
		});

		MyApplication.getInstance().addActivity(this);

		mLocalmanager = getLocalActivityManager();
		TabWidget tw = getTabWidget();
		// getTabWidget must run before add_tab, because it is what assigns the tabHost field that
		// add_tab uses.
		add_tab(tw);

	}

	@Override
	public TabWidget getTabWidget() {
		tabHost = getTabHost();
		// Assumes the TabHost's first child is a LinearLayout whose first child is the TabWidget;
		// any other collection_manager layout would fail these casts.
		LinearLayout layout = (LinearLayout) tabHost.getChildAt(0);
		TabWidget tabWidget = (TabWidget) layout.getChildAt(0);
		return tabWidget;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public void add_tab(TabWidget tw) {
		RelativeLayout tabyaoIndicator = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.mintab, tw, false);
		TextView yaoText = (TextView) tabyaoIndicator
				.findViewById(R.id.title);
		yaoText.setText(getString(R.string.yaoSave));
		Intent yaoIntent = new Intent();
		yaoIntent.setClass(this, CollectionYaoActivity.class);
		// Each tab runs its activity inside this one. The tags yaoTab and storeTab tell the tabs
		// apart, and each indicator is inflated from mintab with attachToRoot false so that addTab
		// can attach it.
		TabHost.TabSpec yaoSpec = tabHost.newTabSpec("yaoTab");
		yaoSpec.setIndicator(tabyaoIndicator);
		yaoSpec.setContent(yaoIntent);
		tabHost.addTab(yaoSpec);

		RelativeLayout storeIndicator = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.mintab, tw, false);
		TextView storeText = (TextView) storeIndicator
				.findViewById(R.id.title);
		storeText.setText(getString(R.string.storeSave));
		Intent storeIntent = new Intent();
		storeIntent.setClass(this, CollectionStoredActivity.class);
		TabHost.TabSpec storeSpec = tabHost.newTabSpec("storeTab");
		storeSpec.setIndicator(storeIndicator);
		storeSpec.setContent(storeIntent);
		tabHost.addTab(storeSpec);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The embedded tab activities get this host's finishing flag, so they know whether they
		// are going away for good.
		mLocalmanager.dispatchPause(isFinishing());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalmanager.dispatchStop();
	}

}
