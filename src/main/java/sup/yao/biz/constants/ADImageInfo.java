/*
 * Pairs a Bitmap with a URL string, each set and read through plain accessors.
 */
package sup.yao.biz.constants;

import android.graphics.Bitmap;

public class ADImageInfo {
	private Bitmap _b;
	private String _url;
	
	public void SetBitmap(Bitmap b){
		_b = b;
	}
	
	public void SetUrl(String url){
		_url = url;
	}
	
	public Bitmap GetBitmap(){
		return _b;	
	}
	
	public String getUrl(){
		return _url;
	}
}
