/*
 * Shows one of the user's messages, and the store's answer if there is one, using the "bundle"
 * extra. setView keeps MessID in a field for deletion. The options menu offers delete and
 * back-to-list. Delete sends a request built from the current user's UnID and that MessID on a
 * background thread, then returns to the UI thread to show a toast and open the user or store
 * message list, chosen by StoreID.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

public class MessDetailOfUserActivity extends BaseActivity {
	
	
	private  TextView userNameText = null;
	private  TextView  userName = null;
	private  TextView timeText = null;
	private  TextView titleText = null;
	private TextView contentText = null;
	private TextView storeNameText = null;
	private TextView answerText = null;
	private TextView answerTimeText = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msg_detail);
		
		MyApplication.getInstance().addActivity(this);
		setTitleBar(getString(R.string.msg_detail));
		initView();
		setView();
	}
	
	public void initView(){
		userNameText = (TextView)findViewById(R.id.msg_come);
		userName = (TextView) findViewById(R.id.msg_comeName);
		timeText = (TextView) findViewById(R.id.TimeLabel);
		titleText = (TextView) findViewById(R.id.Title);
		contentText = (TextView) findViewById(R.id.msg_con);
		storeNameText = (TextView) findViewById(R.id.msg_Name);
		answerText = (TextView) findViewById(R.id.message_answer);
		answerTimeText = (TextView) findViewById(R.id.message_answerTime);
	}
	
	public void setView(){
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The views are filled from these exact bundle keys: "style" goes to the sender label and
		// "StoreName" to the name label.
		userNameText.setText(bundle.getString("style"));
		userName.setText(bundle.getString("StoreName"));
		timeText.setText(bundle.getString("CreateTime"));
		titleText.setText(bundle.getString("Title"));
		messID = bundle.getInt("MessID");
		contentText.setText(bundle.getString("Content"));
		
		// The answer views are filled only when the bundle has an AnswerContent key; otherwise
		// they keep their layout defaults.
		if (bundle.containsKey("AnswerContent")) {
			storeNameText.setVisibility(View.VISIBLE);
			answerText.setText(bundle.getString("AnswerContent"));
			answerText.setTextColor(getResources().getColor(R.color.darkSlateGray));
			storeNameText.setText(bundle.getString("AnswerTitle"));
			answerTimeText.setText(bundle.getString("AnswerTime"));
			
			// 使其不可见
			storeNameText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set by setView from the bundle and read when building the delete URL.
	 */
	private int messID;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 deletes the message. Item id 2 has no case of its own and is handled by the
		// default branch.
		menu.add(0, 1, 0,getString(R.string.yao_delete)).setIcon(android.R.drawable.ic_menu_close_clear_cancel); 
		menu.add(0, 2, 0,getString(R.string.backtolist)).setIcon(android.R.drawable.ic_menu_revert); 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
        switch (item.getItemId()) {
        
        case 1:
			UserInfo ui = _app.getUserInfo();
			// Declared final so the inner runnables can capture it; a StoreID of -1 sends the user
			// back to the personal list instead of the store list.
			final int storeID = ui.getStoreID();
			int userID = ui.getUnID();
			String url = "http://www.pharmahub.example/m/m.aspx?action=del_mess&userid=%1$d&messid=%2$d";
			final String delUrl = String.format(url, userID, messID);
			// 在后台线程提交删除，回到界面线程提示
			new Thread(new Runnable() {
				public void run() {
			final String value = _app.GetDataFromUrl(delUrl);
			runOnUiThread(new Runnable() {
				public void run() {
			// 网络不通时返回的不是数字，算删除失败
			if (value.matches("-?\\d+") && Integer.valueOf(value) >= 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				// This detail screen finishes first, then a fresh list activity starts, so the
				// list reloads without the deleted message.
				finish();
				Intent intent = new Intent();
				if (storeID == -1) {
					intent.setClass(MessDetailOfUserActivity.this, MessListOfUserActivity.class);
				}else {
					 intent.setClass(MessDetailOfUserActivity.this, MessListOfStoreActivity.class);
				}
				startActivity(intent);
			}else {
				Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
			}
				}
			});
				}
			}).start();
			break;

		default:
			// Covers item 2 and any other id: it always opens the personal message list, whatever
			// the StoreID.
			intent = new Intent();
			intent.setClass(this, MessListOfUserActivity.class);
			startActivity(intent);
			break;
		}
		return false;
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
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

}
