/*
 * Lists the shops saved in the local database, fifteen more per page request, with check boxes for
 * deleting and bottom buttons for home, delete, clear all and more. Everything is rebuilt in
 * onResume: initView recounts the rows and reopens the database, and listViewStore shows the count
 * and calls setView. setView queries up to n*15 rows and builds a new CheckCursorAdapter, whose
 * selected-item list becomes selection. onPause closes the cursors and the database and drops the
 * manager, so every method that queries relies on onResume having run first.
 */
package sup.yao.m;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import sup.common.CheckCursorAdapter;
import sup.database.DatabaseManager;

public class CollectionStoredActivity extends Activity {
	private ListView listview;
	private CheckCursorAdapter adapter =null;
	private DatabaseManager manager = null;
	private TextView tv = null;
	/**
	 * Static, so the row count is shared by every instance of this activity; initView and clear
	 * overwrite it.
	 */
	private static int number = 0;
	protected ArrayList<Integer> selection = null;
	private int n = 1;
	private final static int limitNumber = 15;
	private Cursor c = null;

	private LinearLayout bottomMenu = null;
	private LinearLayout homeLinear = null;
	private LinearLayout deleteLinear = null;
	private LinearLayout moreLinear =null;
	private LinearLayout clearLinear = null;
	
	private ImageView moreText = null;
	private ImageView clearText = null;
	private ImageView deleteText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.save_store_list);
	}

	@Override
	protected void onResume() {
		initView();
		listViewStore();
		setListener();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private int getNumberInDatabase() {
		// manager is null after each pause because onPause drops it, so this is where the database
		// is opened again.
		if (manager == null) {
			manager = new DatabaseManager(this);
			manager.openWritableDataBase();
		}
		Cursor cursor = manager.findAllStoreInfos();
		int number = cursor.getCount();
		cursor.close();
		return number;
	}
	
	public void initView() {
		number = getNumberInDatabase();
		initBottomView();
		tv = (TextView) findViewById(R.id.numberStoreText);
		listview = (ListView) findViewById(R.id.storageListview);

	}

	public int getHeightOfList() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.bottom - 205;
	}

	public void setListViewHeight() {
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = getHeightOfList();
		listview.setLayoutParams(params);
	}
	
	private void initBottomView(){
		bottomMenu = (LinearLayout)findViewById(R.id.bottomStoreMenu);
		homeLinear = (LinearLayout)findViewById(R.id.home);
		deleteLinear = (LinearLayout)findViewById(R.id.save);
		clearLinear = (LinearLayout)findViewById(R.id.msg);
		moreLinear = (LinearLayout)findViewById(R.id.near);
		deleteText = (ImageView)findViewById(R.id.FavoriteBtn);
		clearText = (ImageView)findViewById(R.id.MessBtn);
		moreText =  (ImageView)findViewById(R.id.MapBtn);
		
		bottomMenu.setVisibility(View.VISIBLE);
		deleteText.setBackgroundResource(R.drawable.delete); 
		clearText.setBackgroundResource(R.drawable.deleteall);        
		moreText.setBackgroundResource(R.drawable.more);
		
	}
	
	private void setListener(){
		homeLinear.setOnClickListener(mListener);
		deleteLinear.setOnClickListener(mListener);
		clearLinear.setOnClickListener(mListener);
		moreLinear.setOnClickListener(mListener);
		listview.setOnItemClickListener(new OnListViewListener());
		// 长按：离线查看收藏的药店
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> view, View v, int position, long id) {
				Intent intent = new Intent(CollectionStoredActivity.this, CollectionStoreDetaillActivity.class);
				// The row id is narrowed to int because CollectionStoreDetaillActivity reads it
				// with getIntExtra.
				intent.putExtra("_id", (int) id);
				startActivity(intent);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}
	
	View.OnClickListener mListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The ids keep the names of a shared layout: save is the delete button, msg clears
			// all, and near loads more.
			switch(v.getId()){
			case R.id.home:
				goHome();
				break;
			case R.id.save:
				deleteSelected();
				break;
			case R.id.msg:
				clear();
				break;
			case R.id.near:
				seeMoreInfo();
				break;
			}
		}
		
	};
	
	private void goHome(){
		Intent intent = new Intent();
		intent.setClass(CollectionStoredActivity.this,MainActivity.class);
		startActivity(intent);
	}
	
	private void deleteSelected() {
		// selection is set only by setView, which runs only when rows exist, so number is checked
		// before selection is used.
		if(number>0){
			if (selection.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_select), Toast.LENGTH_SHORT)
						.show();
			} else {

				boolean flag = false;
				for (int i = 0; i < selection.size(); i++) {
					// flag keeps only the result of the last delete, so the toast reports that
					// one.
					flag = manager.deleteStoreInfoByID(selection.get(i));
					System.out.println(selection.get(i) + " selection");
				}

				if (flag) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.delete_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.delete_fail), Toast.LENGTH_SHORT)
							.show();
				}
				
				// initView recounts. When nothing is left, setView still runs, so the list is
				// rebound to an empty cursor and no longer shows the deleted rows.
				initView();
				if(number==0){
					tv.setText(getString(R.string.noSavedStore));
					if (c != null) {
						c.close();
					}
					setView();

				}else{
					listViewStore();
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.no_select),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void clear(){
		if(number>0){
			manager.deleteAllStoreInfos();
			Cursor cursor = manager.findAllStoreInfos();
			number = cursor.getCount();
			cursor.close();
			// Success is shown only if the recount finds no rows; otherwise nothing is shown.
			if (number == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.delete_success),
						Toast.LENGTH_SHORT).show();
				tv.setText(getString(R.string.noSavedStore));
				if (c != null) {
					c.close();
				}
				setView();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.noSavedStore),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// shows one more page of stored shops
	private void seeMoreInfo(){
		// With 20 shops and n=1, 15<20, so n becomes 2 and setView asks for up to 30 rows, showing
		// all 20. The next press finds 30<20 false and shows the all_show message.
		if(n*limitNumber<number){
			n = n+1;
			if (c != null) {
				c.close();
			}
			setView();
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.all_show),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void listViewStore() {
		if (number == 0) {
			tv.setText(R.string.noSavedStore);
		} else {
			// The old cursor is closed before setView replaces it with a new query.
			tv.setText("您共收藏有" + number + "个 药店");
			if (c != null) {
				c.close();
			}
			setView();
		}
	}

	public void setView() {
		// Each page re-runs the query with the larger limit and replaces the adapter, so selection
		// then refers to the new adapter's list and earlier checks are dropped.
		c = manager.findLimitNumberOfStoreInfo(String.valueOf(n*limitNumber));
		String[] from = { "Store_name", "Store_address" };
		int[] to = { R.id.storageName, R.id.storageAddress };
		adapter = new CheckCursorAdapter(this, R.layout.store_item,
				c, from, to, R.id.store_check,
				"_id", R.id.storageImage,
				"Store_image", R.id.storageVIP,
				"Vip");
		selection = adapter.getSelectedItems();
		listview.setAdapter(adapter);
	}


	class OnListViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(CollectionStoredActivity.this,
					StoreDetailActivity.class);
			// getItem gives a Cursor at the clicked row, and its Store_id goes to
			// StoreDetailActivity as VIPID, whereas the long press sends the row id to the
			// saved-shop detail screen.
			Cursor c = (Cursor) adapter.getItem(position);
			int storeID = c.getInt(c
					.getColumnIndexOrThrow("Store_id"));
			Log.v("vipid", String.format("%1$d", storeID));
			intent.putExtra("VIPID", storeID);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		if (manager != null) {
			if(adapter != null){
				// Both the adapter's cursor and c are closed before the database. manager is set
				// to null so that the next onResume reopens it.
				adapter.cursor.close();
			}
			if (c != null) {
				c.close();
			}
			manager.closeDataBase();
			manager = null;
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
