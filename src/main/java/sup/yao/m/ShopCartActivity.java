/*
 * Two-panel inquiry form over the drug list that onCreate takes from the application. The Next
 * Step button hides the quantity panel and shows the delivery panel. Radio handlers update shared
 * state: ExpireTime through TimeSpanAddTime, and Fare. The submit handler reads that state
 * together with the adapter rows, builds a GB2312-encoded request and sends it on a worker thread.
 * Only a "true" reply clears the list and opens InquiriesOfUser.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import sup.Biz.ListBaseActivity;
import sup.webdao.framework.CommonAdapter;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface;

/**
 * Two-step inquiry form: first quantities for the drugs from _app.getYaoList(), then delivery
 * details, then a submit that posts the inquiry.
 */
public class ShopCartActivity extends ListBaseActivity {

	/**
	 * Submit reads the rows back through getListItem, so it sees the same row maps this adapter
	 * displays.
	 */
	protected CommonAdapter _selectedYaoAdapter;
	protected UserInfo _ui;

	protected EditText teleTxt;
	protected EditText addressTxt;
	protected TextView FareTxt;
	protected EditText remarkTxt;
	protected ListView _shopCartYaoListView;
	protected TextView sendTimeTxt;
	protected TextView ValidScaleTxt;
	/**
	 * Expiry text sent as expiretime. onCreate sets it, so it is non-null before submit encodes
	 * it, because URLEncoder.encode cannot take null.
	 */
	protected String ExpireTime;
	
	public LinearLayout InquiryYaoListLine;
	public LinearLayout SendYaoNewsLine;
	
	
	protected ArrayList<HashMap<String, Object>> yaoList = new ArrayList<HashMap<String, Object>>();
	public Double lat = 0.0, lon = 0.0;

	/**
	 * Fee sent as fare; 0 matches the first fee option's "0元" label.
	 */
	protected int Fare=0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed; other keys are reported as unhandled
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData) {
		
	}

	@Override
	protected void bindListViewCustomerListener(ListView v) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inquiry_submit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		this.setTitleBar("询购单———填数量");
		initViewAndBindListener();

		// The search screen's cart list: the adapter shows it and a successful submit empties it.
		yaoList = _app.getYaoList();
		this.bindYaoList(yaoList);
		
		// Sets the default expiry two hours ahead; the returned label text is discarded here.
		this.TimeSpanAddTime(2);
		
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
		
	}

	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {
		
	}

	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		return null;
	}

	
	public void bindYaoList(ArrayList<HashMap<String, Object>> yaoList) {
		_ui = _app.getUserInfo();
		// Phone and address are prefilled from the stored user info but stay editable, and submit
		// sends whatever the fields hold.
		teleTxt.setText(_ui.getTel());
		addressTxt.setText(_ui.getAddress());
		Calendar c = Calendar.getInstance();
		WebUrlInterface.AppSetting.dateFormat.format(c.getTime());
		c.add(Calendar.DATE, 1);
		WebUrlInterface.AppSetting.dateFormat.format(c.getTime());
		
		// Keys map in order to the view ids below, so Count is shown in CountEdit.
		String[] from = new String[] { "Name", "Rule", "Count", "YaoImg","Company" };
		_selectedYaoAdapter = new CommonAdapter(this, yaoList,
				R.layout._list_inquiry_yao, from, new int[] { R.id.Name,
						R.id.Rule, R.id.CountEdit, R.id.YaoImg,R.id.Company });
		_shopCartYaoListView.setAdapter(_selectedYaoAdapter);
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
	
	/**
	 * Same target as the cancel button: returns to MainActivity.
	 */
	public void BackBtn_onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(ShopCartActivity.this, MainActivity.class);
		startActivity(intent);
	}
	public void initViewAndBindListener() {
		Button cancle=(Button)findViewById(R.id.Calcel);
		InquiryYaoListLine=(LinearLayout)findViewById(R.id.InquiryYaoListLine);
		SendYaoNewsLine=(LinearLayout)findViewById(R.id.SendYaoNewsLine);
		_shopCartYaoListView = (ListView) this.findViewById(R.id.yaoList);
		Button subMit =(Button)findViewById(R.id.Submit);
		Button nextStep =(Button)findViewById(R.id.NextStep);
		addressTxt = (EditText) findViewById(R.id.AddressEdit);
		FareTxt = (TextView) findViewById(R.id.FareTxt);
		teleTxt = (EditText) findViewById(R.id.tele_txt);
		sendTimeTxt=(TextView)findViewById(R.id.SendTimeTxt);
		ValidScaleTxt=(TextView)findViewById(R.id.ValidScaleTxt);
		RadioButton send=(RadioButton)findViewById(R.id.send);
		RadioButton three=(RadioButton)findViewById(R.id.three);
		RadioButton ten=(RadioButton)findViewById(R.id.ten);
		remarkTxt = (EditText) findViewById(R.id.RemarkEdit);
		
		nextStep.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShopCartActivity.this.setTitleBar("询购单———送货地址");
				nextStep.setVisibility(LinearLayout.GONE);
				InquiryYaoListLine.setVisibility(LinearLayout.GONE);
				SendYaoNewsLine.setVisibility(LinearLayout.VISIBLE);
			}});
		
		cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopCartActivity.this, MainActivity.class);
				startActivity(intent);
			}
			
		});
		subMit.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				String yaoStr="",name="";
				ArrayList<HashMap<String, Object>> selectedYaoList= _selectedYaoAdapter.getListItem();
				if (selectedYaoList!=null) {
					for(HashMap<String, Object> y:selectedYaoList){
						// Each row becomes "ID:0:Count|" with a fixed 0 in the middle, e.g. ID 17
						// with count 3 gives "17:0:3|".
						yaoStr+=String.format("%1$s:%2$s:%3$s|", y.get("ID").toString(),0,y.get("Count").toString());
						name+= y.get("Name").toString()+"|";
					}
				}
				// A joined name longer than 12 characters keeps its first 12 and gains "...", so a
				// 20-character name becomes 15 characters.
				if(name.length()>12){
					name=name.substring(0, 12)+"...";
				}
				int sendStyle;
				if(send.isChecked()){//取货到店
					sendStyle=0;
				}else{
					sendStyle=1;
				}
				String remark=remarkTxt.getText().toString();
				int validScale;
				// 3000, 10000 and 100000 line up with the 3Km, 10Km and 100Km labels, so the value
				// is a radius in metres; "none checked" falls to the widest.
				if(three.isChecked()){
					validScale=3000;
				}else if(ten.isChecked()){
					validScale=10000;
				}else{
					validScale=100000;
				}
				String address=addressTxt.getText().toString();
				String tele=teleTxt.getText().toString();
				// An empty yaoStr means the adapter had no rows, so no request is sent.
				if(yaoStr.equals("") || yaoStr.equals(null)){
					Toast.makeText(ShopCartActivity.this, "你还没有选择药品", Toast.LENGTH_SHORT).show();
				}else{
					try {
						// Each free-text field is encoded as GB2312 before going into the query.
						// %f writes lat and lon with six decimals, store_list is fixed at 60 and
						// fromtime is "0".
						final String url=String.format("http://www.pharmacy-app.example/m/"+
								"m.aspx?action=submit_iquiry"+
								"&address=%1$s"+
								"&disrtistyle=%2$d"+
								"&expiretime=%3$s"+
								"&lat=%4$f"+
								"&lon=%5$f"+
								"&name=%6$s"+
								"&remark=%7$s"+
								"&userID=%8$d"+
								"&yao_list=%9$s"+
								"&store_list=60"+
								"&tele=%10$s"+
								"&validScale=%11$d"+
								"&fromtime=%12$s" +
								"&fare=%13$d",
								URLEncoder.encode(address, "GB2312"),//1
								sendStyle,//2
								URLEncoder.encode(ExpireTime, "GB2312"),//3
								_app.lat,//4
								_app.lon,//5
								URLEncoder.encode(name, "GB2312"),//6
								URLEncoder.encode(remark, "GB2312"),//7
								_ui.getUnID(),//8
								URLEncoder.encode(yaoStr, "GB2312"),//9
								URLEncoder.encode(tele, "GB2312"),//10
								validScale,//11
								"0",//12
								Fare);//13
						new Thread(){ public void run(){//网络请求不在主线程
						final String data = _app.GetDataFromUrl(url);
						// The toast and startActivity must run on the UI thread, so the reply is
						// handed back there.
						runOnUiThread(new Runnable(){ public void run(){
						// Any reply other than a case-insensitive "true" shows nothing and keeps
						// the rows, so the user can submit again.
						if (data.equalsIgnoreCase("true")) {
							yaoList.clear();
							Toast.makeText(ShopCartActivity.this, "询购提交，请关注药店报价！", Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(ShopCartActivity.this, InquiriesOfUser.class);
							startActivity(intent);
						}
						}});
						}}.start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
				}
			}
		});
	}

	
	/**
	 * Returns the label time and, as a side effect, sets ExpireTime. For 24, ExpireTime is
	 * tomorrow's date while the label is the current time. For other values h hours are added;
	 * Calendar is lenient, so 23:30 plus 2 becomes 01:30 of the next day.
	 */
	public String TimeSpanAddTime(int h){
		Calendar calendar = Calendar.getInstance();
		String Time;
		if(h==24){
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			ExpireTime=WebUrlInterface.AppSetting.dateFormat.format(calendar.getTime());
			Time=WebUrlInterface.AppSetting.dateHMFormat.format(new Date());
		}else{
			calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + h);
			ExpireTime=WebUrlInterface.AppSetting.dateFormat.format(calendar.getTime());
			Time=WebUrlInterface.AppSetting.dateHMFormat.format(calendar.getTime());
		}
		return Time;
		
	}
	
	public void Send2Radio_onClick(View view){
		// Also moves ExpireTime to two hours ahead, not just the label.
		sendTimeTxt.setText("今天"+TimeSpanAddTime(2)+"内送达");
	}
	
	public void Send4Radio_onClick(View view){
		sendTimeTxt.setText("今天"+TimeSpanAddTime(4)+"内送达");
	}
	
	public void Send8Radio_onClick(View view){
		sendTimeTxt.setText("今天"+TimeSpanAddTime(8)+"内送达");
	}
	
	public void Send24Radio_onClick(View view){
		// Paired with "tomorrow" because TimeSpanAddTime(24) moves the date forward by one day.
		sendTimeTxt.setText("明天"+TimeSpanAddTime(24)+"内送达");
	}
	
	public void FareRad1_onClick(View view){
		FareTxt.setText("0元");
		// Label and Fare change together; submit sends only Fare.
		Fare=0;
	}
	
	public void FareRad2_onClick(View view){
		FareTxt.setText("5元");
		Fare=5;
	}
	
	public void FareRad3_onClick(View view){
		FareTxt.setText("10元");
		Fare=10;
	}
	
	public void FareRad4_onClick(View view){
		FareTxt.setText("15元");
		Fare=15;
	}
	
	public void three_onClick(View view){
		// Changes only the label; submit reads the radio checked state, not this text.
		ValidScaleTxt.setText("3Km");
	}
	
	public void ten_onClick(View view){
		ValidScaleTxt.setText("10Km");
	}
	
	public void city_onClick(View view){
		ValidScaleTxt.setText("100Km");
	}
}
