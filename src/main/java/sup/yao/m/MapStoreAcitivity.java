/*
 * Shows one store's location. It fetches the details for the storeID extra (1 when the extra is
 * missing) on the calling thread during onCreate and parses them into a StoreInfo. It then pins
 * the store with a StoreOverlay, centres the map on it and opens its info popup immediately.
 */
package sup.yao.m;

import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;

import sup.yao.biz.constants.StoreInfo;
import sup.yao.m.config.WebUrlInterface.UrlSet;

/**
 * 药店位置：在地图上标出药店门户所看的药店，点药店弹出药店信息
 */
public class MapStoreAcitivity extends MapBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.map_store);
		setTitleBar("药店位置");
		MyApplication.getInstance().addActivity(this);
		mMapView = (MapView) findViewById(R.id.store_mapView);
		mMapView.getController().setZoom(15);

		int storeID = getIntent().getIntExtra("storeID", 1);
		String data = _app.GetDataFromUrl(String.format(UrlSet.Url_StoreDetail, storeID));
		StoreInfo si = StoreInfo.parse(data);
		GeoPoint point = ToPoint(si.getStore_latitude(), si.getStore_longitude());
		// A single-element list, so a tap reports index 0 and reopens this store's popup.
		mMapView.getOverlays().add(new StoreOverlay(Collections.singletonList(si)));
		mMapView.getController().setCenter(point);
		mMapView.refresh();
		ShowPop(si);
	}
}
