/*
 * Holds process-wide state shared by every screen: the logged-in user and the login flag derived
 * from it, the last position, flags for the running services, a medicine list, and the opened
 * activities that exit finishes. onCreate publishes the instance for getInstance and relaxes the
 * StrictMode thread policy. It also provides the blocking GET helper used across screens and
 * builds location clients.
 */
package sup.yao.m;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.StrictMode;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import sup.yao.biz.constants.UserInfo;

/**
 * 全局应用对象：登录用户、当前位置、购物车数据、已打开的页面
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null only before the application object has been
	 * created.
	 */
	private static MyApplication instance;

	private UserInfo user = null;
	public boolean loginState = false;
	// 最近一次定位的纬度、经度
	public Double lat = 0.0;
	public Double lon = 0.0;
	// NoticeService、ReceiveInquiryMsgService 是否在运行
	public boolean noticeState = false;
	public boolean inquiryNoticeState = false;

	private ArrayList<HashMap<String, Object>> yaoList;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 多处在主线程上取网络数据
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * GET 请求，返回去掉首尾空白的内容；出错时返回 ""
	 */
	public String GetDataFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			// 空格和中文按 UTF-8 转义，与手机上的网络库一致
			conn = (HttpURLConnection) new URL(Uri.encode(url, "!#$%&'()*+,/:;=?@[]~")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole body is buffered in memory before it is decoded.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// The body is decoded as UTF-8 and trimmed; on any exception the method returns "", so
			// callers never see an exception from it.
			return new String(out.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public UserInfo getUserInfo() {
		return user;
	}

	/**
	 * 保存用户；未审核的商家不算登录（与 MemeberLogin 的审核判断一致）
	 */
	public void setUserInfo(UserInfo ui) {
		user = ui;
		// For example, a user with getSate() 1 and getVerify() "0" counts as logged out; a user
		// with any other getSate() value counts as logged in whatever the verify value is.
		loginState = ui != null && !(ui.getSate() == 1 && !"1".equals(ui.getVerify()));
	}

	public void clearUserInfo() {
		user = null;
		loginState = false;
	}

	public void setLoginState(boolean state) {
		loginState = state;
	}

	public ArrayList<HashMap<String, Object>> getYaoList() {
		return yaoList;
	}

	public void setYaoList(ArrayList<HashMap<String, Object>> list) {
		yaoList = list;
	}

	public void addActivity(Activity activity) {
		// The contains check stops a twice-registered activity from being finished twice.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有已打开的页面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after finishing, so the list stops holding the closed activities.
		activityList.clear();
	}

	/**
	 * 新建一个定位客户端，只把结果交给这个 listener
	 */
	public LocationClient getLocationClient(BDLocationListener listener) {
		// Each call builds a new client, and the caller owns starting and stopping it; the options
		// allow GPS and ask for bd09ll latitude and longitude.
		LocationClient client = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.registerLocationListener(listener);
		return client;
	}
}
