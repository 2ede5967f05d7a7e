/*
 * Shows one news item. onCreate reads the id from the nid extra, fetches its record through the
 * application's GetDataFromUrl and parses it with NewsActivity.ParseNewsInfo. It then fills the
 * title, time, HTML body and picture. The other overrides only report resume and pause to
 * MobclickAgent or satisfy BaseActivity with empty bodies.
 */
package sup.yao.m;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import sup.Biz.BaseActivity;
import sup.Biz.HttpAgent;
import sup.yao.biz.constants.NewsInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.biz.module.NewsActivity;
import sup.yao.m.config.WebUrlInterface.UrlSet;

/**
 * 新闻详细：按新闻编号取新闻，显示标题、时间、图片和正文
 */
public class NewsDetailAcivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so this order cannot be
		// swapped; setTitleBar comes after both.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_detail);
		setTitleBar("新闻详细");
		MyApplication.getInstance().addActivity(this);

		int nid = getIntent().getIntExtra("nid", 0);
		// The id defaults to 0 when the extra is absent, and the two empty strings fill the
		// format's other slots.
		String data = _app.GetDataFromUrl(String.format(UrlSet.get_newsinfo_key, "", nid, ""));
		// An empty reply, an empty JSON array or the text null ends here, leaving the inflated
		// layout with nothing filled in.
		if (data.equals("") || data.equals("[]") || data.equals("null")) {
			return;
		}
		NewsInfo ni = new NewsActivity().ParseNewsInfo(data);
		((TextView) findViewById(R.id.NewTitle)).setText(ni.getmTitle());
		((TextView) findViewById(R.id.NewsCreateTime)).setText(ni.getmCreateTime());
		((TextView) findViewById(R.id.NewsContent)).setText(Html.fromHtml(ni.getmDramaTxt()));
		ImageView image = (ImageView) findViewById(R.id.NewsImage);
		Bitmap bmp = null;
		// An empty picture name skips the download, and a skipped or null download falls back to
		// default_news, so the view always gets an image.
		if (!ni.getImage().equals("")) {
			bmp = HttpAgent.getHttpImage("http://www.medsearch.example/admin/AdminPage/"
					+ ni.getImage());
		}
		if (bmp != null) {
			image.setImageBitmap(bmp);
		} else {
			image.setImageResource(R.drawable.default_news);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {
	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
