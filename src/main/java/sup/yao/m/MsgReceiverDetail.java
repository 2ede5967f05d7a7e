/*
 * Shows an inquiry that a store received. The delivery style, time window and remark come from the
 * launching intent's extras, the buyer's address is pinned at Lat/Lon with a bubble, and the
 * medicine list loads through ShowInquiryYao. Lat and Lon must be strings that parse as decimal
 * numbers.
 */
package sup.yao.m;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

/**
 * 询购详细（药店收到的附近询购消息）：所询药品、配送方式、送药时间、备注与买家位置
 */
public class MsgReceiverDetail extends MapBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inquiry_detail);
		setTitleBar("询购详细");
		MyApplication.getInstance().addActivity(this);

		Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.send_style_txt)).setText(b.getString("distriStyle"));
		((TextView) findViewById(R.id.send_time_txt)).setText(b.getString("CreateDate") + "~" + b.getString("ExpireTime"));
		((TextView) findViewById(R.id.remark_txt)).setText(b.getString("Remark"));

		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.getController().setZoom(15);
		// 付费药店才能看到买家电话
		ShowPoint(ToPoint(Double.parseDouble(b.getString("Lat")), Double.parseDouble(b.getString("Lon"))),
				R.drawable.map_pin_send, b.getString("Address"),
				b.getBoolean("IsPayed") ? "联系电话：" + b.getString("Tele") : "");
		ShowInquiryYao((ListView) findViewById(R.id.yaoList), b.getString("ID"));
	}
}
