/*
 * Collects registration fields from a form, checks email and phone availability with the server
 * whenever those fields change focus, and submits a registration request. Every network call runs
 * on a plain background thread through _app.GetDataFromUrl. The reply is handed back with
 * runOnUiThread before any view is touched or a toast is shown. initView must fill the view fields
 * before the listeners in onCreate are attached, because those listeners read them. A positive
 * numeric reply sends status 1 to MainActivity; any other status is saved as a UserInfo on _app
 * and sent to UserCenterActivity.
 */
package sup.yao.m;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sup.Biz.BaseActivity;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

public class EmailRegisterActivity extends BaseActivity   {

	private EditText userEmail;
	private EditText userPwd;
	private EditText userPhone;
	private EditText AddressTxt;
	private EditText userNameTxt;
	private RadioGroup StatusGroup;
	private Button commitButton;
	/**
	 * phone and address start as empty strings. submit overwrites all of these fields from the
	 * form, and the UI-thread callback later reads them to fill UserInfo.
	 */
	private String phone="";
	private String address="";
	private String userName;
	/**
	 * Set in submit from the checked radio button: 0 for status_buyer, 1 for status_saler. If
	 * neither id matches, the switch keeps the previous value, which is 0 on a fresh instance.
	 */
	private int status;
	private String email;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_register);
		MyApplication.getInstance().addActivity(this);

		// Views must be looked up first, since the next statements call methods on commitButton,
		// userEmail and userPhone.
		initView();
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// submit declares UnsupportedEncodingException because of its GB2312 URLEncoder
				// calls; here the exception is only printed.
				try {
					submit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		// Fires on both gaining and losing focus, so a non-empty address is checked on every focus
		// change.
		userEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String user_Email = userEmail.getText().toString();
				if (!user_Email.equals("")) {

					String url = String.format("http://www.drugstore-app.example/m/m.aspx?action=exist_member&email=%1$s", Uri.encode(user_Email));
					// The request runs off the main thread, and the result is posted back with
					// runOnUiThread because views may only be changed on the UI thread.
					new Thread() {
						public void run() {
					String isSuccessful = _app.GetDataFromUrl(url);
							runOnUiThread(new Runnable() {
								public void run() {
					// Only the exact reply "false" counts as a taken email; it clears the field
					// and shows a top-aligned toast.
					if (isSuccessful.equals("false")) {
						userEmail.setText("");
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"邮箱已被注册", Toast.LENGTH_LONG);

						toast.setGravity(Gravity.TOP, 0, 0);
						toast.show();

					}
								}
							});
						}
					}.start();
				}
			}
		});
		userPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String user_phone = userPhone.getText().toString();

				if (!user_phone.equals("")) {

					String url = String.format("http://www.drugstore-app.example/m/m.aspx?action=exists_tel&tel=%1$s", Uri.encode(user_phone));

					new Thread() {
						public void run() {
					String isSuccessful = _app.GetDataFromUrl(url);
							runOnUiThread(new Runnable() {
								public void run() {
					// For this check the taken case is the exact, capitalised reply "True"; any
					// other reply leaves the phone field alone.
					if (isSuccessful.equals("True")) {
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"电话已被注册", Toast.LENGTH_LONG);

						toast.setGravity(Gravity.TOP, 0, 0);
						toast.show();
						userPhone.setText("");

					}
								}
							});
						}
					}.start();

				}
			}
		});
		CheckBox c=(CheckBox)findViewById(R.id.ShowPassChk);
		c.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					// Checked shows the password as plain text; unchecking restores the masked
					// text-class password type.
					userPwd.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   
				}
				else
				{
					userPwd.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);   

				}

			}});

	}

	public void initView() {

		StatusGroup = (RadioGroup) this.findViewById(R.id.register_status);
		userEmail = (EditText) this.findViewById(R.id.register_email);
		userPwd = (EditText) this.findViewById(R.id.register_pwd);
		userPhone = (EditText) this.findViewById(R.id.register_phone);
		commitButton = (Button) this.findViewById(R.id.registerCommit);
		AddressTxt = (EditText) this.findViewById(R.id.register_address);
		userNameTxt=(EditText) this.findViewById(R.id.register_username);
	}

	/**
	 * Validates in order and stops at the first failure with a toast: empty email, email rejected
	 * by CommonUtility.IsEmail, empty password, then a password under 6 characters. For example,
	 * "abc12" passes the first three checks and stops at the length check. Only input that passes
	 * all four checks reaches the request.
	 */
	public void submit() throws UnsupportedEncodingException {
		if (userEmail.getText().toString().equals("")) {

			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.emailEmpty), Toast.LENGTH_SHORT)
					.show();
		}
		else if (!CommonUtility.IsEmail(userEmail.getText()
				.toString())) {
			email = userEmail.getText().toString();
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.emailForm), Toast.LENGTH_SHORT)
					.show();

		} else if (userPwd.getText().toString().equals("")) {
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.pwdEmpty), Toast.LENGTH_SHORT)
					.show();
		} else if (userPwd.getText().toString().length() < 6) {
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.pwdLenth), Toast.LENGTH_SHORT)
					.show();
		} else {

			if(userNameTxt.getText()!=null)
			{
				userName=userNameTxt.getText().toString();
			}
			else
			{
				userName="";
			}
			// getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither
			// case.
			int StatusID = StatusGroup.getCheckedRadioButtonId();

			switch (StatusID) {
			case R.id.status_buyer:
				status = 0;
				break;
			case R.id.status_saler:
				status = 1;
				break;
			}

			address = AddressTxt.getText().toString();
			email = userEmail.getText().toString();
			pwd = userPwd.getText().toString();
			phone = userPhone.getText().toString();

			// Email, password and phone go through Uri.encode, while address and user name are
			// percent-encoded from their GB2312 bytes. The server therefore receives those two
			// fields in that charset. status is written as a decimal by %4$d.
			String url = String
					.format("http://www.drugstore-app.example/m/m.aspx?action=register"
							+ "&email=%1$s&pass=%2$s&phone=%3$s&mtype=%4$d&address=%5$s&username=%6$s",
							Uri.encode(email), Uri.encode(pwd), Uri.encode(phone), status, URLEncoder.encode(address, "GB2312"),URLEncoder.encode(userName, "GB2312"));

			new Thread() {
				public void run() {
			String d = _app.GetDataFromUrl(url);
					runOnUiThread(new Runnable() {
						public void run() {
			// The reply is read as the new member id. An empty string or a value of 0 or less is a
			// failure; "57", for example, succeeds with unID 57. A non-numeric reply makes
			// parseInt throw on the UI thread.
			if (!d.equals("") && Integer.parseInt(d.toString()) > 0) {
				if(status==1)
				{
					Toast.makeText(getApplicationContext(),
							EmailRegisterActivity.this.getString(R.string.success_register), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(EmailRegisterActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
				else
				{
					// Non-1 statuses store the values captured in submit as the app's current
					// user, with sex fixed to "男", before opening the user centre.
					UserInfo ui=new UserInfo();		
					ui.setAddress(address);
					ui.setEmail(email);
					ui.setPassword(pwd);
					ui.setTel(phone);
					ui.setUserName(userName);
					ui.setUnID(Integer.parseInt(d.toString()));
					ui.setSex("男");
					_app.setUserInfo(ui);
					Toast.makeText(EmailRegisterActivity.this, "注册成功，直接跳转到用户中心!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(EmailRegisterActivity.this, UserCenterActivity.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(EmailRegisterActivity.this.getApplicationContext(),
						EmailRegisterActivity.this.getString(R.string.fail_register), Toast.LENGTH_SHORT)
						.show();
			}
						}
					});
				}
			}.start();
		}
	}

	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired across the two lifecycle callbacks so
		// analytics sessions open and close with the screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onLocationChangedCompleted(double lat, double lng) {
		
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
