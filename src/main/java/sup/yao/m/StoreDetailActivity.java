/*
 * Shows one pharmacy's details and lets the user act on that store. onCreate reads the VIPID extra
 * into _storeCode, then GetDetailAndBind fetches the store record on a worker thread, and a
 * Handler on the main thread parses it into the shared StoreInfo si and fills the views; the store
 * image loads on another thread. The buttons and bottom menu read si, _storeCode and _regID when
 * clicked to open other screens, save the store locally, or open a popup that posts four 0–10
 * scores and then a message. Until the fetch returns, si is an empty StoreInfo, so earlier clicks
 * use blank data. onResume compares the logged-in user's store ID with _storeCode to choose how
 * messages are sent.
 */
package sup.yao.m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

import sup.Biz.BaseActivity;
import sup.Biz.HttpAgent;
import sup.database.DatabaseManager;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.StoreInfo;
import sup.yao.biz.constants.WeiBoContent;

public class StoreDetailActivity extends BaseActivity {
	private SeekBar EnviromentBar;
	private TextView EnviromentTxt;
	private SeekBar PriceScoreBar;
	private TextView PriceScoreTxt;
	private SeekBar QualityBar;
	private TextView QualityTxt;
	private SeekBar ServiceBar;
	private TextView ServiceTxt;
	private ImageView ShareMenu;
	private TextView WeiXinTxt;
	private PopupWindow win;
	private TextView storeNameText = null;
	private TextView storeTelText = null;
	private TextView StoreMobleText = null;
	private TextView StoreEmailText = null;
	private TextView StoreDiscriptionText = null;
	private TextView StoreScoreText = null;
	private TextView StoreSongTime = null;
	private TextView StoreAddressText = null;
	private TextView StorePreferentialText = null;
	private ImageView StoreVIPimageView = null;
	private ImageView StoreImageView = null;

	private LinearLayout bottomMenu = null;
	private LinearLayout homeLinear = null;
	private LinearLayout saveLinear = null;
	private LinearLayout messageLinear = null;
	private LinearLayout nearLinear = null;
	private ScrollView contentView = null;
	private ImageView saveText = null;
	private ImageView msgText = null;
	private ImageView nearText = null;
    private ImageView store_score_image=null;
    private ImageView  IsSendImg = null;//是否送货上门
    private ImageView  IsMedicareImg=null;//医保
    private ImageView  IsDayImg = null;//是否24小时
	private DatabaseManager manager = null;
	private Cursor cursor = null;
	/**
	 * Store code taken from the VIPID extra; used for the fetch, category list, map, saving,
	 * scores and messages.
	 */
	private int _storeCode = 0;
	/**
	 * Filled from the parsed record in handleMessage, so it stays 0 until data arrives; the
	 * product and notice screens receive this value rather than _storeCode.
	 */
	private int _regID = 0;
	
	/**
	 * Replaced as a whole by StoreInfo.parse on each load; sharing, saving and the button extras
	 * read whatever it holds when they run.
	 */
	private StoreInfo si = new StoreInfo();
	private int UserID = 0;
	/**
	 * Starts at -1 so it cannot match a store code until onResume reads the logged-in user's store
	 * ID; when it matches, CommitMessage uses the flag=1/messid form of the request.
	 */
	private int StoreID = -1;

	/**
	 * Maximum length of the message body; the title uses a separate inline limit of 20.
	 */
	private final int limitNumber = 200;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_detail);
        MyApplication.getInstance().addActivity(this);
        setTitleBar("药店门户");
		InitView();
		// 分享后回到本页时显示分享结果
		String message = getIntent().getStringExtra("Message");
		if (message != null && !message.equals(""))
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
		// The click handlers below read _regID, _storeCode and si at click time, not at
		// registration, so they see values set later in onCreate or by the fetch.
		Button searchYaoBtn=(Button)findViewById(R.id.search_yao);
		searchYaoBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Product search keys on _regID, so a click before the store data arrives passes
				// 0.
				intent.putExtra("storeCode", _regID);
				intent.putExtra("storeName", si.getStore_name());
				intent.setClass(StoreDetailActivity.this, StoreProductsActivity.class);
				startActivity(intent);
			}
			
		});
		
		Button  typeList=(Button)findViewById(R.id.yao_type_list);
		typeList.setOnClickListener(new  OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The category screen, unlike product search, receives _storeCode under the same
				// "storeCode" key.
				intent.putExtra("storeCode", _storeCode);
				intent.putExtra("storeName", si.getStore_name());
				intent.setClass(StoreDetailActivity.this, StoreCategoryActivity.class);
				startActivity(intent);
			}
			
		});
		

		Button yaoPublic=(Button)findViewById(R.id.yao_public);
		yaoPublic.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("regID", _regID);
				intent.putExtra("storeName", si.getStore_name());
				intent.setClass(StoreDetailActivity.this, StorePublicActivity.class);
				startActivity(intent);
			}
			
		});
		
		
		Button everyDay =(Button)findViewById(R.id.store_every_day);
		everyDay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("storeCode", _regID);
				intent.putExtra("storeName", si.getStore_name());
				// Same product screen as the search button, with the extra everyDay=1 added.
				intent.putExtra("everyDay", 1);
				intent.setClass(StoreDetailActivity.this, StoreProductsActivity.class);
				startActivity(intent);
			}
			
		});
		
		
		// Falls back to 1 when the launching intent carries no VIPID.
		_storeCode = getIntent().getIntExtra("VIPID", 1);

		// 加载店铺数据并绑定控件
		GetDetailAndBind(_storeCode);

		// 监听器
		setListener();
	}

	// 初始化控件
	public void InitView() {
		// Must run before GetDetailAndBind and setListener, which both dereference these fields.
		StoreImageView = (ImageView) findViewById(R.id.store_Image);
		storeNameText = (TextView) findViewById(R.id.store_Name);
		StoreScoreText = (TextView) findViewById(R.id.store_score);
		StoreMobleText = (TextView) findViewById(R.id.mobiphone);
		StoreEmailText = (TextView) findViewById(R.id.email);
		StoreDiscriptionText = (TextView) findViewById(R.id.storeDescription);
		StorePreferentialText = (TextView) findViewById(R.id.store_preferentialInfo);
		storeTelText = (TextView) findViewById(R.id.tele);
		StoreVIPimageView = (ImageView) findViewById(R.id.Vip_Image);
		StoreAddressText = (TextView) findViewById(R.id.store_Address);
		/* 底部VIP导航按钮以及控件 */
		bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
		homeLinear = (LinearLayout) findViewById(R.id.home);
		saveLinear = (LinearLayout) findViewById(R.id.save);
		messageLinear = (LinearLayout) findViewById(R.id.msg);
		nearLinear = (LinearLayout) findViewById(R.id.near);
		contentView = (ScrollView) this.findViewById(R.id.contentBody);
		saveText = (ImageView) findViewById(R.id.FavoriteBtn);
		msgText = (ImageView) findViewById(R.id.MessBtn);
		nearText = (ImageView) findViewById(R.id.MapBtn);
		ShareMenu = (ImageView) findViewById(R.id.ShareMenu);
		store_score_image = (ImageView) findViewById(R.id.store_score_image);
		StoreSongTime=(TextView)findViewById(R.id.SendTime);
	    WeiXinTxt=(TextView)findViewById(R.id.WeiXin);
		IsSendImg=(ImageView)findViewById(R.id.IsSendImg);
		IsDayImg=(ImageView)findViewById(R.id.IsDayImg);
		IsMedicareImg=(ImageView)findViewById(R.id.IsMedicareImg);
	}

	// 设置底部菜单图标并显示底部菜单
	private void makeBottomView() {
		// Runs at the start of every GetDetailAndBind call, before any data is shown.
		saveText.setBackgroundResource(R.drawable.save);
		msgText.setBackgroundResource(R.drawable.msg);
		nearText.setBackgroundResource(R.drawable.near);
		ShareMenu.setBackgroundResource(R.drawable.weibo_share);
		bottomMenu.setVisibility(View.VISIBLE);
		// 让控件的高度处于最上边部分
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, computeHeight()));
	}

	// 计算高度
	private int computeHeight() {
		// Fills rect with the window's visible area and subtracts a fixed 170 pixels from its
		// bottom; for example a bottom of 1280 gives a scroll area 1110 pixels tall.
		final Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.bottom - 170;
	}

	// 请求服务器返回一组数据 将数据和控件绑定
	public void GetDetailAndBind(int storeCode) {
		// Shows the dialog, starts the request on a worker thread, and binds the result in the
		// Handler; the dialog is dismissed only inside handleMessage.
		this.makeBottomView();
		final ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在加数据......");

		// 接收数据并绑定到控件
		final Handler mHandler = new Handler() {

			// The Handler is created on the main thread, so this runs there and may touch views
			// directly.
			public void handleMessage(Message msg) {
				String data = msg.getData().getString("data");

				// The Bundle key "data" must match the one the worker thread writes below.
				si = StoreInfo.parse(data);
	            _regID=si.getRegID();
				String  preferentialContent=si.getPreferentialInfo();
				storeNameText.setText(si.getStore_name());
				StoreMobleText.setText(si.getStore_phone());
				StoreEmailText.setText(si.getStore_email());
				storeTelText.setText(si.getStore_tele());
				StoreAddressText.setText(si.getStore_address());
				StoreDiscriptionText.setText(si.getStore_description());
				StoreScoreText.setText(si.getScore()+"分");
				StoreSongTime.setText(si.getmSendTime());				
				WeiXinTxt.setText(si.getmWeiXin());
				preferentialContent=si.getPreferentialInfo();
				// A null or empty discount text is shown as "无折扣" instead of a blank field.
				if(preferentialContent==null  || preferentialContent.equals(""))
				{
					StorePreferentialText.setText("无折扣");
				}
				else
				{
					StorePreferentialText.setText(si.getPreferentialInfo());
				}
                // Scores 1 to 10 pick drawables s1 to s10; anything else, including 0 or 12, falls
                // back to s5, while the text above still shows the raw score, such as "12分".
                switch(si.getScore()){
                  case 1:
                	  store_score_image.setBackgroundResource(R.drawable.s1);
                	  break;
                  case 2:
                	  store_score_image.setBackgroundResource(R.drawable.s2);
	                  break;
                  case 3:
                	  store_score_image.setBackgroundResource(R.drawable.s3);
                	  break;
                  case 4:
                	  store_score_image.setBackgroundResource(R.drawable.s4);
                	  break;
                  case 5:
                	  store_score_image.setBackgroundResource(R.drawable.s5);
                	  break;
                  case 6:
                	  store_score_image.setBackgroundResource(R.drawable.s6);
                	  break;
                  case 7:
                	  store_score_image.setBackgroundResource(R.drawable.s7);
                	  break;
                  case 8:
                	  store_score_image.setBackgroundResource(R.drawable.s8);
                	  break;
                  case 9:
                	  store_score_image.setBackgroundResource(R.drawable.s9);
                	  break;
                  case 10:
                	  store_score_image.setBackgroundResource(R.drawable.s10);
                	  break;
                  default:
                	  store_score_image.setBackgroundResource(R.drawable.s5); 	  
                }
                if(si.IsSend()){
                	IsSendImg.setImageResource(R.drawable.yes_send);
                }
                else{
                	IsSendImg.setImageResource(R.drawable.no_send); 
                }
                // Only an exact 1 counts as yes, here and for medicare below; any other value
                // shows the "no" icon.
                if(si.getmDay()==1){
                	IsDayImg.setImageResource(R.drawable.yes_day);
                }
                else{
                	IsDayImg.setImageResource(R.drawable.no_day);
                }
                if(si.getmMedicare()==1){
                	IsMedicareImg.setImageResource(R.drawable.yes_medicare);
                }
                else{
                	IsMedicareImg.setImageResource(R.drawable.no_medicare);
                }
                
				// The image is fetched only if the URL contains ".jpg" or ".png" anywhere in it;
				// otherwise the placeholder is shown at once.
				if (si.getStore_imageUrl().contains(".jpg")
						|| si.getStore_imageUrl().contains(".png")) {
					final String imageUrl = si.getStore_imageUrl();
					// 在后台线程获取图片，在界面线程显示
					new Thread() {
						public void run() {
					// 获取图片
							final Bitmap bmp = HttpAgent.getHttpImage(imageUrl);
							runOnUiThread(new Runnable() {
								public void run() {
					if (bmp != null) {
						StoreImageView.setImageBitmap(bmp);
						// The VIP badge becomes visible only when an image was actually loaded.
						StoreVIPimageView.setVisibility(View.VISIBLE);
					} else {
						StoreImageView.setImageResource(R.drawable.nothing);
					}
								}
							});
						}
					}.start();
				} else {
					StoreImageView.setImageResource(R.drawable.nothing);
				}
				// Dismissed once the text is bound; the image thread may still be running at this
				// point.
				mDialog.dismiss();
				super.handleMessage(msg);
			}
		};

		// Shown before the worker starts so the dialog is up before any response can be handled.
		mDialog.show();

		// 在后台线程请求店铺数据
		new Thread(new Runnable() {
			public void run() {
				// The store code is inserted with %d; the raw response string is handed to the
				// Handler unparsed.
				String url = String.format(
						"http://www.drugstore-service.example/m/m.aspx?action=get_store&storecode=%d",
						storeCode);
				Log.e("WD_url", url);
				// 从url中获取数据
				String data = _app.GetDataFromUrl(url);
				// 创建信息
				Message message = mHandler.obtainMessage();
				// 创建容器
				Bundle bundle = new Bundle();
				// 将数据放进容器中 为容器添加上属性
				bundle.putString("data", data);
				// 添加容器到message中
				message.setData(bundle);
				// 发送message
				mHandler.sendMessage(message);
			}

		}).start();
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		// Built from the current si, so sharing before the load finishes uses empty fields; e.g.
		// score 8 and delivery gives "...,评分：8,提供送药上门服务！..." followed by the discount text.
		String weiboContent="我在医药通看到了附近“" + si.getStore_name()+"”"+",电话："+si.getStore_tele()+",评分："+si.getScore();
		if(si.IsSend())
		{
			weiboContent+=",提供送药上门服务！";
		}
		else
		{
			weiboContent+=",不提供送药上门服务！";
		}
		weiboContent+="医药通会员到店出示应用可以享受"+si.getPreferentialInfo();
		WeiBoContent content = new WeiBoContent();
		content.SetContent(weiboContent);
		// The share carries _storeCode as its ID; the From value is passed as given.
		content.SetID(this._storeCode);
		content.SetFrom(3);
		return content;
	}
	

	// 收藏店铺到本地数据库
	private void saveStoreMsg() {
		// A new manager is opened on every save; it and the cursor are kept in fields so
		// closeDatabase can release them.
		manager = new DatabaseManager(this);
		manager.openWritableDataBase();
		cursor = manager.findStoreInfoByStoreID(_storeCode);
		// An existing row for this store ID means it is already saved, so no second row is
		// inserted.
		if (cursor.getCount() != 0) {
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		} else {
			// An insert result of -1 is treated as failure; any other value as success.
			if (manager.insertStoreInfo(si) == -1) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.save_fail), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.save_success), Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Always closes the cursor and database before returning, whichever branch ran.
		closeDatabase();
	}

	// 返回按钮
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 返回主页
	private void backHome() {
		// Starts the main screen without finishing this one, so Back returns here.
		Intent intent = new Intent();
		intent.setClass(StoreDetailActivity.this, MainActivity.class);
		startActivity(intent);
	}

	// 关闭数据库
	private void closeDatabase() {
		// saveStoreMsg assigns manager and cursor together, so a non-null manager means a cursor
		// exists; onPause also calls this.
		if (manager != null) {
			cursor.close();
			manager.closeDataBase();
		}
	}

	// 所有监听器
	public void setListener() {
		homeLinear.setOnClickListener(mlistener);
		saveLinear.setOnClickListener(mlistener);
		messageLinear.setOnClickListener(mlistener);
		nearLinear.setOnClickListener(mlistener);
		// The share icon uses the share listener inherited from BaseActivity, not mlistener.
		ShareMenu.setOnClickListener(onShareWeiboClickListener);
	}

	// 底部菜单点击
	OnClickListener mlistener = new OnClickListener() {
		// Dispatches by the clicked view's ID, so the four menu areas share one listener.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home:
				backHome();
				break;
			case R.id.save:
				saveStoreMsg();
				break;
			case R.id.msg:
				LeaveMessage();
				break;
			case R.id.near:
				Intent intent = new Intent();
				// The map screen receives the store code under the key "storeID".
				intent.putExtra("storeID", _storeCode);
				intent.setClass(StoreDetailActivity.this,
						MapStoreAcitivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	// 留言
	private void LeaveMessage() {
		// Users who are not logged in are sent to the login screen with MESS and VIPID extras
		// instead of getting the message popup.
		if (!_app.loginState) {
			Toast.makeText(this, getString(R.string.fistLogin),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("MESS", "MESS");
			intent.putExtra("VIPID", _storeCode);
			intent.setClass(this, MemeberLogin.class);
			startActivity(intent);
		} else {
			try {
				// The declared reflection exceptions are only caught and printed; the popup is
				// simply not shown then.
				showDialog();
			} catch (SecurityException e2) {
				e2.printStackTrace();
			} catch (NoSuchFieldException e2) {
				e2.printStackTrace();
			}
		}
	}

	// 弹出留言对话框
	public void showDialog() throws SecurityException, NoSuchFieldException {
		// 获取view
		View view = getLayoutInflater().inflate(R.layout.submit_message, null);
		// Each call inflates a new view and reassigns the bar and label fields, so seeListener
		// always updates the most recent popup.
		TextView timeText = (TextView) view.findViewById(R.id.message_time);
		PriceScoreTxt = (TextView) view.findViewById(R.id.price_txt);
		QualityTxt = (TextView) view.findViewById(R.id.quality_txt);
		EnviromentTxt = (TextView) view.findViewById(R.id.enviroment_txt);
		ServiceTxt = (TextView) view.findViewById(R.id.service_txt);
		PriceScoreBar = (SeekBar) view.findViewById(R.id.price_score);
		QualityBar = (SeekBar) view.findViewById(R.id.quality_score);
		EnviromentBar = (SeekBar) view.findViewById(R.id.enviroment_score);
		ServiceBar = (SeekBar) view.findViewById(R.id.service_score);
		PriceScoreBar.setOnSeekBarChangeListener(seeListener);
		QualityBar.setOnSeekBarChangeListener(seeListener);
		EnviromentBar.setOnSeekBarChangeListener(seeListener);
		ServiceBar.setOnSeekBarChangeListener(seeListener);

		// Each score ranges from 0 to 10.
		PriceScoreBar.setMax(10);
		QualityBar.setMax(10);
		EnviromentBar.setMax(10);
		ServiceBar.setMax(10);

		// The listeners are attached first, so moving from 0 to 5 fires onProgressChanged and the
		// labels start at "5分".
		PriceScoreBar.setProgress(5);
		QualityBar.setProgress(5);
		EnviromentBar.setProgress(5);
		ServiceBar.setProgress(5);

		timeText.setText("查看药店回复请到会员中心 “药店留言”查看\n"
				+ CommonUtility.GetTime());
		timeText.setGravity(Gravity.RIGHT);
		final EditText messageText = (EditText) view
				.findViewById(R.id.msg_content);
		final EditText msgTitleText = (EditText) view
				.findViewById(R.id.msg_title);
		// 监听输入字数是否超出规定字数
		messageText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Removing one character from inside afterTextChanged fires the watcher again, so
				// pasted text of 205 characters is trimmed one at a time down to 200, with a toast
				// each time.
				if (s.length() > limitNumber) {
					s.delete(s.length() - 1, s.length());
					Toast.makeText(
							StoreDetailActivity.this.getApplicationContext(),
							StoreDetailActivity.this
									.getString(R.string.limit_input),
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		msgTitleText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int arg3) {
			}

			public void afterTextChanged(Editable s) {
				// Same trimming rule for the title, with a limit of 20 characters.
				if (s.length() > 20) {
					s.delete(s.length() - 1, s.length());
					Toast.makeText(
							StoreDetailActivity.this.getApplicationContext(),
							StoreDetailActivity.this
									.getString(R.string.limit_input),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 创建一个监听器
		View.OnClickListener popListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.Submit:
					// 在后台线程提交评分和留言，在界面线程显示结果
					new Thread() {
						public void run() {
					boolean result = false;
					String message;
					try {
						message = messageText.getText().toString().trim();

						try {
							int service = ServiceBar.getProgress();
							int enviroment = EnviromentBar.getProgress();
							int price = PriceScoreBar.getProgress();
							int quality = QualityBar.getProgress();
							// The price bar's value goes into the "other" parameter; the argument
							// order is service, price, quality, environment, then user ID.
							String url = String
									.format("http://www.drugstore-service.example/m/m.aspx?action=add_score&vipid=%1$d&service=%2$d&other=%3$d&quality=%4$d&enviroment=%5$d&userid=%6$d",
											_storeCode, service, price, quality,
											enviroment, _app.getUserInfo()
													.getUnID());
							Log.e("url", url);

							// The score response is ignored; success depends only on
							// CommitMessage.
							_app.GetDataFromUrl(url);
							result = CommitMessage(message, msgTitleText.getText().toString().trim());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

							// Copied into a final local so the Runnable can read it.
							final boolean ok = result;
							runOnUiThread(new Runnable() {
								public void run() {
					// On success the popup closes; on failure it stays open so the user can retry.
					// CommitMessage has already shown its own toast, so two messages appear.
					if (ok) {
						win.dismiss();
						Toast.makeText(StoreDetailActivity.this, "提交成功！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(StoreDetailActivity.this,
								"提交失败，请重试！", Toast.LENGTH_LONG).show();
					}
								}
							});
						}
					}.start();
					break;
				case R.id.Calcel:
					// Closes the popup without sending anything.
					win.dismiss();
					break;
				}
			}
		};

		view.findViewById(R.id.Calcel).setOnClickListener(popListener);
		view.findViewById(R.id.Submit).setOnClickListener(popListener);

		// new一个弹出框 并设置大小
		win = new PopupWindow(this);
		win.setContentView(view);
		win.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出框的属性
		win.setFocusable(true);
		win.setOutsideTouchable(true);
		LinearLayout root = (LinearLayout) findViewById(R.id.RootLinear);
		// 窗口显示
		win.showAtLocation(root, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * One listener serves all four bars; it finds the label by the bar's ID and shows the value as
	 * "N分".
	 */
	private OnSeekBarChangeListener seeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.price_score:
				PriceScoreTxt.setText(String.format("%d分", progress));
				break;
			case R.id.quality_score:
				QualityTxt.setText(String.format("%d分", progress));
				break;
			case R.id.enviroment_score:
				EnviromentTxt.setText(String.format("%d分", progress));
				break;
			case R.id.service_score:
				ServiceTxt.setText(String.format("%d分", progress));
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * 提交留言
	 * 
	 * @param data 留言内容
	 * @param title 留言标题
	 * @return 是否提交成功
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public boolean CommitMessage(String data, String title)
			throws UnsupportedEncodingException, JSONException {
		// The caller trims the text first, so whitespace-only content also lands here; it returns
		// false without any network call.
		if (data.equals("")) {
			// 提交在后台线程进行，提示在界面线程显示
			runOnUiThread(new Runnable() {
				public void run() {
			Toast.makeText(StoreDetailActivity.this, getString(R.string.empty_content),
					Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		} else {
			// Title and body are URL-encoded as GB2312 before being placed in the query string.
			String message = URLEncoder.encode(data, "GB2312");
			String msg_title = URLEncoder.encode(title, "GB2312");
			UserID = _app.getUserInfo().getUnID();
			String url;
			// When the logged-in user's own store is this store, the flag=1/messid form is used;
			// otherwise the storeID form.
			if (StoreID == _storeCode) {
				url = String
						.format("http://www.drugstore-service.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&flag=1&messid=%4$d",
								UserID, msg_title, message, _storeCode);
			} else {
				url = String
						.format("http://www.drugstore-service.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&storeID=%4$d",
								UserID, msg_title, message, _storeCode);
			}
			// Blocking fetch, so this method must be called off the main thread, as the submit
			// handler does.
			final String result = _app.GetDataFromUrl(url);
			runOnUiThread(new Runnable() {
				public void run() {
			// Boolean.valueOf is true only for "true" in any letter case; any other response,
			// including null, counts as failure.
			if (Boolean.valueOf(result)) {
				Toast.makeText(StoreDetailActivity.this, getString(R.string.commit_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(StoreDetailActivity.this, getString(R.string.commit_fail),
						Toast.LENGTH_SHORT).show();
			}
				}
			});
			return Boolean.valueOf(result);
		}

	}

	protected void onResume() {
		// StoreID is refreshed only while logged in; otherwise it keeps its previous value,
		// starting at -1.
		boolean loginState = _app.loginState;
		if (loginState) {
			StoreID = _app.getUserInfo().getStoreID();
		}
		if (StoreID == _storeCode) {
			// Tags the message icon when the user owns the store being viewed.
			msgText.setTag(getString(R.string.advertisement));
		}
		super.onResume();
		MobclickAgent.onResume(this);
		 // Starts the map manager inherited from BaseActivity only when it exists.
		 if (mBMapMan != null) {
		        mBMapMan.start();
		    }
	}

	// 关闭数据库
	protected void onPause() {
		// Releases any database opened by a save before the screen leaves the foreground.
		closeDatabase();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
		
	}

}
