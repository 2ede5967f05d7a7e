/*
 * Shows a merchant's incoming messages in a list that can switch between pending and all messages,
 * open one message in a detail screen, or delete a batch of messages. onCreate finds the views,
 * attaches the adapter and the bottom buttons, then loads the pending list. NotSeeMsg and AllMsg
 * reset the page to 1 and build a request URL; nextPage fetches it on a background thread, and the
 * reply is parsed by setMessageList and loaded into the adapter on the UI thread. The flag field
 * records which list is showing, so the delete button can label the count. delete_item removes the
 * selected rows locally, then sends one delete request per row in the background.
 */
package sup.yao.m;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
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
 * 商户版短信列表
 * 
 */
public class MessListOfStoreActivity extends BaseActivity {

	private ImageView allSeeText;// 菜单栏全部信息按钮
	private TextView numberMsg = null;// 显示信息条数
	private TextView userName = null;// 顶部标题，显示商家的名字
	private ListView listView = null;// 短信列表显示
	private InquiryAdapter adapter = null;// 顾客列表显示数据适配器
	private ArrayList<Integer> selection = null;// 保存选中的列的本地id
	private LinearLayout deleteLinear = null; // 菜单栏删除按钮
	private LinearLayout noSeeLinear = null;// 菜单栏全部未读按钮
	private ImageView noSeeText = null;// 菜单栏全部未读按钮
	private LinearLayout allMsgLinear = null;// 菜单栏全部信息layout
	private LinearLayout bottomLayout = null;// 底部菜单栏layout
	private LinearLayout contentLinear = null;// 容纳list 的layout
	private ImageView deleteText = null;// 菜单栏删除按钮文字
	private String name = null;// 商家的名字
	/**
	 * Sent as userid in delete requests, while list requests use storeID instead.
	 */
	private int id = 0;// 登陆商家的id
	/**
	 * Page index sent as pi. NotSeeMsg and AllMsg both reset it to 1, which makes nextPage clear
	 * the list before filling it.
	 */
	private int page = 1;// 页数
	/**
	 * Set by the bottom buttons before they reload the list. Only the delete button reads it, to
	 * choose the label for the count text.
	 */
	private int flag = 0;// 标志当前列表，0 表示待回复的信息，1 表示全部信息
	private int storeID = 0;// 登录商家ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// The window feature request above has to come before this call, because Android rejects
		// window features requested after the content is set.
		setContentView(R.layout.message_recorder);
		// The order below matters: initView finds the views and reads the user, initAdapter
		// attaches the adapter that NotSeeMsg's result is appended to, and both menu steps use
		// views found in initView.
		MyApplication.getInstance().addActivity(this);

		// 显示短信的标题
		setTitleBar(getString(R.string.message_recorder));

		// 初始化
		initView();

		// 绑定短信列表的监听器
		initAdapter();

		// 获取未读短信并绑定到短信listview列表
		NotSeeMsg();

		// 设置底部工具栏
		setBottomView();

		// 绑定底部菜单栏的点击事件
		bottomMenuListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 初始化，获取相应的商户信息
		UserInfo ui = _app.getUserInfo();
		// Name, user id and store id come from the application's UserInfo. This must run before
		// any request, because the URLs embed id and storeID.
		name = ui.getUserName();
		id = ui.getUnID();
		storeID = ui.getStoreID();

		allMsgLinear = (LinearLayout) findViewById(R.id.homeLinear);// 菜单栏全部信息layout
		allSeeText = (ImageView) findViewById(R.id.firstMenu);// 菜单栏全部信息按钮
		noSeeLinear = (LinearLayout) findViewById(R.id.saveLinear);// 菜单栏全部未读按钮
		noSeeText = (ImageView) findViewById(R.id.secondMenu);// 菜单栏全部未读按钮
		deleteLinear = (LinearLayout) findViewById(R.id.shareLinear);// 菜单栏删除按钮
		deleteText = (ImageView) findViewById(R.id.thirdMenu);// 菜单栏删除按钮文字
		bottomLayout = (LinearLayout) findViewById(R.id.msgBottom);// 底部菜单栏layout
		numberMsg = (TextView) findViewById(R.id.numbeMsg);// 显示信息条数
		userName = (TextView) findViewById(R.id.message_name);// 顶部标题，显示商家的名字
		listView = (ListView) findViewById(R.id.message_list);// 短信列表显示
		selection = new ArrayList<Integer>();// 保存选中的列的本地id

		userName.setText(name);// 设置商家名字
	}

	// 设置页面高度
	private int computeHeight() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Height is the bottom of the visible window frame minus a fixed 155 pixels; for example,
		// a frame bottom of 800 gives 645.
		int height = (rect.bottom) - 155;
		return height;
	}

	// 设置底部菜单栏属性
	private void setBottomView() {
		bottomLayout.setVisibility(View.VISIBLE);// 底部菜单栏layout,默认可见

		// 底部栏删除按钮
		deleteText.setBackgroundResource(R.drawable.delete);

		// 底部栏新短信按钮
		noSeeText.setBackgroundResource(R.drawable.new_msg);

		// 底部栏所有短信按钮
		allSeeText.setBackgroundResource(R.drawable.msg_all);

		if (contentLinear != null) {
			// 设置添加商家布局的宽度和高度
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, computeHeight());
			contentLinear.setLayoutParams(lay);
		}
	}

	/**
	 * 绑定短信列表的listener
	 */
	private void initAdapter() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// 保存所有列表项每项的显示格式,包括标志，时间，标题，内容
		String[] fromCol = new String[] { "time", "userName", "title",
				"content", "id", "replyMsg" };
		// The key and view id arrays are kept in matching order, so each map key fills the view at
		// the same index: time goes to message_time, id to message_check and replyMsg to
		// messageReplyOrNo.
		int[] toCol = new int[] { R.id.message_time, R.id.UserName,
				R.id.msg_title, R.id.message_text, R.id.message_check,
				R.id.messageReplyOrNo };
		// The adapter starts with an empty list; rows arrive later through appendItem in nextPage.
		adapter = new InquiryAdapter(this, list, R.layout.message_item, fromCol,
				toCol, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mlistener);
	}

	// 绑定listView的listener
	// 短信列表点击，点击后查看短信的具体内容
	AdapterView.OnItemClickListener mlistener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// 获取相应的点击信息
			HashMap<String, Object> map = (HashMap<String, Object>) adapter
					.getListItem().get(arg2);
			// Copies the row's values into a bundle for the detail screen. id and UserId are held
			// as raw JSON values, so they are turned into ints through toString and parseInt.
			Bundle b = new Bundle();
			// 短信内容
			b.putString("Content", map.get("content").toString());
			// 短信时间
			b.putString("CreateTime", map.get("time").toString());
			// 短信标题
			b.putString("Title", map.get("title").toString());
			// 发送人
			b.putString("UserName", map.get("userName").toString());
			// 短信ID
			b.putInt("MessID", Integer.parseInt(map.get("id").toString()));
			// 短信类型
			b.putString("Style", MessListOfStoreActivity.this
					.getString(R.string.msgCome));

			// 回复内容
			b.putString("ReplyContent", map.get("ReplyContent").toString());

			// 发信用户ID
			b.putInt("UserID",
					Integer.parseInt(map.get("UserId").toString()));

			// The whole bundle travels as a single extra named bundle, so the detail screen has to
			// read it under that key.
			Intent intent = new Intent();
			intent.putExtra("bundle", b);
			intent.setClass(MessListOfStoreActivity.this,
					MessDetailOfStoreActivity.class);

			startActivity(intent);
		}
	};

	// 绑定底部菜单栏button click事件
	private void bottomMenuListener() {

		// 未读信息button click事件
		noSeeLinear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Set before reloading, so a later delete labels the count as pending messages.
				flag = 0;
				// 查看未读信息
				NotSeeMsg();
			}
		});
		// 所有信息button click事件
		allMsgLinear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Marks the all-messages list, so the delete count uses the msg_leave label.
				flag = 1;
				// 查看所有信息
				AllMsg();
			}
		});

		// 删除按钮
		deleteLinear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String state;
				// 显示信息的条数，0为待回复信息列表，1为全部信息列表
				if (flag == 0)
					state = getString(R.string.msg_notSee);
				else
					state = getString(R.string.msg_leave);
				// 点击删除按钮，进行删除短信操作
				delete_item(state);
			}
		});
	}

	/**
	 * 根据json字符串得到短信对象
	 * 
	 * @param json
	 *            String
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String, Object>> setMessageList(String json)
			throws JSONException {
		// 将json串保存在json数组中
		JSONArray jsArray = new JSONArray(json);
		// 获取json数组的长度
		int length = jsArray.length();
		// 保存短信内容
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Each JSON element becomes one row map, keyed by the names initAdapter binds, plus
		// ReplyContent and UserId, which only the click listener reads.
		for (int i = 0; i < length; i++) {
			// 获取第i个json对象
			JSONObject jsMessage = (JSONObject) jsArray.opt(i);
			// 将短信内容保存在对象中
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 保存短信时间
			map.put("time", jsMessage.get("CreateTime"));
			// 保存短信的ID
			map.put("id", jsMessage.get("ID"));
			// 保存短信标题
			map.put("title", jsMessage.get("Title"));

			String content = jsMessage.get("Content").toString();
			// 保存消息内容
			map.put("content", content);
			String userName = jsMessage.get("UserName").toString();
			// Sender names longer than 11 characters keep their first 11 characters plus three
			// dots, so a 15-character name becomes 14 characters.
			if (userName.length() > 11) {
				userName = userName.substring(0, 11) + "...";
			}
			// 保存发信人
			map.put("userName", userName);

			map.put("ReplyContent", jsMessage.get("ReplyContent"));
			map.put("UserId", jsMessage.get("UserId"));

			// A reply counts as present unless ReplyContent is empty or the literal text null,
			// which is what getString returns for a JSON null.
			if (!((jsMessage.getString("ReplyContent").equals("")) || (jsMessage
					.getString("ReplyContent").equals("null")))) {
				map.put("replyMsg", "已回复");
			} else {
				map.put("replyMsg", "未回复");
			}

			list.add(map);
		}
		return list;
	}

	// 获取未读信息
	public void NotSeeMsg() {
		// 将页数设置为1
		page = 1;

		// Count label for the pending list. This request sends scrope 0 and guid 0, and AllMsg
		// differs only by sending scrope -2.
		String state = getString(R.string.msg_notSee);
		String url = String
				.format("http://www.medshop.example/m/m.aspx?action=get_store_mess&storeID=%1$d&scrope=%2$d&pi=%3$d&guid=%4$d",
						storeID, 0, page, 0);
			// 根据页数获得相应的短信
			nextPage(url, state);
	}

	// 获取所有短信
	public void AllMsg() {
		// 将页数设置为1
		page = 1;

		// Same request as NotSeeMsg except for scrope -2 and the count label.
		String state = getString(R.string.msg_leave);
		String url = String
				.format("http://www.medshop.example/m/m.aspx?action=get_store_mess&storeID=%1$d&scrope=%2$d&pi=%3$d&guid=%4$d",
						storeID, -2, page, 0);
		// 根据页数获得相应的短信
			nextPage(url, state);
	}

	/**
	 * 根据页数返回短信列表（在后台线程获取，回到界面线程显示）
	 * 
	 * @param url
	 * @param state
	 */
	@SuppressWarnings("unchecked")
	private void nextPage(final String url, final String state) {
		// The network call runs off the UI thread. All adapter and view changes are posted back
		// through runOnUiThread, because Android views may only be touched from the UI thread.
		new Thread(new Runnable() {
			public void run() {
		final String json = _app.GetDataFromUrl(url);
		runOnUiThread(new Runnable() {
			public void run() {
		// On page 1, an empty JSON array clears the list and shows a no-messages text. On later
		// pages, an empty array only shows the all_show toast and keeps the existing rows.
		try {
		// 若为第一页
		if (page == 1) {
			// 当返回的短信列表不为空时
			if (!json.equals("[]")) {
				// 清除短信列表的所有数据
				adapter.getListItem().clear();
				// 保存json数据里面的短信内容
				ArrayList<HashMap<String, Object>> list = setMessageList(json);
				// 将此短信列表的数据绑定到listView列表
				adapter.appendItem(list);
				// 顶部的信息提示修改
				numberMsg.setText(state + getString(R.string.msg_numShow)
						+ adapter.getListItem().size());
				// 通知数据发生改变
				adapter.notifyDataSetChanged();
			}
			// 否则，信息列表为空
			else {
				// 清除短信列表的所有数据
				adapter.getListItem().clear();

				// 通知数据发生改变
				adapter.notifyDataSetChanged();

				// 顶部的信息提示修改
				numberMsg.setText("没有" + state);
			}
		} else {
			// 当返回的短信列表不为空时，不是第一页
			if (!json.equals("[]")) {
				// 保存json数据里面的短信内容
				ArrayList<HashMap<String, Object>> list = setMessageList(json);
				// 将此短信列表的数据绑定到listView列表
				adapter.appendItem(list);

				// 顶部的信息提示修改
				numberMsg.setText(state + getString(R.string.msg_numShow)
						+ adapter.getListItem().size());
				// 通知数据发生改变
				adapter.notifyDataSetChanged();
			}
			// 否则，信息列表为空
			else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.all_show), Toast.LENGTH_SHORT).show();
			}
		}
		} catch (JSONException e) {
			// A JSON parse failure leaves the adapter as it was and shows the netConn toast.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					getString(R.string.netConn), Toast.LENGTH_SHORT).show();
		}
			}
		});
			}
		}).start();
	}

	/**
	 * 删除选中列表项
	 * 
	 * @param state
	 */
	private void delete_item(String state) {
		// 获取选中的项
		selection = adapter.getSelection();
		// 删除短信链接，在后台线程提交
		final ArrayList<String> urls = new ArrayList<String>();
		// 有选中的项目
		if (!selection.isEmpty()) {
			// 获取所有短信列表
			ArrayList<HashMap<String, Object>> items = adapter.getItems();
			// 从后往前删，未删的行号不变
			Collections.sort(selection, Collections.reverseOrder());

			// 依次删除列表项的短信
			for (int i = 0; i < selection.size(); i++) {
				// 获取选中的短信
				HashMap<String, Object> item = items.get(selection.get(i));
				// 删除短信
				adapter.removeItem(selection.get(i));
				// 得到短信id
				int messId = Integer.parseInt(item.get("id").toString());
				// 删除短信链接
				String url = String
						.format("http://www.medshop.example/m/m.aspx?action=del_mess&userid=%1$d&messid=%2$d",
								id, messId);
				// The row map is read before removeItem, so its id is still available. Only URLs
				// are collected in this loop. With a selection of [1, 3] sorted to [3, 1], row 3
				// goes first, so row 1 keeps its position.
				urls.add(url);
			}
			// 清除选中信息列表的数据
			selection.clear();
			// 通知数据发生改变
			adapter.notifyDataSetChanged();
			// The list and count update at once, before the server answers; the responses only
			// decide which toast appears later.
			numberMsg.setText(state + getString(R.string.msg_numShow)
					+ items.size());
			new Thread(new Runnable() {
				public void run() {
			// On booleans, &= evaluates its right side every time, so every URL is requested even
			// after a failure. Success needs every response to be exactly 1.
			boolean deleted = true;
			for (String url : urls)
				deleted &= _app.GetDataFromUrl(url).equals("1");
			final boolean ok = deleted;
			runOnUiThread(new Runnable() {
				public void run() {
			// 判断是否每条都返回1，表示删除成功，否则删除失败
			if (ok) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.delete_success), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.delete_fail), Toast.LENGTH_SHORT)
						.show();
			}
				}
			});
				}
			}).start();
		} else {
			// With nothing selected, no request is built and only the no_select toast appears.
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_select), Toast.LENGTH_SHORT).show();
		}
	}

	// 友盟接口支持
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired on every screen so Umeng can track
		// sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Empty: this screen ignores location updates.
	 */
	@Override
	protected void onLocationChangedCompleted(double latitude,
			double longtitude) {

	}

	/**
	 * Returns null, because this screen provides no WeiBoContent.
	 */
	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
