/*
 * Shows a share screen prefilled with text from the starting Intent. When the submit button is
 * pressed, it posts the edited text through the NetEase microblog Api, then opens the screen
 * chosen by the From extra and hands it a result message and the content ID. onCreate fills the
 * inherited _content from the extras and the click listener reads it back, so whoever starts this
 * activity must set those extras.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.netease.microblog.http.blogapi.Api;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class WeiBoNetEase extends BaseActivity {
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.weibo_share);
		MyApplication.getInstance().addActivity(this);
		
		Intent intent = this.getIntent();
	
		// Missing extras fall back to ID 0 and From 2, so with no From extra the user is sent on
		// to YaoDetail.
		_content.SetContent(intent.getStringExtra("content"));
		_content.SetID(intent.getIntExtra("ContentID", 0));
		_content.SetFrom(intent.getIntExtra("From", 2));
		
		EditText contentTxt = (EditText) findViewById(R.id.weibo_content);
		Button submit = (Button) findViewById(R.id.SubMit);
		
		contentTxt.setText(_content.GetContent());
		
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Api.getInstance().doSendblog(contentTxt.getText().toString());
				Intent intent = new Intent();
				
				// go back to the screen the share was started from
				switch(_content.GetFrom()){
					case 1:
						intent.setClass(WeiBoNetEase.this, YaoDetail.class);
						break;
					case 2:
						intent.setClass(WeiBoNetEase.this, YaoDetail.class);
						break;	
					case 3:
						intent.setClass(WeiBoNetEase.this, StoreDetailActivity.class);
						break;
					case 5:
						intent.setClass(WeiBoNetEase.this, ShareActivity.class);
						break;
					default:
						break;
				}
				// The success text is passed on whatever doSendblog did; YaoDetail shows a
				// non-empty Message extra as a toast.
				intent.putExtra("Message", "分享成功！");
				intent.putExtra("ID", _content.GetContentID());
				intent.putExtra("yaoID", _content.GetContentID());
				intent.putExtra("VIPID", _content.GetContentID());
				WeiBoNetEase.this.startActivity(intent);
			}
			
		});
	}
}
