/*
 * Polls a server on background threads every half hour and turns new results into broadcasts for
 * the app's own receiver. onStart interrupts earlier pollers, then starts the inquiry poller plus
 * the store-selection poller when getSate() is 1, or only the sale poller otherwise. Each poller
 * reads its last-seen guid from the local database by key name, sends it in the request, and
 * passes the reply to receivehandler. For sale and selection replies the handler finds the largest
 * guid, stores it, and broadcasts only when it exceeds the stored value; receiveservice being null
 * after onDestroy makes late messages do nothing.
 */
package sup.yao.m.notice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.database.DatabaseManager;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.module.CompeteActivity;
import sup.yao.m.MyApplication;

public class ReceiveInquiryMsgService extends Service {
	private ArrayList<HashMap<String, Object>> inquiryList = new ArrayList<HashMap<String, Object>>();
	private MyApplication app = null;
	private String data = null;
	// 服务停止或再次启动时结束它的轮询线程
	private ArrayList<Thread> threads = new ArrayList<Thread>();
	
	/**
	 * Message codes for the two competing-store polls; the inquiry poller uses 1 for results and 0
	 * for an empty reply, and no case matches 0, so empty replies are ignored.
	 */
	final private int SALE_WHAT = 2;
	final private int SELECT_WHAT = 3;
	
	@SuppressLint("HandlerLeak")
	Handler receivehandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (receiveservice == null)
				return;// 服务已停止：停止前发出的结果不再通知
			int number = msg.what;
			switch(number) {
				case 1:
					if(number>0) {
						// Store id and payment flag are read when the broadcast is built, not when
						// the poll ran.
						UserInfo ui = app.getUserInfo();
						int storeId = ui.getStoreID();
						Boolean isPayed = ui.getIsPayed();
						// Setting the package limits delivery to receivers inside this app.
						Intent intent = new Intent(RECEIVER);
						intent.putExtra("data", msg.getData().getString("data"));
						intent.putExtra("storeId", storeId);
						intent.putExtra("isPayed", isPayed);
						intent.setPackage(receiveservice.getPackageName());
						receiveservice.sendBroadcast(intent);
					}
					break;
				case SALE_WHAT:
					data = msg.getData().getString("data");
					if (data != null && data != "[]") {
						CompeteActivity ca = new CompeteActivity();
						ArrayList<HashMap<String, Object>> SaleStoreDate = ca.ParseArrData(data);
						Intent intent = new Intent(RECEIVER);
						// Each putExtra replaces the previous iid, so only the last item's
						// InqueryID is sent; e.g. stored guid 7 and items with guids 5 and 9 give
						// MaxGuid 9, which is saved and broadcast, and the next poll sends 9.
						int MaxGuid = 0;
						for(HashMap<String, Object> item : SaleStoreDate)
						{
							intent.putExtra("iid", Integer.parseInt(item.get("InqueryID").toString()));
							int TempGuid=Integer.valueOf(item.get("guid").toString());
							if (TempGuid>MaxGuid)
							{
								MaxGuid = TempGuid;
							}
						}
						intent.putExtra("type", 1);
						if (MaxGuid>GetGuid("COMPETE_SALE_GUID")) {
							// 只有数据库查询到的Guid 小于接受到的值才更新
							SaveGuid(MaxGuid,"COMPETE_SALE_GUID");
							intent.setPackage(receiveservice.getPackageName());
							receiveservice.sendBroadcast(intent);
						}
					}
					break;
				case SELECT_WHAT:
					data = msg.getData().getString("data");
					if (data != null && data != "[]") {
						CompeteActivity ca = new CompeteActivity();
						ArrayList<HashMap<String, Object>> SaleStoreDate = ca.ParseArrData(data);
						Intent intent = new Intent(RECEIVER);
						int MaxGuid = 0;
						for(HashMap<String, Object> item : SaleStoreDate)
						{
							// Only entries with C_Status 2 set iid or raise MaxGuid; a reply with
							// none of them leaves MaxGuid at 0.
							if (Integer.parseInt(item.get("C_Status").toString())==2) {							
								intent.putExtra("iid", Integer.parseInt(item.get("InqueryID").toString()));
								int TempGuid=Integer.valueOf(item.get("guid").toString());
								if (TempGuid>MaxGuid)
								{
									MaxGuid = TempGuid;
								}
							}
						}
						intent.putExtra("type", 2);
						if (MaxGuid>GetGuid("SELECT_STORE_GUID")) {
							// 只有数据库查询到的Guid 小于接受到的值才更新
							SaveGuid(MaxGuid,"SELECT_STORE_GUID");
							intent.setPackage(receiveservice.getPackageName());
							receiveservice.sendBroadcast(intent);
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Opens and closes its own database connection on each call; called from the poller threads
	 * and from the handler.
	 */
	public int GetGuid(String name){
		DatabaseManager manager = new DatabaseManager(this);
		manager.openWritableDataBase();
		// 几个轮询线程同时读取，各自用局部变量
		int guid = manager.GetLastedGUID(name);
		manager.closeDataBase();
		return guid;
	}
	
	/**
	 * Stores the guid under one of the key names GET_INQUIRYMESS_GUID, COMPETE_SALE_GUID or
	 * SELECT_STORE_GUID, each with its own open and close.
	 */
	public void SaveGuid(int guid, String name){
		DatabaseManager databaseManager = new DatabaseManager(this);
		databaseManager.openWritableDataBase();
		databaseManager.InsertMessGUID(guid, name);
		databaseManager.closeDataBase();
	}
	
	private final String RECEIVER = "sup.yao.m.MsgReceiver";
	/**
	 * Set in onCreate and cleared in onDestroy, so the handler also uses it as the service's alive
	 * flag.
	 */
	private ReceiveInquiryMsgService receiveservice = null;
	
	public ReceiveInquiryMsgService getInstance() {
		return receiveservice;
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApplication) getApplication();
		receiveservice = this;
		app.inquiryNoticeState = true;// 用于判断服务的状态
	}
	
	@Override
	public void onDestroy() {
		app.inquiryNoticeState = false;// 用于判断服务的状态
		// Cleared before the interrupts so a result a poller posts while stopping is dropped by
		// the handler.
		receiveservice = null;
		// A poller in sleep exits through its InterruptedException catch; one still fetching keeps
		// the interrupt flag, so its next sleep throws at once.
		for (Thread t : threads)
			t.interrupt();
		super.onDestroy();
	}
	

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// User id and stored guid are read again on every cycle, because each cycle is a fresh
			// call of run().
			int userID = app.getUserInfo().getUnID();
			String url = String.format("http://www.medstore.example/m/m.aspx?action=get_near_inquiry&userID=%1$d&distinct=6000&pi=1&ps=20&guid=%2$d",userID,GetGuid("GET_INQUIRYMESS_GUID"));
			String data = app.GetDataFromUrl(url);// 处理程序在主线程改写 data 字段，这里用局部变量
			inquiryList.clear();
			try {
				if (data.equals("[]") || data.equals("")) {
					receivehandler.sendEmptyMessage(0);
				} else {
					jsonArray = new JSONArray(data);
					// The largest GUID in the reply is saved before the message is sent, so the
					// next request asks only for newer ones; e.g. GUIDs 12, 15, 13 save 15.
					int MaxGuid = 0;
					for (int i = 0; i < jsonArray.length(); i++) {  
						jsonobject = (JSONObject) jsonArray.opt(i);  
						int TempGuid=jsonobject.getInt("GUID");
						if (TempGuid>MaxGuid)
						{
							MaxGuid = TempGuid;
						}
					}
					SaveGuid(MaxGuid,"GET_INQUIRYMESS_GUID");
					
					Bundle bundle = new Bundle();
					bundle.putString("data", data);
					// 将Data添加到Bundle中
					Message message = receivehandler.obtainMessage();
					message.setData(bundle);
					message.what=1;
					receivehandler.sendMessage(message);
				}
				// After the sleep, run() calls itself to poll again; the loop ends only when an
				// InterruptedException or JSONException is caught.
				Thread.sleep(1000*60*30);// 半小时
				run();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable Salerun = new Runnable() {
		public void run() {
			// With no user id the poller returns at once and is not retried until the next
			// onStart.
			if (app.getUserInfo().getUnID()>0)
			{
				String url = String.format("http://www.medstore.example/m/m2.aspx?action=get_competing_store&iid=%1$d&pi=%2$d&pz=%3$d&" +
						"uid=%4$d&guid=%5$d&flag=%6$d&lat=%7$s&lon=%8$s&type=%9$d",0,1,1,app.getUserInfo().getUnID(),GetGuid("COMPETE_SALE_GUID"),0, app.lat, app.lon,0);
				String data = app.GetDataFromUrl(url);
				// 将data添加到Bundle中
				Bundle b = new Bundle();
				b.putString("data", data);
				Message m = receivehandler.obtainMessage();
				m.setData(b);
				m.what=SALE_WHAT;
				receivehandler.sendMessage(m);
				try {
					Thread.sleep(1000*60*30);// 半小时
					run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	Runnable SelectRun = new Runnable() {
		public void run() {
			// Same request as the sale poller but keyed by store id and sent with type 1 instead
			// of 0.
			if (app.getUserInfo().getStoreID()>0)
			{
				String url = String.format("http://www.medstore.example/m/m2.aspx?action=get_competing_store&iid=%1$d&pi=%2$d&pz=%3$d&" +
						"uid=%4$d&guid=%5$d&flag=%6$d&lat=%7$s&lon=%8$s&type=%9$d",0,1,1,app.getUserInfo().getStoreID(),GetGuid("SELECT_STORE_GUID"),0, app.lat, app.lon, 1);
				String data = app.GetDataFromUrl(url);
				// 将data添加到Bundle中
				Bundle b = new Bundle();
				b.putString("data", data);
				Message m = receivehandler.obtainMessage();
				m.setData(b);
				m.what=SELECT_WHAT;
				receivehandler.sendMessage(m);
				try {
					Thread.sleep(1000*60*30);// 半小时
					run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	JSONArray jsonArray = null;
	JSONObject jsonobject = null;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		for (Thread t : threads)
			t.interrupt();// 再次启动时先结束上次的轮询线程
		// A sate of 1 starts the inquiry and selection pollers; any other value starts only the
		// sale poller.
		int sate = app.getUserInfo().getSate();
		Thread thread;
		if (sate == 1) {
			thread = new Thread(runnable);
		} else {
			thread = new Thread(Salerun);
		}
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		// Threads are never removed from the list; interrupting one that has already finished has
		// no effect.
		threads.add(thread);
		if (sate == 1) {
			Thread selectThread = new Thread(SelectRun);
			selectThread.start();
			threads.add(selectThread);
		}

	}

}
