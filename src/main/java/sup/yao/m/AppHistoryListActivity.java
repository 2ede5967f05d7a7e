/*
 * Builds the logged-in user's consultation history. It fetches numbered pages from the server
 * until one comes back as an empty JSON array, and keeps only entries whose VipID is not positive.
 * For each kept entry it appends the raw array index and the page number to two parallel lists,
 * plus a row map for the SimpleAdapter. Tapping a row passes the row position and both lists to
 * AppConsultHistoryActivity, which refetches that page to show the full message.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

public class AppHistoryListActivity extends BaseActivity {
	
		private TextView nameText = null;
		private TextView numberText = null;
		private ListView listview = null;
		/**
		 * Row maps for the adapter. Row i matches entry i of positionList and pageList, because
		 * all three are appended together.
		 */
		ArrayList<HashMap<String, String>> appList = null;
		/**
		 * Number of kept entries, equal to the size of appList.
		 */
		private int numberOfRecorder = 0;
		/**
		 * Next page to request, starting at 1. While a page is being parsed it still holds that
		 * page's number, which is stored with each entry.
		 */
		private int page = 1;
		private ArrayList<Integer> positionList = new ArrayList<Integer>();
		private ArrayList<Integer> pageList = new ArrayList<Integer>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.message_recorder);
			MyApplication.getInstance().addActivity(this);
			InitView();
			makeView();
			
			// Only these three keys are bound to the row views; the other keys in each map are not
			// shown in the list.
			String[] from = { "Content", "CreateTime", "flag" };
			SimpleAdapter adapter = new SimpleAdapter(AppHistoryListActivity.this, appList, R.layout.app_item,
					from, new int[] { R.id.app_itContent, R.id.app_ittime, R.id.answerOrNo});
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			this.listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent();
					intent.putExtra("position", arg2);
					intent.putIntegerArrayListExtra("positionList", positionList);
					intent.putIntegerArrayListExtra("pageList", pageList);
					intent.setClass(AppHistoryListActivity.this, AppConsultHistoryActivity.class);
					startActivity(intent);
				}

			});
		}

		public void InitView() {
			this.nameText = (TextView) this.findViewById(R.id.message_name);
			this.numberText = (TextView) this.findViewById(R.id.numbeMsg);
			this.listview = (ListView) this.findViewById(R.id.message_list);
			this.appList = new ArrayList<HashMap<String, String>>();
		}

		/**
		 * Must run after InitView, which creates appList and finds the views this method fills.
		 */
		public void makeView() {
			UserInfo ui = _app.getUserInfo();
			this.nameText.setText(ui.getUserName());
			int id = ui.getUnID();
			String data = "";

			try {
				// fetch page after page until the server returns an empty list
				while (!data.equals("[]")) {

					String url = "http://www.drugstore-app.example/m/m.aspx?action=get_user_mess&uid=%1$d&pi=%2$d&status=-2";

					url = String.format(url, id, page);
					// Example: pages 1 and 2 return items and page 3 returns [], so three requests
					// are made and page ends at 4.
					data = _app.GetDataFromUrl(url);

					paserJsonToData(data);

					page++;

				}

			} catch (JSONException e) {
				// A response that is not a JSON array throws in paserJsonToData and ends the
				// paging loop.
				e.printStackTrace();
			}

			// the records read up to a page that is not a list are counted too
				if (numberOfRecorder == 0)
					numberText.setText("您目前还没有咨询记录!");
				else
					numberText.setText("您共有" + numberOfRecorder + "条咨询记录!");

		}

		/**
		 * Called before page is incremented, so every kept entry records the page that produced
		 * data.
		 */
		private void paserJsonToData(String data) throws JSONException {

			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.opt(i);
				// 给药店的留言在“我的留言”里，这里只列咨询
				if (obj.getInt("VipID") > 0)
					continue;
				this.numberOfRecorder++;

				// i counts the skipped entries too, so it stays a valid index into the same page
				// when that page is fetched again.
				positionList.add(i);
				pageList.add(page);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("CreateTime", obj.getString("CreateTime"));
				map.put("Title", obj.getString("Title"));
				map.put("Content", obj.getString("Content"));
				map.put("AnswerContent", obj.getString("ReplyContent"));
				map.put("AnswerTitle", obj.getString("ReplyTitle"));
				// flag is the row label, and an empty ReplyContent marks the consultation as
				// unanswered.
				if (obj.getString("ReplyContent").equals(""))
					map.put("flag", "没有回复");
				else
					map.put("flag", "已经回复");

				map.put("AnswerTime", obj.getString("ReplyTime"));
				appList.add(map);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// After AppQAActivity is started, back still falls through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && getComponentName().toString().contains("AppHistoryListActivity")) {
				Intent intent = new Intent();
				intent.setClass(this, AppQAActivity.class);
				startActivity(intent);
			}
			return super.onKeyDown(keyCode, event);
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
