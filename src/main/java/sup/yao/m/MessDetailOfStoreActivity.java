/*
 * Shows one message passed in the "bundle" extra and lets the user send a reply. onCreate fills
 * the text views from the bundle, keeps UserID and MessID in fields, pre-fills the reply box with
 * any existing ReplyContent and caps it at 200 characters. The send button calls replyMessage,
 * which builds a request URL with GB2312-encoded text, fetches it through _app.GetDataFromUrl and
 * shows a toast for the outcome.
 */
package sup.yao.m;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class MessDetailOfStoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.notice_msg_detail);
		
		MyApplication.getInstance().addActivity(this);
		setTitleBar("给我店留言");
		
		TextView nameText = (TextView)findViewById(R.id.UserName);
		TextView  titleText = (TextView) findViewById(R.id.notice_msgTitle);
		TextView contentText = (TextView) findViewById(R.id.notice_msgContent);
		TextView timeText = (TextView) findViewById(R.id.notice_msgTime);
		final EditText replyContent = (EditText) findViewById(R.id.msg_replyContent);
		Button sendBtn = (Button) findViewById(R.id.replyButton);
		
		bundle = getIntent().getBundleExtra("bundle");
		
		// 显示消息内容
		contentText.setText(bundle.getString("Content"));
		titleText.setText(bundle.getString("Title"));
		timeText.setText(bundle.getString("CreateTime"));
		nameText.setText(bundle.getString("UserName"));
		replyContent.setText(bundle.getString("ReplyContent"));
	
		// Bundle.getInt returns 0 when the key is absent, so a missing id is sent as 0.
		userID  = bundle.getInt("UserID");
		messID = bundle.getInt("MessID");
		
		replyContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Only the last character is removed. Editing the Editable here fires
				// afterTextChanged again, so a long paste is trimmed one character per call from
				// the end until 200 remain, with a toast each time.
				if (s.length() > 200) {
					s.delete(s.length() - 1, s.length());
					Toast.makeText(getApplicationContext(), getString(R.string.limit_input), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blank or whitespace-only reply shows the no_input toast and sends nothing.
				if (replyContent.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.no_input), Toast.LENGTH_SHORT).show();
				}else {
					// The title is always a single space; only the trimmed content carries the
					// user's text.
					replyMessage(userID, " ", replyContent.getText().toString().trim(), messID);
				}
			}
		});
	}
	
	  Bundle bundle = null;	
	  int userID = 0;
	  int messID = 0;
	  
	  public void replyMessage(int userID,String title,String content,int messID){
			String url = "";
			try {
				// %1$d and %4$d take the int ids, and %2$s and %3$s take the encoded strings; flag
				// is fixed at 1. Example: userID 5 and messID 9 produce userID=5 and messid=9 in
				// the query.
				url = "http://www.pharmahub.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&flag=1&messid=%4$d";
				url = String.format(url, userID,URLEncoder.encode(title, "GB2312"),URLEncoder.encode(content, "GB2312"),messID);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String result = _app.GetDataFromUrl(url);
			// An empty reply is treated as a network problem. Boolean.valueOf is true only for
			// "true" (ignoring case), so any other text, such as "1", shows commit_fail.
			if (!result.equals("")) {
				if (Boolean.valueOf(result)) {
					Toast.makeText(getApplicationContext(), getString(R.string.commit_success), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.commit_fail), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getApplicationContext(), getString(R.string.netConn), Toast.LENGTH_SHORT).show();
			}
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
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	@Override
	protected void onLocationChangedCompleted(double latitude, double longitude) {
		
	}

}
