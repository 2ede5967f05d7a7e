/*
 * Holds one inquiry: the requesting user, the drugs and stores it covers, a remark, creation and
 * expiry times, a delivery address and style, coordinates and a validity flag. Accessors store and
 * return values unchanged, and the two lists are kept by reference. getIsStop is the only derived
 * value, comparing the expiry time with the current clock.
 */
package sup.yao.biz.constants;

import java.util.Date;
import java.util.List;

/*
 * 询医对象类，封装了询医的基本信息
 * */
public class InquiryInfo {
	private int _userID;
	private String _userName;
	private List<YaoInfo> _yaoList;
	private List<StoreInfo> _storeList;
	private String _remark;
	private Date _createTime;
	private Date _expireTime;
	private String _address;
	private int _distriStyle;
	/**
	 * Lon and lat are boxed, so they stay null until set.
	 */
	private Double _lon;
	private Double _lat;
	private Boolean _isValid;
	/*
	 * 药品列表，采购询医用
	 * */
	public void setYaoList(List<YaoInfo> yaoList){
		_yaoList = yaoList;
	}
	
	public List<YaoInfo> getYaoList(){
		return _yaoList;
	}
	
	/*
	 * 指定代询医商家列表，专业代购用
	 * */
	public void setStoreList(List<StoreInfo> storeList){
		_storeList = storeList;
	}
	
	public List<StoreInfo> getStoreList(){
		return _storeList;
	}
	
	/*
	 * 备注
	 * */
	public String getRemark(){
		return _remark;
	}
	
	public void setRemark(String remark){
		_remark = remark;
	}
	
	/*
	 * 创建时间
	 * */
	public Date getCreateTime(){
		return _createTime;		
	}
	
	public void setCreateTime(Date createTime){
		_createTime = createTime;
	}
	
	/*
	 * 失效时间
	 * */
	public Date getExpireTime(){
		return _expireTime;
	}
	
	public void setExpireTime(Date time){
		_expireTime = time;
	}
	
	/*
	 * 地址信息
	 * */
	public void setAddress(String address){
		_address = address;
	}
	
	public String getAddress(){
		return _address;
	}
	
	/*
	 * 用户信息
	 * */
	public void setUserID(int userID){
		_userID = userID;
	}
	
	public int getUserID(){
		return _userID;
	}
	
	public void setUserName(String userName){
		_userName = userName;
	}
	
	public String getUserName(){
		return _userName;
	}
	
	/*
	 * 收货方式
	 * */
	public void setDistriStyle(int style){
		_distriStyle = style;
	}
	
	public int getDistriStyle(){
		return _distriStyle;
	}
	
	/*
	 * 收获地经纬度
	 * */
	public Double getLon(){
		return _lon;
	}
	
	public Double getLat(){
		return _lat;
	}
	
	public void setLon(Double lon){
		_lon = lon;
	}
	
	public void setLat(Double lat){
		_lat = lat;
	}
	
	/*
	 * 询医判断
	 * */
	public Boolean getIsValid(){
		return _isValid;
	}
	
	public void setIsValid(Boolean valid){
		_isValid = valid;
	}
	
	public Boolean getIsStop(){
		// Returns true only when the expiry time has passed and _isValid is true: expiry yesterday
		// with valid true gives true, while expiry tomorrow gives false without reading _isValid.
		// A null expiry, or a null _isValid once expired, throws NullPointerException.
		Date now = new Date();
		return _expireTime.before(now)&&_isValid;
	}
}
