/*
 * Polls the server in the background for new notice messages and rebroadcasts them. Each cycle
 * picks the logged-in store's message feed, or the location-based ad feed when there is no store.
 * It reads the last seen guid from the local database, fetches, stores the highest GuidLasted it
 * receives, and posts the raw JSON to mHandler, whose main-thread side broadcasts it on RECEIVER.
 * A polling thread starts on every onStart and, when there is no store, on each location fix, and
 * every new start interrupts the earlier threads. onDestroy interrupts them all and clears notice
 * so that no further broadcasts go out.
 */
package sup.yao.m.notice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.database.DatabaseManager;
import sup.yao.biz.constants.UserInfo;
import sup.yao.m.MyApplication;
import sup.yao.m.config.WebUrlInterface;

public class NoticeService extends Service {

	private MyApplication app = null;

	/**
	 * These stay 0.0 until the first location fix, and until then the user feed is requested with
	 * zero coordinates.
	 */
	private Double lat = 0.0;
	private Double lon = 0.0;
	private LocationClient mLocationClient;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int n = msg.what;
			// what carries the record count, so 0 means there was nothing new. notice is null once
			// the service is destroyed.
			if (n > 0 && notice != null) {// 服务停止后不再通知
				Intent i = new Intent(RECEIVER);
				i.putExtra("storeID", storeID);
				i.putExtra("data", (String) msg.obj);
				i.putExtra("n", n);

				notice.sendBroadcast(i);
			}
		}
	};

	private Runnable mRunnable = new Runnable() {
		public void run() {
			// 服务在登录之前就已启动：每次拉取时按当前登录的药店取留言，没有药店时取附近药店的消息
			storeID = app.getUserInfo() != null && app.getUserInfo().getStoreID() > 0 ? app.getUserInfo().getStoreID() : -1;
			DatabaseManager dbManager = new DatabaseManager(NoticeService.this);
			dbManager.openWritableDataBase();
			// This key is the one written back after a successful fetch, so each request asks only
			// for messages past the last stored guid.
			guid = dbManager.GetLastedGUID("GET_NOTICEMESS_GUID");
			dbManager.closeDataBase();

			String url = "";
			if (storeID != -1) {
				url = String.format(WebUrlInterface.UrlSet.Url_newNotice,
						storeID, 0, 1, guid);
			} else {
				url = String.format(WebUrlInterface.UrlSet.Url_UserNotice,
						lon, lat, guid);
			}

			MyApplication _app = (MyApplication) getApplication();
			Log.e("WD_URL", url);
			// 新旧轮询线程可能同时运行，各自用局部变量，结果随消息带给通知
			String data = _app.GetDataFromUrl(url);

			try {
				// An empty string or an empty array sends message 0, which the handler ignores.
				if (!data.equals("[]") && !data.equals("")) {
					JSONArray jsonArray = new JSONArray(data);
					int jsonNum = jsonArray.length();
					// Keeps the largest GuidLasted in the batch. For example, 12, 15 and 9 store
					// 15, and if every value is 0 or below, 0 is stored.
					int maxGuidLatest = 0;
					for (int i = 0; i < jsonNum; i++) {
						JSONObject rec = (JSONObject) jsonArray.opt(i);
						// getInt throws JSONException when the key is missing or not numeric; the
						// catch below then ends this thread's polling.
						int guidLatest = rec.getInt("GuidLasted");
						if (guidLatest > maxGuidLatest) {
							maxGuidLatest = guidLatest;
						}
					}

					DatabaseManager databaseManager = new DatabaseManager(
							NoticeService.this);
					databaseManager.openWritableDataBase();
					databaseManager.InsertMessGUID(maxGuidLatest,
							"GET_NOTICEMESS_GUID");
					databaseManager.closeDataBase();

					// The record count becomes what and the raw response becomes obj.
					mHandler.sendMessage(mHandler.obtainMessage(jsonNum, data));
				} else {
					mHandler.sendEmptyMessage(0);
				}

				// 每3分钟重新拉取一次
				Thread.sleep(180000);
				// After three minutes the same thread runs another cycle. An interrupt during the
				// sleep throws InterruptedException and ends the loop, and one that arrives during
				// a fetch leaves the flag set, so the next sleep throws at once.
				this.run();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Holds a new thread only briefly and is reset to null once the thread is recorded in threads.
	 */
	Thread thread;
	// 只留一个轮询线程：新的开始或服务停止时结束旧的
	private ArrayList<Thread> threads = new ArrayList<Thread>();

	/**
	 * Intent action for the broadcast, which carries the extras storeID, data and n.
	 */
	private static final String RECEIVER = "sup.yao.m.Receiver";

	/**
	 * Set in onCreate and cleared in onDestroy; the handler tests it before broadcasting.
	 */
	private NoticeService notice = null;
	private int storeID = 0;
	private int guid = 0;

	public NoticeService getInstance() {
		return notice;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		app = (MyApplication) getApplication();
		notice = this;

		// The flag stays true while the service is alive and is cleared in onDestroy.
		app.noticeState = true;

		UserInfo user = app.getUserInfo();
		if (user != null) {
			storeID = user.getStoreID();
		} else {
			storeID = -1;
		}

		DatabaseManager dbManager = new DatabaseManager(NoticeService.this);
		dbManager.openWritableDataBase();
		guid = dbManager.GetLastedGUID("GET_AD_MESS_GUID");
		dbManager.closeDataBase();

		// A location is requested only when there is no store. The polling thread for the user
		// feed is then started from the location callback.
		if (storeID == -1) {
			mLocationClient = app.getLocationClient(locationListener);
			if (lat == 0.0 && lon == 0.0 && mLocationClient != null) {
				if (mLocationClient.isStarted()) {
					mLocationClient.requestLocation();
				} else {
					mLocationClient.start();
				}
			}
		}

		super.onCreate();
	}

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();

				// Interrupting earlier threads leaves the new one as the only thread still
				// polling.
				for (Thread t : threads)
					t.interrupt();
				thread = new Thread(mRunnable);
				thread.setName("service thread");
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
				threads.add(thread);
				thread = null;

				// Stopping after the first fix means each request produces one fix and one new
				// polling thread.
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		app.noticeState = false;
		notice = null;
		// Each interrupted thread stops at its next sleep, and a broadcast it posts before then is
		// dropped because notice is now null.
		for (Thread t : threads)
			t.interrupt();
		if (mLocationClient != null)
			mLocationClient.stop();

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Each start replaces any running poll with a fresh thread that fetches immediately.
		for (Thread t : threads)
			t.interrupt();
		thread = new Thread(mRunnable);
		thread.setName("service thread");
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		threads.add(thread);
		thread = null;

		super.onStart(intent, startid);
	}
}
