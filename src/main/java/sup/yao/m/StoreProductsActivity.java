/*
 * Lists a store's products in pages, narrowed by an optional keyword, a category id and a
 * daily-special flag. It fills in the hooks of YaoBaseActivity: SearchDataNext requests a page on
 * a worker thread and shows a progress dialog, ParseJsonData dismisses that dialog and turns the
 * reply into rows, and InitListViewAndAdapter sets up the row layout. onStart and the search
 * button both restart from page 1 through getDataAndBind. Touching the list clears focus from the
 * keyword box, whose focus listener then hides the soft keyboard.
 */
package sup.yao.m;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import sup.Biz.YaoBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface;

public class StoreProductsActivity extends YaoBaseActivity {

	/**
	 * Set from the everyDay extra; 1 switches the subtitle to the daily-special text, and the
	 * value is sent as the every parameter of each search.
	 */
	protected int _everyDay=0;
	EditText keyText;
	private ProgressDialog dialog;
	/**
	 * Only SearchDataNext creates this dialog and ParseJsonData dismisses it, so ParseJsonData
	 * relies on SearchDataNext having run first.
	 */
	protected ProgressDialog _progress;
	protected String data;
	@Override
	protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData) {
		// The adapter is built only while _selectedYaoAdapter is null; the nine keys in from fill
		// the nine views in to, position by position.
		if(_selectedYaoAdapter==null)
		{
		String[] from = {"YaoImage","IsVip","YaoName", "StoreName","YaoPrice", "YaoRule","YaoCompany","Title",
				"yaoNearImage"};
		int[]    to={R.id.YaoImage,R.id.yaoVipImage,R.id.YaoName,R.id.yStoreName,R.id.YaoPrice,R.id.YaoRule,
				R.id.YaoFactory,R.id.YaoTitle,R.id.yao_nearButton};
		_adapter = new InquiryAdapter(this, mapData, R.layout._list_yao_store,
				from, to,null);
		}
		mListView = (ListView) findViewById(R.id.Productlist);
	}
	@Override
	protected void bindListViewCustomerListener(ListView v) {
		  v.setOnTouchListener(new View.OnTouchListener() {	
	        	     public boolean onTouch(View v, MotionEvent event) {
	        	    	 if(keyText.isFocused())
	         	    	{
	         	    		keyText.clearFocus();
	         	    	}
	        		        // Returning false leaves the event to the list, so it still scrolls
	        		        // while the keyword box loses focus.
	        		        return false;
	        		    }
	    });
	}
	@Override
	protected void SearchDataNext(final int pageIndex, final int pageSize) {
		// The request runs on a worker thread. The reply goes to mHandle as ASYN_RESULT, with the raw
		// text under the "data" key.
		new Thread(new Runnable(){

			@Override
			public void run() {
					try {
						// The keyword is percent-encoded in GB2312; if that encoding throws, the
						// error is logged and no message reaches mHandle.
						String url = String
								.format("http://www.shop-portal.example/m/m.aspx?action=search_store_yao&storecode=%d&key=%s&cid=%d&pi=%d&every=%d",
										_storeCode,
										URLEncoder.encode(_searchKey, "GB2312"),
										_cateID,pageIndex,_everyDay);
						data = _app.GetDataFromUrl(url);
						Message m = mHandle.obtainMessage();
						m.what=ASYN_RESULT;
						Bundle b = new Bundle();
						b.putString("data", data);
						m.setData(b);
						mHandle.sendMessage(m);
						
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
			
		}).start();
		// The dialog is shown on the calling thread right after the worker starts; ParseJsonData
		// closes it.
		_progress = new ProgressDialog(this);
		_progress.setTitle("医药通");
		_progress.setMessage("正在加载数据...");
		_progress.setIcon(R.drawable.logo);
		_progress.setIndeterminate(true);
		_progress.show();
	}
	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(
			String data) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		_progress.dismiss();
		// An empty array "[]" gives an empty list, so a search that finds nothing clears page 1.
		// A parse failure also gives an empty list.
		if (!data.equals("[]")){
		 
			try {
				list=super.ParseYaoList(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_products);
		_app.addActivity(this);
		MyApplication.getInstance().addActivity(this); 
		Intent intent = getIntent();
		 // Without a cate_id extra the category is -1, and without storeCode the store is 1.
		 _cateID = intent.getIntExtra("cate_id", -1);
		 _storeCode= intent.getIntExtra("storeCode", 1);
		String storeName=intent.getStringExtra("storeName");
		_everyDay=intent.getIntExtra("everyDay", 0);
		setTitleBar(String.format("%s门户",storeName));
		
		TextView path = (TextView) findViewById(R.id.SubTitle);
		if(_everyDay==1)
		{
			path.setText("店内天天特价商品");
		}
		else
		{
			path.setText("店内商品查询");
		}
		keyText = (EditText) findViewById(R.id.keyword);
		 
		
		Button btn = (Button) findViewById(R.id.search_yao);
		btn.setOnClickListener(imgBtnClick);
		keyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					   //隐藏输入法
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
	}
	private View.OnClickListener imgBtnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			InputMethodManager imm1 = (InputMethodManager)StoreProductsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	 imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The new keyword replaces _searchKey before reloading from page 1, so later pages and
			// onStart reloads use it too.
			_searchKey=keyText.getText().toString();
			
			getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
		}
	};
	@Override
	public void onStart() {
		super.onStart();

		// Runs every time the screen becomes visible, including on return from another activity,
		// so the first page is fetched again.
		super.getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
	}
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
		
	}

	@Override
	protected  WeiBoContent GetWeiBoContent()
	{
		return null;
	}

}
