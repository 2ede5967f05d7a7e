/*
 * Holds a single content item with a numeric id, its text and an integer From value, each set and
 * read through plain accessors.
 */
package sup.yao.biz.constants;

public class WeiBoContent {
	private int ContentID;
	private String WeiBoContent;
	private int From;
	public void SetContent(String Content)
	{
		WeiBoContent=Content;
	}
	public void SetID(int id)
	{
		ContentID=id;
	}
	public String GetContent()
	{
		return WeiBoContent;
	}
	public int GetContentID()
	{
		return ContentID;
	}
	public void SetFrom(int i)
	{
		From=i;
	}
	public int GetFrom()
	{
		return From;
	}
}
