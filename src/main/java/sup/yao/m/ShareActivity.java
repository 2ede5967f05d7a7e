/*
 * Share screen. Seven share targets all use the inherited microBlogListener, while the cancel
 * button opens MoreActivity. An optional "Message" extra is shown as a long toast on open.
 * GetWeiBoContent supplies the fixed promotional text and source code 5 that the share uses.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class ShareActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_share);
		setTitleBar("分享");
		TextView sinaBtn = (TextView) this.findViewById(R.id.SinaBtn);
		TextView netEaseBtn = (TextView) this.findViewById(R.id.NetEaseBtn);
		TextView qqBtn = (TextView) this.findViewById(R.id.TenceBtn);
		TextView qq = (TextView) this.findViewById(R.id.QQ);
		TextView wx = (TextView) this.findViewById(R.id.WeiXin);
		TextView mess = (TextView) this.findViewById(R.id.Mess);
		TextView mail = (TextView) this.findViewById(R.id.Mail);
		Button cancel = (Button) findViewById(R.id.cancelButton);
		
		sinaBtn.setOnClickListener(microBlogListener);
		netEaseBtn.setOnClickListener(microBlogListener);
		qqBtn.setOnClickListener(microBlogListener);
		qq.setOnClickListener(microBlogListener);
		wx.setOnClickListener(microBlogListener);
		mess.setOnClickListener(microBlogListener);
		mail.setOnClickListener(microBlogListener);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShareActivity.this, MoreActivity.class);
				startActivity(intent);
			}
		});
		String message = this.getIntent().getStringExtra("Message");
		// Without the "Message" extra nothing is shown.
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
		
	}
	@Override
	protected WeiBoContent GetWeiBoContent() {
		WeiBoContent content = new WeiBoContent();
		content.SetContent("医药通--国内首个附近药店购药专用APP，很实用！下载 安卓android版本： http://www.pharmacy-app.example/m/yao.apk   苹果Iphone 版本：  https://itunes.apple.com/cn/app/zhang-shang-yi-yao-tong/id687817088?ls=1&mt=8 ");
		content.SetFrom(5);
		return content;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fires only when the back key's repeat count is exactly 1, so a single short press skips
		// it. It also falls through to super, so default back handling still runs after
		// MoreActivity is started.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 1){
			Intent intent = new Intent();
			intent.setClass(ShareActivity.this, MoreActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

}
