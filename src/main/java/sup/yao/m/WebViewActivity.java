/*
 * Opens the page named by the url extra inside the app with JavaScript enabled; the remaining
 * overrides report resume and pause to MobclickAgent or satisfy BaseActivity.
 */
package sup.yao.m;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

/**
 * 网页（新闻、常见问题）：在应用内打开传入的 url
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.oauth);
		setTitleBar(getString(R.string.app_name));
		MyApplication.getInstance().addActivity(this);

		WebView web = (WebView) findViewById(R.id.webViewSup);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links tapped in the page inside this WebView instead of
		// handing them to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
