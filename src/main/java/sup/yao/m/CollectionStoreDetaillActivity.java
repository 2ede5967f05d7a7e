/*
 * Shows one shop saved in the local database, picked by the integer "_id" extra, and lets the user
 * delete it or go home. onCreate binds the views; setView then opens the database, fills the text
 * fields from one cursor row and loads the shop picture in the background; bottomMenuListener
 * wires the two bottom buttons. The database is closed in onPause and reopened in onResume, and a
 * delete ends the screen.
 */
package sup.yao.m;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import sup.Biz.BaseActivity;
import sup.Biz.HttpAgent;
import sup.database.DatabaseManager;
import sup.yao.biz.constants.WeiBoContent;

public class CollectionStoreDetaillActivity extends BaseActivity {

	private TextView storeNameText = null;
	private TextView storeTelText = null;
	private TextView StoreMobleText = null;
	private TextView StoreEmailText = null;
	private TextView StoreDiscriptionText = null;
	private TextView StoreAddressText = null;
	private ImageView StoreImageView = null;
	private ImageView VIPimage = null;
	
	private LinearLayout homeLinear = null;
	private LinearLayout deleteLinear = null;
	private ScrollView contentView = null;
	
	private LinearLayout bottomLayout = null;
	private ImageView secondMenuText = null;
	private ImageView homeText = null;
	private int _id;
	
	private DatabaseManager mmanager = null;
	private Cursor mcursor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_detail);
		MyApplication.getInstance().addActivity(this);
		setTitleBar("药店收藏详情页");
		init_view();
		setView();
		bottomMenuListener();
	}
	
	public void init_view(){
		StoreImageView = (ImageView)findViewById(R.id.store_Image);
		storeNameText = (TextView)findViewById(R.id.store_Name);
		StoreMobleText = (TextView)findViewById(R.id.mobiphone);
		StoreEmailText = (TextView)findViewById(R.id.email);
		StoreDiscriptionText = (TextView)findViewById(R.id.storeDescription);
		storeTelText = (TextView)findViewById(R.id.tele);
		StoreAddressText = (TextView)findViewById(R.id.store_Address);
		VIPimage = (ImageView)findViewById(R.id.Vip_Image);
		secondMenuText = (ImageView)findViewById(R.id.secondMenu);
		
		homeLinear = (LinearLayout)findViewById(R.id.homeLinear);
		deleteLinear = (LinearLayout)findViewById(R.id.saveLinear);
		
		contentView = (ScrollView)findViewById(R.id.contentBody);
		bottomLayout = (LinearLayout)findViewById(R.id.StoreBottomMenu);
		
		homeText = (ImageView)findViewById(R.id.firstMenu);
	}
	
	
	private void setBottomView(){
		bottomLayout.setVisibility(View.VISIBLE);
		// The content area gets a fixed height from computeHeight, so the bottom menu made visible
		// just above stays on screen.
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, computeHeight()));
		
		secondMenuText.setBackgroundResource(R.drawable.delete); 
		homeText.setBackgroundResource(R.drawable.home);        
	}
	
	// visible screen height minus the space taken by title and bottom menu
	private int computeHeight(){
		// For example, a visible frame whose bottom is at 1280 pixels leaves 1125 pixels for the
		// content.
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.bottom - 155;
	}
	
	public void setView(){
		setBottomView();
		if(mmanager == null){
			mmanager = new DatabaseManager(this);
			mmanager.openWritableDataBase();
		}
		
		// A missing extra gives 0. The cursor is moved to its first row and read without a check,
		// so a row for that id must exist.
		_id = getIntent().getIntExtra("_id", 0);
		mcursor = mmanager.findStoreInfoByID(_id);
		mcursor.moveToFirst();
		// Columns are read by position in the row findStoreInfoByID returns: 1 name, 10 mobile, 9
		// email, 4 phone, 6 description, 5 address, 8 picture URL, 11 VIP flag.
		storeNameText.setText(mcursor.getString(1));
		StoreMobleText.setText(mcursor.getString(10));
		StoreEmailText.setText(mcursor.getString(9));
		storeTelText.setText(mcursor.getString(4));
		// The eight spaces indent the first line of the description.
		StoreDiscriptionText.setText("        " + mcursor.getString(6));
		StoreAddressText.setText(mcursor.getString(5));
		final String imageUrl  = mcursor.getString(8);
		int vip = mcursor.getInt(11);
		// Only a flag of exactly 1 shows the VIP badge; any other value leaves its visibility as
		// the layout sets it.
		if(vip==1){
			VIPimage.setVisibility(View.VISIBLE);
		}
		// The picture is fetched on a worker thread and shown on the UI thread.
		new Thread(){
			public void run(){
				// The URL is a final local so that the thread can still read it after setView
				// returns. Views may only be touched on the UI thread, hence runOnUiThread.
				final Bitmap bmp = HttpAgent.getHttpImage(imageUrl);
				runOnUiThread(new Runnable(){
					public void run(){
		// A failed download gives a null bitmap, and the nothing drawable is shown instead.
		if(bmp != null){
			StoreImageView.setImageBitmap(bmp);
		}else{
			StoreImageView.setImageResource(R.drawable.nothing);
		}
					}
				});
			}
		}.start();
	}
	
	
	private void bottomMenuListener(){
		
		homeLinear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CollectionStoreDetaillActivity.this, MainActivity.class);
				startActivity(intent);
			}
			
		});
		
		deleteLinear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				delete();
			}
			
		});
		
	}
	
	public void delete(){
		// The toast reports the delete's result, and the screen finishes either way, which leads
		// onPause to close the database.
		boolean flag = mmanager.deleteStoreInfoByID(_id);
		if(flag){
			Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
		}
		finish();
	}
	
	/**
	 * The cursor is closed before the database. Setting mmanager to null makes any repeat call do
	 * nothing; onResume opens the database again.
	 */
	private void closeDatabase(){
		if(mmanager != null){
			mcursor.close();
			mmanager.closeDataBase();
			mmanager = null;
		}
	}
	
	@Override
	protected void onPause() {
		closeDatabase();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database that onPause closed, so delete still works after a return. On the
		// first resume, setView has already opened it and this is skipped.
		if(mmanager == null){
			mmanager = new DatabaseManager(this);
			mmanager.openWritableDataBase();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lng) {
		
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

}
