/*
 * Downloads an image over HTTP with 15-second connect and read timeouts and decodes it with
 * BitmapFactory. Any exception becomes null, and the connection is always disconnected.
 */
package sup.Biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载
 */
public class HttpAgent {

	/**
	 * 下载并解码图片；地址不是网址或下载、解码失败时返回 null
	 */
	public static Bitmap getHttpImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			// decodeStream also returns null when the bytes are not an image, so a null result can
			// mean either a network failure or undecodable data.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
