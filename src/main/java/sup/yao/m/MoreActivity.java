/*
 * Menu screen whose buttons open sharing, a calculator, news and help web pages, feedback and an
 * about page, or exit the application. If the screen was not started with IS_IN_TABHOST set, it
 * first starts MainActivity on tab index 4 and then still builds its own layout. The news and help
 * buttons pass a url extra to WebViewActivity. Feedback goes to MainActivity tab 2 when the user
 * is logged in, and to the login screen otherwise.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

/***
 * 
 * 该activity提供了分享按钮的call， 新闻，QA,意见反馈等按钮的call backend functions
 */
public class MoreActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra counts as false, so a plain launch also starts MainActivity on tab 4.
		Boolean b = getIntent().getBooleanExtra("IS_IN_TABHOST", false);
		if(!b)
		{
			Intent _tabHostIntent = new Intent();
			_tabHostIntent.setClass(MoreActivity.this, MainActivity.class);
			_tabHostIntent.putExtra("INDEX_TABS", 4);
			startActivity(_tabHostIntent);
		}
		
		setContentView(R.layout.activity_more);

		// 分享
		Button share = (Button) findViewById(R.id.Share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iShare = new Intent();
				iShare.setClass(MoreActivity.this, ShareActivity.class);
				MoreActivity.this.startActivity(iShare);
			}
		});
		
		//计算器
		Button calc = (Button) findViewById(R.id.Calc);
		calc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent calcIntent = new Intent();
				calcIntent.setClass(MoreActivity.this, ChildCalcActivity.class);
				MoreActivity.this.startActivity(calcIntent);
			}
		});

		// 新闻
		Button news = (Button) findViewById(R.id.News);
		news.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newsIntent = new Intent();
				// The page address travels in the url extra. The QA button below uses the same key
				// with its own address.
				newsIntent.putExtra("url", "http://m.medshop.example/news.aspx");
				newsIntent.setClass(MoreActivity.this, WebViewActivity.class);
				MoreActivity.this.startActivity(newsIntent);
			}
		});

		// QA
		Button qa = (Button) findViewById(R.id.QA);
		qa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent qaIntent = new Intent();
				qaIntent.putExtra("url",
						"http://m.medshop.example/problem.aspx");
				qaIntent.setClass(MoreActivity.this, WebViewActivity.class);
				MoreActivity.this.startActivity(qaIntent);
			}
		});

		// 意见反馈button
		Button feedBack = (Button) findViewById(R.id.FeedBack);
		feedBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				// The application's loginState chooses the target. Logged-in users get the mess
				// extra and tab 2 of MainActivity.
				if(_app.loginState){

					intent.putExtra("mess", "意见反馈");
					intent.putExtra("INDEX_TABS", 2);
					intent.setClass(MoreActivity.this, MainActivity.class);
				}else {
					intent.setClass(MoreActivity.this, MemeberLogin.class);
				}
				// 跳转
				MoreActivity.this.startActivity(intent);
			}
		});

		// 关于我们
		Button aboutus = (Button) findViewById(R.id.Aboutus);
		aboutus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, AboutusActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		// 退出
		Button btnExit = (Button) findViewById(R.id.Exit);
		btnExit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyApplication app = (MyApplication) getApplication();//获取应用程序的实例

				// Shutdown is handed to the application object's exit method.
				app.exit();
					
			}
		});
		
		

	}

	/**
	 * Returns null, because this menu provides no WeiBoContent.
	 */
	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	/**
	 * Empty: this screen ignores location updates.
	 */
	@Override
	protected void onLocationChangedCompleted(double latitude, double longtitude) {
		
	}
}
