/*
 * Adds search, store and category state and shopping-cart form fields to the paged list screen,
 * and turns a JSON array of drug records into row maps for a list adapter. ParseYaoList copies
 * fixed keys from each record into a map, fetches each row's image through HttpAgent and formats
 * numeric prices.
 */
package sup.Biz;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.webdao.framework.CommonAdapter;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.m.R;

public abstract class YaoBaseActivity extends ListBaseActivity{
	protected String _searchKey = "";
    protected int _storeCode = 1;
    protected int _cateID = -1;
    protected ListView _shopCartYaoListView;
    protected CommonAdapter _selectedYaoAdapter;
    /**
     * ParseYaoList declares locals with these names, so it never touches these fields.
     */
    protected HashMap<String, Object> yaoMap = new HashMap<String,Object>();
    protected ArrayList<HashMap<String, Object>> yaoList = new ArrayList<HashMap<String, Object>>();
    public LinearLayout _shopCartZone;
    private PopupWindow _popInqueryWin;
    protected UserInfo _ui;
    protected View shopCartView;
    protected EditText teleTxt;
    protected EditText addressTxt;
    protected EditText remarkTxt;
    protected EditText sendTimeTxt;
    protected EditText toTimeTxt;
    
    @Override
    protected WeiBoContent GetWeiBoContent(){
    	return null;
    }
    
    @SuppressLint("DefaultLocale")
	protected PopupWindow createInqueryMenu(){
    	// Inflates the cart submit form into shopCartView for subclasses, then returns whatever
    	// _popInqueryWin holds.
    	shopCartView = getLayoutInflater().inflate(R.layout.inquiry_submit, null);
    	
    	return _popInqueryWin;
    }
    
	public ArrayList<HashMap<String, Object>> ParseYaoList(String jsonData) throws JSONException{
		// Throws JSONException if the text is not a JSON array, or if a record lacks any key read
		// with get.
		JSONArray jsonArray = new JSONArray(jsonData);
				
		ArrayList<HashMap<String,Object>> yaoList = new ArrayList<HashMap<String,Object>>();
		
		for(int i=0;i<jsonArray.length();i++){
			JSONObject yaoInfo = (JSONObject)jsonArray.opt(i);
			HashMap<String,Object> yaoMap = new HashMap<String,Object>();
			
        	// A path with neither ".jpg" nor ".png", such as "x.gif", gets the placeholder
        	// resource id. YaoImage therefore holds either an Integer or a Bitmap, and the adapter
        	// must accept both.
        	String imageUrl = yaoInfo.get("YaoImage").toString();
        	
        	//防止出现图片找不到的情况
        	if(!imageUrl.contains(".jpg") && !imageUrl.contains(".png"))
        		yaoMap.put("YaoImage", R.drawable.nothing);
        	else{
        		// The relative path is appended to the admin base address. A null bitmap falls
        		// back to the placeholder.
        		String Url= "http://www.medstore.example/admin/AdminPage/" + imageUrl;
           		Bitmap bmp= HttpAgent.getHttpImage(Url);
           			if(bmp!=null){
           				yaoMap.put("YaoImage", bmp);
           			}else{
           				yaoMap.put("YaoImage", R.drawable.nothing);
           			}
        	}
        	
			yaoMap.put("YaoID", yaoInfo.get("ID"));
			yaoMap.put("YaoName", yaoInfo.get("Name"));
			yaoMap.put("Title", yaoInfo.get("Title"));
			yaoMap.put("YaoRule", yaoInfo.get("Format"));
			yaoMap.put("StoreName", yaoInfo.get("StoreName"));
			yaoMap.put("YaoDiscription", yaoInfo.get("YaoDiscription"));
			yaoMap.put("YaoCompany", yaoInfo.get("YaoCompany"));
			yaoMap.put("yaoNearImage", this.getString(R.string.buyYaoNear));
			// Latitude is read from the JSON key spelled "Latigude".
			yaoMap.put("Latitude", yaoInfo.get("Latigude"));
			yaoMap.put("Longitude", yaoInfo.get("Longitude"));
			yaoMap.put("storeID", yaoInfo.get("StoreID"));
			
			// A numeric price such as "12.5" becomes "￥12.5". Any other value is stored as
			// received.
			if(CommonUtility.IsNumber(yaoInfo.get("YaoPrice").toString()))
				yaoMap.put("YaoPrice", "￥"+yaoInfo.get("YaoPrice").toString());
			else
				yaoMap.put("YaoPrice", yaoInfo.get("YaoPrice"));
			
			yaoMap.put("IsVip", yaoInfo.get("VIPID"));
			
			yaoList.add(yaoMap);
		}
		
		return yaoList;
	}

}
