/*
 * Holds one score entry: user, record and inquiry ids, the score value and its creation Date, each
 * set and read through plain accessors with no checks.
 */
package sup.yao.biz.constants;

import java.util.Date;

/*
 * 积分记录object
 * */
public class ScoreRecord {
	private int _userID;
	private int _recoredID;
	private int _inquiryID;
	private int _scoreValue;
	private Date _createTime;
	
	public int getUserID(){
		return _userID;
	}
	
	public int getRecoredID(){
		return _recoredID;
	}
	
	public int getInquiryID(){
		return _inquiryID;
	}
	
	public int getScoreValue(){
		return _scoreValue;
	}
	
	public Date getCreateTime(){
		return _createTime;
	}
	
	public void setUserID(int userID){
		_userID = userID;
	}
	
	public void setRecoredID(int recoreID){
		_recoredID = recoreID;
	}
	
	public void setInquiryID(int inqueryID){
		_inquiryID = inqueryID;
	}
	
	public void setScoreValue(int score){
		_scoreValue = score;
	}
	
	public void setCreateTime(Date time){
		_createTime = time;
	}
}
