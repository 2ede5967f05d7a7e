/*
 * Lists price quotes fetched for the item id and store id passed in the launching Intent.
 * BindQuote reads the iid and sid extras and fetches JSON on a background thread. It then posts
 * the raw string to the inherited mHandle as an ASYN_RESULT message under the key "data".
 * ParseJsonData turns that JSON into row maps, and InitListViewAndAdapter binds them to the
 * QuoteList view through an InquiryAdapter; both are ListBaseActivity overrides. QuoteBtn_OnClick
 * forwards the same item id to CompetSaleStoreActivity.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.HttpAgent;
import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;

public class QuotedPriceActivity extends ListBaseActivity {
    ListView quote_price_listview;
    /**
     * Kept as a field so QuoteBtn_OnClick can forward it; 0 when the launching Intent has no "iid"
     * extra.
     */
    int IID;
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.quote_price);
        //加载头部
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        setTitleBar("药店报价");
        quote_price_listview= (ListView) findViewById(R.id.QuoteList);
        BindQuote();
       }
	    
	    public void BindQuote(){
	    	Intent intent=getIntent();
	    	IID=intent.getIntExtra("iid",0);
	    	// A final local, so the anonymous Runnable can read it.
	    	final int SID= intent.getIntExtra("sid",0);
	    	//访问网络
	    	Runnable run= new Runnable(){
	    		public void run(){
	    			String Url="http://www.pharmacy-app.example/m/m2.aspx?action=get_competing_yao&iid=%1$d&sid=%2$d";
	    		    // iid 12 and sid 3 give a query ending in "iid=12&sid=3".
	    		    String Urls=String.format(Url,IID,SID) ;   
	    		    String data=_app.GetDataFromUrl(Urls);
	    		    Bundle b= new Bundle();
                    b.putString("data", data);
	    		    //发送结果，否则接收不到
                    Message m = mHandle.obtainMessage(); 
                    m.setData(b);
                    m.what=ASYN_RESULT; 
                    mHandle.sendMessage(m);
	    		}};
        	    Thread t=new Thread(run);
                t.setPriority(Thread.MAX_PRIORITY);
                t.start();
	    	}
	    
          @Override
		protected void bindListViewCustomerListener(ListView v) {
		}
	    
	    @Override
		protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData){
	    	// The two arrays pair by index: each map key feeds the view id at the same position,
	    	// for example "YaoImage" feeds QuoteYaoImage.
	    	String[] from = { "YaoNameTxt","CountTxt", "YaoPriceTxt", "YaoImage" ,"YaoRuleTxt","YaoCompanyTxt"};
			int[] to = {R.id.YaoNameTxt,R.id.CountTxt ,R.id.YaoPriceTxt, R.id.QuoteYaoImage,R.id.YaoRuleTxt,R.id.YaoCompanyTxt };
			_adapter = new InquiryAdapter(this, mapData, R.layout.quote_price_list, from, to, null);
			mListView = quote_price_listview;  
	    }
		
	    @Override
		protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		   	ArrayList<HashMap<String, Object>> QuotedList = new ArrayList<HashMap<String, Object>>();
		   	try {
		   		// An empty array gives an empty list. A JSONException, such as a missing key or
		   		// text that is not an array, stops parsing and returns the rows already added.
		   		JSONArray ja = new JSONArray(data);
				for (int i = 0; i < ja.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jo = ja.getJSONObject(i);
					map.put("YaoNameTxt", jo.getString("YaoName"));
					map.put("CountTxt", jo.getString("Num"));
					map.put("YaoPriceTxt", "￥" + jo.getString("Money"));
					// The row's relative YaoImg path is appended to the server's image base, and
					// HttpAgent.getHttpImage fetches the picture while the row is parsed.
					map.put("YaoImage", HttpAgent.getHttpImage("http://www.pharmacy-app.example/admin/AdminPage/"+jo.getString("YaoImg")));
					map.put("YaoRuleTxt", jo.getString("GuiGe"));
					map.put("YaoCompanyTxt", jo.getString("SCQY"));
					QuotedList.add(map);
				}
	            } catch (JSONException e) {
	            e.printStackTrace();
				 }
		    	return QuotedList;
		    }

	    /**
	     * Paging is a no-op; the single request in BindQuote loads every quote at once.
	     */
	    @Override
		protected void SearchDataNext(int pageIndex, int pageSize) {
			
		}
	    
	    @Override
		protected WeiBoContent GetWeiBoContent() {
			return null;
		}

		@Override
		protected void onLocationChangedCompleted(double latitude,
				double longtitude) {
			
		}
		public void QuoteBtn_OnClick(View view){
			Intent intent = new Intent();
	    	// Only the item id is passed on; the store id read in BindQuote is not.
	    	intent.putExtra("iid",IID);
			intent.setClass(this,CompetSaleStoreActivity.class);
		    startActivity(intent);
		    }
}
