/*
 * Detail screen for one drug, identified by the yaoID extra. onCreate binds the views, starts
 * GetDetailAndBind and wires the favorite and share buttons. GetDetailAndBind downloads the detail
 * JSON on a background thread and fills the views on the UI thread. jsonData is set only once that
 * download has been parsed, so GetWeiBoContent and save must cope with it still being null, and
 * both catch the resulting exception. A Message extra, as sent back by the share screens, is shown
 * once as a toast.
 */
package sup.yao.m;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.BaseActivity;
import sup.Biz.HttpAgent;
import sup.database.DatabaseManager;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.biz.constants.YaoInfo;

public class YaoDetail extends BaseActivity {
	 private TextView yaoNameText = null;
	 private TextView yaoRuleText = null;
	 private TextView companyText = null;
	 private TextView yao_common_name = null;
	 private TextView descriptionText = null;
	 private ImageView imageView = null;
	 private ImageView imageVipView = null;
	 private TextView contentText = null;
	 private Button favoriteButton;
	 private Button shareButton;
	 private DatabaseManager manager = null;

	 private String yaoDetail = null;
	 private JSONObject jsonData = null;
	 private int yaoID;
	 private String storeName;
	 private YaoInfo yaoInfo = null;

	private void bottomMenuListener(){
		favoriteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				save();
			}
		});
		shareButton.setOnClickListener(onShareWeiboClickListener);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.yao_detail);
		MyApplication.getInstance().addActivity(this);

		setTitleBar(getString(R.string.yao_detail));
	
		InitView();
		GetDetailAndBind();
		bottomMenuListener();
		
		// A non-empty Message extra is the result text sent back by a share screen; a normal open
		// carries none and shows no toast.
		String data = this.getIntent().getStringExtra("Message");
		
		if( (data != null) && !data.equals("")  ){
			Toast.makeText(getApplicationContext(), data, Toast.LENGTH_LONG).show();
		}
	}
	
	public void InitView() {
		this.imageView = (ImageView) findViewById(R.id.yao_image);
		this.imageVipView = (ImageView) findViewById(R.id.yao_vipImage);
		this.yaoNameText = (TextView) findViewById(R.id.yao_name);
		this.companyText = (TextView) findViewById(R.id.yao_company);
		this.yaoRuleText = (TextView) findViewById(R.id.Rule);
		
		this.descriptionText = (TextView) findViewById(R.id.yao_Description);
		this.contentText = (TextView) findViewById(R.id.yao_content);
		this.yao_common_name = (TextView) findViewById(R.id.yao_common_name);
		
		this.favoriteButton = (Button) findViewById(R.id.FavoriteBtn);
		this.shareButton = (Button) findViewById(R.id.ShareBtn);
    }
    
	public void GetDetailAndBind(){
    	
    	// Without a yaoID extra the request is made for code 0; the %1$d slot formats the ID as a
    	// decimal, so 42 gives yaocode=42.
    	this.yaoID = this.getIntent().getIntExtra("yaoID", 0);
    	
         final String url =  String.format( "http://www.medshare.example/m/m.aspx?action=get_yao&yaocode=%1$d",this.yaoID);
         // 详情和图片在后台线程下载，回到界面线程显示
         new Thread(new Runnable() {
        	 public void run() {
         yaoDetail = _app.GetDataFromUrl(url);
         runOnUiThread(new Runnable() {
        	 public void run() {
	     try {
	       // Parsing happens on the UI thread after the download. A JSONException from a bad body
	       // or a missing key stops binding at that field and shows the network-error toast.
	       jsonData = new JSONObject(yaoDetail);
	
	       yaoNameText.setText(jsonData.getString("Name"));
	       yaoRuleText.setText(jsonData.getString("Format")); 
	  	   companyText.setText(jsonData.getString("YaoCompany"));
	  	   yao_common_name.setText(jsonData.getString("Title"));
	  	   descriptionText.setText(getString(R.string.Description) + Html.fromHtml(jsonData.getString("YaoDiscription")));
	  	   storeName = jsonData.getString("StoreName");
	  	   contentText.setText(Html.fromHtml( jsonData.getString("Content")));
	  	 
           String URL = jsonData.getString("YaoImage");
           
           // VIPID is compared as text: Boolean.valueOf is true only for "true" in any letter
           // case, so a value such as 1 leaves the VIP badge hidden.
           if(Boolean.valueOf(jsonData.get("VIPID").toString())){
        	   imageVipView.setVisibility(ImageView.VISIBLE);
           }
 		  			  
           // Only paths containing .jpg or .png are fetched; anything else, including an empty
           // path, gets the placeholder drawable.
           if(!URL.contains(".jpg") && !URL.contains(".png")){
        		
        	   imageView.setImageResource(R.drawable.nothing);
        	   
           } else {
        	   
        	   final String imageUrl = "http://www.medshare.example/admin/AdminPage/" + URL;
				 		  		
        	   // The image is downloaded on its own thread, and a null bitmap from getHttpImage
        	   // also falls back to the placeholder.
        	   new Thread(new Runnable() {
        		   public void run() {
		 	   final Bitmap bmp = HttpAgent.getHttpImage(imageUrl);
		 	   runOnUiThread(new Runnable() {
		 		   public void run() {
		 	   if( bmp != null ) {
		 		 imageView.setImageBitmap(bmp );
		 	   }
		 	   else 
		 		  imageView.setImageResource(R.drawable.nothing);
		 		   }
		 	   });
        		   }
        	   }).start();
	       }
        	  
		     	  
         } catch (JSONException e) {
		    e.printStackTrace();
		    Toast.makeText(getApplicationContext(), getString(R.string.netConn), Toast.LENGTH_SHORT).show();
	     }
        	 }
         });
        	 }
         }).start();
    }

	@Override
	protected WeiBoContent GetWeiBoContent() {
		
		// This text is kept as the share text whenever building the sentence below throws, so a
		// share can still go ahead.
		String weiboContent = "无数据";
		
		try {
			 weiboContent = "我在医药通查找到了“" + this.jsonData.getString("Name") + "”药品，" 
		            + "规格：" + this.jsonData.getString("Format")  
		            + "、厂家：" + this.jsonData.getString("YaoCompany") + ",价格：" + this.jsonData.getString("YaoPrice");
			
		} catch (Exception e) { // 详情未取到时 jsonData 为 null
			e.printStackTrace();
		}

		WeiBoContent content = new WeiBoContent();
		
		content.SetContent(weiboContent);
		content.SetID(this.yaoID);
		// From 2 makes the share screens return here, and the ID comes back as the yaoID extra, so
		// this screen reloads the same drug.
		content.SetFrom(2);
		
		return content;
	}
	
	private void save(){     
	        // The database is opened lazily on the first save and stays open until onPause closes
	        // it and clears manager, so a save after resuming reopens it.
	        if(manager == null){  
	        	manager = new DatabaseManager(this);
	        	manager.openWritableDataBase();
	      }
	        
	    // A drug counts as already saved when the same yaoID and store name exist, so the same
	    // drug from another store is stored separately.
	    boolean b = manager.findYaoInfoByYaoIDandStoreName( yaoID, storeName);
	    if(b){
	        Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
	    }
	    else{
	 		try {
				setYaoInfo();
			} catch (Exception e) { // 详情未取到（jsonData 为 null）或缺字段：不存
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
				return;
			}
	    	// A return of -1 from insertYaoInfo is treated as a failed insert; any other value
	    	// counts as success.
	    	if( manager.insertYaoInfo(yaoInfo)==-1){
	    		Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            }
            else
               	Toast.makeText(getApplicationContext(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();

	    }
    }
    
	/**
	 * Copies the parsed fields into a new YaoInfo; any missing key throws JSONException, which
	 * save turns into a failure toast without inserting.
	 */
	private void setYaoInfo() throws JSONException{    
	        yaoInfo = new YaoInfo();              
	        yaoInfo.setYao_name(jsonData.getString("Name"));
	        yaoInfo.setYao_rule(jsonData.getString("Format"));
	        yaoInfo.setYao_company(jsonData.getString("YaoCompany"));
	        yaoInfo.setYao_description(jsonData.getString("YaoDiscription"));
	        yaoInfo.setYao_store(jsonData.getString("StoreName"));
	        yaoInfo.setYao_id(yaoID);
	        yaoInfo.setYao_content(jsonData.getString("Content"));
	        yaoInfo.setYao_price(jsonData.getString("YaoPrice"));
	        // An empty VIPID stores false; otherwise getBoolean accepts a boolean or the strings
	        // true/false and throws for anything else.
	        if(!jsonData.get("VIPID").equals(""))
	        	yaoInfo.setYao_vip(jsonData.getBoolean("VIPID"));
			else
				yaoInfo.setYao_vip(false);
	        // A non-empty image path is stored as an absolute URL under the admin page base, the
	        // same address used for display.
	        if(!jsonData.getString("YaoImage").equals("")){
	          yaoInfo.setYao_image("http://www.medshare.example/admin/AdminPage/" + jsonData.getString("YaoImage"));
	        }
	        else
	          yaoInfo.setYao_image(""); 
	}
	
	@Override
	protected void onPause() {
		if(this.manager != null){
			this.manager.closeDataBase();
			this.manager = null;
		}
		
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}
}
