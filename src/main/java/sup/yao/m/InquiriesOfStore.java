/*
 * Lists purchase inquiries near the logged-in store, page by page, by filling in the hooks of
 * ListBaseActivity. onStart and the refresh button both call getDataAndBind from page 1.
 * SearchDataNext fetches a page on a background thread and sends the raw text to mHandle as
 * ASYN_RESULT. ParseJsonData turns that text into row maps, which the InquiryAdapter from
 * InitListViewAndAdapter binds to views. Tapping a row copies its map into a Bundle for
 * InquiryDetailOfStore; statusText, distriStyle, SelectStoreName and inquiry are overwritten for
 * each row while parsing.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface;

public class InquiriesOfStore extends ListBaseActivity implements
		AbsListView.OnScrollListener {

	ListView InquiryList;
	String statusText;
	String distriStyle="";
	boolean isplayed;
	protected String data;

	private JSONObject inquiry = null;
	String SelectStoreName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inquiries_store);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		InquiryList = (ListView) findViewById(R.id.List);
		
		_app.addActivity(this);
		// getUserInfo must already be set here, since both this line and SearchDataNext call
		// methods on it.
		isplayed = _app.getUserInfo().getIsPayed();
		String storeName=_app.getUserInfo().getUserName();

		super.setTitleBar(storeName+"附近询购消息");

		if (mRightImageButton != null) {
			mRightImageButton.setVisibility(View.VISIBLE);
			mRightImageButton.setImageResource(R.drawable.refresh);
			mRightImageButton.setBackground(null);
			mRightImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Refresh reloads the list from page 1 with the configured page size.
					getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
				}
			});
		} 

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the detail screen reloads the first page.
		super.getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lng) {

	}

	@Override
	protected void InitListViewAndAdapter(
			ArrayList<HashMap<String, Object>> mapData) {
		// Keys and view ids pair by position: Name to R.id.Name, ValidTime to expireTime, Status
		// to status, and so on. The keys must match those ParseJsonData puts in each map.
		_adapter = new InquiryAdapter(this, mapData,
				R.layout._inquiry_yao_store, new String[] { "Name", "ValidTime",
						"Status", "distriStyle" ,"StoreFareTxt","CompentSaleStatus"}, new int[] { R.id.Name,
						R.id.expireTime, R.id.status, R.id.distriStyle,R.id.StoreFareTxt ,R.id.CompentSaleStatus},
						null);
		mListView = InquiryList;

	}

	@Override
	protected void bindListViewCustomerListener(ListView v) {
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String ,Object> map=(HashMap<String ,Object>)_adapter.getListItem().get(pos);
				
				Bundle b=new Bundle();
				b.putInt("Postion", pos);
				b.putBoolean("IsPlayed", isplayed);
				b.putString("ExpireTime", map.get("ExpireTime").toString());
				b.putString("distriStyle", map.get("distriStyle").toString());
				b.putString("CreateDate", map.get("CreateDate").toString());
				b.putString("Tele", map.get("Tele").toString());
				b.putString("Address", map.get("Address").toString());
				b.putString("Remark", map.get("Remark").toString());
				b.putString("ID", map.get("ID").toString());
				b.putString("Lat", map.get("Lat").toString());
				b.putString("Lon", map.get("Lon").toString());
				b.putString("UserName", map.get("UserName").toString());				
				b.putString("StatusTxt", map.get("Status").toString());
				
				
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(
						InquiriesOfStore.this,
						InquiryDetailOfStore.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				int userId = _app.getUserInfo().getUnID();
				
				// Only userId and pageIndex fill the format slots; the page size (ps=20) and the
				// distinct value (6000) are fixed in the string.
				String inquiryurl = String
						.format("http://www.drugstore-app.example/m/m.aspx?action=get_near_inquiry"
								+ "&userID=%1$d&distinct=6000"
								+ "&pi=%2$d&ps=20",
								userId,
								pageIndex);
                Log.v("附近询购",inquiryurl);
				// random parameter keeps the response from being cached
				inquiryurl += "&r=" + new Random().nextInt();
				data = _app.GetDataFromUrl(inquiryurl);
				 // The raw reply goes to mHandle under the key "data" as an ASYN_RESULT message,
				 // so parsing and binding happen on the handler's thread.
				 Message m=mHandle.obtainMessage();
				 m.what=ASYN_RESULT;
				 Bundle b=new Bundle();
				 b.putString("data", data);
				 m.setData(b);
				 mHandle.sendMessage(m);
			}
		});
		thread.start();
	}

	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		ArrayList<HashMap<String, Object>> inquiryLists = new ArrayList<HashMap<String, Object>>();
		// The exact text "[]" means no more rows, so the method shows a toast and returns null
		// instead of a list.
		if (data.equals("[]")) {
			Toast.makeText(InquiriesOfStore.this, "已经全部加载完成", Toast.LENGTH_LONG)
					.show();
			inquiryLists = null;

		} else {
			try {
				
				JSONArray inquiryArr = new JSONArray(data);

				for (int i = 0; i < inquiryArr.length(); i++) {

					inquiry = (JSONObject) inquiryArr.opt(i);

					HashMap<String, Object> inquirymap = new HashMap<String, Object>();

					// Status "1" starts as ended, anything else as ongoing. An ExpireTime already
					// in the past then forces ended; a date that fails to parse keeps the
					// status-based text.
					statusText = inquiry.getString("Status").equals("1") ? "询购已结束"
							: "询购进行中";
					try {
						Date date = WebUrlInterface.AppSetting.dateTimeFormat.parse(inquiry
								.getString("ExpireTime"));
						Date curDate = new Date(System.currentTimeMillis());
						if (curDate.after(date)) statusText = "询购已结束";
					} catch (ParseException e1) {

						e1.printStackTrace();
					}

					// DistriStyle "0" means delivery to the door; every other value means pick-up
					// at the store.
					distriStyle = inquiry.getString("DistriStyle")
							.equals("0") ? "送药上门" : "到药店取药";

					inquirymap
							.put("ID", inquiry.getString("ID"));
					inquirymap
					.put("Address", inquiry.getString("Address"));
					inquirymap.put("ExpireTime",
							inquiry.getString("ExpireTime"));
					// ValidTime is added only when ExpireTime parses; its text joins CreateDate
					// and ExpireTime with "~".
					try {
						WebUrlInterface.AppSetting.dateTimeFormat
								.parse(inquiry.getString("ExpireTime"));
						String dateStr = "送药时间："
								+ inquiry.getString("CreateDate") + "~"
								+ inquiry.getString("ExpireTime");
						inquirymap.put("ValidTime", dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// CompentSaleStatus 1 means quoted and waiting, 2 means the customer chose
					// this store, and 3 means SelectStoreName's store won. Any other value asks
					// for a quote. An ended inquiry overrides all of these at the check below.
					int CompentSaleStatus=Integer.parseInt(inquiry.getString("CompentSaleStatus").toString());
					SelectStoreName=inquiry.getString("SelectStoreName");
					if(CompentSaleStatus==1)
					{
						inquirymap.put("CompentSaleStatus","已报价，等待成交…");
					}
					else if(CompentSaleStatus==2)
					{
						inquirymap.put("CompentSaleStatus","顾客已选择我店成交，请尽快联系顾客！");
					}
					else if(CompentSaleStatus==3)
					{
						inquirymap.put("CompentSaleStatus",
								"该笔交易由"+SelectStoreName+"药店成交！");
					}
					else
					{
						inquirymap.put("CompentSaleStatus","请报价！");
					}
					if(statusText.equals("询购已结束"))
					{
						inquirymap.put("CompentSaleStatus","询购已结束");
					}
					// Numbering restarts at 1 on every call, so the first row of each page is
					// shown as "1、" plus its name.
					int j = i + 1;
					inquirymap.put("CreateDate", inquiry.getString("CreateDate"));
					inquirymap.put("Lat", inquiry.getString("Lat"));
					inquirymap.put("Lon", inquiry.getString("Lon"));

					inquirymap.put("Name", (j + "、")+ inquiry.getString("Name"));

					inquirymap.put("Tele", inquiry.getString("Tele"));
					inquirymap.put("Remark", inquiry.getString("Remark"));
					inquirymap.put("Status", statusText);
					inquirymap.put("distriStyle", distriStyle);
					inquirymap
							.put("UserName", inquiry.getString("UserName"));
					inquirymap.put("StoreFareTxt","买家愿付小费"+inquiry.getString("Fare")+"￥");

					inquiryLists.add(inquirymap);

				}
			}

			catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return inquiryLists;
	}

}
