package sup.yao.m;

import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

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
		final StoreInfo si = StoreInfo.parse(data);
		GeoPoint point = ToPoint(si.getStore_latitude(), si.getStore_longitude());
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.map_pin_25), mMapView) {
			@Override
			protected boolean onTap(int index) {
				ShowPop(si);
				return true;
			}
		};
		overlay.addItem(new OverlayItem(point, si.getStore_name(), si.getStore_address()));
		mMapView.getOverlays().add(overlay);
		mMapView.getController().setCenter(point);
		mMapView.refresh();
		ShowPop(si);
	}
}
