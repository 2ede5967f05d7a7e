/*
 * Shows a store's notice. onCreate builds the request from the regID extra (1 when absent) and
 * fetches it on a worker thread. Then, on the UI thread, it reads the Contentty field of the JSON
 * object and renders it as HTML into the notice view.
 */
package sup.yao.m;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class StorePublicActivity extends BaseActivity {

	String _storeName;
	int _regID;
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_public);
		MyApplication.getInstance().addActivity(this);
		Intent intent=getIntent();
		_regID = intent.getIntExtra("regID", 1);
		 _storeName= intent.getStringExtra("storeName");
		setTitleBar(String.format("%s门户", _storeName));
		TextView path = (TextView) findViewById(R.id.SubTitle);
		path.setText("药店公告");
		final String url = String.format(
				"http://www.shop-portal.example/m/m.aspx?action=get_store_public&reg=%1$d", _regID);
		Log.e("url",url);
		
		// The notice is fetched on a worker thread and shown on the UI thread.
		new Thread() {
			public void run() {
				final String jsonData = _app.GetDataFromUrl(url);
				runOnUiThread(new Runnable() {
					public void run() {
		try {
			JSONObject jo = new JSONObject(jsonData);
			 
					TextView t=(TextView)findViewById(R.id.Public);
					t.setText(Html.fromHtml(jo.getString("Contentty")));
		} catch (JSONException e) {
			// If the reply is not a JSON object with that field, the exception is logged and the
			// notice view keeps its layout text.
			e.printStackTrace();
		}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}

	@Override
	protected  WeiBoContent GetWeiBoContent()
	{
		return null;
	}

}
