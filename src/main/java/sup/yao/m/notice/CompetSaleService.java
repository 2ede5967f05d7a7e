/*
 * Performs one fetch of the competing-store list for the logged-in user each time the service is
 * started, on a new thread so that the network call stays off the main thread. The response string
 * is posted to a Handler, and on the main thread it is handed to a CompeteActivity for parsing.
 * Nothing is repeated and nothing is cancelled.
 */
package sup.yao.m.notice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import sup.yao.biz.module.CompeteActivity;
import sup.yao.m.MyApplication;
import sup.yao.m.config.WebUrlInterface;

public class CompetSaleService extends Service{

	private MyApplication _app = null;
	private int guid;
	
	Runnable run = new Runnable() {

		@Override
		public void run() {
			
			// guid is never assigned in this class, so it is sent as 0. The application's lat and
			// lon fill the %s slots as text.
			String url = String.format(WebUrlInterface.UrlSet.get_competing_store, 0, 1, 1, _app.getUserInfo().getUnID(), guid, 0, _app.lat, _app.lon, 0);
			String data = _app.GetDataFromUrl(url);

			Bundle msgBundle = new Bundle();
			msgBundle.putString("data", data);
			// Obtaining the message from h makes handleMessage run on the thread that built h,
			// which is the one that constructed the service.
			Message msg = h.obtainMessage();
			msg.setData(msgBundle);
			msg.what = 1;	
			h.sendMessage(msg);
			
		}
	};
	Handler h = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case 1:
				String data = msg.getData().getString("data");
				// A null response is dropped and nothing is parsed.
				if(data != null){
					CompeteActivity ca = new CompeteActivity();
					ca.ParseArrData(data);
				}
				break;
			}
		}
	};
	
	
	
	@Override
	public void onDestroy() {
		
	}
	@Override
	public void onCreate() {
		super.onCreate();
		_app = (MyApplication) getApplication();
		
	}
	@Override
	public void onStart(Intent intent, int startid) {
		Thread t = new Thread(run);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
