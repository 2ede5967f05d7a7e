/*
 * Sina Weibo share screen that posts the prefilled text from the Intent as a status update, with
 * the app's current latitude and longitude, using the access token saved by AccessTokenKeeper. The
 * SDK reports the outcome through a RequestListener. Each of its callbacks wraps a result string
 * under the key data in a Message and sends it to _shareWeiboResultHandle. That handler runs on
 * the main looper, so it opens the origin screen chosen by _content's From value on the UI thread
 * and passes the result string on as Message. onPause and onResume pair the Umeng session calls.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import sup.Biz.BaseActivity;
import sup.weibo.AccessTokenKeeper;
import sup.yao.biz.constants.WeiBoContent;

public class WeiboSinaActivity extends BaseActivity {
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}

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
		
		setTitleBar("微博分享");
		
		Intent intent = this.getIntent();
		_content.SetContent(intent.getStringExtra("content"));
		_content.SetID(intent.getIntExtra("ContentID", 0));
		_content.SetFrom(intent.getIntExtra("From", 2));
		
		EditText contentTxt = (EditText) findViewById(R.id.weibo_content);
		Button submit = (Button) findViewById(R.id.SubMit);
		
		contentTxt.setText(_content.GetContent());
		
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)  {
				// The token is read at click time, so a token saved after this screen opened is
				// still used.
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(WeiboSinaActivity.this);
				StatusesAPI api = new StatusesAPI(accessToken);
				
				// _app.lat and _app.lon must be non-null here, because toString is called on them
				// before the request starts.
				api.update(contentTxt.getText().toString(), _app.lat.toString(), _app.lon.toString(), new RequestListener(){

					@Override
					public void onComplete(String response) {
						Message msg = _shareWeiboResultHandle.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("data", "分享成功");
						msg.setData(bundle);
						Looper.prepare();
						
						Toast.makeText(WeiboSinaActivity.this, "分享成功", Toast.LENGTH_LONG);
						
						_shareWeiboResultHandle.sendMessage(msg);
					}

					@Override
					public void onIOException(IOException e) {
						Message msg = _shareWeiboResultHandle.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("data", e.getMessage());
						msg.setData(bundle);
						
						_shareWeiboResultHandle.sendMessage(msg);
					}

					@Override
					public void onError(WeiboException e) {
						Log.v("onError", e.getMessage());
						Message msg = _shareWeiboResultHandle.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("data", "不能重复发送");
						msg.setData(bundle);
						
						_shareWeiboResultHandle.sendMessage(msg);
					}
					
				});
			}
			
		});
		
		// The handler is assigned after the click listener is set. This works because clicks are
		// dispatched only after onCreate returns, so the field is set before any callback can use
		// it.
		this._shareWeiboResultHandle = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				String data = msg.getData().getString("data");
				
				Intent intent = new Intent();
				
				// go back to the screen the share was started from
				switch(_content.GetFrom()){
					case 1:
						intent.setClass(WeiboSinaActivity.this, YaoDetail.class);
						break;
					case 2:
						intent.setClass(WeiboSinaActivity.this, YaoDetail.class);
						break;	
					case 3:
						intent.setClass(WeiboSinaActivity.this, StoreDetailActivity.class);
						break;
					case 5:
						intent.setClass(WeiboSinaActivity.this, ShareActivity.class);
						break;
					default:
						break;
				}
				intent.putExtra("Message", data);
				intent.putExtra("ID", _content.GetContentID());
				intent.putExtra("yaoID", _content.GetContentID());
				intent.putExtra("VIPID", _content.GetContentID());
				WeiboSinaActivity.this.startActivity(intent);
			}
		};
		
	}
	
	@Override
	protected void onPause() {
		// mBMapMan is inherited and is checked for null before it is stopped, so this screen
		// pauses correctly whether or not a map manager exists.
		if(mBMapMan != null)
			mBMapMan.stop();
		
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        MobclickAgent.onResume(this);
	}
	
}
