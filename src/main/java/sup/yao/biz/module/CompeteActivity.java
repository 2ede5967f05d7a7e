/*
 * Converts a JSON array of store replies into a list of string-keyed maps, one map per store, in
 * array order.
 */
package sup.yao.biz.module;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompeteActivity {
	public ArrayList<HashMap<String, Object>> ParseArrData(String data) {
		ArrayList<HashMap<String, Object>> SaleStoreDate = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				JSONObject jo = ja.getJSONObject(i);
				// Each map renames the server keys, so Name becomes StoreName, Other1 becomes
				// InqueryID and cGUID becomes guid, and it also gets a fixed Selected label.
				hm.put("StoreName", jo.getString("Name"));
				hm.put("StoreTele", jo.getString("Tele"));
				hm.put("StoreAddress", jo.getString("Address"));
				hm.put("Selected", "选定");
				hm.put("StoreID", jo.getString("ID"));
				hm.put("InqueryID" , jo.getString("Other1"));
				hm.put("guid" , jo.getString("cGUID"));
				hm.put("C_Status" , jo.getInt("C_Status"));
				SaleStoreDate.add(hm);
			}

		} catch (JSONException e) {

			// A missing key or a bad element stops parsing, but the maps built before it are still
			// returned.
			e.printStackTrace();
		}
		return SaleStoreDate;
	}

	public void ParseData(String data) {

	}

}
