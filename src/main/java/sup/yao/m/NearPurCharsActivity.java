/*
 * Narrows the nearby-store map to stores that sell one medicine; both the title and the query use
 * the "yaoName" extra, encoded as GB2312 for the search URL.
 */
package sup.yao.m;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sup.yao.m.config.WebUrlInterface.UrlSet;

/**
 * 附近购买：在地图上标出当前位置附近有此药品出售的药店及价格
 */
public class NearPurCharsActivity extends MyMapActivity {

	@Override
	protected String GetTitle() {
		return "附近购买：" + getIntent().getStringExtra("yaoName");
	}

	@Override
	protected String GetUrl(double lat, double lon) {
		String yaoName = "";
		try {
			// If the encoding is not supported, the name stays empty in the query.
			yaoName = URLEncoder.encode(getIntent().getStringExtra("yaoName"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format(UrlSet.Url_MapNearByYao_key_SCQY, yaoName, "", 1,
				lat, lon, false, 1000000);
	}
}
