/*
 * Shows one consultation message and its reply, picked by a cursor into two parallel lists passed
 * in by the history list screen. The intent carries a position plus positionList and pageList. The
 * entry at that position gives the server page to fetch and the message's index inside that page's
 * JSON array. The next button starts a new instance of this screen with position + 1, so paging
 * forward stacks activities. The menu either deletes the shown message by its ID or returns to the
 * list screen.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

public class AppConsultHistoryActivity extends BaseActivity {

	/**
	 * User ID from the stored UserInfo, used both to fetch the page and in the delete request.
	 */
	private int id;

	TextView sendTimeText = null;
	TextView answerTimeText = null;
	TextView titleText = null;
	TextView sendText = null;
	TextView answerText = null;

	private Button nextBtn = null;
	private TextView appAnswerTitle = null;

	/**
	 * Zero-based index into positionList and pageList, so both lists must hold at least position +
	 * 1 entries.
	 */
	private int position;
	/**
	 * For each listed consultation, its index within the raw array of its server page.
	 */
	private ArrayList<Integer> positionList;
	/**
	 * Server page number for each entry, parallel to positionList.
	 */
	private ArrayList<Integer> pageList;
	/**
	 * ID of the shown message, read in makeText and sent with the delete request.
	 */
	private int messID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.apphistory);
		MyApplication.getInstance().addActivity(this);
		setTitleBar(getString(R.string.appConsultDetail));
		initView();
		makeText();
		this.nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 3 entries the last valid position is 2, so 2 + 1 == 3 shows the last-page
				// toast instead of opening another screen.
				if ((position + 1) == positionList.size())
					Toast.makeText(AppConsultHistoryActivity.this, getString(R.string.lastPage),
							Toast.LENGTH_SHORT).show();
				else {
					// The same two lists are passed on unchanged, so the next screen resolves its
					// message the same way.
					Intent intent = new Intent();
					intent.putExtra("position", position + 1);
					intent.putIntegerArrayListExtra("positionList", positionList);
					intent.putIntegerArrayListExtra("pageList", pageList);
					intent.setClass(AppConsultHistoryActivity.this, AppConsultHistoryActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	private void initView() {
		this.sendTimeText = (TextView) this.findViewById(R.id.app_time);
		this.answerTimeText = (TextView) this.findViewById(R.id.answerTime);
		this.titleText = (TextView) this.findViewById(R.id.app_hTitle);
		this.sendText = (TextView) this.findViewById(R.id.app_hContent);
		this.answerText = (TextView) this.findViewById(R.id.appAnswer);
		this.nextBtn = (Button) this.findViewById(R.id.nextAppMsg);
		this.appAnswerTitle = (TextView) this.findViewById(R.id.appAnswerTitle);
	}

	/**
	 * Turns the cursor into a page and an index, refetches that whole page and reads the one
	 * object at the index. Example: position 1 with positionList [0, 3] and pageList [1, 1]
	 * fetches page 1 and shows array element 3. It must run after initView because it fills those
	 * views.
	 */
	private void makeText() {
		UserInfo ui = _app.getUserInfo();
		this.id = ui.getUnID();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		pageList = intent.getIntegerArrayListExtra("pageList");
		positionList = intent.getIntegerArrayListExtra("positionList");
		// Either lookup throws if a list is missing or shorter than position + 1.
		int index = positionList.get(position);
		int page = pageList.get(position);

		String url = "http://www.drugstore-app.example/m/m.aspx?action=get_user_mess&uid=%1$d&pi=%2$d&status=-2";
		url = String.format(url, id, page);
		String data = _app.GetDataFromUrl(url);
		try {
			JSONArray jsonArray = new JSONArray(data);
			// The index counts every element of the raw page, including entries the list screen
			// skipped, so it maps straight onto this array.
			JSONObject obj = (JSONObject) jsonArray.opt(index);

			sendTimeText.setText(obj.getString("CreateTime"));
			messID = obj.getInt("ID");
			// An empty ReplyContent means no reply yet, and the reply views keep whatever the
			// layout gives them.
			if (!obj.getString("ReplyContent").equals("")) {
				answerText.setText(obj.getString("ReplyContent"));
				answerText.setTextColor(getResources().getColor(R.color.darkSlateGray));
				answerTimeText.setText(obj.getString("ReplyTime"));
				this.appAnswerTitle.setVisibility(View.VISIBLE);
				appAnswerTitle.setText(obj.getString("ReplyTitle"));

			}
			titleText.setText(obj.getString("Title"));
			// The title is filled in but then hidden, so only the content shows.
			titleText.setVisibility(View.GONE);
			sendText.setText(obj.getString("Content"));

		} catch (JSONException e) {
			// A response that does not parse is only logged, and views set before the failure keep
			// their new text.
			e.printStackTrace();
		}

	}

	/**
	 * Item IDs 1 and 2 are the values onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, getString(R.string.yao_delete))
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, 2, 0, getString(R.string.backtolist)).setIcon(
				android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only ID 1 deletes; every other item, including 2, takes the default branch and opens the
		// list.
		switch (item.getItemId()) {
		case 1:
			String url = String.format("http://www.drugstore-app.example/m/m.aspx?action=del_mess&userid=%1$d&messid=%2$d",
					this.id, this.messID);
			String value = _app.GetDataFromUrl(url);
			if (value.matches("-?\\d+") && Integer.parseInt(value) >= 0)// 网络不通时返回的不是数字，算删除失败
				Toast.makeText(AppConsultHistoryActivity.this, getString(R.string.delete_success),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(AppConsultHistoryActivity.this, getString(R.string.delete_fail),
						Toast.LENGTH_SHORT).show();

			// This screen closes and a fresh list screen is started, which fetches all pages again
			// in its onCreate.
			finish();

			Intent inten = new Intent();
			inten.setClass(AppConsultHistoryActivity.this, AppHistoryListActivity.class);
			startActivity(inten);
			break;
		default:
			Intent intent = new Intent();
			intent.setClass(AppConsultHistoryActivity.this, AppHistoryListActivity.class);
			startActivity(intent);

			break;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs each activity to pair onResume with onPause.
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
