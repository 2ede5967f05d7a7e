/*
 * Shows a keyword-searchable list of stores around the device's position, filled from a remote
 * query. A search click or a successful location fix starts a load through the base class's
 * getDataAndBind. SearchDataNext builds the query URL from the keyword, page index, the shared app
 * coordinates and the spinner's radius, fetches it on a worker thread and posts the raw text to
 * mHandle as ASYN_RESULT. ParseJsonData turns that JSON array into one map per store, keyed by the
 * names InitListViewAndAdapter binds to row views. The worker reads key, selectSpinner and
 * _progress, so onCreate must set them up before any load starts.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.HttpAgent;
import sup.Biz.YaoBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.m.config.WebUrlInterface;

/* 
 * 搜索页面 
 * 
 */

public class SearchStoreActivity extends YaoBaseActivity {

	/**
	 * Last query URL built by SearchDataNext, rewritten on every page request.
	 */
	private String urlPat;

	/**
	 * Trimmed keyword captured on search click; it starts empty, so a location-triggered load
	 * before any click sends an empty store term.
	 */
	private String key="";
	/* 输入关键字文本框 */
	private EditText keyText = null;

	private Button _searchBtn;

	/**
	 * Raw response of the latest request, written on the worker thread and copied into the message
	 * bundle.
	 */
	private String data = null;
	private Spinner selectSpinner;

	@Override
	protected void bindListViewCustomerListener(ListView v) {

		// Returning false leaves scrolling and item clicks to the list; the listener only drops
		// keyboard focus from the keyword field.
		v.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (keyText.isFocused()) {
					keyText.clearFocus();
				}
				return false;
			}
		});

		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) mListView
						.getItemAtPosition(position);
				Intent intent = new Intent(SearchStoreActivity.this,
						StoreDetailActivity.class);
				// The row's "VIPID" entry holds the JSON "ID" field (see ParseJsonData), not the
				// JSON "VIPID", so the detail screen gets the store ID; non-integer text throws
				// NumberFormatException.
				int VIPID = Integer.parseInt(map.get("VIPID").toString());
				intent.putExtra("VIPID", VIPID);
				startActivity(intent);
			}

		});

	}

	// 绑定标题栏左右按钮
	protected void BindTitleBtn(View leftView, View rightView) {
		// Left button opens SearchYaoActivity with EveryDay set and tab index 0; right button
		// opens the map screen.
		leftView.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.VISIBLE);

		if (leftView != null) {
			leftView.setBackgroundResource(R.drawable.tejia);
			leftView.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("EveryDay", true);
					intent.putExtra("INDEX_TABS", 0);
					intent.setClass(SearchStoreActivity.this,
							SearchYaoActivity.class);
					startActivity(intent);
				}
			});
		}

		if (rightView != null) {
			rightView.setBackgroundResource(R.drawable.position);
			rightView.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SearchStoreActivity.this, MyMapActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Maps the spinner position to the distance query parameter, e.g. position 1 gives 10000; a
	 * position outside 0 to 3 leaves 0. Called from the worker thread in SearchDataNext.
	 */
	public int getDistance() {
		int distance = 0;
		switch (selectSpinner.getSelectedItemPosition()) {
		case 0:
			distance = 3000;
			break;

		case 1:
			distance = 10000;
			break;

		case 2:
			distance = 100000;
			break;

		case 3:
			distance = 5000000;
			break;

		}
		return distance;

	}

	protected void dialog(View v) {
		// The text is copied before the dialog appears, so it stays on the clipboard even when the
		// user answers 否.
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText(((TextView) v).getText().toString().trim());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("微信号已经复制到剪贴板，是否现在打开微信？");
		builder.setTitle("");
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// An explicit ComponentName targets the messenger's launcher activity;
						// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
						ComponentName cmp = new ComponentName(
								"com.tencent.mm",
								"com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						startActivityForResult(intent, 0);
					}
				});
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Handed to InquiryAdapter below; dialog casts the clicked view to TextView, so it must only
	 * be attached to TextViews.
	 */
	private View.OnClickListener DialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog(v);
		}
	};

   @Override
	protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData){

		   	
		// from and to are parallel arrays of 13 entries: the i-th key fills the i-th view, e.g.
		// "StoreTel" goes to R.id.StoreTele. Keys must match those ParseJsonData writes, and both
		// arrays must stay aligned.
		String[] from = new String[] { "StoreImage", "VipImage", "send_Image",  "StoreName", "StoreAddress","StoreTel", "Distance",
				"Score", "ScoreImage", "Discount", "StoreWeiXin", "IsDayImg", "IsMedicareImg" };

		int[] to = new int[] { R.id.StoreImage, R.id.VipImage, R.id.send_Image,R.id.StoreName, R.id.StoreAddress, R.id.StoreTele,R.id.StoreDistance,R.id.StoreScore, R.id.ScoreImage, R.id.StoreDiscount, R.id.StoreWeiXin, R.id.IsDayImg, R.id.IsMedicareImg };

		_adapter = new InquiryAdapter(this, mapData, R.layout._list_store, from, to,DialogListener);

		mListView = (ListView) findViewById(R.id.storelistview);

}
	   @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back opens MainActivity and then still passes the event to super, so the default
			// back handling also runs.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && getComponentName().toString().contains("SearchStoreActivity")) {
				    Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					startActivity(intent);    	           
			}
			return super.onKeyDown(keyCode, event);
		}
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search);
		
		// Outside the tab host this opens MainActivity on tab index 1, while this activity still
		// finishes building its views.
		Boolean b= this.getIntent().getBooleanExtra("IS_IN_TABHOST", false);
		if(b==false)
		{
			Intent tabHostIntent=new Intent();
			tabHostIntent.setClass(this, MainActivity.class);
			tabHostIntent.putExtra("INDEX_TABS", 1);
			startActivity(tabHostIntent);
		}
			MyApplication.getInstance().addActivity(this);
		// 定义文本框
		keyText = (EditText) findViewById(R.id.keyword);
		_searchBtn = (Button) findViewById(R.id.search_store);
		_searchBtn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {

				if (keyText.isFocused()) {
					keyText.clearFocus();
				}
				// Looks up the same view as keyText by id.
				EditText keyEditText = (EditText) findViewById(R.id.keyword);
				key = keyEditText.getText().toString().trim();
		        // Shown here and dismissed by the worker in SearchDataNext once the result message
		        // is sent.
		        _progress.show();
				getDataAndBind(1, WebUrlInterface.AppSetting.pageSize); 

			}
		});
		setSpinner();
		mIsGPS = true;

		// Created later in onCreate than the click listener, but still before any click can be
		// delivered, so the listener's show call finds it set.
		_progress = new ProgressDialog(this);
		_progress.setTitle("医药通");
		_progress.setMessage("正在加载数据...");
		_progress.setIcon(R.drawable.logo);
		_progress.setIndeterminate(true);

	}
	@Override
	protected void onLocationChangedCompleted(final double lat, final double lon) {
		// Either coordinate being exactly 0 counts as a failed fix: no load, only the toast.
		if (lat != 0 && lon != 0) {
			_progress.show();
			super.getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
		} else {
			Toast.makeText(this, "定位失败，请稍后再试...", Toast.LENGTH_LONG).show();
		}
		// 广告在后台线程下载，回到界面线程显示
		new Thread(new Runnable() {
			public void run() {
		LoadAdImage(lat, lon);
				runOnUiThread(new Runnable() {
					public void run() {
		BindAdFliper();	
					}
				});
			}
		}).start();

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
	
	/**
	 * Expects a top-level JSON array. Each non-empty ImagePath causes a blocking image download. A
	 * JSONException, such as a missing "Flag" key, ends the loop, returning only the stores
	 * completed before it; the store being parsed is dropped.
	 */
	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		

		ArrayList<HashMap<String, Object>> storeList = new ArrayList<HashMap<String, Object>>();

		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject storeInfo = (JSONObject) jsonArray.opt(i);
				HashMap<String, Object> storeMap = new HashMap<String, Object>();

				// An empty ImagePath or a failed download both fall back to R.drawable.nothing, so
				// StoreImage holds either a Bitmap or an int resource id.
				if (!storeInfo.get("ImagePath").equals("")) {
					String imageUrl= (String) storeInfo.get("ImagePath");

					Bitmap bmp = HttpAgent.getHttpImage("http://www.medstore.example/" + imageUrl);

					if (bmp != null) {
						storeMap.put("StoreImage",bmp);
					} else {
						storeMap.put("StoreImage", R.drawable.nothing);
					}
				} else {
					storeMap.put("StoreImage", R.drawable.nothing);
				}
				storeMap.put("StoreID", storeInfo.get("ID"));
				storeMap.put("StoreName", storeInfo.get("Name"));
				storeMap.put("StoreLongitude", storeInfo.get("Longitude"));
				storeMap.put("StoreLtitude", storeInfo.get("Latigude"));
				storeMap.put("StoreTel", storeInfo.get("Tele"));
				storeMap.put("StoreDiscription",storeInfo.get("StoreDiscription"));
				storeMap.put("StoreAddress", storeInfo.get("Address"));
				storeMap.put("StorePhone", storeInfo.get("Phone"));
				storeMap.put("VIPID", storeInfo.get("ID"));
				storeMap.put("Discount", storeInfo.get("Discount"));
				// "Distince" is in metres-as-integer text, e.g. "2500" gives 2.5 and "2.5Km";
				// non-integer or missing values leave 0.0, shown as "0.0Km".
				double Distince_km = 0d;
				try {
					Distince_km = (double) Integer.parseInt(storeInfo.get(
							"Distince").toString()) / 1000;
				} catch (Exception e) {

				}
				storeMap.put("Distance", Distince_km + "Km");
				storeMap.put("Score", storeInfo.get("Score")+"分");
				storeMap.put("StoreWeiXin", storeInfo.getString("WeiXin"));

				// Scores 1 to 10 pick s1 to s10; anything else, e.g. 0 or 11, falls back to s5.
				switch (storeInfo.getInt("Score")) {
				case 1:
					storeMap.put("ScoreImage", R.drawable.s1);
					break;
				case 2:
					storeMap.put("ScoreImage", R.drawable.s2);
					break;
				case 3:
					storeMap.put("ScoreImage", R.drawable.s3);
					break;
				case 4:
					storeMap.put("ScoreImage", R.drawable.s4);
					break;
				case 5:
					storeMap.put("ScoreImage", R.drawable.s5);
					break;
				case 6:
					storeMap.put("ScoreImage", R.drawable.s6);
					break;
				case 7:
					storeMap.put("ScoreImage", R.drawable.s7);
					break;
				case 8:
					storeMap.put("ScoreImage", R.drawable.s8);
					break;
				case 9:
					storeMap.put("ScoreImage", R.drawable.s9);
					break;
				case 10:
					storeMap.put("ScoreImage", R.drawable.s10);
					break;
				default:
					storeMap.put("ScoreImage", R.drawable.s5);
					break;
				}
				// A Boolean VIPID is used as is; an Integer VIPID counts only when above 0 and
				// ImagePath is non-empty, e.g. 3 with "a.jpg" is true but 3 with "" is false; any
				// other type stays false.
				boolean vip=false;
				if (storeInfo.get("VIPID") instanceof Boolean) {
					vip = storeInfo.getBoolean("VIPID");
					}
				else if (storeInfo.get("VIPID") instanceof Integer) {

					if (storeInfo.getInt("VIPID") > 0 && !storeInfo.get("ImagePath").equals("")) {
						vip=true;											
					}
					else 
					{
						vip=false;	
					}
				}
				// Flag above 0 and Day or Medicare exactly 1 pick the "yes" icons; a missing key
				// throws and ends parsing.
				if (storeInfo.getInt("Flag") > 0) {
					storeMap.put("send_Image", R.drawable.yes_send);
				} else {
					storeMap.put("send_Image", R.drawable.no_send);
				}
				if (storeInfo.getInt("Day") == 1) {
					storeMap.put("IsDayImg", R.drawable.yes_day);
				} else {
					storeMap.put("IsDayImg", R.drawable.no_day);
				}
				if (storeInfo.getInt("Medicare") == 1) {
					storeMap.put("IsMedicareImg", R.drawable.yes_medicare);
				} else {
					storeMap.put("IsMedicareImg", R.drawable.no_medicare);
				}
				storeMap.put("VipImage", vip);
				storeList.add(storeMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return storeList;
	}

	protected ProgressDialog _progress;

	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The keyword is GB2312-encoded before insertion; the positional specifiers
					// fill store, page, latitude, longitude and distance in that order.
					urlPat = String
							.format("http://www.medstore.example/m/m.aspx?action=search_store&store=%1$s&pi=%2$d&lat=%3$f&lon=%4$f&distance=%5$d",
									URLEncoder.encode(key, "GB2312"), pageIndex, _app.lat, _app.lon, getDistance());

					data = _app.GetDataFromUrl(urlPat);
					Message m = mHandle.obtainMessage();
					m.what = ASYN_RESULT;
					Bundle b = new Bundle();
				      Log.v("wd_url",urlPat);
					b.putString("data", data);
					m.setData(b);
					mHandle.sendMessage(m);
					// Dismissed only after the message is queued; an encoding failure skips both
					// the message and the dismissal.
					if (_progress != null) {
						_progress.dismiss();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		// Maximum priority is requested for the fetch thread.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	/**
	 * Entries come from R.array.distances; their order must match the cases in getDistance, and
	 * selection 0 makes 3000 the default radius.
	 */
	private void setSpinner() {
		selectSpinner =(Spinner)findViewById(R.id.distanceSelector);
		ArrayAdapter<CharSequence> Sadapter = ArrayAdapter
		.createFromResource(
				this, 
				R.array.distances,
				android.R.layout.simple_spinner_item);
		
		Sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectSpinner.setAdapter(Sadapter);
		selectSpinner.setSelection(0);
	}
	
		
}
