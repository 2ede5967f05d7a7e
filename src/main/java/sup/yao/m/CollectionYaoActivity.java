/*
 * Lists the favourite drugs saved in the local database, with check boxes for deleting some or all
 * of them. onResume rebuilds the screen each time: it counts the rows, looks up the views, binds a
 * cursor capped at n*limitNumber rows through CheckCursorAdapter, then wires the bottom menu and
 * list clicks. The row count `number`, the page counter `n` and the cursor `c` are shared by the
 * delete, clear and "more" actions, and each closes the old cursor before bindData opens a new
 * one. onPause closes the cursors and the database and nulls `manager`, so every query path
 * depends on getNumberInDatabase reopening it first.
 */
package sup.yao.m;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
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

/**
 * @说明：显示已收藏的药品。
 */
public class CollectionYaoActivity extends Activity{
	private CheckCursorAdapter adapter = null;							//适配器，将数据显示到列表中
	public DatabaseManager manager = null;								//数据库帮助类
	private TextView tv = null;											//文本视图，提示信息
	private ListView listview;											//列表视图
	/**
	 * Filled from the adapter on every bindData and read by deleteSelected as row ids; it stays
	 * null until the first bind.
	 */
	protected ArrayList<Integer> selection = null;						//记录被选中项的数组
	/**
	 * Starts at 1 and is only raised by seeMoreInfo; it is not reset in onResume, so a longer list
	 * stays long after returning to this screen.
	 */
	private int n = 1;													//n*limitNumber代表每次给列表中显示的条目数
	private final static int limitNumber = 15;							//每次给列表显示的条目数
	/**
	 * Refreshed by init_view and deleteAll; listView_yao, deleteSelected and seeMoreInfo branch on
	 * it.
	 */
	private int number = 0;												//收藏药品的个数
	private Cursor c = null;											//查询结果的集合
	
	
	private LinearLayout bottomMenu = null;								//底部菜单
	private LinearLayout homeLinear = null;								//返回主页菜单
	private LinearLayout deleteLinear = null;							//删除菜单
	private LinearLayout moreLinear = null;								//显示更多信息
	private LinearLayout clearLinear = null;							//清空列表
	
	private ImageView moreText = null;									//显示更多信息
	private ImageView clearText = null;									//清空列表
	private ImageView deleteText = null;								//删除所选项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		MyApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.save_yao_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);										// 友盟统计
		
		init_view();														// 初始化界面控件
		listView_yao();														// 显示收藏的药品列表条目
		setBotomView();														// 显示底部菜单图片
		setListener(); 														// 设置监听器
		
	}
	
	/**
	 * @函数：init_view
	 * @说明：初始化主界面控件。
	 * @参数：无，将初始化好的控件直接赋值给全局变量
	 * @返回值：无
	 */
	public void init_view(){
		
		// Must run before listView_yao because it reopens `manager`, which onPause set to null and
		// which bindData queries.
		number = getNumberInDatabase();										// 获取收藏药品的个数
		
		init_bottomeView();													// 初始化底部菜单

		tv = (TextView) findViewById(R.id.tv);								// 获取文本视图控件并赋值
		listview = (ListView) findViewById(R.id.slistview);					// 获取列表控件并赋值

	}
	
	/**
	 * @函数：getNumberInDatabase
	 * @说明：查询数据库中收藏药品的个数，数据库未打开时先打开。
	 * @参数：无
	 * @返回值：从数据库中查询到的记录数量
	 */
	private int getNumberInDatabase(){
		
		// Null on the first resume and after every onPause.
		if (manager == null) {												// manager为空的话，重新给其赋值
			manager = new DatabaseManager(this);
			manager.openWritableDataBase();
		}
		
		// The full query is used only for its count and is closed at once.
		Cursor dcursor = manager.findAllYaoInfos();							// 查询所有的数据
		int number = dcursor.getCount();									// 获取数据集合的数量并赋值
		dcursor.close();													// 关闭数据集合
		
		return number;
	}
	
	/**
	 * @函数：init_bottomeView
	 * @说明：初始化底部菜单。
	 * @参数：无，将初始化好的控件直接赋值给全局变量
	 * @返回值：无
	 */
	private void init_bottomeView()
	{
		
		bottomMenu = (LinearLayout)findViewById(R.id.bottomYaoMenu);		// 底部主界面框
		
		homeLinear= (LinearLayout)findViewById(R.id.home);					// 首页button
		deleteLinear= (LinearLayout)findViewById(R.id.save);				// 删除button
		clearLinear= (LinearLayout)findViewById(R.id.msg);					// 清空button
		moreLinear= (LinearLayout)findViewById(R.id.near);					// 更多button
		
		deleteText = (ImageView)findViewById(R.id.FavoriteBtn);				// 删除图片
		clearText = (ImageView)findViewById(R.id.MessBtn);					// 清空图片
		moreText = (ImageView)findViewById(R.id.MapBtn);					// 更多信息图片
		
	}
	
	/**
	 * @函数：setBotomView
	 * @说明：底部菜单ImageView赋值。
	 * @参数：无
	 * @返回值：无
	 */
	private void setBotomView()
	{
		bottomMenu.setVisibility(View.VISIBLE);								// 显示主界面底部菜单框
		deleteText.setBackgroundResource(R.drawable.delete);				// 删除按钮
		clearText.setBackgroundResource(R.drawable.deleteall);				// 清空按钮
		moreText.setBackgroundResource(R.drawable.more);									// 更多按钮
		
	}
	
	/**
	 * @函数：setListener
	 * @说明：给控件设置监听器。
	 * @参数：无
	 * @返回值：无
	 */
	private void setListener()
	{
		
		homeLinear.setOnClickListener(mListener);							// 首页button--LinearLayout
		deleteLinear.setOnClickListener(mListener);							// 删除button--LinearLayout
		clearLinear.setOnClickListener(mListener);							// 清空button--LinearLayout
		moreLinear.setOnClickListener(mListener);							// 更多button--LinearLayout
		listview.setOnItemClickListener(new OnListViewListener());			// 列表项监听器
		
	}
	
	/**
	 * @函数：mListener
	 * @说明：给一些控件设置监听。
	 * @参数：OnClickListener(控件状态改变监听)
	 * @返回值：无
	 */
	View.OnClickListener mListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.home:												// 首页button--LinearLayout
					goHome();
					break;
				case R.id.save:												// 删除button--LinearLayout
					deleteSelected();
					break;
				case R.id.msg:												// 清空button--LinearLayout
					deleteAll();
					break;
				case R.id.near:												// 更多button--LinearLayout
					seeMoreInfo();
					break;
			}
		}
	};
	
	/**
	 * @函数：getHeightOfList
	 * @说明：获取列表的高度。
	 * @参数：无
	 * @返回值：界面的高度减去上下边栏的高度
	 */
	public int getHeightOfList(){
		Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The result is the visible frame's bottom minus a fixed 205, e.g. a bottom of 800 gives
        // 595.
        return rect.bottom - 205;											// 减去头部和底部菜单栏的高度
	}
	
	/**
	 * @函数：listView_yao
	 * @说明：显示收藏的药品列表。
	 * @参数：无
	 * @返回值：无
	 */
	public void listView_yao() {
		
		// With zero rows bindData is skipped, so `adapter` and `selection` keep their earlier
		// values (null on a first visit).
		if (number == 0) {													// 如果个数为零，显示相应提示
			tv.setText(getString(R.string.noSavedYao));
		}
		else{
			tv.setText("您共收藏有" + number + "个 药品");
			// Closed here because bindData replaces `c` with a new cursor.
			if (c != null) {												// 如果原先结果集不为为空，关闭
				c.close();
			}
			
			bindData();														// 绑定数据，显示到列表中
		}
		
	}
	
	/**
	 * @函数：bindData
	 * @说明：绑定数据，显示到列表中。<p>  若需更改查询条目请更改findLimitNumberOfYaoInfo方法；若更改列表条目查看请更改yao_item界面布局文件
	 * @参数：无
	 * @返回值：无
	 */
	public void bindData() {
		
		// The row cap is passed as a string: n=1 gives "15", n=2 gives "30".
		c = manager.findLimitNumberOfYaoInfo(String.valueOf(n*limitNumber));// 查询符合条件的数据
		
		String[] from = new String[] { "yao_name",
				"yao_price", "yao_rule", "yao_store"									// 对应的列名
		};
		
		int[] to = new int[] { R.id.s_Name, R.id.s_Price,
				R.id.s_Rule, R.id.s_StoreName											// 布局控件ID
		};
		
		// The _id column is passed with the check box view; selection entries are later handed
		// to deleteYaoInfoByID as ids.
		adapter = new CheckCursorAdapter(this, R.layout.yao_item, c, from, to, R.id.s_check,
				"_id",R.id.s_Image,"yao_image",R.id.s_vipImage,"yao_vip");	// 数据填充适配器
		
		// Re-read on every bind so deleteSelected sees the ticks of the adapter now on screen.
		selection = adapter.getSelectedItems();								// 获取选中项的id数组
		listview.setAdapter(adapter);										// 绑定适配器
	}
	
	
	/**
	 * @函数：goHome
	 * @说明：进入应用主页面。
	 * @参数：无
	 * @返回值：无
	 */
	private void goHome()
	{		
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * @函数：deleteSelected
	 * @说明：删除选中项的药品。
	 * @参数：无
	 * @返回值：无
	 */
	private void deleteSelected()
	{
		
		// `number` is checked before `selection`, which is still null if no bind has happened yet.
		if (number > 0) {													// 当前列表中存在记录
			
			if (selection.isEmpty()) {										// 列表中无选中项，提示用户选择
				Toast.makeText(getApplicationContext(), getString(R.string.no_select),
						Toast.LENGTH_SHORT).show();
			}
			else {
				boolean flag = false;										// 删除操作的返回结果
				// Only the last call's result stays in flag, so with three ticked ids the toast
				// reflects the third deletion alone.
				for (int i = 0; i < selection.size(); i++) {				// 循环删除被选中项的记录
					flag = manager.deleteYaoInfoByID(selection.get(i));		// 对于ArrayList，size（）是它的当前已保存值的数量

				}
				if (flag) {													// 根据结果显示相应提示信息
					Toast.makeText(getApplicationContext(), getString(R.string.delete_success),
							Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(getApplicationContext(), getString(R.string.delete_fail),
							Toast.LENGTH_SHORT).show();
				}
				
				// Recounts the rows into `number`; the branch below picks the message and
				// rebinding from the new count.
				init_view();												// 刷新界面

				if (number == 0) {											// 列表中无记录，显示相应提示，关闭数据集合，绑定数据
					tv.setText(getString(R.string.noSavedYao));
					if (c != null) {
						c.close();
					}
					// Binding even at zero rows swaps in a fresh adapter, so the list empties and
					// old ticks are dropped.
					bindData();
				}
				else{													
					listView_yao();											// 重新显示列表
				}
			}

		}
		else {																// 当前列表中没有记录
			Toast.makeText(getApplicationContext(), getString(R.string.no_select),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * @函数：deleteAll
	 * @说明：清空列表记录。
	 * @参数：无
	 * @返回值：无
	 */
	private void deleteAll()
	{
		
		if (number > 0) {													// 当前列表中存在记录
			manager.deleteAllYaoInfos();									// 清空全部记录
			
			// The count is read back from the database, not assumed zero; if rows remain, no toast
			// is shown and the list is left as it was.
			Cursor cursor = manager.findAllYaoInfos();						// 获取记录
			number = cursor.getCount();										// 获取当前记录条数
			cursor.close();													// 关闭数据集合
			
			if (number == 0) {												// 全部删除成功，显示相应提示，刷新列表
				Toast.makeText(getApplicationContext(), getString(R.string.delete_success),
						Toast.LENGTH_SHORT).show();
				
				tv.setText(getString(R.string.noSavedYao));					// 设置显示信息，关闭数据集合，重新绑定数据

				if (c != null) {
					c.close();
				}
				bindData();
			}
				
		}
		else{																// 当前列表中没有记录，提示用户
			Toast.makeText(getApplicationContext(), getString(R.string.noSavedYao),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * @函数：seeMoreInfo
	 * @说明：查看更多数据。
	 * @参数：无
	 * @返回值：无
	 */
	private void seeMoreInfo()
	{
		
		// Example: number=40, n=2 gives 30<40, so n becomes 3 and the cap 45; the next tap finds
		// 45≥40 and shows the all-shown toast.
		if (n * limitNumber < number) {										// 还有未显示的记录
			n++;

			if (c != null) {
				c.close();
			}
			bindData();														// 绑定数据，显示列表
		}
		else{																// 已全部显示
			Toast.makeText(getApplicationContext(), getString(R.string.all_show),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onPause() {												// 当任务被调到后台时被执行
		// A non-null manager means onResume ran; the cursors are closed before the database they
		// read from.
		if (manager != null) {
			
			if (adapter != null) {											// 关闭数据集合
				adapter.cursor.close();
			}
			
			if (c != null) {												// 关闭数据集合
				c.close();
			}
			
			manager.closeDataBase();										// 关闭数据库
			manager = null;													// 置为空
		}
		
		super.onPause();
		MobclickAgent.onPause(this);										// 友盟统计
	}
	
	class OnListViewListener implements android.widget.AdapterView.OnItemClickListener {

		/* 传入Adapter中的数据集合中数据的ID 
		 * @函数：onItemClick
		 * @说明：点击列表项，显示对应收藏详情。
		 * @参数：AdapterView view， View arg1，int position，long id
		 * @返回值：无
		 */
		
		public void onItemClick(AdapterView<?> view, View arg1, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(CollectionYaoActivity.this, CollectoinYaoDetaillActivity.class);
			// The row id from the adapter is cast to int; the detail screen reads it under "_id"
			// with 0 as default.
			intent.putExtra("_id", (int)id);
			startActivity(intent);
			
		}//end onItemClick()

	}//end OnListViewListener
}
