/*
 * Talks to the pharmacy site's comment actions. UpdateComment sends one comment as a GET query and
 * returns the server's numeric reply, and GetComment fetches comments and turns each JSON record
 * into a CommentInfo through PraseDate. Both build the URL with String.format and fetch it through
 * the inherited GetDataFromUrl.
 */
package sup.yao.biz.module;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.yao.biz.constants.CommentInfo;
import sup.yao.m.MyApplication;

public class CommentModuleActivity extends MyApplication {
	/**
	 *功能：更新评论
	 *@CommentInfo ci
	 *@Return int 评论是否成功 
	 * */
	public int UpdateComment(CommentInfo ci) {
		
		
		// back starts as "0", so an encoding failure still parses to 0; a reply that is not a
		// plain integer makes parseInt throw NumberFormatException.
		String back = "0";
		try {
			// Only the comment text is URL-encoded, in GB2312; the three ids and the score are
			// formatted as decimal integers.
			String url = String
					.format("http://www.pharmacy.example/m/m2.aspx?action=comment_store&iid=%1$d&sid=%2$d&uid=%3$d&score=%4$d&comment=%5$s",
							ci.getmIID(), ci.getmSID(), ci.getmUID(),
							ci.getmScore(), URLEncoder.encode(ci.getmContent(),
									"GB2312"));

			back = GetDataFromUrl(url);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return Integer.parseInt(back);
	}

	/**
	 *功能：获得评论
	 *@Return  List<comment>
	 * */
	public List<CommentInfo> GetComment(int sID, int iID, int uID, int pi, int pz) {
		List<CommentInfo> ListCi = new ArrayList<CommentInfo>();
		String url = String
				.format("http://www.pharmacy.example/m/m2.aspx?action=get_store_comment_list&iid=%1$d&sid=%2$d&uid=%3$d&pi=%4$d&pz=%5$d",
						iID, sID, uID, pi, pz);
		String data = GetDataFromUrl(url);
		// An empty reply or "[]" skips parsing and yields an empty list; a malformed array stops
		// at the JSONException and returns the records already added.
		if (!data.equals("") && !data.equals("[]")) {
			try {
				JSONArray jn = new JSONArray(data);
				for (int i = 0; i < jn.length(); i++) {
					JSONObject jo = (JSONObject) jn.get(i);
					// a record missing a field parses to null and is left out
					CommentInfo ci = jo == null ? null : PraseDate(jo);
					if (ci != null) {
						ListCi.add(ci);
					}

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return ListCi;
	}

	/**
	 * Returns null instead of a half-filled object when any of the nine keys is missing or has the
	 * wrong type.
	 */
	private CommentInfo PraseDate(JSONObject jo) {
		CommentInfo ci = new CommentInfo();
		try {
			ci.setmContent(jo.getString("Content"));
			ci.setmSID(jo.getInt("sID"));
			ci.setmScore(jo.getInt("Score"));
			ci.setmUID(jo.getInt("uID"));
			ci.setmIID(jo.getInt("iID"));
			ci.setmStatus(jo.getInt("Status"));
			ci.setmFlag(jo.getInt("Flag"));
			ci.setmUserName(jo.getString("RegName"));
			ci.setmStoreName(jo.getString("StoreName"));
		} catch (JSONException e) {

			e.printStackTrace();
			ci = null;
		}
		return ci;

	}
}
