/*
 * Holds one comment record: its id, text, score, creation time, user and store names, and several
 * integer ids and flags. Every field is set and read through a plain getter and setter pair with
 * no checks or conversion, so values arrive exactly as the caller supplied them.
 */
package sup.yao.biz.constants;

public class CommentInfo {
	private int mID;
	private String mContent;
	private int mScore;
	private int mSID;
	private int mIID;
	private int mUID;
	private int mVerify;
	private int mFlag;
	private int mStatus;
	/**
	 * Kept as text; no date parsing happens here, unlike the Date fields in InquiryInfo and
	 * ScoreRecord.
	 */
	private String CreateTime;
	private String mUserName;
	private String mStoreName;
	public int getmID() {
		return mID;
	}
	public void setmID(int mID) {
		this.mID = mID;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public int getmScore() {
		return mScore;
	}
	public void setmScore(int mScore) {
		this.mScore = mScore;
	}
	public int getmSID() {
		return mSID;
	}
	public void setmSID(int mSID) {
		this.mSID = mSID;
	}
	public int getmUID() {
		return mUID;
	}
	public void setmUID(int mUID) {
		this.mUID = mUID;
	}
	public int getmIID() {
		return mIID;
	}
	public void setmIID(int mIID) {
		this.mIID = mIID;
	}
	public int getmVerify() {
		return mVerify;
	}
	public void setmVerify(int mVerify) {
		this.mVerify = mVerify;
	}
	public int getmFlag() {
		return mFlag;
	}
	public void setmFlag(int mFlag) {
		this.mFlag = mFlag;
	}
	public int getmStatus() {
		return mStatus;
	}
	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getmUserName() {
		return mUserName;
	}
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getmStoreName() {
		return mStoreName;
	}
	public void setmStoreName(String mStoreName) {
		this.mStoreName = mStoreName;
	}
	
}
