/*
 * Holds one user's account and profile data as a mutable bean whose fields are only read and
 * written through plain getters and setters, with no checks or derived values.
 */
package sup.yao.biz.constants;

public class UserInfo {
	
	private String _userName;
	private String _email;
	private String _password;
	/**
	 * Tel, address, card and verify start as empty strings rather than null, so a getter on an
	 * unset field still returns a non-null value.
	 */
	private String _tel = "";
	private String _address = "";
	private String _card = "";
	private String _Verify = "";
	/**
	 * _sate is stored and returned unchanged; nothing here gives its values any meaning.
	 */
	private int _sate;
	/**
	 * Sex, user name, email, password and both date strings start as null until set.
	 */
	private String _sex ;
	private int _storeID;
	private int _unID;
	private int _score;
	/**
	 * Creation time and _redDate are kept as plain strings with no format check.
	 */
	private String _createTime;
	private String _redDate;
	/**
	 * _isPayed is a boxed Boolean that starts as false; setIsPayed accepts null, after which
	 * getIsPayed returns null and unboxing that result would throw.
	 */
	private Boolean _isPayed = false;

	public String getcard() {
		return _card;
	}
	public void setcard(String _card) {
		this._card = _card;
	}
	
	public void setScore(int score)
	{
		_score=score;
	}
	
	public int getScore()
	{
		return _score;
	}
	
	public void setUserName(String userName) {
		_userName = userName;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public void setSate(int sate) {
		_sate = sate;
	}

	public void setUnID(int unID) {
		_unID = unID;
	}

	public void setStoreID(int storeID) {
		_storeID = storeID;
	}

	public void setCreateTime(String createTime) {
		_createTime = createTime;
	}

	public void setSex(String sex) {
		_sex = sex;
	}

	public void setTel(String tel) {
		_tel = tel;
	}
	
	public void setVerify(String verify) {
		_Verify = verify;
	}
	public void setRedDate(String redDate)
	{
		this._redDate = redDate;
	}

	
	public String getUserName() {
		return _userName;
	}

	public String getEmail() {
		return _email;
	}
	public String getVerify() {
		return _Verify;
	}

	public String getPassword() {
		return _password;
	}

	public int getSate() {
		return _sate;
	}

	public int getUnID() {
		return _unID;
	}

	public int getStoreID() {
		return _storeID;
	}

	public String getCreateTime() {
		return _createTime;
	}

	public String getSex() {
		return _sex;
	}

	public String getTel() {
		return _tel;
	}
	
	public String getRedDate() {
		return _redDate;
	}
	
	public Boolean getIsPayed()
	{
		return _isPayed;
	}
	public void setIsPayed(Boolean isPayed)
	{
		_isPayed = isPayed;
		
	}
	public void setAddress(String address) {
		_address = address;
	}

	public String getAddress() {
		return _address;
	}
}
