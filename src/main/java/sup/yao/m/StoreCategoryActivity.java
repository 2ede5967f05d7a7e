/*
 * Shows one level of a store's product category tree and drills down on tap. onCreate reads the
 * parent category id and level from the launching intent, fetches the child categories from the
 * portal, and ParseCategory turns the JSON array into list rows tagged with the next level.
 * Tapping a row opens this activity again one level deeper, or opens StoreProductsActivity once
 * the row's level passes 2. The static name fields carry the chosen first- and second-level names
 * across these separate instances to build the breadcrumb subtitle.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import sup.Biz.BaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;

@SuppressLint("DefaultLocale")
public class StoreCategoryActivity extends BaseActivity {
	ListView _listView;
	int _storeCode;
	String _storeName;
	/**
	 * Static so that a level-2 instance can read the first-level name that the level-1 instance
	 * stored before launching it.
	 */
	static String _firstName;
	static String _secondName;
	static String _thirdName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_category);
		MyApplication.getInstance().addActivity(this); 
		
		Intent intent = getIntent();
		// Defaults of 0 mean the top of the tree: the root list is requested with fid=0 and
		// level=0, and its rows get level 1.
		int cateID = intent.getIntExtra("cate_id", 0);
		int level=intent.getIntExtra("level", 0);
		 _storeCode= intent.getIntExtra("storeCode", 1);
		_storeName=intent.getStringExtra("storeName");
		setTitleBar(String.format("%s门户", _storeName));
		String cateName= intent.getStringExtra("cateName");
		TextView path = (TextView) findViewById(R.id.SubTitle);
		
		path.setText("商品分类");
		if(level==1)
		{
			_firstName=cateName;
			path.setText(String.format("商品分类：%1$s", _firstName));
			
		}
		if(level==2)
		{
			_secondName=cateName;
			path.setText(String.format("商品分类：%1$s->%2$s", _firstName,_secondName));
		}

		String url = String.format(
				"http://www.shop-portal.example/m/m.aspx?action=get_category&fid=%1d&level=%d",
				cateID, level);
		// The reply is fetched and the list is filled before onCreate returns.
		String jsonStr = _app.GetDataFromUrl(url);
		try {
			ArrayList<HashMap<String, Object>> cateArr = ParseCategory(jsonStr,level);
			String[] from = { "Title"};
			int[] to = { R.id.CategoryName };

			InquiryAdapter adapter = new InquiryAdapter(this, cateArr,
					R.layout._list_category, from, to,null);

			 _listView = (ListView) findViewById(R.id.Categorylist);
			_listView.setAdapter(adapter);
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) _listView
							.getItemAtPosition(position);
					// Trace from a root screen (level 0): its rows are level 1 and reopen this
					// screen at level 1; those rows are level 2 and reopen it at level 2; rows
					// there are level 3 and go to the products screen.
					int level=Integer.parseInt(map.get("level").toString());
					// deeper than the second level: show the products of the category
					if(level>2)
					{
						// No level or everyDay extra is sent, so the products screen opens in
						// plain store search mode, filtered by this category id.
						Intent intent = new Intent(StoreCategoryActivity.this, StoreProductsActivity.class);
						
						int cateID = Integer.parseInt(map.get("ID").toString());
						intent.putExtra("cate_id", cateID);
						intent.putExtra("storeCode", _storeCode);
						intent.putExtra("storeName", _storeName);
						
						 
						intent.putExtra("cateName", map.get("Title").toString());
						startActivity(intent);
					}else{
						Intent intent = new Intent(StoreCategoryActivity.this, StoreCategoryActivity.class);
						
						int cateID = Integer.parseInt(map.get("ID").toString());
						intent.putExtra("cate_id", cateID);
						intent.putExtra("level", level);
						intent.putExtra("storeName", _storeName);
						intent.putExtra("storeCode", _storeCode);
						
						
						intent.putExtra("cateName", map.get("Title").toString());
						startActivity(intent);
					}
				}
			});

		} catch (JSONException e) {
			// On malformed JSON no adapter or click listener is set, so the list stays empty.
			e.printStackTrace();
		}

	}

	private ArrayList<HashMap<String, Object>> ParseCategory(
			String json,int level) throws JSONException {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		JSONArray oArr = new JSONArray(json);
		for (int i = 0; i < oArr.length(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ID", oArr.getJSONObject(i).getInt("ID"));
			item.put("FatherID", oArr.getJSONObject(i).getInt("FatherID"));

			item.put("Title", oArr.getJSONObject(i).getString("Title"));
			item.put("Order", oArr.getJSONObject(i).getInt("Order"));
			// Each row records the level its own children will be shown at, which the click
			// handler compares with 2.
			item.put("level", level+1);
			
			list.add(item);
		}
		return list;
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
