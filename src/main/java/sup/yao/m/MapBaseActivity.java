/*
 * Shared map handling for map screens. onCreate creates and initializes BMapManager after the
 * BaseActivity setup; each subclass must then set its layout and assign mMapView, because
 * onResume, onPause and onDestroy use that field without a null check. Helpers convert degrees to
 * map coordinates, add a pin with a bubble and recenter the map, show one store popup at a time,
 * and load an inquiry's medicine list on a worker thread before a Handler binds it on the UI
 * thread. StoreOverlay pins a list of stores and opens the popup for the one tapped.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.common.InquiryAdapter;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.StoreInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface.UrlSet;

/**
 * 带地图的页面：地图引擎（须在 setContentView 之前初始化）、地图生命周期、标点与气泡、药店信息弹出框、询购药品列表
 */
abstract class MapBaseActivity extends BaseActivity {
	// 百度地图应用密钥
	static final String MAP_KEY = "";

	/**
	 * Must be assigned by the subclass's onCreate before the first onResume.
	 */
	protected MapView mMapView;
	/**
	 * At most one store popup is shown at a time; null when none is showing.
	 */
	private View mPopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(MAP_KEY, null);
	}

	@Override
	protected void onResume() {
		// The map view resumes before the manager restarts; onPause follows the same order with
		// pausing and stopping.
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Nulling the field after destroy makes the null checks skip it if these lifecycle
			// methods run again.
			mBMapMan = null;
		}
		super.onDestroy();
	}

	/**
	 * 经纬度（度）转成地图坐标
	 */
	static GeoPoint ToPoint(double lat, double lon) {
		// GeoPoint takes integer micro-degrees: a latitude of 39.915 becomes 39915000. The cast
		// truncates toward zero, so any part finer than a millionth of a degree is lost.
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	/**
	 * 在地图上标出一个点，点上方显示气泡（标题、内容），并把地图移到该点；返回气泡
	 */
	protected View ShowPoint(GeoPoint point, int marker, String title, String text) {
		// Every call adds a new overlay; earlier ones stay on the map unless the caller clears
		// them, as MyMapActivity does.
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(marker), mMapView);
		overlay.addItem(new OverlayItem(point, title, text));
		mMapView.getOverlays().add(overlay);
		View bubble = getLayoutInflater().inflate(R.layout.overlay_pop, null);
		((TextView) bubble.findViewById(R.id.map_bubbleTitle)).setText(title);
		((TextView) bubble.findViewById(R.id.map_bubbleText)).setText(text);
		// BOTTOM_CENTER places the bubble's bottom edge on the point, so it sits above the pin;
		// the bubble is returned so the caller can remove it later.
		mMapView.addView(bubble, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER));
		mMapView.getController().setCenter(point);
		// refresh redraws the map so the new overlay and the new centre appear.
		mMapView.refresh();
		return bubble;
	}

	/**
	 * 药店信息弹出框，进入药店详细页
	 */
	protected void ShowPop(final StoreInfo si) {
		// The previous popup is removed first, so repeated taps replace it instead of stacking
		// popups.
		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}
		mPopView = getLayoutInflater().inflate(R.layout.pop_store_info, null);
		((TextView) mPopView.findViewById(R.id.pop_storeName)).setText(si.getStore_name());
		((TextView) mPopView.findViewById(R.id.pop_Score)).setText("评分：" + si.getScore() + "分");
		((TextView) mPopView.findViewById(R.id.pop_send)).setText(si.IsSend() ? "送药上门" : "不送药上门");
		((TextView) mPopView.findViewById(R.id.pop_storeAdress)).setText("地址：" + si.getStore_address());
		((TextView) mPopView.findViewById(R.id.pop_Phone)).setText("电话：" + si.getStore_tele());
		((TextView) mPopView.findViewById(R.id.preferentialInfo)).setText("优惠：" + si.getPreferentialInfo());
		((TextView) mPopView.findViewById(R.id.pop_extra)).setText(si.getPrice() == null ? "" : "价格：￥" + si.getPrice());
		mPopView.findViewById(R.id.pop_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMapView.removeView(mPopView);
				// Clearing the field means the next ShowPop does not try to remove a view that is
				// already gone.
				mPopView = null;
			}
		});
		mPopView.findViewById(R.id.GoBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The store id is passed to StoreDetailActivity under the "VIPID" key.
				intent.putExtra("VIPID", si.getStore_id());
				intent.setClass(MapBaseActivity.this, StoreDetailActivity.class);
				startActivity(intent);
			}
		});
		GeoPoint point = ToPoint(si.getStore_latitude(), si.getStore_longitude());
		mMapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER));
	}

	/**
	 * 在后台取询购单的药品（本店查看一次），取回后绑定到列表
	 */
	protected void ShowInquiryYao(final ListView list, final String iid) {
		// The Handler is tied to the thread that calls this method, which is the UI thread in the
		// onCreate callers, so handleMessage can set the adapter.
		final Handler h = new Handler() {
			public void handleMessage(Message m) {
				ArrayList<HashMap<String, Object>> yaos = new ArrayList<HashMap<String, Object>>();
				try {
					// GetDataFromUrl returns "" on failure, which throws JSONException right away;
					// the catch keeps whatever rows were parsed before the error, so the list can
					// end up empty.
					JSONArray ja = new JSONArray(m.getData().getString("data"));
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						HashMap<String, Object> yao = new HashMap<String, Object>();
						// For example, Name "X" and Count "2" show as "X ×2".
						yao.put("yaoName", jo.getString("Name") + " ×" + jo.getString("Count"));
						String price = jo.getString("YaoPrice");
						// A numeric price such as "12.5" gets a currency sign ("￥12.5"); any other
						// text is shown unchanged.
						yao.put("yaoPrice", CommonUtility.IsNumber(price) ? "￥" + price : price);
						yao.put("yaoCompany", jo.getString("YaoCompany"));
						yao.put("YaoID", jo.getString("ID"));
						yaos.add(yao);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.setAdapter(new InquiryAdapter(MapBaseActivity.this, yaos,
						R.layout._list_inquiry_yao_simple, new String[] { "yaoName",
								"yaoPrice", "yaoCompany" }, new int[] { R.id.yaoName,
								R.id.yaoPrice, R.id.yaoCompany }, null));
			}
		};
		new Thread(new Runnable() {
			public void run() {
				// getUserInfo must be non-null here, so callers of this method assume a logged-in
				// user with a store.
				String url = String.format(UrlSet.Url_SeachInquiryDetail, iid,
						_app.getUserInfo().getStoreID(), 1);
				String data = _app.GetDataFromUrl(url);
				Bundle b = new Bundle();
				b.putString("data", data);
				Message m = h.obtainMessage();
				m.setData(b);
				h.sendMessage(m);
			}
		}).start();
	}

	/**
	 * 药店标点，点击弹出该药店信息
	 */
	class StoreOverlay extends ItemizedOverlay<OverlayItem> {
		private List<StoreInfo> mStores;

		StoreOverlay(List<StoreInfo> stores) {
			// Every store uses the same pin drawable. Items are added in list order, so the index
			// passed to onTap matches mStores.
			super(getResources().getDrawable(R.drawable.map_pin_25), mMapView);
			mStores = stores;
			for (StoreInfo si : stores) {
				addItem(new OverlayItem(ToPoint(si.getStore_latitude(),
						si.getStore_longitude()), si.getStore_name(), si.getStore_address()));
			}
		}

		@Override
		protected boolean onTap(int index) {
			ShowPop(mStores.get(index));
			// Returning true marks the tap as handled.
			return true;
		}
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		// Map screens return null by default, meaning they have nothing to share.
		return null;
	}
}
