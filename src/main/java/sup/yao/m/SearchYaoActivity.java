/*
 * Drug search screen. It reads a keyword and a manufacturer filter and builds a GB2312-encoded
 * query URL. A background thread fetches JSON and hands it to mHandle as an ASYN_RESULT message;
 * ParseJsonData turns such JSON into row maps for InquiryAdapter. In everyday-price mode the query
 * is location-based and first runs from onLocationChangedCompleted; in ordinary mode the screen
 * only works inside the tab host. A second thread fetches a news headline, which comes back
 * through h to BindNews. Rows can be added to the shared yaoList cart; when logged out, both cart
 * actions open login with request code 10, and onActivityResult restores the search terms and
 * queries again.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.HttpAgent;
import sup.Biz.YaoBaseActivity;
import sup.common.InquiryAdapter;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.NewsInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.biz.module.NewsActivity;
import sup.yao.m.config.WebUrlInterface;

/**
 * 类名称：SearchYaoActivity
 * 类描述：搜索药品Activity
 */
@SuppressLint("DefaultLocale")
public class SearchYaoActivity extends YaoBaseActivity {
	protected ProgressDialog _progress;
	/**
	 * Static counter bumped in onCreate, onStart, onPause and onResume, and shared by every
	 * instance; it is only read by the log call in onStart.
	 */
	static int falg = 0;
	private ImageView _adView;
	protected MyApplication mApp;
	/**
	 * Last headline parsed by h; it stays null until a keyword search returns news.
	 */
	NewsInfo ni = null;
	/**
	 * Built on the thread that creates the activity, so message 1 and any runnable posted here run
	 * on the UI thread; message 1 carries the raw news JSON under "data".
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				String data = m.getData().getString("data");
				// An empty string, "[]" or "null" all mean no news, so the headline area keeps its
				// previous content.
				if (!data.equals(null) && !data.equals("")
						&& !data.equals("[]") && !data.equals("null")) {
					ni = new NewsActivity().ParseNewsInfo(data);
					BindNews(ni);
				}
				break;
			default:
				break;
			}
		}
	};

	protected OnClickListener showShopCartListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Logged out: the last searched key and scqyKey go to login so they can return through
			// onActivityResult; MESS is EINQ in everyday-price mode and INQ otherwise.
			if (!_app.loginState) {
				Intent intent = new Intent();
				intent.setClass(SearchYaoActivity.this, MemeberLogin.class);
				intent.putExtra("key", key);
				intent.putExtra("scqyKey", scqyKey);
				if (_isEveryDayPrice) {
					intent.putExtra("MESS", "EINQ");
				} else {
					intent.putExtra("MESS", "INQ");
				}
				startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent();
				// The cart list is handed to the application object before ShopCartActivity
				// starts.
				mApp.setYaoList(yaoList);
				intent.setClass(SearchYaoActivity.this, ShopCartActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	long exitTime = 0;
	private Button btn = null;
	private TextView OrderMarker = null;
	private EditText keyText = null;
	private String key = "";
	private String scqyKey = "";
	/**
	 * Taken from the "EveryDay" extra; it selects the title, the query URL, the row layout and
	 * when the first load happens.
	 */
	private Boolean _isEveryDayPrice = false;
	/**
	 * True for the automatic load in onStart (default=1 in the URL); set false by the search
	 * button (default=0).
	 */
	private boolean _isDefault = false;

	// 加入购物车：未登录时跳转到登录页面
	private OnClickListener onAddShopCartlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the title-bar cart button, this reads both edit texts at tap time, so
			// unsubmitted input is also carried to login.
			if (!_app.loginState) {
				key = ((EditText) findViewById(R.id.keyword)).getText()
						.toString().trim();
				scqyKey = ((EditText) findViewById(R.id.keyscqy)).getText()
						.toString().trim();
				Intent intent = new Intent();
				intent.putExtra("key", key);
				intent.putExtra("scqyKey", scqyKey);
				intent.setClass(SearchYaoActivity.this, MemeberLogin.class);
				if (_isEveryDayPrice) {
					intent.putExtra("MESS", "EINQ");
				} else {
					intent.putExtra("MESS", "INQ");
				}
				startActivityForResult(intent, 10);
			} else {
				// The button tag is expected to be a row map from ParseJsonData. A null tag adds
				// nothing, but the badge and toast below still update.
				Map yaoMap = (Map) v.getTag();
				if (yaoMap != null) {
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("ID", yaoMap.get("YaoID"));
					m.put("Name", yaoMap.get("YaoName"));
					m.put("Rule", yaoMap.get("YaoRule"));
					m.put("Company", yaoMap.get("YaoCompany"));
					m.put("Count", 1);
					m.put("YaoImg", yaoMap.get("YaoImage"));
					// 同一药品（ID 相同）只加一次，购物车里改过的数量不算
					Boolean bo = false;
					// Linear scan by ID. Example: the cart holds IDs 5 and 7 and row 7 is tapped,
					// so bo is true, nothing is added and the badge stays at 2.
					for (HashMap<String, Object> y : yaoList)
						bo |= m.get("ID").equals(y.get("ID"));
					if (!bo) {
						yaoList.add(m);
					}
				}
				// The badge counts distinct items, not the sum of Count.
				String label = String.format("%d", yaoList.size());
				OrderMarker.setText(label);
				OrderMarker.setVisibility(View.VISIBLE);
				Toast.makeText(SearchYaoActivity.this,
						"已经添加到购物车，点击购物车提交！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentTemp = getIntent();
		_isEveryDayPrice = intentTemp.getBooleanExtra("EveryDay", false);

		if (_isEveryDayPrice) {
			// requestWindowFeature has to come before setContentView, and setFeatureInt after it,
			// for the custom title bar to apply.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.yao_search);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			setTitleBar("附近特价");
		} else {
			// Opened outside the tab host, the screen starts MainActivity on tab 0 and returns
			// before setContentView, so no view below is bound.
			Boolean b = intentTemp.getBooleanExtra("IS_IN_TABHOST", false);
			if (!b) {
				Intent tabHostIntent = new Intent();
				tabHostIntent.setClass(this, MainActivity.class);
				tabHostIntent.putExtra("INDEX_TABS", 0);
				tabHostIntent.putExtra("EveryDay", false);
				startActivity(tabHostIntent);
				return;
			}
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.yao_search);
		}

		MyApplication.getInstance().addActivity(this);

		// 设置搜索按钮事件
		keyText = (EditText) findViewById(R.id.keyword);
		btn = (Button) findViewById(R.id.search_Yao);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing focus fires the focus listener below, which hides the soft keyboard.
				if (keyText.isFocused()) {
					keyText.clearFocus();
				}
				key = ((EditText) findViewById(R.id.keyword)).getText()
						.toString().trim();
				scqyKey = ((EditText) findViewById(R.id.keyscqy)).getText()
						.toString().trim();
				// _progress is created at the end of onCreate, so it exists by the time a click
				// can arrive.
				_progress.show();
				_isDefault = false;
				getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
			}
		});

		keyText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		_adView = (ImageView) findViewById(R.id.adView);
		_adView.setImageResource(R.drawable.search_yao_big_ad);
		_adView.setVisibility(View.VISIBLE);

		mIsGPS = true;
		falg++;

		// Created after the listeners; onStart checks it for null before showing it.
		_progress = new ProgressDialog(this); // 初始化加载进度条
		_progress.setTitle("医药通");
		_progress.setMessage("正在加载数据...");
		_progress.setIcon(R.drawable.logo);
		_progress.setIndeterminate(true);
		mApp = _app;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every time the screen becomes visible, page 1 reloads in default mode with the current
		// key and scqyKey.
		_isDefault = true;
		if (_progress != null) {
			_progress.show();
		}
		getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
		falg++;
		Log.v("WD_YaoonStart", String.valueOf(falg));
	}

	protected void BindTitleBtn(ImageButton shopCartBtn, TextView orderMarker,
			TextView titleLable) {
		// In everyday mode only the title text is set; the cart button stays hidden and
		// OrderMarker is left unchanged.
		if (_isEveryDayPrice) {
			titleLable.setText("附近特价");
		} else {
			if (shopCartBtn != null) {
				shopCartBtn.setVisibility(View.VISIBLE);
				shopCartBtn.setBackgroundResource(R.drawable.order_car_btn);
				OrderMarker = (TextView) findViewById(R.id.OrderMarker);
				shopCartBtn.setOnClickListener(showShopCartListener);
			}
			// The passed orderMarker replaces the view looked up just above, even when it is null.
			OrderMarker = orderMarker;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent d) {
		switch (requestCode) {
		case 10:
			// A cancelled login returns no data intent, so reading extras from d is skipped.
			if (resultCode == RESULT_CANCELED) break;//退出登录页：没有返回数据
			// Fills both search fields from the returned extras, then queries page 1.
			String key = d.getStringExtra("key");
			String scqykey = d.getStringExtra("scqykey");
			((EditText) findViewById(R.id.keyword)).setText(key);
			((EditText) findViewById(R.id.keyscqy)).setText(scqykey);
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.show();
			getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
			dialog.dismiss();
			break;
		}
		super.onActivityResult(requestCode, resultCode, d);
	}

	@Override
	protected void onPause() {
		super.onPause();
		falg++;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 询购提交后购物车已清空，角标也不再显示
		if (OrderMarker != null && yaoList.isEmpty())
			OrderMarker.setVisibility(View.GONE);
		falg++;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onLocationChangedCompleted(final double lat, final double lon) {
		// Everyday-price queries need coordinates, so their first page loads only after a location
		// fix, through the base getDataAndBind.
		if (_isEveryDayPrice) {
			_progress.show();
			super.getDataAndBind(1, WebUrlInterface.AppSetting.pageSize);
		}
		// 广告在后台线程下载，回到界面线程显示
		new Thread(new Runnable() {
			public void run() {
		// LoadAdImage runs on the worker thread, and BindAdFliper is posted to h so it runs on the
		// UI thread.
		LoadAdImage(lat, lon);
				h.post(new Runnable() {
					public void run() {
		BindAdFliper();
					}
				});
			}
		}).start();
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		// Returns null, so this screen supplies no share content.
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void InitListViewAndAdapter(
			ArrayList<HashMap<String, Object>> mapData) {
		// List_Yao 需要显示的数据字段
		String[] from = new String[] { "YaoImage", "IsVip", "YaoName",
				"StoreName", "YaoPrice", "YaoRule", "YaoCompany",
				"yaoNearImage", "addOrder", "distance", "Title" };
		// Parallel to from: the i-th key binds to the i-th view ID, for example "distance" to
		// R.id.Distance.
		int[] to = new int[] { R.id.YaoImage, R.id.yaoVipImage, R.id.YaoName,
				R.id.yStoreName, R.id.YaoPrice, R.id.YaoRule, R.id.YaoFactory,
				R.id.yao_nearButton, R.id.AddOrder, R.id.Distance,
				R.id.YaoTitle };
		if (_isEveryDayPrice) {
			_adapter = new InquiryAdapter(this, mapData,
					R.layout._list_yao_everyday, from, to,
					onAddShopCartlistener);
		} else {
			_adapter = new InquiryAdapter(this, mapData, R.layout._list_yao,
					from, to, onAddShopCartlistener);
		}
		_adapter.mIsEveryDay = _isEveryDayPrice;
		mListView = (ListView) findViewById(R.id.yaolistview);
	}

	@Override
	protected void bindListViewCustomerListener(ListView v) {
		// Touching the list clears keyboard focus; returning false still lets the list scroll and
		// handle clicks.
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (keyText.isFocused()) {
					keyText.clearFocus();
				}
				return false;
			}
		});
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void SearchDataNext(int pageIndex, int pageSize) {
		// Any search, including the automatic one, hides the large ad image.
		_adView.setVisibility(View.GONE);

		// News is fetched only for page 1 with a non-empty keyword, so paging never fetches the
		// headline again.
		if (!key.equals("") && pageIndex == 1) {
			Runnable newsR = new Runnable() {

				@Override
				public void run() {
					try {
						// The key and the sort label are GB2312-encoded and id is fixed at 0.
						String url = String
								.format("http://www.medsearch.example/m/m2.aspx?action=get_newsinfo_key&key=%1$s&id=%2$d&sort=%3$s",
										URLEncoder
												.encode(key, "GB2312"),
										0, URLEncoder
												.encode("应用软广告",
														"GB2312"));
						String data = _app.GetDataFromUrl(url);

						Bundle b = new Bundle();
						b.putString("data", data);
						Message m = h.obtainMessage();
						m.what = 1;
						m.setData(b);
						h.sendMessage(m);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			};
			Thread th = new Thread(newsR);
			th.setPriority(Thread.MAX_PRIORITY);
			th.start();

		}

		// 启动线程获取数据
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					int isdef = 1;
					if (!_isDefault) {
						isdef = 0;
					}
					String urlPat = "";
					if (_isEveryDayPrice) {
						// Positional indices let arguments differ from URL order: %6$s prints the
						// boolean every flag as "true" and %7$d the distance 1000000, while lat
						// and lon use %f with six decimals.
						urlPat = String
								.format("http://www.medsearch.example/m/m.aspx?action=search_near_yao&yaoname=%1$s&scqy=%2$s&pi=%3$d&lat=%4$f&lon=%5$f&distance=%7$d&every=%6$s",
										URLEncoder.encode(key,
												"GB2312"), URLEncoder.encode(
												scqyKey, "GB2312"), pageIndex,
												_app.lat, _app.lon, _isEveryDayPrice, 1000000);

					} else {
						urlPat = String
								.format("http://www.medsearch.example/m/m.aspx?action=search_yao&key=%1$s&scqy=%2$s&pi=%3$d&default=%4$s",
										URLEncoder.encode(key,
												"GB2312"), URLEncoder.encode(
												scqyKey, "GB2312"), pageIndex,
										isdef);
					}

					// Blocking network call on this worker thread; the reply string goes to
					// mHandle unchanged.
					String data = _app.GetDataFromUrl(urlPat);
					Bundle b = new Bundle();
					b.putString("data", data);
					Message m = mHandle.obtainMessage();
					m.what = ASYN_RESULT;
					m.setData(b);
					mHandle.sendMessage(m);
					if (_progress != null) {
						_progress.dismiss();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					_progress.dismiss();
				}
			}
		};
		Thread thread = new Thread(r);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
		if (data != null) {
			// "[]" shows a hint toast, but parsing continues and returns an empty list.
			if (data.equalsIgnoreCase("[]")) {
				Toast.makeText(SearchYaoActivity.this,
						"没有找到？请到 购物车备注栏 发布您的求购信息，会有药店来联系您！", Toast.LENGTH_LONG)
						.show();
			}
		}

		// Formats kilometres with three decimals.
		DecimalFormat df = new DecimalFormat("#0.000");
		ArrayList<HashMap<String, Object>> yaoList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject yaoInfo = (JSONObject) jsonArray.opt(i);
				HashMap<String, Object> yaoMap = new HashMap<String, Object>();

				// 判断是否是图片
				String imageUrl = yaoInfo.get("YaoImage").toString();
				// Only values containing .jpg, .png or .gif become full image URLs; anything else
				// maps to a placeholder drawable resource ID.
				if (imageUrl.contains(".jpg") || imageUrl.contains(".png")
						|| imageUrl.contains(".gif")) {
					String Url = "http://www.medsearch.example/admin/AdminPage/"
							+ imageUrl;
					yaoMap.put("YaoImage", Url);
				} else {
					yaoMap.put("YaoImage", R.drawable.nothing);
				}

				yaoMap.put("YaoID", yaoInfo.get("ID"));

				String  name = yaoInfo.getString("Name");

				yaoMap.put("Title", yaoInfo.get("Title"));
				yaoMap.put("YaoName", name);
				yaoMap.put("YaoRule", yaoInfo.get("Format"));
				yaoMap.put("StoreName", yaoInfo.get("StoreName"));
				yaoMap.put("YaoDiscription", yaoInfo.get("YaoDiscription"));
				yaoMap.put("YaoCompany", yaoInfo.get("YaoCompany"));
				// addOrder also holds the ID and binds to the add button.
				yaoMap.put("addOrder", yaoInfo.get("ID"));
				yaoMap.put("yaoNearImage", getString(R.string.buyYaoNear));
				// Read from the JSON key "Latigude", spelled as the data provides it.
				yaoMap.put("Latitude", yaoInfo.get("Latigude"));
				yaoMap.put("Longitude", yaoInfo.get("Longitude"));
				yaoMap.put("storeID", yaoInfo.get("StoreID"));
				// 距离由米换算为公里，无法解析时为 0
				double Distince = 0.0;
				// Metres to kilometres. Example: a Distance of "1534" gives 1.534 and "1.534Km"; a
				// missing or non-numeric value stays 0 and gives "0.000Km".
				try {
					Distince = Double.parseDouble(yaoInfo.get("Distance")
							.toString()) / 1000;
				} catch (Exception e) {
				}

				yaoMap.put("distance", df.format(Distince) + "Km");
				// A numeric price gets the ￥ prefix, so "12.5" becomes "￥12.5"; other text is
				// shown as is.
				if (CommonUtility.IsNumber(yaoInfo.get("YaoPrice").toString())) {
					yaoMap.put("YaoPrice", "￥" + yaoInfo.get("YaoPrice").toString());
				} else {
					yaoMap.put("YaoPrice", yaoInfo.get("YaoPrice"));
				}
				yaoMap.put("IsVip", yaoInfo.get("VIPID"));
				// 放入列表
				yaoList.add(yaoMap);
			}
		} catch (JSONException e) {
			// Any JSONException, whether from bad JSON or a missing key, ends the loop; rows
			// parsed before it are still returned.
			Toast.makeText(this, "网络连接好像不太稳定哟，请重新点击试一下吧！", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}

		return yaoList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-back exit. A first press, or one more than 2000 ms after the last toast, shows
		// the toast and consumes the event; a second press within 2000 ms calls _app.exit().
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次返回键，退出应用程序！", Toast.LENGTH_LONG)
						.show();
				exitTime = System.currentTimeMillis();
				return true;
			}
			// After exit the event still falls through to the superclass.
			_app.exit();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 显示新闻头条,点击跳转到详细新闻页面
	 * 
	 * @param ni
	 */
	public void BindNews(final NewsInfo ni) {
		TextView NewsTitle = (TextView) findViewById(R.id.NewsTitle);
		ImageView NewsImage = (ImageView) findViewById(R.id.NewsImage);
		NewsImage.setVisibility(View.VISIBLE);
		// The headline takes the place of the ad flipper.
		findViewById(R.id.AdFlipper).setVisibility(View.GONE);
		String url = ni.getImage();

		// An empty image path shows the default_news drawable instead of downloading.
		if (!url.equals("") && !url.equals(null)) {
			// 图片在后台线程下载，回到界面线程显示
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bmp = HttpAgent
					.getHttpImage("http://www.medsearch.example/admin/AdminPage/"
									+ ni.getImage());
					// The bitmap is downloaded off the UI thread and set through h.
					h.post(new Runnable() {
						public void run() {
							NewsImage.setImageBitmap(bmp);
						}
					});
				}
			}).start();
		} else {
			NewsImage.setImageResource(R.drawable.default_news);
		}

		NewsTitle.setText(ni.getmTitle());
		NewsImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The news detail screen gets the item's unid under "nid".
				intent.putExtra("nid", ni.getmUnid());
				intent.setClass(SearchYaoActivity.this, NewsDetailAcivity.class);
				startActivity(intent);
			}
		});

	}
}
