/*
 * Loads and lists the comments on one store, using the "iid", "sid" and "uid" intent extras.
 * initControls requests page 1 with up to 100 comments on a background thread and hands the raw
 * reply to the inherited mHandle as ASYN_RESULT. ParseJsonData turns the JSON array into maps
 * keyed "UserName" and "Comment", and InitListViewAndAdapter binds those keys to the row layout of
 * CommentListView. SearchDataNext is empty, so no further pages are requested.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;

public class CommentUserActivity extends ListBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.comment_user);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar); // 替换标题栏
		setTitleBar("评论");

		initControls();

	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {

	}

	@Override
	protected void bindListViewCustomerListener(ListView v) {

	}

	/**
	 * The request runs off the main thread; the reply goes to mHandle as ASYN_RESULT.
	 */
	public void initControls() {
		Thread thread = null;
		Runnable run = new Runnable() {
			public void run() {
				Intent intent = getIntent();
				// The extras are read inside the thread; a missing one becomes 0.
				int SID = intent.getIntExtra("sid", 0);
				int IID = intent.getIntExtra("iid", 0);
				int UID = intent.getIntExtra("uid", 0);
				// Page index 1 with page size 100, so at most one request covers the list.
				String url = String
						.format("http://www.medshop.example/m/m2.aspx?action=get_store_comment_list&iid=%1$d&sid=%2$d&uid=%3$d&pi=%4$d&pz=%5$d",
								IID, SID, UID, 1, 100);
				String data = _app.GetDataFromUrl(url);
				Bundle b = new Bundle();
				b.putString("data", data);
				Message m = mHandle.obtainMessage();
				m.what = ASYN_RESULT;
				m.setData(b);
				mHandle.sendMessage(m);
			}
		};
		thread = new Thread(run);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	protected void InitListViewAndAdapter(
			ArrayList<HashMap<String, Object>> mapData) {
		String[] from = { "UserName", "Comment" };
		int[] to = { R.id.ComUserName, R.id.Comment };
		// The adapter and list view go into the base class fields `_adapter` and `mListView`.
		_adapter = new InquiryAdapter(this, mapData, R.layout.comment_user_list,
				from, to, null);
		mListView = (ListView) findViewById(R.id.CommentListView);
	}

	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		ArrayList<HashMap<String, Object>> ListCi = new ArrayList<HashMap<String, Object>>();
		// An empty reply or "[]" returns an empty list without parsing.
		if (!data.equals("") && !data.equals("[]")) {
			try {
				JSONArray jn = new JSONArray(data);
				JSONObject jo = null;
				for (int i = 0; i < jn.length(); i++) {
					jo = (JSONObject) jn.get(i);
					if (jo != null) {
						HashMap<String, Object> cMap = new HashMap<String, Object>();
						// Name and time are joined by two spaces, e.g. RegName "li" and CreateTime
						// "t" give "li  t".
						cMap.put("UserName",
								jo.getString("RegName") + "  "
										+ jo.getString("CreateTime"));
						cMap.put("Comment", jo.getString("Content"));
						ListCi.add(cMap);
					}
				}
			} catch (JSONException e) {
				// On malformed JSON, rows parsed before the error are kept and returned.
				e.printStackTrace();
			}
		}
		return ListCi;
	}

	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {

	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

}
