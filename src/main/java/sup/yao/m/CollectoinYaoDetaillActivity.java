/*
 * Shows one saved drug picked by the "_id" intent extra, filling the text views from fixed column
 * positions of a single-row query. The picture is fetched over HTTP on a background thread and set
 * on the UI thread, with a placeholder when the URL lacks an image extension or the download
 * returns null. The database and cursor are opened in setView, closed in onPause and reopened in
 * onResume, so `mmanager` being non-null marks both as open. delete removes the row by the same id
 * and finishes back to the list, which rebinds itself in its own onResume.
 */
package sup.yao.m;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import sup.Biz.BaseActivity;
import sup.Biz.HttpAgent;
import sup.database.DatabaseManager;
import sup.yao.biz.constants.WeiBoContent;

/**
 * @说明：显示已收藏药品的详细信息。
 */
public class CollectoinYaoDetaillActivity extends BaseActivity{
	private DatabaseManager mmanager = null;								//数据库帮助类
	private Cursor mcursor = null;											//查询结果的集合
	private int _id;														//记录药的id
	private TextView yname;													//药品名称
	private TextView yprice;												//药品价格
	private TextView yrule;													//规格
	private TextView ydescription;											//说明
	private TextView ystore;												//店铺
	private TextView ycompany;												//生产厂家
	private ImageView yimage;												//药品图片
	private TextView ycontent;												//药品说明

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.yao_detail);
		
		MyApplication.getInstance().addActivity(this);						// 将当前Activity加入应用的Activity列表
		
		setTitleBar(getString(R.string.yao_detail));						// 设置标题条	
		
		initView();															// 初始化控件
		
		setView();															// 设置各个控件所显示的内容
		
	}

	/**
	 * @函数：initView
	 * @说明：初始化控件。
	 * @参数：无
	 * @返回值：无
	 */
	public void initView(){
		
		yname=(TextView) findViewById(R.id.yao_name);						//显示药品名称
		yrule=(TextView) findViewById(R.id.Rule);							//显示药品规格
		ycompany=(TextView) findViewById(R.id.yao_company);					//显示药品生产厂家
		yprice=(TextView) findViewById(R.id.yao_price);						//显示药品价格
		ydescription=(TextView) findViewById(R.id.yao_Description);			//显示药品说明
		ystore=(TextView) findViewById(R.id.yao_StoreName);					//显示药品出售的店铺名称
		yimage=(ImageView)findViewById(R.id.yao_image);						// 显示药品图片
		ycontent=(TextView) findViewById(R.id.yao_content);					// 显示药品内容详情

	}
	
	/**
	 * @函数：setView
	 * @说明：设置控件显示的内容。
	 * @参数：无
	 * @返回值：无
	 */
	public void setView(){
		
		
		if (mmanager == null) {												// manager为空，重新赋值，并且以可写入的接口访问数据库
			mmanager = new DatabaseManager(this);
			mmanager.openWritableDataBase();
		}
		
		// With no extra the id is 0.
		_id = getIntent().getIntExtra("_id", 0);							// 取出传递过来的id
		mcursor = mmanager.findYaoInfoByID(_id);							// 通过id查询收藏的药品
		
		// Column order is assumed: 1 name, 2 price, 3 rule, 4 company, 5 store, 6 description, 7
		// image URL, 9 content; column 8 is not read.
		mcursor.moveToFirst();												// 转移到相应位置，设置名字、价格、规格、生产厂家、店铺名称
		yname.setText(mcursor.getString(1));
		yprice.setText(mcursor.getString(2));
		yrule.setText(mcursor.getString(3));
		ycompany.setText(mcursor.getString(4));
		ystore.setText(mcursor.getString(5));
		ycontent.setText(Html.fromHtml(mcursor.getString(9)));
		// Joining the label with the Spanned result turns it into a plain string, so any HTML
		// styling in the description is dropped while ycontent keeps its styling.
		ydescription.setText(getString(R.string.Description) + Html.fromHtml(mcursor.getString(6)));
		
		final String imageUrl = mcursor.getString(7);										// 如果图片存在的话，设为显示图片
		// The URL only has to contain ".jpg" or ".png" somewhere; otherwise the placeholder is set
		// with no network call.
		if(!imageUrl.contains(".jpg") && !imageUrl.contains(".png"))		{
			yimage.setImageResource(R.drawable.nothing);					// 没有图片
		}
		else {
			new Thread() {													// 在后台线程获取图片，在界面线程显示
				public void run() {
					final Bitmap bmp = HttpAgent.getHttpImage(imageUrl);
					// Views may only be changed on the UI thread, so the bitmap is handed back
					// through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
			if (bmp != null) {												// 可获取到图片
				yimage.setImageBitmap(bmp);									// 设置该图片
			}
			else{
				yimage.setImageResource(R.drawable.nothing);				// 没有图片
			}
						}
					});
				}
			}.start();
		}
				
	}
	
	/**
	 * @函数：delete
	 * @说明：删除该详情项。
	 * @参数：无
	 * @返回值：无
	 */
	public void delete(){
		
		// Uses the id saved in setView; after finish the list screen's onResume recounts and
		// rebinds.
		boolean flag = mmanager.deleteYaoInfoByID(_id);						// 删除药品信息
		
		if (flag) {
			Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
		}
		
		finish();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// After onCreate, setView has already opened the database, so this branch runs only after
		// an onPause; the text views keep the values set in onCreate.
		if (mmanager == null) {												// onPause关闭了数据库，重新打开并查询
			mmanager = new DatabaseManager(this);
			mmanager.openWritableDataBase();
			mcursor = mmanager.findYaoInfoByID(_id);
		}
		
		MobclickAgent.onResume(this);										// 友盟统计
	}
	
	@Override
	protected void onPause() {												// 当任务被调到后台时被执行
		
		// mmanager and mcursor are both set in setView and again in onResume, so a non-null manager
		// means the cursor is open. The null check stops a second close on a later pause.
		if (mmanager != null) {
			mcursor.close();												// 关闭数据集合
			mcursor = null;
			mmanager.closeDataBase();										// 关闭数据库
			mmanager = null;												// 置为空				
		}
		
		super.onPause();
		MobclickAgent.onPause(this);										//友盟统计
	}

	@Override
	protected void onLocationChangedCompleted(double latitude, double longitude) {
		
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
