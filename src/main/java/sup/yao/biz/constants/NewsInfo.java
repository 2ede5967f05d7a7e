/*
 * Holds one news item: id, title, sort text, body text, creation time as text, image path, user
 * id, order value, type id, key and a nested NewsInfo. Each field has a plain getter and setter
 * with no checks.
 */
package sup.yao.biz.constants;

public class NewsInfo {
	private int mUnid;
	private String mTitle;
	private String mSort;
	private String mDramaTxt;
	private String mCreateTime;
	private String mImage;
	private int mUserid;
	private int mOrderdesc;
	private int mTypid;
	private String mKey;
	/**
	 * Another NewsInfo held by reference, null until setmNewsInfo is called.
	 */
	private NewsInfo mNewsInfo;
	
	public int getmUnid() {
		return mUnid;
	}
	public void setmUnid(int mUnid) {
		this.mUnid = mUnid;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmSort() {
		return mSort;
	}
	public void setmSort(String mSort) {
		this.mSort = mSort;
	}
	public String getmDramaTxt() {
		return mDramaTxt;
	}
	public void setmDramaTxt(String mDramaTxt) {
		this.mDramaTxt = mDramaTxt;
	}
	public String getmCreateTime() {
		return mCreateTime;
	}
	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}
	public int getmUserid() {
		return mUserid;
	}
	public void setmUserid(int mUserid) {
		this.mUserid = mUserid;
	}
	public int getmOrderdesc() {
		return mOrderdesc;
	}
	public void setmOrderdesc(int mOrderdesc) {
		this.mOrderdesc = mOrderdesc;
	}
	public int getmTypid() {
		return mTypid;
	}
	public void setmTypid(int mTypid) {
		this.mTypid = mTypid;
	}
	/**
	 * The getter here is named getImage, while its setter is setmImage.
	 */
	public String getImage() {
		return mImage;
	}
	public void setmImage(String mImage) {
		this.mImage = mImage;
	}
	public String getmKey() {
		return mKey;
	}
	public void setmKey(String mKey) {
		this.mKey = mKey;
	}
	public NewsInfo getmNewsInfo() {
		return mNewsInfo;
	}
	public void setmNewsInfo(NewsInfo mNewsInfo) {
		this.mNewsInfo = mNewsInfo;
	}
}
