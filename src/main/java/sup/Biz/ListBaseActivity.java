/*
 * Drives a list screen that loads one page after another as the user scrolls to the end, plus a
 * rotating strip of ad images. onStart has the subclass build the list and adapter through
 * InitListViewAndAdapter, then registers this class as the scroll listener. onScroll marks that
 * the end was reached, and onScrollStateChanged, once scrolling stops, either shows the finished
 * toast or asks for the next page through getDataAndBind and the subclass's SearchDataNext.
 * Results reach mHandle as an ASYN_RESULT message; the subclass's ParseJsonData turns them into
 * rows, which are appended to the adapter before the paging flags are reset. The ad list is
 * static, so it is shared by every screen that extends this class.
 */
package sup.Biz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.common.InquiryAdapter;
import sup.yao.biz.constants.ADImageInfo;
import sup.yao.biz.constants.NewsInfo;
import sup.yao.biz.module.NewsActivity;
import sup.yao.m.config.WebUrlInterface;
import sup.yao.m.R;

public abstract class ListBaseActivity extends BaseActivity implements AbsListView.OnScrollListener {
	protected InquiryAdapter _adapter;
	/**
	 * Set by onScroll when the last row is visible and read by onScrollStateChanged; every
	 * ASYN_RESULT message clears it.
	 */
	private Boolean _isLastRow = false;
	/**
	 * One-based. The handler clears the adapter's items only when this is 1, so a new search
	 * starts from an empty list.
	 */
	private int _pageIndex = 1;
	private int _pageSize = WebUrlInterface.AppSetting.pageSize;
	/**
	 * First visible row, recorded when the end was reached. The handler restores it because
	 * setAdapter sends the list back to the top.
	 */
	private int mFirstVisibleItem;
	private NewsInfo ni;
	/**
	 * Filled by LoadAdImage and read by BindAdFliper. It is fetched again only while it is null or
	 * empty.
	 */
	private static ArrayList<ADImageInfo> imgArr = null;
	protected final int ASYN_RESULT = 1;
	protected final int ASYN_NEWS = 2;
	protected Handler mHandle = null;
	/**
	 * False from the moment a next page is requested until its result is handled, so scrolling
	 * cannot start a second request meanwhile.
	 */
	private Boolean mIsCompletedDownload=true;
	private Boolean isNoData=false;
	private TextView mLoadingLabel;
	protected ListView mListView=null;
	 protected View mLoadingView=null;	
	/**
	 * @param pageIndex
	 * @param pageSize
	 */
	protected abstract void SearchDataNext(int pageIndex,int pageSize);
	protected abstract void InitListViewAndAdapter(ArrayList<HashMap<String,Object>> mapData);
	protected abstract void bindListViewCustomerListener(ListView lst);
	protected abstract ArrayList<HashMap<String, Object>> ParseJsonData(String content);

	/**
	 * Load More Data and Bind Data
	 * @param pageIndex
	 * @param pageSize
	 */
	protected void getDataAndBind(int pageIndex,int pageSize){
		// Clearing the end marker on page 1 lets a new search page again after an earlier one
		// reached its end.
		if(pageIndex==1)
			isNoData=false;
		// Only later pages show the loading footer. It is removed again once the page's result
		// arrives.
		if(pageIndex>1){
			mLoadingLabel.setVisibility(View.VISIBLE);
			mListView.addFooterView(mLoadingView, null, false);// 加载中的一行点不了
        }
		
		// The subclass always receives the configured page size; the pageSize argument is only
		// kept in _pageSize.
		SearchDataNext(pageIndex,WebUrlInterface.AppSetting.pageSize);
		this._pageIndex=pageIndex;
		this._pageSize=pageSize;
	}
	
	/**
	 * Load AD Image Tools
	 */
	@SuppressLint("DefaultLocale") protected void LoadAdImage(double lat,double lon){
		// Skips the fetch when either coordinate is exactly 0 or ads are already cached, so a lat
		// of 0 loads nothing.
		if(lat!=0&&lon!=0&&(imgArr==null||imgArr.size()<=0)){
   			String url = String.format("http://www.medstore.example/m/m.aspx?action=SearchVipAD&lat=%1$f&lon=%2$f&distance=%3$d", 
   	   				lat,lon,3000000);
   	   		Log.e("WD_Url", url);
   	   		String jsonData = 	_app.GetDataFromUrl(url);
   	   		try{
   		   		JSONArray joArr = new JSONArray(jsonData);
   		   		// The cache is created before the loop, so a JSON error partway leaves the ads
   		   		// read so far, and that non-empty cache is not fetched again. If the array itself
   		   		// fails to parse, imgArr stays null and the next call retries.
   		   		imgArr = new ArrayList<ADImageInfo>();
   		   		for(int i=0;i<joArr.length();i++){
   		   			JSONObject jO = (JSONObject)joArr.opt(i);
   		   			ADImageInfo iAD = new ADImageInfo();
   		   			iAD.SetUrl(jO.getString("Url"));
   		   			// The image address is built from the entry's ImagePath with "_l.jpg"
   		   			// appended.
   		   			String iUrl = String.format("http://www.medstore.example%1$s_l.jpg",jO.getString("ImagePath"));
   		   			Bitmap bmp = HttpAgent.getHttpImage(iUrl);
   		   			iAD.SetBitmap(bmp);
   		   			imgArr.add(iAD);
   		   		}
   	   		}catch(JSONException e1){
   	   			e1.printStackTrace();
   	   		}
   		}
	}
	
	/**
	 * Bind AdvertisementFlipper listener
	 */
	protected void BindAdFliper(){
		ViewFlipper vFlipper = (ViewFlipper)findViewById(R.id.AdFlipper);	//广告视图
		if(vFlipper!=null){

			ImageView imageA = (ImageView)findViewById(R.id.imageA);
   	   	   	ImageView imageB = (ImageView)findViewById(R.id.imageB);
   	   	   	ImageView imageC = (ImageView)findViewById(R.id.imageC);
   	   	   
   	   	   	// With no cache, no listeners are set and the flipper never starts. With an empty
   	   	   	// cache, flipping starts but every tap does nothing.
   	   	   	if(imgArr!=null){
   	   	   		if(imgArr.size()>0){
   	   	   			ADImageInfo iADA = imgArr.get(0);
   		   	   		imageA.setImageBitmap(iADA.GetBitmap());
   	   	   		}
   	   	   		if(imgArr.size()>1){
   	   	   			ADImageInfo iADB = imgArr.get(1);
   		   	   		imageB.setImageBitmap(iADB.GetBitmap());
   	   	   		}
   	   	   		if(imgArr.size()>2){
   	   	   			ADImageInfo iADC = imgArr.get(2);
   		   	   		imageC.setImageBitmap(iADC.GetBitmap());
   	   	   		}
   	   	   		
   	   	   		imageA.setOnClickListener(new View.OnClickListener(){
   		   	  		public void onClick(View v){
   		   	  			// Size is checked again at tap time, so a slot beyond the cached count
   		   	  			// does nothing.
   		   	  			if(imgArr.size()>0){
   		   	  				ADImageInfo iADA = imgArr.get(0);
   		   	  				Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://"+iADA.getUrl()));
									startActivity(intent);
   		   	  			}
   		   	  		}
   	   	   		});
   	   	   		imageB.setOnClickListener(new View.OnClickListener(){
   		   	  		public void onClick(View v){
   		   	  			if(imgArr.size()>1){
   		   	  				ADImageInfo iADB = imgArr.get(1);
   		   	  				Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://"+iADB.getUrl()));
									startActivity(intent);
   		   	  			}
   		   	  		}
   	   	   		});
   	   	   		imageC.setOnClickListener(new View.OnClickListener(){
   		   	  		public void onClick(View v){
   		   	  			if(imgArr.size()>2){
   		   	  				ADImageInfo iADC = imgArr.get(2);
   		   	  				Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://"+iADC.getUrl()));
									startActivity(intent);
   		   	  			}
   		   	  		}
   	   	   		});
   		   	 vFlipper.startFlipping();
   	   	   	}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The footer is inflated once and is added and removed for each later page. If inflation
		// returns null, no handler is created and mHandle stays null.
		mLoadingView=this.getLayoutInflater().inflate(R.layout.loading, null);//底部加载
    	
        if(mLoadingView!=null){
        	mLoadingLabel = (TextView)mLoadingView.findViewById(R.id.textview_loading);
		mHandle = new Handler() {  
            public void handleMessage(Message m) {
                    Bundle bundle = m.getData();
                    if(bundle!=null){
	                    switch(m.what){
	    	            case ASYN_RESULT:
	    	            	String data = m.getData().getString("data");
	    	        		//拓展load数据为空的时候提示加载完成，停止滚动加载
	    	        		if(data!=null){
	    	        			// A bare "[]" page marks the end. After that, scrolling shows the
	    	        			// finished toast instead of loading more, until a search starts again at page 1.
	    	        			if(data.equalsIgnoreCase("[]"))
	    	        				isNoData=true;
	    	        		}
	    	        		ArrayList<HashMap<String,Object>> mapArr 
            	 			= ParseJsonData(data);
	    	        		mLoadingLabel.setVisibility(View.GONE);
	    	        		
	    	        		if(mapArr!=null){
	    	        			// setAdapter runs on every page, which is why the scroll position
	    	        			// is restored afterwards.
	    	        			if(_pageIndex == 1)
	    	        				_adapter.getItems().clear();
		    	 				mListView.setAdapter(_adapter);
		        				_adapter.appendItem(mapArr);
		        				_adapter.notifyDataSetChanged();
		        				// restore the previous scroll position
		        				mListView.setSelection(mFirstVisibleItem);
	    	        		}
	    	        		// A page that parses to null also ends its load, so scrolling can ask again.
		        				mIsCompletedDownload=true;
		        				_isLastRow =false;
		        				mLoadingLabel.setVisibility(View.INVISIBLE);
		        				mListView.removeFooterView(mLoadingView);
	    	        		break;
	    	            // News results add items without clearing the list and leave the paging
	    	            // flags and footer untouched.
	    	            case ASYN_NEWS:
	    	            	String data2 = m.getData().getString("data");
	    	            	NewsActivity news=new NewsActivity();
	    	            	 ni = news.ParseNewsInfo(data2);
	    	            	 ni.setmNewsInfo(ni);
	    	            	 ArrayList<HashMap<String,Object>> mapArr1 
	    	            	 = ParseJsonData(data2);
	    	            	 mListView.setAdapter(_adapter);
	    	            	 _adapter.appendItem(mapArr1);
	    	            	 _adapter.notifyDataSetChanged();
	    	            	 break;
	                    }
                    }
            }    
        }; 
        }

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10, visible 5, total 15 gives 10 + 5 = 15, so the end is reached,
		// unless a load is pending or the data has ended.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0
				&&mIsCompletedDownload
				&&!isNoData) {
				_isLastRow = true;
				mFirstVisibleItem=firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling comes to rest at the end, not while the list is still
		// moving.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				 && _isLastRow&&mIsCompletedDownload) {
			if(isNoData){
				 Toast.makeText(this, "数据已经加载完成", Toast.LENGTH_LONG)
					.show();		
			}
			else{
				// Going from page 1 to page 2 means getDataAndBind shows the loading footer.
				_pageIndex++;
				mIsCompletedDownload=false;
				getDataAndBind(_pageIndex, WebUrlInterface.AppSetting.pageSize);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		
		// The subclass starts from an empty row list. onStart runs each time the screen becomes
		// visible, so this setup is repeated each time.
		ArrayList<HashMap<String, Object>> mapData = new ArrayList<HashMap<String,Object>>();
 		
		InitListViewAndAdapter(mapData);
		
 		bindListViewCustomerListener(mListView);
 		// The subclass's init must assign mListView; without it, no scroll paging happens.
 		if(mListView!=null){
 	 		mListView.setOnScrollListener(this);
		}
	}
}
