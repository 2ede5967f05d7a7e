/*
 * Lists the logged-in member's purchase records page by page and opens an order's details on tap.
 * It fills in ListBaseActivity's hooks: onStart loads page 1 through getDataAndBind, and
 * SearchDataNext fetches a page on a worker thread and posts it to mHandle. ParseJsonData turns
 * the JSON array into rows and updates the count text, and InitListViewAndAdapter builds the
 * adapter and looks up the header views. ParseJsonData reads numberText and _adapter, which only
 * InitListViewAndAdapter assigns, so it needs that method to have run first.
 */
package sup.yao.m;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.HttpAgent;
import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface;
import sup.yao.m.config.WebUrlInterface.UrlSet;

public class UserOderActivity extends ListBaseActivity  {
	private TextView nameText = null;
	private TextView numberText = null;
	private JSONArray jsonArray;
	private int yeshu;

	@Override
	protected void bindListViewCustomerListener(ListView v) {
		v.setOnItemClickListener(clickListener);
	}
	@Override
	protected WeiBoContent GetWeiBoContent()
	{
		return null;
	}
	@Override
	protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData) {
		String[] from = { "CreateTime", "orderPrice", "orderName", "orderHao",
				"orderNum", "image" };
		int[] to = { R.id.Otime, R.id.Oprice, R.id.OName, R.id.OrderID,
				R.id.ObuyNumber, R.id.Oimage };

		// A fresh adapter is built on each call; the six keys in from fill the six views in to, in
		// order.
		_adapter = new InquiryAdapter(this, mapData, R.layout._order_list,
				from, to,null);
		nameText = (TextView) findViewById(R.id.userName);
		
		mListView = (ListView) findViewById(R.id.order_list);
		numberText = (TextView) findViewById(R.id.numberOrder);
		nameText.setText(_app.getUserInfo().getUserName());
	
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.order_list);
		MyApplication.getInstance().addActivity(this); 
			
	}
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);   
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so returning from an order's details reloads
		// page 1.
		super.getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
	}
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adpter, View v, int position,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(UserOderActivity.this, OrderDetailActivity.class);
			@SuppressWarnings("unchecked")
			int hao=(Integer) ((HashMap<String,Object>)_adapter.getItems().get(position)).get("orderHao");
			intent.putExtra("orderHao", hao);
			UserOderActivity.this.startActivity(intent);
		}
		
	};

	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {
		// 登录会员的购买记录，按页取
		final String url = UrlSet.Url_buyHistory + "&userID=" + _app.getUserInfo().getUnID() + "&pi=" + pageIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				// The raw reply goes under the "data" key of a message whose what is ASYN_RESULT,
				// for mHandle to pick up.
				b.putString("data", _app.GetDataFromUrl(url));
				Message m = mHandle.obtainMessage(ASYN_RESULT);
				m.setData(b);
				mHandle.sendMessage(m);
			}
		}).start();
	}
	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
		if(!orderList.isEmpty())
		{
			orderList.clear();
		}

		try {
			jsonArray = new JSONArray(data);
			if (jsonArray.length() > 0) {
				// The count shown is the rows already listed plus this page's. An empty first page
				// shows the "no purchases yet" text instead; an empty later page keeps the count.
				numberText.setText("您共有" + (_adapter.getItems().size() + jsonArray.length()) + "条购买记录!");

			} else if (_adapter.getItems().isEmpty()) {
				numberText.setText("您目前还没有购买过本站的产品!");
			}
			// One row per order in the reply.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject orderInfo = (JSONObject) jsonArray.opt(i);
				HashMap<String, Object> orderMap = new HashMap<String, Object>();
				orderMap.put("CreateTime", orderInfo.get("Creatime"));
				// A numeric amount gets a yuan sign, so "25.8" becomes "￥25.8"; any other text is
				// shown as sent.
				if (CommonUtility.IsNumber(orderInfo.get("Money").toString())) {
					orderMap.put("orderPrice", "￥"
							+ orderInfo.get("Money").toString());
				} else {
					orderMap.put("orderPrice", orderInfo.get("Money").toString());
				}
				orderMap.put("orderName", orderInfo.get("Name"));
				orderMap.put("orderNum", orderInfo.get("Sum"));
				orderMap.put("orderHao", orderInfo.get("UnId"));
				orderMap.put("UserId", orderInfo.get("UserId"));
				orderMap.put("storeName", orderInfo.get("StoreName"));
				orderMap.put("VID", orderInfo.get("VID"));
				orderMap.put("pId", orderInfo.get("pId"));
				// Only .jpg paths are fetched, relative to the admin page folder, and the download
				// runs inside this parse; a failed download or any other path uses the placeholder
				// drawable.
				if (orderInfo.getString("ImagePath").contains(".jpg")) {
					String image_url = "http://www.shop-portal.example/admin/AdminPage/"
							+ orderInfo.getString("ImagePath");
					Bitmap bit = HttpAgent.getHttpImage(image_url);
					if (bit != null) {
						orderMap.put("image", bit);
					}
				    else{
						orderMap.put("image", R.drawable.nothing);
					}
				} 
				else{
					orderMap.put("image", R.drawable.nothing);
				}
				orderList.add(orderMap);
			}

		} catch (JSONException e) {
			// A malformed row stops the loop, but rows parsed before it are still returned; a
			// reply that is not an array returns an empty list and leaves the count text
			// unchanged.
			e.printStackTrace();
		}
		return orderList;
	}
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
		
	}

}
