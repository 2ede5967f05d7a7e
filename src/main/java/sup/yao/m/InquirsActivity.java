/*
 * Lists inquiries near a pharmacy from a JSON array passed by the launching Intent under "data".
 * onCreate parses all records at once into _inquiryListMsg, binds them with a SimpleAdapter behind
 * a "loading" footer, and opens MsgReceiverDetail with the tapped row's fields. onScroll records
 * the last visible position and removes the footer once the list holds exactly listLength data
 * rows. When scrolling stops at the bottom, onScrollStateChanged shows progress for two seconds,
 * then calls searchNextPage and refreshes the adapter.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

/**
 * 药店附近询购消息
 */
public class InquirsActivity extends BaseActivity implements OnScrollListener{
		
		private String msg = "";
	
		/**
		 * Shared across parse iterations, so a DistriStyle other than "0" or "1" keeps the
		 * previous row's label, or the empty string for the first row.
		 */
		private String distriStyle = "";//配送方式
		private ProgressBar mProgressBar;
		private TextView tvLoading;
		/**
		 * Index of the last visible item, footer included, updated by onScroll.
		 */
		private int lastVisibileItem;
		private ListView inquiryList;
		private View loadingView;
		private Handler mHandler;
		
		private ArrayList<HashMap<String, Object>> _inquiryListMsg = null;//询购信息Map
		private SimpleAdapter inquiryAdapter = null; 
	 	private JSONArray inquiryArr = null;//询购信息JosnArray
	 	private JSONObject inquiry = null;//询购信息JSONObject
	 	private String statusText;//inquiryStatus
	 	
	 	/**
	 	 * Number of parsed rows, compared with the adapter total in onScroll.
	 	 */
	 	private int listLength = 0;
	 	
	 	private Boolean isPayed = null;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Custom title features must be requested before setContentView, or Android throws.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.inquiries_store);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			String storeName = _app.getUserInfo().getUserName();
			setTitleBar(storeName + "附近询购消息");
			_app.addActivity(this);
			
			inquiryList=(ListView)findViewById(R.id.List);
			loadingView = getLayoutInflater().inflate(R.layout.loading, null);
	        mProgressBar=(ProgressBar)loadingView.findViewById(R.id.moreData);
	        tvLoading=(TextView)loadingView.findViewById(R.id.textview_loading);
	        // The footer is added before setAdapter, which older Android versions require for
	        // footer views.
	        inquiryList.addFooterView(loadingView);
	        
			// 上一页面传入的询购消息JSON字符串
			msg = getIntent().getStringExtra("data");
			
			isPayed = _app.getUserInfo().getIsPayed();//询购是否付过费
			
			_inquiryListMsg = new ArrayList<HashMap<String, Object>>();

			// 传入全部询购记录
			parseInquiryDatas(msg);
			// All records arrive at once, so this count is final.
			listLength = _inquiryListMsg.size();//已全部加载：滑动时去掉底部“加载中”
			
			 // Status and distriStyle hold display labels built in parseInquiryDatas, not the raw
			 // codes.
			 inquiryAdapter = new SimpleAdapter(this, _inquiryListMsg,
					 R.layout._inquiry_yao_store, new String[]{"Name","ExpireTime","Status","distriStyle"}, 
			  		 new int[]{R.id.Name,R.id.expireTime,R.id.status,R.id.distriStyle});
			 inquiryList.setAdapter(inquiryAdapter);
			 inquiryList.setOnScrollListener(this);//初始化OnScroll事件
			 
				// 对inqreyList事件处理 跳转到”消息者详细信息“页面
				inquiryList.setOnItemClickListener(new OnItemClickListener() {
					
					public void onItemClick(AdapterView<?> parent, View view,
							int postion, long id) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putInt("Postion", postion);
						// isPayed is unboxed here, so it must already be set, as it is in
						// onCreate.
						b.putBoolean("IsPayed", isPayed);
						b.putString("distriStyle", _inquiryListMsg.get(postion).get("distriStyle").toString());
						b.putString("ExpireTime", _inquiryListMsg.get(postion).get("ExpireTime").toString());
						b.putString("CreateDate", _inquiryListMsg.get(postion).get("CreateDate").toString());
						b.putString("Tele",	_inquiryListMsg.get(postion).get("Tele").toString());
						b.putString("Remark", _inquiryListMsg.get(postion).get("Remark").toString());
		 				b.putString("ID", _inquiryListMsg.get(postion).get("ID").toString());
		 				b.putString("Lat", _inquiryListMsg.get(postion).get("Lat").toString());
		 				b.putString("Lon", _inquiryListMsg.get(postion).get("Lon").toString());
		 				b.putString("Address", _inquiryListMsg.get(postion).get("Address").toString());
						
		 				
		 				
						intent.putExtras(b);
						intent.setClass(InquirsActivity.this, MsgReceiverDetail.class);
						startActivity(intent);
						
					}
				});
	    }
	   
	    
		/**
		 * 解析json字符串 获_inquiryListMsg的
		 * ["询购信息ID","送货地址","过期时间","询购时间","Lat","Lon","用户名称","联系电话","备注"，[地址]]数组
		 */
		public void parseInquiryDatas(String data) {
			try {
				// getString throws for a missing key; a JSONException at any row stops parsing and
				// keeps the rows already added.
				inquiryArr = new JSONArray(data);
				
				for (int i = 0; i < inquiryArr.length(); i++) {
					
					inquiry = (JSONObject) inquiryArr.opt(i);
					
					HashMap<String, Object> inquiryMap = new HashMap<String, Object>();
					
					// 询购信息ID
					inquiryMap.put("ID", inquiry.getString("ID"));
					// 询购信息地址
					inquiryMap.put("Address",inquiry.getString("Address"));
					// 过期时间
					inquiryMap.put("ExpireTime",inquiry.getString("ExpireTime"));
					// 询购时间
					inquiryMap.put("CreateDate",inquiry.getString("CreateDate"));
					// 纬度
					inquiryMap.put("Lat", inquiry.getString("Lat"));
					// 经度
					inquiryMap.put("Lon", inquiry.getString("Lon"));
					// 用户名称
					inquiryMap.put("Name",inquiry.getString("Name"));
					// 联系电话
					inquiryMap.put("Tele",inquiry.getString("Tele"));
					// 备注
					inquiryMap.put("Remark",inquiry.getString("Remark"));
					// Status "1" shows as ended; any other value shows as in progress.
					if(inquiry.getString("Status").equals("1")){
						 statusText= "询购结束";
					}
					else{
						 statusText= "询购进行中";
					}
					// 询购状态
					inquiryMap.put("Status",statusText);

					if(inquiry.getString("DistriStyle").equals("0")){
						distriStyle = "送药上门";
					}else if(inquiry.getString("DistriStyle").equals("1")){
						distriStyle = "到药店取药";
					}
					// 配送方式
					inquiryMap.put("distriStyle", distriStyle);
					_inquiryListMsg.add(inquiryMap);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 滑动屏幕
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, with firstVisibleItem 5 and visibleItemCount 4, the last visible item
			// is 8.
			lastVisibileItem=firstVisibleItem+visibleItemCount-1;
		     // totalItemCount counts the footer, so subtracting one gives the data rows. For
		     // example, 12 rows plus the footer gives 13, and 12 equals listLength, so the footer
		     // is removed. After that, the total no longer matches and the block does not run
		     // again. With zero rows, both toasts show.
		     if((totalItemCount-1)==listLength)
		     {
		    	 inquiryList.removeFooterView(loadingView);
		    	 if((totalItemCount-1)==0)
		    	 {
		    		 showToast("无信息!");
		    	 }
		    	 showToast("数据全部加载完!");
		     }
		}

		private void showToast(String string) {
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		}

		/**
		 * 对列表滑动状态改变
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// getCount includes the footer while it is attached, so this is true only when the
			// last item, footer or final row, is visible and scrolling has stopped.
			if ((scrollState==OnScrollListener.SCROLL_STATE_IDLE)&&((lastVisibileItem+1)==inquiryList.getCount()) ) {
		          mProgressBar.setVisibility(View.VISIBLE);
		          tvLoading.setVisibility(View.GONE);
		          // The Handler is created on the UI thread, so the delayed runnable can change
		          // views directly after 2000 ms.
		          mHandler=new Handler();
		          mHandler.postDelayed(new Runnable() {
					
					public void run() {
						searchNextPage();

						tvLoading.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
		                inquiryAdapter.notifyDataSetChanged();
					}
				}, 2000);

			}
		}

		private void searchNextPage() {
						
		}

		@Override
		protected WeiBoContent GetWeiBoContent() {
			return null;
		}

		@Override
		protected void onLocationChangedCompleted(double lat, double lon) {
			
		}
		
}
