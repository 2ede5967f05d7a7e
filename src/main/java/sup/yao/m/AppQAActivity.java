/*
 * Lets a logged-in user write a consultation with a title and content, submit it to the server,
 * and open the history list. When it is not launched with IS_IN_TABHOST set, it first starts
 * MainActivity on its third tab. User name and ID are reloaded from the stored UserInfo each time
 * the screen starts. A submission runs on a new thread and reports its result back on the UI
 * thread. Both input fields enforce length limits as the user types.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

@SuppressLint("DefaultLocale")
public class AppQAActivity extends BaseActivity {
	private TextView nameText = null;
	private EditText consulText = null;
	private Button sendBtn = null;
	private EditText titleText = null;
	private TextView titleLabel;
	/**
	 * Stays 0 until a UserInfo is found, and is set in setText on every onStart.
	 */
	private int userID = 0;
	private Button clearBtn = null;
	/**
	 * Content limit in characters, including the six-space indent the content watcher adds.
	 */
	private static final int ContentlimitNumber = 200;
	/**
	 * Title limit in characters.
	 */
	private static final int TitleLimitNumber = 20;

	@Override
	protected void onStart() {
		try {
			// onStart runs after onCreate and on every return to this screen, so a login made in
			// MemeberLogin shows up when the user comes back.
			setText();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_consult);

		// The extra defaults to false, so a direct launch also starts MainActivity.
		Boolean b = this.getIntent().getBooleanExtra("IS_IN_TABHOST", false);
		if (!b) {
			Intent tabHostIntent = new Intent();
			tabHostIntent.setClass(this, MainActivity.class);
			tabHostIntent.putExtra("INDEX_TABS", 2); // index从0算，是第3个tab
			this.startActivity(tabHostIntent);
		}
		MyApplication.getInstance().addActivity(this);
		InitView();
		setListener();

	}

	private void InitView() {
		this.nameText = (TextView) this.findViewById(R.id.consult_name);
		this.consulText = (EditText) this.findViewById(R.id.consult_text);
		this.sendBtn = (Button) this.findViewById(R.id.sendBtn);
		this.titleText = (EditText) this.findViewById(R.id.consult_title);
		this.titleLabel = (TextView) this.findViewById(R.id.cusult_text);
		this.clearBtn = (Button) this.findViewById(R.id.clearBtn);
	}

	/**
	 * When no user info is stored, userID and the name view are left as they were.
	 */
	private void setText() throws JSONException {

		UserInfo ui = _app.getUserInfo();
		if (ui != null) {
			this.userID = ui.getUnID();
			nameText.setText(ui.getUserName());
		}
	}

	@SuppressLint("DefaultLocale")
	private void setListener() {
		this.sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim removes the indent added by the content watcher, so a field holding only
				// that indent counts as empty.
				String consultStr = consulText.getText().toString().trim();
				String consultTitle = titleText.getText().toString().trim();
				// Login is checked first, so a logged-out user with empty content is sent to
				// login, not shown the empty-content toast.
				if (_app.loginState == false) {
					Toast.makeText(AppQAActivity.this, "您还没有登录，登录之后才能提交留言。", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(AppQAActivity.this, MemeberLogin.class);
					intent.putExtra("MESS", "QA");
					startActivity(intent);
				} else if (consultStr.equals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.empty_content), Toast.LENGTH_SHORT).show();
				}

				else {
					String url = null;
					try {
						// Title and content are URL-encoded as GB2312, and storeID is always sent
						// as -1 from this screen.
						url = String
								.format("http://www.drugstore-app.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&storeID=%4$d",
										userID, URLEncoder.encode(consultTitle, "GB2312"),
										URLEncoder.encode(consultStr, "GB2312"), -1);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// 在后台线程提交，在界面线程显示结果
					final String consultUrl = url;
					new Thread() {
						public void run() {
							final String result = _app.GetDataFromUrl(consultUrl);
							runOnUiThread(new Runnable() {
								public void run() {
					// Boolean.valueOf is true only for the text true, ignoring case. Any other
					// reply, including null, counts as failure.
					if (Boolean.valueOf(result)) {
						Toast.makeText(getApplicationContext(), AppQAActivity.this.getString(R.string.commit_success_app),
								Toast.LENGTH_LONG).show();

						// The fields are cleared only on success, so a failed message can be sent
						// again.
						consulText.setText("");
						titleText.setText("");
						consulText.requestFocus();
					} else {
						Toast.makeText(getApplicationContext(),AppQAActivity.this.getString(R.string.commit_fail),
								Toast.LENGTH_SHORT).show();
					}
								}
							});
						}
					}.start();

				}

			}
		});

		this.titleText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removes the final character, and that edit re-enters this watcher. A paste that
				// overshoots is trimmed one character at a time: 23 characters go to 22, then 21,
				// then 20, with a toast each time.
				if (s.length() > TitleLimitNumber) {
					s.delete(s.length() - 1, s.length());
					Toast.makeText(getApplicationContext(), AppQAActivity.this.getString(R.string.limit_input),
							Toast.LENGTH_SHORT).show();
				}

			}

		});
		this.consulText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// indent the content once the first character is typed
				if (arg0.length() == 1)
					arg0.insert(0, "      ");
				// The indent counts toward the 200, leaving 194 typed characters. Inserting it
				// re-enters this watcher with length 7, so it is not inserted twice.
				if (arg0.length() > ContentlimitNumber) {
					arg0.delete(arg0.length() - 1, arg0.length());
					Toast.makeText(getApplicationContext(), AppQAActivity.this.getString(R.string.limit_input),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears only the content and keeps the title.
				consulText.setText("");

			}
		});

	}

	/**
	 * Also called with a null view from the menu, so the view argument is never read.
	 */
	public void ViewHistory(View v) {
		if (_app.loginState == false) {
			Toast.makeText(AppQAActivity.this, "您还没有登录。", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, MemeberLogin.class);
			intent.putExtra("MESS", "QA");
			startActivity(intent);
		} else {

			Intent intent = new Intent();
			intent.setClass(this, AppHistoryListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After MainActivity is started, back still falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getComponentName().toString().contains("AppQAActivity")) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single item has no ID, and onMenuItemSelected reacts to any item.
		menu.add(getString(R.string.historyofconsult));
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// the same login check as the history button
		ViewHistory(null);

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onLocationChangedCompleted(double latitude, double longitude) {

	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
