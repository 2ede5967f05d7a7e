/*
 * Turns a JSON array text of store records into a list of StoreInfo objects, one per array
 * element, kept in array order.
 */
package sup.yao.biz.constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreUC {

	
	/**
	 * 一个功能：
	 * 功效：把json字符串转换为商店信息列表
	 * 
	 * */
	public static List<StoreInfo> JsonToStoreInfoList(String storeJson) throws JSONException
	{
		List<StoreInfo> list = new ArrayList<StoreInfo>();
		JSONArray storeList=new JSONArray(storeJson);
		for (int i = 0; i < storeList.length(); i++) {
			JSONObject store = (JSONObject) storeList.opt(i);

			StoreInfo si = new StoreInfo();
			// ID, Name, StoreDiscription, Longitude, Latigude, Flag and Score are required: a
			// missing one throws JSONException, which aborts the whole list instead of skipping
			// that store.
			si.setStore_id(store.getInt("ID"));
			si.setStore_name(store.getString("Name"));

			// Optional keys are read only when present and non-null; otherwise the StoreInfo keeps
			// whatever default it has.
			if (!store.isNull("Address"))
				si.setStore_address(store.getString("Address"));

			si.setStore_description(store.getString("StoreDiscription"));

			if (!store.isNull("ImagePath"))
				si.setStore_imageUrl(store.getString("ImagePath"));

			if (!store.isNull("Tele"))
				si.setStore_tele(store.getString("Tele"));

			// Any VIPID above zero, for example 3, marks the store as VIP, while 0 or a negative
			// value clears it.
			if (!store.isNull("VIPID"))
				si.setStore_VIP(store.getInt("VIPID") > 0 ? true : false);

			si.setStore_longitude(store.getDouble("Longitude"));

			si.setStore_latitude(store.getDouble("Latigude"));

			si.SetIsSend(store.getInt("Flag"));

			si.setScore( store.getInt("Score"));

			if (!store.isNull("Discount"))
				si.setPreferentialInfo(store.getString("Discount"));

			if (!store.isNull("YaoPrice"))
				si.setPrice(store.getString("YaoPrice"));

			list.add(si);
		}
		return list;
	}
	
}
