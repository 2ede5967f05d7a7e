/*
 * Shows the static about-us screen. It requests a custom title before inflating its layout, then
 * sets the title text, and leaves the base activity's location and share-content hooks empty.
 */
package sup.yao.m;

import android.os.Bundle;
import android.view.Window;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class AboutusActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_aboutus);
		this.setTitleBar("关于我们");
	}

	@Override
	protected void onLocationChangedCompleted(double latitude, double longitude) {

	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

}
