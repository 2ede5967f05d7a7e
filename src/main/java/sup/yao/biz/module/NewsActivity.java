/*
 * Looks up one news item by key on the pharmacy site and parses the JSON object reply into a
 * NewsInfo.
 */
package sup.yao.biz.module;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import sup.yao.biz.constants.NewsInfo;
import sup.yao.m.MyApplication;

public class NewsActivity extends MyApplication {
	public NewsInfo GetNewsInfoByKey(String key) {
		String Url = null;
		try {
			// The key and a fixed sort label are URL-encoded in GB2312 and id is always 0; if
			// encoding fails, Url stays null.
			Url = String
					.format("http://www.pharmacy.example/m/m2.aspx?action=get_newsinfo_key&key=%1$s&id=%2$d&sort=%3$s",
							URLEncoder.encode(key, "GB2312"), 0,
							URLEncoder.encode("应用软广告", "GB2312"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		String Ni = GetDataFromUrl(Url);
		NewsInfo n = new NewsInfo();
		// An empty or "[]" reply returns a blank NewsInfo rather than null.
		if (!Ni.equals("") && !Ni.equals("[]")) {
			n = ParseNewsInfo(Ni);
		}
		return n;

	}

	public NewsInfo ParseNewsInfo(String o) {
		NewsInfo n = new NewsInfo();
		try {
			// Keys are read in order, so a missing one leaves the earlier fields filled and the
			// later ones at their defaults, and the object is returned either way.
			JSONObject j = new JSONObject(o);
			n.setmCreateTime(j.getString("CreateTime"));
			n.setmDramaTxt(j.getString("DramaTxt"));
			n.setmImage(j.getString("Image"));
			n.setmKey(j.getString("Key"));
			n.setmOrderdesc(j.getInt("Orderdesc"));
			n.setmSort(j.getString("Sort"));
			n.setmTitle(j.getString("title"));
			n.setmTypid(j.getInt("Typid"));
			n.setmUnid(j.getInt("UnId"));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return n;

	}

}
