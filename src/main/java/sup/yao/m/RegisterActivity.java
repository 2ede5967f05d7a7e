/*
 * Hosts email and phone registration as two tabs of a TabActivity, under a custom title bar whose
 * left button opens MainActivity. Each tab embeds its activity through the LocalActivityManager,
 * so onPause and onStop forward those lifecycle calls to the embedded activities. InitAddTab
 * inflates the mintab indicator with the label text and also uses that label as the tab's tag.
 */
package sup.yao.m;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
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

public class RegisterActivity extends TabActivity {
	
	 private TabHost _tabHost;
	 LocalActivityManager mLocalmanager;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_register);
		//加载头部
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.member_register));
		

		ImageButton homeView=(ImageButton)findViewById(R.id.leftButton);
		homeView.setVisibility(View.VISIBLE);
		homeView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
        		intent.setClass(RegisterActivity.this, MainActivity.class) ;
        		startActivity(intent);
			}
		});
		//添加该Activity到全局的Activity集合里
	    MyApplication.getInstance().addActivity(this);

	    //添加tab切换项
		mLocalmanager = this.getLocalActivityManager();
		_tabHost=getTabHost();
		// Relies on the layout nesting the TabWidget as the first child of a LinearLayout that is
		// the TabHost's first child; any other structure fails the casts.
		LinearLayout linearLayoutTabHost =(LinearLayout) _tabHost.getChildAt(0);
		TabWidget tabWidget = (TabWidget) linearLayoutTabHost.getChildAt(0);
		//邮箱注册
		Intent tabEmail= new Intent();
		tabEmail.setClass(this, EmailRegisterActivity.class);
		//手机注册
		Intent tabPhone= new Intent();
		tabPhone.setClass(this, PhoneRegisterActivity.class);
		// The email tab is added first, so it is the tab shown on launch.
		InitAddTab(tabWidget, "邮箱注册", tabEmail);
		InitAddTab(tabWidget, "手机注册", tabPhone);
	}
	private void InitAddTab(TabWidget tw, String str, Intent intent) {
		// Inflating with the widget as parent but without attaching gives the indicator the right
		// layout params, while addTab attaches it.
		RelativeLayout tab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mintab,tw, false);
		TextView yaoText = (TextView) tab.findViewById(R.id.title);
		yaoText.setText(str);
		TabHost.TabSpec yaoSpec = _tabHost.newTabSpec(str);
		yaoSpec.setIndicator(tab);
		yaoSpec.setContent(intent);
		_tabHost.addTab(yaoSpec);
	     }
	 
	 @Override
	    protected void onResume() {
	        super.onResume();//友盟统计单页面使用时长
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	      super.onPause();
	      // Tells the embedded tab activities whether this host is finishing, so they pause with
	      // the same state.
	      mLocalmanager.dispatchPause(isFinishing());
	      //友盟统计单页面使用时长
	       MobclickAgent.onPause(this);
	       } 
	    @Override
	    protected void onStop() {
	    	super.onStop();
	    	// Stops the embedded tab activities together with the host.
	    	mLocalmanager.dispatchStop();
	    }
}
