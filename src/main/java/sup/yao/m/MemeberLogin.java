/*
 * Member login screen. On each resume it refills the username and password fields from saved
 * preferences; on submit it checks the input and starts a LoginTask thread. That thread calls the
 * login endpoint, parses the JSON reply into currentUser and posts a result code to loginHandler.
 * loginHandler runs on the UI thread: it dismisses the progress dialog, saves the remember-me
 * choice, and on success opens the next screen chosen by the "MESS" extra read in onCreate. Code 0
 * means success, 1 means failure or an unparseable reply, and 2 means the account is not yet
 * verified.
 */
package sup.yao.m;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.notice.ReceiveInquiryMsgService;

// 个人登录页面
public class MemeberLogin extends BaseActivity {
	/**
	 * Filled by LoginTask on the worker thread and read again by loginHandler after message 0; the
	 * same instance is passed to _app.setUserInfo in both places.
	 */
	private UserInfo currentUser = new UserInfo();
	/**
	 * Created in submitListener and dismissed in loginHandler for every result code; it is
	 * cancelable, so the user can close it while the thread keeps running.
	 */
	private ProgressDialog proDialog;

	private EditText _userNameTxt = null;
	private EditText _passwordTxt = null;
	private CheckBox _rememberMeChk = null;
	private Button _submitBtn = null;
	private Button _registBtn = null;

	/**
	 * Preference file name and keys shared by SetRemberData and saveSharePreferences; changing one
	 * side without the other means remembered values are no longer found.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	/**
	 * Checked in loginHandler case 1: the value 200 selects the network-connection toast, and any
	 * other value selects the login-failure toast.
	 */
	private int res = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.member_login);
		_app.addActivity(this);
		setTitleBar("会员登录");

		// The view fields must be bound here, before onResume, because SetRemberData and
		// setListener use them.
		InitView();

		// MESS chooses the destination after a successful login. VIPID defaults to 1 when absent.
		// key and scqyKey are only handed back on the "INQ" path.
		intent = getIntent();
		_mess = intent.getStringExtra("MESS");
		_vipid = intent.getIntExtra("VIPID", 1);
		_key = intent.getStringExtra("key");
		_scqykey = intent.getStringExtra("scqyKey");
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the fields reload from preferences and the click listeners are
		// set again, replacing the earlier ones.
		SetRemberData();
		setListener();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 界面初始化
	 */
	private void InitView() {
		_userNameTxt = (EditText) findViewById(R.id.input_name);
		_passwordTxt = (EditText) findViewById(R.id.input_password);
		_rememberMeChk = (CheckBox) findViewById(R.id.remember_me);
		_submitBtn = (Button) findViewById(R.id.LoginSubmit);
		_registBtn = (Button) findViewById(R.id.registerButton);
	}

	// 获取上次的登录信息
	private void SetRemberData() {
		// An empty string stands for "not remembered"; a field is only overwritten when a
		// non-empty value was stored.
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
		String userName = share.getString(SHARE_LOGIN_USERNAME, "");
		String password = share.getString(SHARE_LOGIN_PASSWORD, "");

		if (!userName.equals("")) {
			_userNameTxt.setText(userName);
		}
		if (!password.equals("")) {
			_passwordTxt.setText(password);
		}

		// Focus goes to the first thing still missing: the submit button when a password is
		// present, else the password field when a username is present, else the username field.
		if (_passwordTxt.getText().toString().length() > 0) {
			_submitBtn.requestFocus();
		} else {
			if (_userNameTxt.getText().toString().length() > 0) {
				_passwordTxt.requestFocus();
			} else {
				_userNameTxt.requestFocus();
			}
		}
	}

	/**
	 * Each flag either stores the trimmed field text or writes "", which SetRemberData treats as
	 * nothing saved. For example, a successful login without remember-me calls (true, false),
	 * which keeps the username and blanks the password.
	 */
	private void saveSharePreferences(boolean saveUserName, boolean savePassword) {
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
		if (saveUserName) {
			share.edit().putString(SHARE_LOGIN_USERNAME,
					_userNameTxt.getText().toString().trim()).commit();
		} else {
			share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
		}

		if (savePassword) {
			share.edit().putString(SHARE_LOGIN_PASSWORD,
					_passwordTxt.getText().toString().trim()).commit();
		} else {
			share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
		}
	}

	private void setListener() {
		_submitBtn.setOnClickListener(submitListener);
		_registBtn.setOnClickListener(registerListener);
	}

	/**
	 * Validation runs on the UI thread. The network request runs on a new thread, and its result
	 * comes back only through loginHandler messages.
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isUserNameAndPwdValid()) {
				proDialog = ProgressDialog.show(MemeberLogin.this, "登陆中...",
						"请稍等..", true, true);
				Thread loginThread = new Thread(new LoginTask());
				loginThread.start();
			}
		}
	};

	View.OnClickListener registerListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MemeberLogin.this, RegisterActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Checks the username before the password. It shows a toast only for the first field that is
	 * empty after trimming, so whitespace-only input counts as empty.
	 */
	public boolean isUserNameAndPwdValid() {
		boolean isValid = false;
		if (_userNameTxt.getText().toString().trim().equals("")) {
			Toast.makeText(MemeberLogin.this, getString(R.string.userName_Empty),
					Toast.LENGTH_SHORT).show();
		} else if (_passwordTxt.getText().toString().trim().equals("")) {
			Toast.makeText(MemeberLogin.this, getString(R.string.userPwd_Empty),
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}

	// 新开线程进行登录校验
	private String userName;
	/**
	 * Trimmed copies of the two fields, written by LoginTask on the worker thread just before the
	 * request is built.
	 */
	private String password;

	class LoginTask implements Runnable {
		public void run() {
			userName = _userNameTxt.getText().toString().trim();
			password = _passwordTxt.getText().toString().trim();
			// Both values go through Uri.encode, so characters such as & or spaces cannot split
			// the query string.
			String validateURL = "http://www.pharmahub.example/m/m.aspx?action=login&username="
					+ Uri.encode(userName) + "&password=" + Uri.encode(password);

			String jsonData = _app.GetDataFromUrl(validateURL);
			// A reply of "-1" or an empty reply is reported as failure code 1 without any parsing.
			if (jsonData.equals("-1") || jsonData.equals("")) {
				loginHandler.sendEmptyMessage(1);
			} else {
				try {
					// Every key is read with a getter that throws JSONException when the key is
					// missing or has the wrong type, and that exception becomes failure code 1.
					// TotalScore arrives as a string and is converted with Integer.parseInt.
					JSONObject jo = new JSONObject(jsonData);
					currentUser.setUserName(jo.getString("Name"));
					currentUser.setEmail(jo.getString("Email"));
					currentUser.setPassword(jo.getString("Password"));
					currentUser.setSate(jo.getInt("Sate"));
					currentUser.setStoreID(jo.getInt("StoreID"));
					currentUser.setAddress(jo.getString("Address"));
					currentUser.setUnID(jo.getInt("UnId"));
					currentUser.setCreateTime(jo.getString("CreateTime"));
					currentUser.setRedDate(jo.getString("reddate"));
					currentUser.setTel(jo.getString("Tel"));
					currentUser.setSex(jo.getString("Sex"));
					currentUser.setcard(jo.getString("Card"));
					currentUser.setScore(Integer.parseInt(jo
							.getString("TotalScore")));
					currentUser.setVerify(jo.getString("Verify"));
					// Only the exact string "1" marks the account as paid.
					if (jo.getString("IsPay").equals("1")) {
						currentUser.setIsPayed(true);
					} else {
						currentUser.setIsPayed(false);
					}

					// 保存到MyApplication对象中
					_app.setUserInfo(currentUser);

					// Code 2 is sent when Verify is not "1" and Sate equals 1. Otherwise the
					// inquiry-message service starts and success is posted. Example: Verify "0"
					// with Sate 1 gives 2; Verify "0" with Sate 0 gives 0.
					if (!currentUser.getVerify().equals("1")
							&& currentUser.getSate() == 1) {
						loginHandler.sendEmptyMessage(2);
					} else {
						Intent serviceIntent = new Intent(MemeberLogin.this,
								ReceiveInquiryMsgService.class);
						MemeberLogin.this.startService(serviceIntent);
						loginHandler.sendEmptyMessage(0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					loginHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Result code returned to the calling activity on the "INQ" path.
	 */
	private final int LOGIN_OK = 10;
	private Intent intent = null;
	private String _mess = "";
	private int _vipid = 2;
	private String _key;
	private String _scqykey;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on that thread and may touch views and start activities.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message responseMsg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}

			switch (responseMsg.what) {
			case 0:
				_app.setLoginState(true);
				_app.setUserInfo(currentUser);
				Toast.makeText(getApplicationContext(),
						getString(R.string.success_login), Toast.LENGTH_SHORT)
						.show();

				// 保存选项记录到share
				if (_rememberMeChk.isChecked()) {
					// With remember-me checked, both username and password are stored; otherwise
					// only the username is kept.
					saveSharePreferences(true, true);
				} else {
					saveSharePreferences(true, false);
				}
				// "QA" reuses the launching intent to open MainActivity on tab index 2. "MESS"
				// opens store detail with VIPID. "INQ" returns LOGIN_OK with key and scqykey to
				// the caller and finishes. "EINQ" opens search with EveryDay set to true. Any
				// other value, including null, opens the user center.
				if (_mess != null && _mess.equals("QA")) {
					setResult(Activity.RESULT_OK);
					intent.setClass(MemeberLogin.this, MainActivity.class);
					intent.putExtra("INDEX_TABS", 2);
					startActivity(intent);
				} else if (_mess != null && _mess.equals("MESS")) {
					intent = new Intent();
					intent.putExtra("VIPID", _vipid);
					intent.setClass(MemeberLogin.this, StoreDetailActivity.class);
					startActivity(intent);
				} else if (_mess != null && _mess.equals("INQ")) {
					intent = getIntent();
					intent.putExtra("key", _key);
					intent.putExtra("scqykey", _scqykey);
					setResult(LOGIN_OK, intent);
					finish();
				} else if (_mess != null && _mess.equals("EINQ")) {
					intent = new Intent();
					intent.putExtra("EveryDay", true);
					intent.setClass(MemeberLogin.this, SearchYaoActivity.class);
					startActivity(intent);
				} else if (_mess != null && _mess.equals("QA")) {
					intent = new Intent();
					intent.setClass(MemeberLogin.this, AppQAActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(MemeberLogin.this, UserCenterActivity.class);
					startActivity(intent);
				}
				break;
			case 1:
				if (res == 200) {
					Toast.makeText(MemeberLogin.this,getString(R.string.netConn),Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.faill_login), Toast.LENGTH_SHORT)
							.show();
				}

				// After a failure the saved password is always cleared; the username is kept only
				// when remember-me is checked.
				if (_rememberMeChk.isChecked()) {
					saveSharePreferences(true, false);
				} else {
					saveSharePreferences(false, false);
				}
				break;
			// Pending verification only shows a toast; preferences are left unchanged.
			case 2:
				Toast.makeText(MemeberLogin.this,
						getString(R.string.verify_login), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	@Override
	protected void onPause() {
		// finish() on every pause removes this screen as soon as another activity comes to the
		// front, including the screens opened after login.
		finish();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onLocationChangedCompleted(double latitude, double longitude) {

	}

}
