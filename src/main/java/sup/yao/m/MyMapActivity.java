/*
 * Shows the stores near the current position. onCreate sets mIsGPS, so BaseActivity finds the
 * position on every onStart; each result starts a worker thread that fetches nearby stores, and
 * the handler redraws the map on the UI thread. GetTitle and GetUrl are hooks that a subclass
 * overrides to change the title and the query.
 */
package sup.yao.m;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import sup.yao.biz.constants.StoreInfo;
import sup.yao.biz.constants.StoreUC;
import sup.yao.m.config.WebUrlInterface.UrlSet;

/**
 * 附近药店地图：定位后在地图上标出当前位置周围的药店，点药店弹出药店信息
 */
public class MyMapActivity extends MapBaseActivity {
	private View mHereView;

	/**
	 * Created with the activity on the UI thread; each message carries the response and the lat
	 * and lon it was fetched for.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			ShowStores(b.getString("data"), b.getDouble("lat"), b.getDouble("lon"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_search_map);
		// GetTitle is overridable, so a subclass's version runs here, during onCreate.
		setTitleBar(GetTitle());
		MyApplication.getInstance().addActivity(this);
		mMapView = (MapView) findViewById(R.id.MapView);
		mMapView.getController().setZoom(14);
		mIsGPS = true;
	}

	protected String GetTitle() {
		return "附近药店";
	}

	protected String GetUrl(double lat, double lon) {
		return String.format(UrlSet.Url_MapCurrentPosition, lat, lon);
	}

	@Override
	protected void onLocationChangedCompleted(final double lat, final double lon) {
		// 0,0 is the marker BaseActivity passes when no position was found; it shows a toast and
		// sends no request.
		if (lat == 0 && lon == 0) {
			Toast.makeText(this, "定位失败，请稍后再试...", Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String data = _app.GetDataFromUrl(GetUrl(lat, lon));
				Bundle b = new Bundle();
				b.putString("data", data);
				b.putDouble("lat", lat);
				b.putDouble("lon", lon);
				Message m = h.obtainMessage();
				m.setData(b);
				h.sendMessage(m);
			}
		}).start();
	}

	/**
	 * 药店标在地图上，当前位置标点并显示气泡（每次定位重画）
	 */
	void ShowStores(String data, double lat, double lon) {
		List<StoreInfo> stores = new ArrayList<StoreInfo>();
		try {
			stores = StoreUC.JsonToStoreInfoList(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty result still redraws: the toast appears, the old pins are cleared and the
		// current-position pin is shown.
		if (stores.isEmpty()) {
			Toast.makeText(this, "附近没有找到药店！", Toast.LENGTH_LONG).show();
		}
		// Clearing the overlays removes the old stores and the old position pin; the position
		// bubble is a child view, so it is removed separately.
		mMapView.getOverlays().clear();
		if (mHereView != null) {
			mMapView.removeView(mHereView);
		}
		mMapView.getOverlays().add(new StoreOverlay(stores));
		GeoPoint point = ToPoint(lat, lon);
		// A StoreInfo built from the point supplies the name and address shown in the position
		// bubble.
		StoreInfo here = new StoreInfo(point);
		mHereView = ShowPoint(point, R.drawable.current_pin_25, here.getStore_name(),
				here.getStore_address());
	}
}
