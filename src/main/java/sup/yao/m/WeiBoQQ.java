/*
 * Tencent Weibo version of the share screen. onCreate copies the text, content ID and origin from
 * the Intent into the inherited _content and takes a serialized OAuthV2 token from the oauth
 * extra. The submit click posts the edited text with that token through TAPI, then returns to the
 * origin screen. Unlike the NetEase screen, the message handed back depends on whether the post
 * threw.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class WeiBoQQ extends BaseActivity {
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) { }

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
	private OAuthV2 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.weibo_share);
		MyApplication.getInstance().addActivity(this);
		Intent intent = this.getIntent();
	
		_content.SetContent(intent.getStringExtra("content"));
		_content.SetID(intent.getIntExtra("ContentID", 0));
		_content.SetFrom(intent.getIntExtra("From", 2));
		
		// getExtras() is dereferenced directly, so the starting Intent must carry at least one
		// extra, and the value stored under oauth is cast to OAuthV2.
		oAuth = (OAuthV2) intent.getExtras().getSerializable("oauth");
		
		EditText contentTxt = (EditText) findViewById(R.id.weibo_content);
		Button submit = (Button) findViewById(R.id.SubMit);
		
		contentTxt.setText(_content.GetContent());
		
		submit.setOnClickListener(new OnClickListener() {

			TAPI tAPI = null;
			@Override
			public void onClick(View v)  {
				
				tAPI= new TAPI("2.a");
				String message = "分享成功！";
				try {
					// Any exception from the post switches the returned text to the failure
					// message; the connection is shut down afterwards in either case.
					tAPI.add(oAuth, "json", contentTxt.getText().toString(), "127.0.0.1");
				} catch (Exception e) {
					e.printStackTrace();
					message = "分享失败！";
				}
				tAPI.shutdownConnection();
				Intent intent = new Intent();
				
				// go back to the screen the share was started from
				switch(_content.GetFrom()){
					case 1:
						intent.setClass(WeiBoQQ.this, YaoDetail.class);
						break;
					case 2:
						intent.setClass(WeiBoQQ.this, YaoDetail.class);
						break;	
					case 3:
						intent.setClass(WeiBoQQ.this, StoreDetailActivity.class);
						break;
					case 5:
						intent.setClass(WeiBoQQ.this, ShareActivity.class);
						break;
					default:
						break;
				}
				intent.putExtra("Message", message);
				intent.putExtra("ID", _content.GetContentID());
				intent.putExtra("yaoID", _content.GetContentID());
				intent.putExtra("VIPID", _content.GetContentID());
				WeiBoQQ.this.startActivity(intent);
			}
			
		});
	}
}
