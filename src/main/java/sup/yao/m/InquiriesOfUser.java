/*
 * Shows the signed-in user's own inquiries as a paged list and lets the user stop one that is
 * still active. SearchDataNext fetches one page on a worker thread and hands the raw text to
 * mHandle as an ASYN_RESULT message. ParseJsonData turns such text into display-ready row maps,
 * and InitListViewAndAdapter binds those maps through InquiryAdapter. The inherited getDataAndBind
 * is called for page 1 on every resume and again after a stop request, so the list is reloaded
 * from the first page each time.
 */
package sup.yao.m;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface;

/**
 * 用户活动-询购活动
 */

@SuppressWarnings("rawtypes")
public class InquiriesOfUser extends 	ListBaseActivity implements OnScrollListener {
	
	/**
	 * Last raw response text, written from the worker thread in SearchDataNext just before it is
	 * sent to the handler.
	 */
	protected String data;
	/**
	 * Payment flag copied once from the user info in onCreate and put into each item's bundle.
	 */
	boolean isplayed;
	@Override
	protected void bindListViewCustomerListener(ListView v) {
		v.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) _adapter.getListItem().get(pos);
				Bundle b = new Bundle();
				b.putInt("Postion", pos);
				b.putBoolean("IsPlayed", isplayed);//询购是否付过费
				b.putString("Name", map.get("Name").toString());
				b.putString("ExpireTime", map.get("ExpireTime").toString());
				b.putString("DistriStyle", map.get("DistriStyle").toString());
				b.putString("CreateDate", map.get("CreateDate").toString());
				b.putString("Tele", map.get("Tele").toString());
				b.putString("Address", map.get("Address").toString());
				b.putString("Remark", map.get("Remark").toString());
				b.putString("ID", map.get("ID").toString());
				b.putString("Lat", map.get("Lat").toString());
				b.putString("Lon", map.get("Lon").toString());
				b.putString("AccessStoreSum", map.get("AccessStoreSum").toString());
			}
		});
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	
	}

	@Override
	protected void InitListViewAndAdapter(
			ArrayList<HashMap<String, Object>> mapData) {
		// Keys and view IDs are paired by position, so the two arrays must keep the same length
		// and order.
		String[] from={"Name","AccessStoreSum","CreateDate","DistriStyle","isStop","ViewCommentCount","CommentTxt","StopInquiry","SaleStore"};//对应map的Key
		int[] to={R.id.inquiryNameSale,R.id.number,R.id.createDate,R.id.distriStyle,R.id.inquirystop,R.id.ViewCommentCount,R.id.CommentTxt, R.id.StopInquiry, R.id.SaleStore};//ListItem的XML文件里面对应的控件ID
		
		OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) { 
				// Expects the clicked view's tag to be that row's map.
				final Map map = (Map) v.getTag();  
				// Only rows that ParseJsonData labelled "取消" open the dialog: status is not "1"
				// and ExpireTime is still in the future. Clicks on other rows do nothing.
				if(map.get("isStop").toString().equals("取消"))
				{
					new AlertDialog.Builder(InquiriesOfUser.this)
									.setTitle("提示：")
									.setMessage("是否取消本次询购？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {//添加确定按钮
										@Override
										public void onClick(final DialogInterface dialog, int which) {//确定按钮的响应事件
											new Thread(){ public void run(){//网络请求不在主线程
											 // The stop request sends the user ID and the row's
											 // ID.
											 String stopInquiryurl = String
														.format("http://www.medlink.example/m/m.aspx?action=stop_iquiry&userID=%1$s&status=1&iid=%2$s", _app.getUserInfo().getUnID(),
																map.get("ID").toString());
												// Success is judged only by the response text being
												// exactly "True".
												final String inquiryStop = _app.GetDataFromUrl(stopInquiryurl);
												// Dismissing, showing toasts and refreshing touch
												// views, so they are posted back to the UI thread.
												runOnUiThread(new Runnable(){ public void run(){
												dialog.dismiss();
												if(inquiryStop.equals("True"))
												{
													Toast.makeText(InquiriesOfUser.this, "此询购记录已终止，药店将看不到此询购信息！", Toast.LENGTH_LONG).show();
												}
												else
												{
													Toast.makeText(InquiriesOfUser.this, "询购记录终止失败，请稍候再试！", Toast.LENGTH_LONG).show();
												}
												//取消询购，自动刷新询购列表
												getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
												}});
											}}.start();
										}

									})
									.setNegativeButton("否", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											
										}
									})
									.show();
				}
       

			} 
			}; 
		_adapter = new InquiryAdapter(this,mapData, R.layout._inquiry_yao_user,
				from, to,onClickListener);  
		mListView = (ListView)findViewById(R.id.List);  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inquiries_user);
		MyApplication.getInstance().addActivity(this);
		setTitleBar("询购列表");
		_app.addActivity(this);
		isplayed = _app.getUserInfo().getIsPayed();//询购是否付过费	
	}
  
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, including the first, so the list reflects changes made
		// on other screens.
		super.getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
	    MobclickAgent.onResume(this);    //友盟统计
	}
	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		
		ArrayList<HashMap<String, Object>> _inquiryArr = new ArrayList<HashMap<String, Object>>();
		
		// An empty JSON array returns an empty list and shows a toast saying everything is loaded.
		if(data.equals("[]")){
			Toast.makeText(this, "已经全部加载完成",Toast.LENGTH_LONG).show();
		} else {
			JSONArray inquiryArr;
			try {
				inquiryArr = new JSONArray(data);
				for (int index = 0; index < inquiryArr.length(); index++) {
					JSONObject inquiry = (JSONObject) inquiryArr
							.opt(index);
					HashMap<String, Object> map = new HashMap<String, Object>();

					// The number is the 1-based position within this response. For example, the
					// third object becomes "3、" followed by its name, and numbering restarts with
					// every page.
					map.put("Name", (index + 1 ) + "、" + inquiry.get("Name"));
					map.put("AccessStoreSum", "药店查看" + inquiry.get("AccessStoreSum").toString() + "次");
					map.put("UserID", inquiry.get("UserID").toString());
					map.put("Address", inquiry.get("Address").toString());
					map.put("CreateDate", inquiry.get("CreateDate").toString()); 
					map.put("ExpireTime",inquiry.get("ExpireTime").toString());
					map.put("ID", inquiry.getString("ID").toString());
					map.put("Remark", inquiry.getString("Remark"));
					map.put("Status", inquiry.get("Status"));
					map.put("Lat", inquiry.get("Lat"));
					map.put("Lon", inquiry.get("Lon"));
					map.put("Tele", inquiry.get("Tele"));
					// Reads the server key spelled "ViewCompentCount" and stores it twice: once as
					// text for the row and once raw under ViewCounts.
					map.put("ViewCommentCount", inquiry.get("ViewCompentCount") + "个药店报价");
					map.put("ViewCounts", inquiry.get("ViewCompentCount"));
					map.put("CommentTxt", "我要评论"); 
					
					// A status of "1" gives the terminated label. Otherwise ExpireTime decides: a
					// past time gives the ended label, and a future time gives "取消", which enables
					// stopping. If ExpireTime cannot be parsed, the initial ended label stays.
					String status = inquiry.get("Status").toString().trim();
					String isStop = "询购已经结束";
					if(status.equals("1")){
						isStop = "询购终止";
					}
					else{
						try {
							Date date = WebUrlInterface.AppSetting.dateTimeFormat
									.parse(inquiry.getString("ExpireTime"));
							Date curDate = new Date(System.currentTimeMillis());
							if (curDate.after(date)) {
								isStop = "询购已经结束";
							} else {
								isStop = "取消";
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					map.put("isStop", isStop);

					// Only "0" and "1" are mapped to labels; any other value shows an empty
					// string.
					String distriStylenumber = inquiry.getString("DistriStyle");
					String distriStyle = "";
					if (distriStylenumber.equals("0")) {
						distriStyle = "送药上门";
					} else if (distriStylenumber.equals("1")) {
						distriStyle = "到药店取药";
					}
					map.put("DistriStyle", distriStyle);
					_inquiryArr.add(map);

				}

			} catch (JSONException e) {
				// A JSONException ends the loop, and the rows parsed before it are still returned.
				e.printStackTrace();
			}
		}
		return _inquiryArr;
	}

	/**
	 * Builds the request from the user ID and page index, adding a random r parameter so each URL
	 * is distinct and a cached response is not reused.
	 */
	protected void SearchDataNext(final int pageIndex, final int pageSize) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int userId = _app.getUserInfo().getUnID();
				String url = String.format("http://www.medlink.example/m/m.aspx?action=get_selfiquiries&userID=%1$d&pi=%2$d",
						userId, pageIndex);
				url += "&r=" + (new Random()).nextInt();
				data = _app.GetDataFromUrl(url);
				
				Bundle b = new Bundle();
				b.putString("data", data);
				// The response travels in the bundle under "data"; mHandle receives it on the
				// thread that owns it.
				Message m = mHandle.obtainMessage();
				m.what = ASYN_RESULT;
				m.setData(b);
				mHandle.sendMessage(m);
			}
		});
		t.start();

	}
}
