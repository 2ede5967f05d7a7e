/*
 * Member home screen: greets the logged-in user, shows a grade icon derived from the score and the
 * card number, and routes buttons to orders, messages, collections, profile and inquiries.
 * onCreate first makes sure the screen is shown within the main tab host, then wires everything
 * only when _app.loginState is true. The user's state value chooses between store-side and
 * user-side screens for inquiries and messages. BindTitleBtn turns the right title button into a
 * logout, and onResume/onPause report sessions to the Umeng analytics agent.
 */
package sup.yao.m;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import sup.Biz.BaseActivity;
import sup.webdao.framework.ScoreUtility;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.notice.ReceiveInquiryMsgService;

public class UserCenterActivity extends BaseActivity {
	private Button colectionBtn = null;
	private TextView nameText = null;
	private Button messageBtn = null;
	private Button orderBtn = null;
	private Button privateBtn = null;
	private Button inquiryBtn = null;
	private String card = "";
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_center);
		// When launched outside the tab host (extra absent or false), MainActivity is started on
		// tab index 3; this screen still goes on to set itself up below.
		Boolean b = getIntent().getBooleanExtra("IS_IN_TABHOST", false);
		if (b == false) {
			Intent tabHostIntent = new Intent();
			tabHostIntent.setClass(this, MainActivity.class);
			tabHostIntent.putExtra("INDEX_TABS", 3);
			this.startActivity(tabHostIntent);
		}

		// When logged out, the buttons get no listeners and the welcome texts stay as in the
		// layout.
		if (_app.loginState) {
			MyApplication.getInstance().addActivity(this);
			colectionBtn = (Button) findViewById(R.id.colection_btn);
			messageBtn = (Button) findViewById(R.id.leaveMsg);
			orderBtn = (Button) findViewById(R.id.orderMsg);
			privateBtn = (Button) findViewById(R.id.privateMsg);
			inquiryBtn = (Button) findViewById(R.id.storeisplayed);
			nameText = (TextView) findViewById(R.id.welcomName);
			int isSeller = _app.getUserInfo().getSate();
			card = _app.getUserInfo().getcard();
			userName = _app.getUserInfo().getUserName();
			// A state of 1 keeps the layout's labels and opens the store's inquiries; any other
			// value relabels the message and inquiry buttons for a customer and opens the user's
			// own inquiries.
			if (isSeller == 1) {
				inquiryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserCenterActivity.this,
								InquiriesOfStore.class);
						UserCenterActivity.this.startActivity(intent);
					}
				});
			} else {
				messageBtn.setText("我的留言");
				inquiryBtn.setText(R.string.enquiryrecord_str);
				inquiryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserCenterActivity.this,
								InquiriesOfUser.class);
						UserCenterActivity.this.startActivity(intent);
					}
				});
			}
			// ///////////////////添加用户等级/////////////////
			int score = _app.getUserInfo().getScore();
			// Maps the score to a drawable resource id for the member grade badge.
			int iconRID = ScoreUtility.getIconRID(score);
			ImageView iv = (ImageView) findViewById(R.id.membergrade);
			Resources res = getResources();
			iv.setImageDrawable(res.getDrawable(iconRID));
			nameText.setText("欢迎您：" + userName + "!  " + getGreeting());
			TextView tx = (TextView) findViewById(R.id.CardName);
			tx.setText("会员卡号:" + card + " 可享受优惠！");
			orderBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserCenterActivity.this,
							UserOderActivity.class);
					UserCenterActivity.this.startActivity(intent);
				}
			});
			messageBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// State is read again at click time: 0 opens the customer message list, and
					// any other value opens the store one.
					if (_app.getUserInfo().getSate() == 0) {
						intent.setClass(UserCenterActivity.this,
								MessListOfUserActivity.class);
					} else {
						intent.setClass(UserCenterActivity.this,
								MessListOfStoreActivity.class);
					}
					UserCenterActivity.this.startActivity(intent);

				}
			});
			colectionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserCenterActivity.this,
							CollectionManagementActivity.class);
					UserCenterActivity.this.startActivity(intent);
				}
			});
			privateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserCenterActivity.this,
							ProfileActivity.class);
					UserCenterActivity.this.startActivity(intent);
				}
			});
		}

	}

	/**
	 * A null right button leaves the title bar unchanged; otherwise the button logs out by
	 * clearing the stored user, stopping the inquiry notice service and returning to MainActivity.
	 */
	void BindTitleBtn(ImageButton leftButton, ImageButton rightButton) {

		if (rightButton != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.quit);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_app.clearUserInfo();
					stopService(new Intent(UserCenterActivity.this, ReceiveInquiryMsgService.class));
					Intent intent = new Intent();
					intent.setClass(UserCenterActivity.this, MainActivity.class);
					UserCenterActivity.this.startActivity(intent);
				}
			});
		}

	}

	public String getGreeting() {
		String greeting = "";
		Calendar c = Calendar.getInstance();
		// Uses the 24-hour field, so 10:30 falls in [9,11) and gets the second greeting. Hours 21
		// through 5 match no branch, so the empty string is returned and the welcome text ends
		// after the name.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour >= 6 && hour < 9) {
			greeting = "早上好!";
		} else if (hour >= 9 && hour < 11) {
			greeting = "上午好！";
		} else if (hour >= 11 && hour < 13) {
			greeting = " 中午好！";
		} else if (hour >= 13 && hour < 19) {
			greeting = "下午好！";
		} else if (hour >= 19 && hour < 21) {
			greeting = "晚上好！";
		}
		 Log.e("hour", greeting);
		return greeting;
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {

	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume is paired with an onPause call so the analytics agent can time the visit.
		MobclickAgent.onResume(this);  
	}

	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);   
	}
}
