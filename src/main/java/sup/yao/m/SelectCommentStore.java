/*
 * Lists the stores that quoted on one inquiry, whose id arrives as the "iid" extra, so the user
 * can pick the store they bought from. GetCompetingStore fetches the reply on a worker thread and
 * posts the raw text to the inherited handler mHandle. ParseJsonData turns the JSON array into one
 * map per store. The map keys are the same names that InitListViewAndAdapter binds to row views,
 * so the two must stay in step.
 */
package sup.yao.m;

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

public class SelectCommentStore extends ListBaseActivity {
	//选择成交药店
	ListView CommentStoreList;
	/**
	 * Item id sent as iid in the request and copied into every parsed row; it stays 0 when the
	 * intent has no "iid" extra.
	 */
	int IID =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the custom title feature has to happen before setContentView, and
		// setFeatureInt can only install the title layout after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.select_comment_store);
	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		this.setTitleBar("成交药店");
		CommentStoreList =(ListView)findViewById(R.id.CommentStoreList);
		IID = getIntent().getIntExtra("iid", 0);
		GetCompetingStore();
	}
	
     /**
      * The request runs on a new thread so the network call stays off the UI thread; the reply
      * goes to mHandle as ASYN_RESULT with the raw text under "data".
      */
     public void GetCompetingStore(){
		 Runnable run=new Runnable(){
				@Override
				public void run() {
					// Asks for page 1 with up to 100 stores, with uid and guid set to 0, flag 1
					// and type 0; the app's current lat and lon are inserted as text through %s.
					String Url=String.format("http://www.pharmacy-app.example/m/m2.aspx?action=get_competing_store&iid=%1$d&pi=%2$d&pz=%3$d&uid=%4$d&guid=%5$d&flag=%6$d&lat=%7$s&lon=%8$s&type=%9$d",IID,1,100,0,0,1,_app.lat,_app.lon,0);
				   
					String data= _app.GetDataFromUrl(Url);
					Bundle b =new Bundle();
				    b.putString("data", data);
					Message m= mHandle.obtainMessage();
					m.what=ASYN_RESULT;
					m.setData(b);
					mHandle.sendMessage(m);
				}
			};
		 Thread t =new Thread(run);
		 // Only the priority of this worker thread changes; the reply still reaches the UI through
		 // mHandle.
		 t.setPriority(Thread.MAX_PRIORITY);
		 t.start();
	 }
	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {

	}
   
	@Override
	protected void bindListViewCustomerListener(ListView v) {

	}
	@Override
	protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData) {
		// The from and to arrays are parallel: key i fills view i, so both must keep the same
		// length (10) and order, e.g. "ScoreImg" goes to R.id.ScoreImg.
		String [] from={"StoreName", "StoreTele","StoreAddress","Selected","ScoreImg","DayImg","MedicareImg","sendImg","StoreDiscount","CommentBtn"};
		int [] to={  R.id.StoreName, R.id.StoreTele, R.id.StoreAddress, R.id.SelectedBtn,R.id.ScoreImg,R.id.IsDayImg,R.id.IsMedicareImg,R.id.sendImg,R.id.StoreDiscount,R.id.Submit_CommentBtn};
		_adapter=new InquiryAdapter(this, mapData, R.layout.select_comment_store_list, from, to,null);
		// Points the inherited mListView at the list view found in onCreate.
		mListView=this.CommentStoreList;
	}
	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {

	}
	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		ArrayList<HashMap<String, Object>> SaleStoreDate = new ArrayList<HashMap<String, Object>>();	
		try {
			
			// Each element becomes one row map. A missing field makes getString or getInt throw,
			// and parsing stops at that row; rows already added are still returned.
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				 JSONObject jo = ja.getJSONObject(i);
				 hm.put("StoreName", jo.getString("Name"));
				 hm.put("StoreTele", jo.getString("Tele"));
				 hm.put("StoreAddress", jo.getString("Address"));
				 // StoreID, IID, CompetStatus, ViewCompet and UID ride along on each row but are
				 // not among the keys bound in InitListViewAndAdapter.
				 hm.put("StoreID", jo.getString("ID"));
				 // get keeps Discount as whatever JSON type the server sent, number or string,
				 // rather than forcing a string.
				 hm.put("StoreDiscount", jo.get("Discount"));
				 hm.put("IID", IID);
				 hm.put("CompetStatus", jo.getString("CompetStatus"));
				 hm.put("ViewCompet", R.string.view_comment);
				 
				 hm.put("UID", _app.getUserInfo().getUnID());
				 
				 // Scores 1 to 10 pick drawables s1 to s10; any other value, such as 0 or 11,
				 // falls back to s5.
				 switch (jo.getInt("Score")){
					 case 1:
						 hm.put("ScoreImg", R.drawable.s1);
						 break;
					 case 2:
						 hm.put("ScoreImg", R.drawable.s2);
						 break;
					 case 3:
						 hm.put("ScoreImg", R.drawable.s3);
						 break;
					 case 4:
						 hm.put("ScoreImg", R.drawable.s4);
						 break;
					 case 5:
						 hm.put("ScoreImg", R.drawable.s5);
						 break;
					 case 6:
						 hm.put("ScoreImg", R.drawable.s6);
						 break;
					 case 7:
						 hm.put("ScoreImg", R.drawable.s7);
						 break;
					 case 8:
						 hm.put("ScoreImg", R.drawable.s8);
						 break;
					 case 9:
						 hm.put("ScoreImg", R.drawable.s9);
						 break;
					 case 10:
						 hm.put("ScoreImg", R.drawable.s10);
						 break;
					 default:
						 hm.put("ScoreImg", R.drawable.s5);
						 break;
				 }
				 // Flag counts as yes for any positive value, while Day and Medicare below need
				 // exactly 1. So Flag 2 shows yes_send, but Day 2 shows no_day.
				 if(jo.getInt("Flag")>0){
					 hm.put("sendImg", R.drawable.yes_send);
				 }else{
					 hm.put("sendImg", R.drawable.no_send);
				 }
				 
				 if( jo.getInt("Day")==1){
					 hm.put("DayImg", R.drawable.yes_day);
				 }else{
					 hm.put("DayImg", R.drawable.no_day);
				 }
				
				 if( jo.getInt("Medicare")==1){
					 hm.put("MedicareImg", R.drawable.yes_medicare);
				 }else{
					 
					 hm.put("MedicareImg", R.drawable.no_medicare);
				 }
			
				
				 // The row is added only after every field has parsed, so a row that throws midway
				 // is never half-added.
				 SaleStoreDate.add(hm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return SaleStoreDate;
	}

}
