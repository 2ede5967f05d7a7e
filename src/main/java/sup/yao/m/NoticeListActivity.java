/*
 * Lists notices handed over in the intent. The bundle extra carries MemberType, which picks the
 * title, and data, a JSON array. Each object becomes one row of a SimpleAdapter over _list_notice:
 * UserName and Title joined by a full-width colon, then Content and CreateTime.
 */
package sup.yao.m;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

/**
 * 消息通知（sup.m.notice.Notification）：药店收到的新留言，或附近药店发来的消息
 */
public class NoticeListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.noticelist);
		Bundle b = getIntent().getBundleExtra("bundle");
		// MemberType 1：药店收到的留言；-1：附近药店发来的消息
		setTitleBar(b.getInt("MemberType") == 1 ? getString(R.string.msgCome) : "附近药店消息");
		_app.addActivity(this);

		ArrayList<HashMap<String, Object>> notices = new ArrayList<HashMap<String, Object>>();
		// A JSONException ends the loop but keeps the rows already built, so a bad element in the
		// middle gives a shorter list. A data string that is not a JSON array gives an empty list.
		try {
			JSONArray ja = new JSONArray(b.getString("data"));
			for (int i = 0; i < ja.length(); i++) {
				// Each object needs all four keys; a missing one throws at getString and ends the
				// loop at that element.
				JSONObject jo = ja.getJSONObject(i);
				HashMap<String, Object> notice = new HashMap<String, Object>();
				notice.put("Title", jo.getString("UserName") + "：" + jo.getString("Title"));
				notice.put("Detail", jo.getString("Content"));
				notice.put("MessTime", jo.getString("CreateTime"));
				notices.add(notice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.nlistview)).setAdapter(new SimpleAdapter(this, notices,
				R.layout._list_notice, new String[] { "Title", "Detail", "MessTime" },
				new int[] { R.id.Title, R.id.Detail, R.id.MessTime }));
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	@Override
	protected void onLocationChangedCompleted(double latitude, double longitude) {
	}
}
