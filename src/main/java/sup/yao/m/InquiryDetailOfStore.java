/*
 * Shows one inquiry to a store. The buyer's details come from the launching intent's extras and
 * fill the text views, the buyer's position is pinned on the map, and the requested medicines load
 * in the background through ShowInquiryYao. The compete-sale button opens CompetStoreSaleActivity
 * with the inquiry ID converted to an int. All data comes from the extras, so the caller must
 * supply ID, Lat and Lon as strings that can be parsed.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

/**
 * 询购详细（药店查看附近询购）：所询药品、买家信息与位置，进入药店竞售报价
 */
public class InquiryDetailOfStore extends MapBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must come first: MapBaseActivity.onCreate sets up the map engine that the
		// MapView in this layout needs.
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the custom title cannot be
		// installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inquiry_detail_seller);
		setTitleBar("询购详细");
		MyApplication.getInstance().addActivity(this);

		final Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.UserName)).setText("买家：" + b.getString("UserName"));
		((TextView) findViewById(R.id.DistriStyleText)).setText("配送方式：" + b.getString("distriStyle"));
		((TextView) findViewById(R.id.expireTimeText)).setText("送药时间：" + b.getString("CreateDate")
				+ "~" + b.getString("ExpireTime") + "  " + b.getString("StatusTxt"));
		// 付费药店才能看到买家电话
		TextView tele = (TextView) findViewById(R.id.telephoneText);
		// When the flag is false, the phone row is set to GONE, so it takes no space in the
		// layout.
		if (b.getBoolean("IsPlayed")) {
			tele.setText("联系电话：" + b.getString("Tele"));
		} else {
			tele.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.addressText)).setText("送药地址：" + b.getString("Address"));
		((TextView) findViewById(R.id.RemarkText)).setText("备注：" + b.getString("Remark"));

		Button sale = (Button) findViewById(R.id.CompentSale);
		sale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// parseInt throws NumberFormatException if the "ID" extra is not an integer
				// string.
				intent.putExtra("iid", Integer.parseInt(b.getString("ID")));
				intent.setClass(InquiryDetailOfStore.this, CompetStoreSaleActivity.class);
				startActivity(intent);
			}
		});

		// mMapView must be assigned here, because MapBaseActivity's onResume, onPause and
		// onDestroy use it.
		mMapView = (MapView) findViewById(R.id.inpuiry_mapview);
		mMapView.getController().setZoom(15);
		ShowPoint(ToPoint(Double.parseDouble(b.getString("Lat")), Double.parseDouble(b.getString("Lon"))),
				R.drawable.map_pin_send, b.getString("UserName"), b.getString("Address"));
		ShowInquiryYao((ListView) findViewById(R.id.YaoList), b.getString("ID"));
	}
}
