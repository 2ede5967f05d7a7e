/*
 * Shows the logged-in customer's messages, paged from the server, with a detail view for each
 * message and batch deletion. onCreate finds the views, attaches an empty InquiryAdapter and loads
 * page 1. The more button increments page and calls nextPage, which fetches on a background thread
 * and appends the rows parsed by setMessageList on the UI thread. delete_item removes the selected
 * rows locally, then sends one delete request per row in the background and reports whether all of
 * them succeeded. The screen shares the message_recorder layout with the merchant list but maps
 * the bottom slots differently.
 */
package sup.yao.m;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

/**
 * 
 * 顾客版短信列表
 * 
 */
public class MessListOfUserActivity extends BaseActivity {
	private TextView numberMsg = null;// 信息条数
	private TextView userName = null;// 顶部标题，显示顾客的名字
	private ListView listView = null;// 信息显示列表
	private InquiryAdapter adapter = null;// 列表数据适配器
	private ArrayList<Integer> selection = null;// 保存选中的列表项的本地id
	private LinearLayout moreLinear = null;// 菜单栏查看更多layout
	private LinearLayout deleteLinear = null;// 菜单栏删除短信layout
	private LinearLayout bottomLayout = null;// 底部菜单栏layout	
	private ImageView deleteText = null; // 菜单栏删除短信按钮
	private ImageView moreText = null;// 菜单栏查看更多按钮	
	private String name = null;// 顾客的名字
	private int id = 0;// 登录顾客的id
	/**
	 * Page index sent as pi. It starts at 1 and only grows through the more button, so each page's
	 * rows are appended to those already shown.
	 */
	private int page = 1;// 分页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//使用自定义标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// Follows requestWindowFeature, because Android accepts window features only before the
		// content is set.
		setContentView(R.layout.message_recorder);
		
		//将设定添加在这一个Activity实例栈中	
		MyApplication.getInstance().addActivity(this);
		
		//显示短信的标题
		setTitleBar(getString(R.string.message_recorder));
		
		// Allocated here, although delete_item replaces it with the adapter's selection before
		// using it.
		selection=new ArrayList<Integer>();//构造了一个用于保存int对象的可动态扩展的数组
		
		//初始化
		initView();
		
		//绑定短信列表的listener
		initAdapter();
		
		//根据页数得到短信列表
			nextPage();
		
		
		//设置底部工具栏
		setBottomView();
		
		//绑定底部菜单栏的点击事件
		bottomMenuListener();
		
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		// In this layout the first slot (homeLinear, firstMenu) is delete and the second
		// (saveLinear, secondMenu) is more, the reverse of the merchant list's mapping.
		moreText=(ImageView)findViewById(R.id.secondMenu);//记载更多信息
		deleteLinear=(LinearLayout)findViewById(R.id.homeLinear);//删除
		moreLinear=(LinearLayout)findViewById(R.id.saveLinear);//加载更多
		bottomLayout=(LinearLayout)findViewById(R.id.msgBottom);//底部菜单栏
		deleteText=(ImageView)findViewById(R.id.firstMenu);//删除
		numberMsg=(TextView)findViewById(R.id.numbeMsg);//信息条数
		userName=(TextView)findViewById(R.id.message_name);//顾客的名字
		listView = (ListView) findViewById(R.id.message_list);
		
		//获取相应的顾客信息
		UserInfo ui = _app.getUserInfo();
		
		name = ui.getUserName();			
		id = ui.getUnID();
		
		userName.setText(name);
		
		//设置listview的高度
		setListViewHeight();
	}
	/**
	 * 设置底部菜单栏
	 */
	private void setBottomView(){
		bottomLayout.setVisibility(View.VISIBLE);//底部菜单栏layout,默认可见		
		//底部栏删除按钮	
		deleteText.setBackgroundResource(R.drawable.delete);
		//底部栏更多按钮
		moreText.setBackgroundResource(R.drawable.more);
	}
	
	public void setListViewHeight(){
		// Changes the list's existing layout params in place and sets them back so the new height
		// takes effect. listView must already be found, which is why initView calls this last.
		ViewGroup.LayoutParams lay = listView.getLayoutParams();
		lay.width=ViewGroup.LayoutParams.FILL_PARENT;
		lay.height=this.getHeightOfList();
		listView.setLayoutParams(lay);
	}
	//设置list的高度
	public int  getHeightOfList(){
		// 获取应用程序的高度
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);		
		// Visible frame bottom minus a fixed 240 pixels; a bottom of 800 gives a list height of
		// 560.
		int height = (rect.bottom) -240;
		return height;
	}
	
	
	/**
	 * 绑定短信listener
	 */
	private void initAdapter(){
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
		//保存所有列表项每项的显示格式,包括标志，时间，标题，内容
		String[] fromCol=new String[]{"time","title","StoreName","content","flag","id"};  
		// Runs parallel to fromCol: title goes to msg_title, StoreName to UserName, flag to
		// messageReplyOrNo and id to message_check.
		int[] toCol=new int[]{R.id.message_time,R.id.msg_title,R.id.UserName,R.id.message_text,
				R.id.messageReplyOrNo,R.id.message_check};
		adapter=new InquiryAdapter(this, list, R.layout.message_item, fromCol, toCol,null);
		
		//绑定数据与listView
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mListener);		
	}
	
	//绑定listView的listener 	
	//短信列表点击，点击后查看短信的具体内容
	AdapterView.OnItemClickListener mListener=new AdapterView.OnItemClickListener() {
		
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle=null;
			Intent intent=null;
			
			//获取点击的信息
			HashMap<String, Object> map=(HashMap<String, Object>)adapter.getListItem().get(arg2);
			bundle=new Bundle();
			
			//将短信内容保存在bundle中
			bundle.putString("Content", map.get("content").toString());
			//时间
			bundle.putString("CreateTime", map.get("time").toString());
			//标题
			bundle.putString("Title", map.get("title").toString());
			//商家名字
			bundle.putString("StoreName", map.get("StoreName").toString());
			//短信ID
			bundle.putInt("MessID", Integer.parseInt(map.get("id").toString()));
			//回复还是自发
			bundle.putString("style", getString(R.string.msgTo));
			
			// The Answer keys exist only when setMessageList found a non-empty ReplyContent. The
			// detail screen therefore gets reply extras only for answered messages.
			if (map.containsKey("AnswerContent")){				
				bundle.putString("AnswerContent", map.get("AnswerContent").toString());
				bundle.putString("AnswerTime", map.get("AnswerTime").toString());
				bundle.putString("AnswerTitle", map.get("AnswerTitle").toString());
			}	
			intent=new Intent();
			intent.putExtra("bundle", bundle);			
	    	intent.setClass(MessListOfUserActivity.this, MessDetailOfUserActivity.class);				   		
    		MessListOfUserActivity.this.startActivity(intent);
		}
	};
	
	// 绑定底部菜单栏button click事件
	private void bottomMenuListener() {
		// 底部更多按钮click事件
		moreLinear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

					// 转到下一页
					page++;
					// page is advanced before the request, so nextPage asks for the following page
					// and appends it to the current rows.
					nextPage();
			}
		});

		// 删除按钮
		deleteLinear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 点击删除按钮，进行删除短信操作
				delete_item();
			}
		});
	}
	/**
	 * 根据json字符串得到短信对象
	 * @param json
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws JSONException 
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String, Object>> setMessageList(String json) throws JSONException{
		//将json串保存在json数组中
		JSONArray jsArray = new JSONArray(json);
		
		//获取json数组的长度
		int length = jsArray.length();						
		//保存短信内容
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < length; i++) {
			// 获取第i个json对象
			JSONObject jsMessage = (JSONObject) jsArray.opt(i);
			// Only entries with a VipID above 0 become rows. Other entries are skipped, so the
			// count shown covers only the kept rows.
			if (jsMessage.getInt("VipID")>0){
				//将短信内容保存在对象中
				final HashMap<String, Object> map=new HashMap<String, Object>();
				//保存短信时间
				map.put("time", jsMessage.get("CreateTime"));
				//保存短信的ID
				map.put("id", jsMessage.get("ID"));
				//保存短信标题
				map.put("title", jsMessage.get("Title"));
				//保存短信内容
				String content=jsMessage.get("Content").toString();
				//保存商店名字
				String storeName = jsMessage.get("StoreName").toString();
				// Store names longer than 11 characters keep their first 11 characters plus three
				// dots.
				if(storeName.length()>11){
					storeName=storeName.substring(0,11)+"...";
				}
				map.put("StoreName",storeName);
				map.put("content", content);
				//保存是否有回复内容
				if (!((jsMessage.getString("ReplyContent").equals("")) ))
				{
					// Only an empty ReplyContent means no reply here. Otherwise the reply content,
					// time and title are kept under Answer keys for the click listener.
					map.put("AnswerContent",jsMessage.getString("ReplyContent"));
					map.put("AnswerTime",jsMessage.getString("ReplyTime"));
					map.put("flag","有回复");
					map.put("AnswerTitle",jsMessage.getString("ReplyTitle"));
				}
				else
				{
					map.put("flag","没有回复");
				}
				
				list.add(map);
			}			
		}
		return list;
	}
	
	/**
	 * 转到下一页的短信（在后台线程获取，回到界面线程显示）
	 */
	private void nextPage(){
		//获取用户的信息
		final String link = String.format("http://www.medshop.example/m/m.aspx?action=get_user_mess&uid=%1$d&pi=%2$d&status=-2",id,page);
		
		new Thread(new Runnable() {
			public void run() {
		// The fetch runs off the UI thread, and the result is handled inside runOnUiThread because
		// views must change on the UI thread.
		final String json=_app.GetDataFromUrl(link);
		runOnUiThread(new Runnable() {
			public void run() {
		try {
		// Page 1 is requested only from onCreate, so it appends without clearing. An empty page 1
		// shows msg_empty, while an empty later page only shows the all_show toast.
		if(page==1){ 
			if(!json.equals("[]")){
				
				//保存此类短信列表中的内容
				ArrayList<HashMap<String, Object>> list= setMessageList(json);
				
				//将短信列表的内容绑定到listView并显示
				adapter.appendItem(list);
				numberMsg.setText(getString(R.string.msgNumber)+adapter.getListItem().size());
				adapter.notifyDataSetChanged();//通知信息发生了改变
			}
			else{//若当前短信列表为空，则显示提示语句
				numberMsg.setText(getString(R.string.msg_empty));
			}			
		}
		else{//当翻页时
			if(!json.equals("[]")){				
				ArrayList<HashMap<String, Object>> list= setMessageList(json);
				adapter.appendItem(list);
				
				numberMsg.setText(getString(R.string.msgNumber)+adapter.getListItem().size());
				adapter.notifyDataSetChanged();					
			}
			else{//若当前短信列表为空，则显示提示语句
				Toast.makeText(getApplicationContext(), getString(R.string.all_show), Toast.LENGTH_SHORT).show();
			}
		}
		} catch (JSONException e) {
			// A parse error keeps the current rows and shows the netConn toast.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.netConn), Toast.LENGTH_SHORT).show();
		}
			}
		});
			}
		}).start();
	}
	
	private void delete_item(){
		selection=adapter.getSelection();//获取选中的列
		final ArrayList<String> urls=new ArrayList<String>();//删除请求，在后台线程提交
		if(!selection.isEmpty()){//有选中的项目			
			ArrayList<HashMap<String, Object>> items=adapter.getItems();
			// Example: a selection of [0, 2] becomes [2, 0], so row 2 is removed while row 0 still
			// sits at index 0.
			Collections.sort(selection, Collections.reverseOrder());//从后往前删，未删的行号不变
			
			//逐条删除短信
			for(int i=0;i<selection.size();i++){
				//获取选中的短信
				final HashMap<String, Object> item=items.get(selection.get(i));
				
				//在adapter中删除该短信数据
				adapter.removeItem(selection.get(i));
				
				//获取该短信ID
				final int messId=Integer.parseInt(item.get("id").toString());
				//目的：执行删除短信操作	
				final String url=String.format("http://www.medshop.example/m/m.aspx?action=del_mess&userid=%1$d&messid=%2$d"
						,id,messId);
				
				//提交删除
				urls.add(url);				
			}
			selection.clear();
			adapter.notifyDataSetChanged();
			// The count and the list update at once; the server's answers only decide which toast
			// appears later.
			numberMsg.setText(getString(R.string.msgNumber)+items.size());
			
			new Thread(new Runnable() {
				public void run() {
			boolean deleted=true;//每条都返回 1 才算删除成功
			// &= evaluates its right side every time, so every request is sent even after one
			// fails. Success means every response is exactly 1.
			for(String url : urls)
				deleted&=_app.GetDataFromUrl(url).equals("1");
			final boolean ok=deleted;
			runOnUiThread(new Runnable() {
				public void run() {
			//通知用户删除成功或者失败
			if(ok){
				Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			}
			else{//删除失败，进行提示
				Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
			}					
				}
			});
				}
			}).start();
		}
		else{//没有选择要删除的项目，则提示		
			Toast.makeText(getApplicationContext(), getString(R.string.no_select), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**** 友盟接口支持  ***/
	protected void onResume()
	{
		super.onResume();
	    // Paired with MobclickAgent.onPause below so Umeng can track this screen's sessions.
	    MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);  
	}
	
	

	@Override
	protected void onLocationChangedCompleted(double latitude, double longtitude) {

	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
