/*
 * Shows one order from the purchase history. The orderHao extra, 0 when absent, is shown as the
 * order number and appended to Url_buyDetail. The JSON reply then fills the name, price, quantity,
 * store, time and picture. The MobclickAgent calls in onResume and onPause come in a pair.
 */
package sup.yao.m;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.Biz.HttpAgent;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.config.WebUrlInterface.UrlSet;

/**
 * 订单详细：购买记录中一条订单的药品、价格、数量、药店和时间
 */
public class OrderDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_detail);
		setTitleBar("订单详细");
		MyApplication.getInstance().addActivity(this);

		int orderHao = getIntent().getIntExtra("orderHao", 0);
		((TextView) findViewById(R.id.order_ID)).setText(String.valueOf(orderHao));
		String data = _app.GetDataFromUrl(UrlSet.Url_buyDetail + orderHao);
		// A non-JSON reply or a missing key jumps to the catch. Fields set before the failure keep
		// their text and the rest stay empty.
		try {
			JSONObject jo = new JSONObject(data);
			((TextView) findViewById(R.id.order_Name)).setText(jo.getString("Name"));
			// The ￥ prefix is added only when CommonUtility.IsNumber accepts the value; any other
			// text is shown as sent.
			String money = jo.getString("Money");
			((TextView) findViewById(R.id.order_price)).setText(CommonUtility.IsNumber(money) ? "￥" + money : money);
			((TextView) findViewById(R.id.order_buyNumber)).setText(jo.getString("Sum"));
			((TextView) findViewById(R.id.order_storeName)).setText(jo.getString("StoreName"));
			((TextView) findViewById(R.id.order_time)).setText(jo.getString("Creatime"));
			ImageView image = (ImageView) findViewById(R.id.order_image);
			Bitmap bmp = null;
			// Only a path containing .jpg is fetched. Any other path, or a null bitmap, shows the
			// nothing drawable instead.
			if (jo.getString("ImagePath").contains(".jpg")) {
				bmp = HttpAgent.getHttpImage("http://www.shop-portal.example/admin/AdminPage/"
						+ jo.getString("ImagePath"));
			}
			if (bmp != null) {
				image.setImageBitmap(bmp);
			} else {
				image.setImageResource(R.drawable.nothing);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
