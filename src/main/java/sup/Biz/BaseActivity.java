/*
 * Shared base for the app's screens. onCreate caches the application object. onStart starts
 * location, or asks for a new position, when a subclass has set mIsGPS. The listener stores each
 * result in the application and then passes it to onLocationChangedCompleted on the main thread.
 * setTitleBar installs the custom title layout once and leaves the right button hidden for the
 * subclass to use. onShareWeiboClickListener opens a popup of share buttons; each button closes
 * the popup and hands its click to microBlogListener, which gets the text from GetWeiBoContent and
 * chooses the share target by button id.
 */
package sup.Biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import sup.weibo.AccessTokenKeeper;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.MyApplication;
import sup.yao.m.R;
import sup.yao.m.WeiBoNetEase;
import sup.yao.m.WeiBoQQ;
import sup.yao.m.WeiboSinaActivity;

/**
 * Base of the app's screens: the application object, the custom title bar, a position fix on each
 * onStart when mIsGPS was set in onCreate, and the share targets.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Assigned in onCreate; onStart and the location listener both use it, so they depend on
	 * onCreate having run first.
	 */
	protected MyApplication _app;
	protected WeiBoContent _content = new WeiBoContent();
	protected ImageButton mRightImageButton;
	/**
	 * Read on every onStart, so a subclass must set it inside onCreate, before the first onStart,
	 * for location to begin.
	 */
	protected boolean mIsGPS = false;
	/**
	 * Stays null in this class; map screens create and release it in their own lifecycle methods.
	 */
	protected BMapManager mBMapMan = null;

	protected Handler _shareWeiboResultHandle;

	/**
	 * Called on the UI thread with the fix; 0,0 when no position was found.
	 */
	protected abstract void onLocationChangedCompleted(double latitude, double longitude);

	/**
	 * The text this screen shares, or null when it has nothing to share.
	 */
	protected abstract WeiBoContent GetWeiBoContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be MyApplication.
		_app = (MyApplication) getApplication();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 子类在 onCreate 中置 mIsGPS 时，每次 onStart 定位一次
		if (mIsGPS) {
			// Created lazily and kept for the activity's lifetime, so the listener is registered
			// only once however many times onStart runs.
			if (mLocationClient == null) {
				mLocationClient = _app.getLocationClient(locationListener);
			}
			// A client that is still running is asked for another position rather than started a
			// second time; a stopped client is started, and starting it delivers a result to the
			// listener.
			if (mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else {
				mLocationClient.start();
			}
		}
	}

	/**
	 * Null until the first onStart that finds mIsGPS set.
	 */
	private LocationClient mLocationClient;
	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location becomes 0,0, which subclasses treat as "no position" (MyMapActivity
			// tests both values against zero).
			final double lat = location == null ? 0 : location.getLatitude();
			final double lon = location == null ? 0 : location.getLongitude();
			// Stored in the application so that other screens can read the last known position.
			_app.lat = lat;
			_app.lon = lon;
			// Stopped after every result, so each onStart produces one position; the next onStart
			// starts the client again.
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			// Posting to the main looper makes the callback run on the UI thread whichever thread
			// delivered the location, so subclasses can touch views in it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onLocationChangedCompleted(lat, lon);
				}
			});
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	/**
	 * 设置标题栏：标题、返回按钮；右边按钮默认隐藏，由 mRightImageButton 交给子类
	 */
	protected void setTitleBar(String title) {
		// 只在标题栏还没有装上时装一次
		if (findViewById(R.id.titleText) == null) {
			// setFeatureInt works only if the subclass called
			// requestWindowFeature(FEATURE_CUSTOM_TITLE) before setContentView, as every screen
			// shown here does.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView titleText = (TextView) findViewById(R.id.titleText);
		// The null checks let the method run on a layout that lacks any of the title views.
		if (titleText != null) {
			titleText.setText(title);
		}
		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		if (leftButton != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The back button only finishes this activity; nothing is passed back to the
					// caller.
					finish();
				}
			});
		}
		// Reset to GONE on every call, so a subclass must make the button visible and attach its
		// listener after calling setTitleBar.
		mRightImageButton = (ImageButton) findViewById(R.id.rightButton);
		if (mRightImageButton != null) {
			mRightImageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 分享到微博、QQ、微信、短信、邮件，按被点的按钮区分
	 */
	protected View.OnClickListener microBlogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read once per click, so every target uses the same content; the Sina callback
			// captures it as a final variable.
			final WeiBoContent content = GetWeiBoContent();
			Intent intent = new Intent();
			switch (v.getId()) {
			// Authorization is asynchronous, so the Sina share screen opens only from onComplete;
			// a cancelled login does nothing.
			case R.id.SinaBtn:
				// 新浪微博登录后保存令牌，再打开分享页
				Weibo.getInstance().authorize(BaseActivity.this, new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						// The token and expiry from the result bundle are saved through
						// AccessTokenKeeper before the share screen starts.
						AccessTokenKeeper.keepAccessToken(BaseActivity.this, new Oauth2AccessToken(
								values.getString("access_token"), values.getString("expires_in")));
						Intent sina = new Intent(BaseActivity.this, WeiboSinaActivity.class);
						putWeiBoExtras(sina, content);
						startActivity(sina);
					}

					@Override
					public void onCancel() {
					}
				});
				break;
			case R.id.NetEaseBtn:
				intent.setClass(BaseActivity.this, WeiBoNetEase.class);
				putWeiBoExtras(intent, content);
				startActivity(intent);
				break;
			case R.id.TenceBtn:
				// 腾讯微博登录后带上授权信息打开分享页
				OAuthV2 oauth = new OAuthV2();
				// Authorization is called before the share screen is launched, and that same
				// OAuthV2 object travels as the "oauth" extra.
				OAuthV2Client.authorize(oauth);
				intent.setClass(BaseActivity.this, WeiBoQQ.class);
				putWeiBoExtras(intent, content);
				intent.putExtra("oauth", oauth);
				startActivity(intent);
				break;
			// QQ and WeiXin share one plain-text chooser path; only the chooser title depends on
			// which id was clicked.
			case R.id.QQ:
			case R.id.WeiXin:
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, content.GetContent());
				startActivity(Intent.createChooser(intent, v.getId() == R.id.QQ ? "分享到QQ" : "分享到微信"));
				break;
			case R.id.Mess:
				// ACTION_SENDTO with an "smsto:" URI that has no number opens the messaging app
				// with no recipient; the text goes in "sms_body".
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:"));
				intent.putExtra("sms_body", content.GetContent());
				startActivity(intent);
				break;
			case R.id.Mail:
				intent.setAction(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, "医药通分享");
				intent.putExtra(Intent.EXTRA_TEXT, content.GetContent());
				startActivity(Intent.createChooser(intent, "发送邮件"));
				break;
			// Clicks from any other id are ignored.
			default:
				break;
			}
		}
	};

	/**
	 * The Sina, NetEase and Tencent share screens all receive the same three extra keys from this
	 * method.
	 */
	private void putWeiBoExtras(Intent intent, WeiBoContent content) {
		intent.putExtra("content", content.GetContent());
		intent.putExtra("ContentID", content.GetContentID());
		intent.putExtra("From", content.GetFrom());
	}

	/**
	 * 弹出分享菜单，分享本页的 GetWeiBoContent()
	 */
	protected View.OnClickListener onShareWeiboClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup view is inflated again on every click, so its listeners are attached fresh
			// each time.
			View view = getLayoutInflater().inflate(R.layout.share_layout, null);
			final PopupWindow win = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// PopupWindow needs a background drawable before setOutsideTouchable lets a touch
			// outside the popup dismiss it.
			win.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			win.setOutsideTouchable(true);
			View.OnClickListener shareListener = new View.OnClickListener() {
				@Override
				public void onClick(View target) {
					// The popup is dismissed before delegating, so it does not remain over the
					// chooser or activity that opens next.
					win.dismiss();
					microBlogListener.onClick(target);
				}
			};
			// Every id listed here must exist in share_layout, because the result of findViewById
			// is used without a null check.
			int[] ids = new int[] { R.id.SinaBtn, R.id.NetEaseBtn, R.id.TenceBtn, R.id.QQ,
					R.id.WeiXin, R.id.Mess, R.id.Mail };
			for (int id : ids) {
				view.findViewById(id).setOnClickListener(shareListener);
			}
			// Shown at the bottom of the window that holds the clicked view.
			win.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	};
}
