/*
 * Holds one medicine record as a mutable bean that can be filled all at once through the
 * ten-argument constructor or field by field through setters. Every getter returns the stored
 * value unchanged.
 */
package sup.yao.biz.constants;

/*
 * 
 * 药品信息类
 * 
 * */
public class YaoInfo {
	private String yao_name;
	private int yao_id;
	/**
	 * Price is kept as text and starts as "0.0", so a record built with the no-argument
	 * constructor still has a price string; the full constructor overwrites it, possibly with
	 * null.
	 */
	private String yao_price = "0.0";
	/**
	 * YaoCount starts at 1 and the full constructor leaves it there; only setYaoCount changes it,
	 * with no check against zero or negatives.
	 */
	private int YaoCount = 1;
	private String yao_rule;
	private String yao_company;
	private String yao_store;
	private String yao_description;
	private String yao_image;
	/**
	 * yao_vip is false unless the full constructor or setYao_vip sets it.
	 */
	private boolean yao_vip ;
	private String yao_content;
	
	
	public YaoInfo(){
		
	}
	/**
	 * Image must come before content: both are Strings, so swapping them still compiles and
	 * silently stores each in the other's field.
	 */
	public YaoInfo(String yaoName , int yaoID ,String yaoPrice , String yaoRule ,String yaoCompany , String yaoStore,
			String yaoDescription,String yaoImage , String yaoContent , boolean isVIP)
	{
		this.yao_name = yaoName;
		this.yao_id = yaoID;
		this.yao_price = yaoPrice;
		this.yao_rule = yaoRule;
		this.yao_company = yaoCompany;
		this.yao_store = yaoStore;
		this.yao_description = yaoDescription;
		this.yao_image = yaoImage;
		this.yao_content = yaoContent;
		this.yao_vip = isVIP;
	}
	
	public boolean getYao_vip()
	{
		return this.yao_vip;
	}	
	
	public void setYao_vip(boolean isVIP)
	{
		this.yao_vip = isVIP;
	}	
	
	public String getYao_content()
	{
		return this.yao_content;
	}	
	public void setYao_content(String yaoContent)
	{
		this.yao_content = yaoContent;
	}	
	public String getYao_name()
	{
		return yao_name;
	}
	public void setYao_name(String yaoName)
	{
		this.yao_name = yaoName;
	}	
	
	public int getYao_id()
	{
		return yao_id;
	}
	public void setYao_id(int yaoID)
	{
		this.yao_id = yaoID;
	}
	public String getYao_price()
	{
		return yao_price;
	}
	public void setYao_price(String yaoPrice)
	{
		this.yao_price = yaoPrice;
	}
	public int getYaoCount()
	{
		return YaoCount;
	}
	public void setYaoCount(int count)
	{
		this.YaoCount=count;
	}
	public String getYao_rule()
	{
		return yao_rule;
	}
	public void setYao_rule(String yaoRule)
	{
		this.yao_rule = yaoRule;
	}
	public String getYao_company()
	{
		return yao_company;
	}
	public void setYao_company(String yaoCompany)
	{
		this.yao_company = yaoCompany;
	}
	public String getYao_store()
	{
		return yao_store;
	}
	public void setYao_store(String yaoStore)
	{
		this.yao_store = yaoStore;
	}
	public String getYao_description()
	{
		return yao_description;
	}
	public void setYao_description(String yaoDescription)
	{
		this.yao_description = yaoDescription;
	}
	public String getYao_image()
	{
		return yao_image;
	}
	public void setYao_image(String yaoImage)
	{
		this.yao_image = yaoImage;
	}
}
