/*
 * Describes a store and its coordinates, built from an Android Address, from a map GeoPoint for
 * the user's own position, or by parse from JSON text. parse fills fields through the same setters
 * callers use, so the normalising in SetIsSend and setmWeiXin also applies to parsed data. Fields
 * that are never reached keep their defaults: Score 5, isSend false, VIP null, other numbers 0 and
 * strings null.
 */
package sup.yao.biz.constants;

import android.location.Address;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo {
	private double store_latitude;
	private double store_longitude;
	private int store_id;
	private String store_name;
	private String store_phone;
	private String store_email;
	private String store_address;
	private String add_types;
	private String store_description;
	private String store_imageUrl;
	/**
	 * Null unless setStore_VIP was called; parse calls it only after every earlier key was read
	 * successfully.
	 */
	private Boolean VIP;
	private int Score = 5;
	private String store_tele;
	private Boolean isSend = false;
	private int reg_id;// registration ID
	private String _preferentialInfo;
	private String mSendTime;
	private String mWeiXin;
	private int mDay;
	private int mMedicare;
	private String yaoName;
	private String price;
	
	/**
	 * Only the locality and coordinates are taken; the id stays 0 and the other fields keep their
	 * defaults.
	 */
	public StoreInfo(Address add) {
		this.store_name = add.getLocality();
		this.store_latitude = add.getLatitude();
		this.store_longitude = add.getLongitude();
	}
	
	/*
	 * current pos store
	 * */
	public StoreInfo(GeoPoint currentPoint) {
		this.store_name = "您当前的位置";
		this.price = "您当前的位置";
		this.store_address = "您的当前位置";
		this.store_id = -100;// not a storeid
		// GeoPoint holds microdegrees, so dividing by 1e6 gives degrees: 39915000 becomes 39.915.
		this.store_latitude = currentPoint.getLatitudeE6() / 1e6;
		this.store_longitude = currentPoint.getLongitudeE6() / 1e6;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getYaoName() {
		return yaoName;
	}
	public void setYaoName(String yaoName) {
		this.yaoName = yaoName;
	}
	public StoreInfo(){
		
	}
	
	/**
	 * Each get call throws JSONException on a missing or mistyped key, and the catch only prints
	 * the trace. The store is still returned, with every field set before the failing key and
	 * defaults after it; for example, with no Score key the name and address are set but Score
	 * stays 5 and VIP stays null.
	 */
	public static StoreInfo parse(String data){
		StoreInfo si = new StoreInfo();
		try{
			JSONObject jo = new JSONObject(data);
			si.setStore_latitude(jo.getDouble("Latigude"));
			si.setStore_longitude(jo.getDouble("Longitude"));
			si.setStore_id(jo.getInt("ID"));
			si.setStore_name(jo.getString("Name"));
			si.setStore_phone(jo.getString("Phone"));
			si.setStore_email(jo.getString("Email"));
			si.setStore_tele(jo.getString("Tele"));
			si.setStore_address(jo.getString("Address"));
			si.setStore_description(jo.getString("StoreDiscription"));
			si.setStore_imageUrl(jo.getString("ImagePath"));
			si.setScore(jo.getInt("Score"));
			si.SetIsSend(jo.getInt("Flag"));
			si.setPreferentialInfo(jo.getString("Discount"));
			si.setmSendTime(jo.getString("SendTime"));
			si.setmWeiXin(jo.getString("WeiXin"));
			si.setmDay(jo.getInt("Day"));
			si.setmMedicare(jo.getInt("Medicare"));
			// A path naming a .jpg or .png file is prefixed with the fixed image host; any other
			// path is kept as ImagePath gave it.
			if(jo.getString("ImagePath").contains(".jpg")||jo.getString("ImagePath").contains(".png")){
				si.setStore_imageUrl("http://www.store-images.example/" + jo.getString("ImagePath"));
			}
			// VIPID feeds two fields: VIP is true only for a value above 0, and the raw number
			// becomes the registration id, so 12 gives true and 12, and 0 gives false and 0.
			si.setStore_VIP(jo.getInt("VIPID")>0);
			si.setRegID(jo.getInt("VIPID"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return si;
	}
	
	public String getStore_phone() {
		return store_phone;
	}

	public void setStore_phone(String store_phone) {
		this.store_phone = store_phone;
	}

	public String getStore_email() {
		return store_email;
	}
	
	public int getRegID(){
		return reg_id;
	}
	
	public void setRegID(int regID){
		reg_id = regID;
	}

	public String getAddTypes() {
		return add_types;
	}
	
	public void setStore_email(String store_email) {
		this.store_email = store_email;
	}

	public String getStore_address() {
		return store_address;
	}

	public void setStore_address(String store_address) {
		this.store_address = store_address;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public double getStore_latitude() {
		return store_latitude;
	}

	public void setStore_latitude(double store_latitude) {
		this.store_latitude = store_latitude;
	}

	public double getStore_longitude() {
		return store_longitude;
	}

	public void setStore_longitude(double store_longitude) {
		this.store_longitude = store_longitude;
	}
	
	public void setStore_VIP(Boolean vip) {
		VIP = vip;
	}
	
	public Boolean getStore_VIP() {
		return VIP;
	}
	
	public String getStore_imageUrl() {
		return store_imageUrl;
	}

	public void setStore_imageUrl(String store_imageUrl) {
		this.store_imageUrl = store_imageUrl;
	}

	public String getStore_description() {
		return store_description;
	}
	
	public void setStore_description(String store_description) {
		this.store_description = store_description;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}
	
	public String getStore_tele() {
		return store_tele;
	}
	
	public void setStore_tele(String store_tele) {
		this.store_tele = store_tele;
	}
	
	public void setScore(int score) {
		this.Score = score;
	}
	
	public int getScore() {
		return this.Score;
	}
	
	/**
	 * Any positive flag counts as true; 0 and negatives give false.
	 */
	public void SetIsSend(int flag){
		isSend = flag > 0;
	}
	
	public boolean IsSend(){
		return isSend;
	}

	public void setPreferentialInfo(String preferentialInfo) {
		this._preferentialInfo = preferentialInfo;
	}
	
	public String getPreferentialInfo(){
		return _preferentialInfo;
	}

	public String getmSendTime() {
		return mSendTime;
	}

	public void setmSendTime(String mSongTime) {
		this.mSendTime = mSongTime;
	}

	public String getmWeiXin() {
		return mWeiXin;
	}

	/**
	 * The four-letter text "null" is stored as an empty string; any other value, including a null
	 * reference, is stored unchanged.
	 */
	public void setmWeiXin(String mWeiXin) {
		if("null".equals(mWeiXin))
			this.mWeiXin = "";
		else
			this.mWeiXin = mWeiXin;
	}

	public int getmDay() {
		return mDay;
	}

	public void setmDay(int mDay) {
		this.mDay = mDay;
	}

	public int getmMedicare() {
		return mMedicare;
	}

	public void setmMedicare(int mMedicare) {
		this.mMedicare = mMedicare;
	}
	
}
