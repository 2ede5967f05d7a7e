/*
 * Collects a user's comment and four 0–10 scores for a store named in the intent, with ids taken
 * from the "iid", "sid" and "uid" extras. Moving a seek bar writes its value into the matching
 * label. Submitting starts two independent threads: one sends the text comment through
 * CommentModuleActivity.UpdateComment and posts message 1, the other sends the four scores in an
 * HTTP GET and posts message 2. The handler shows a success or failure toast for message 1 and
 * then opens InquiriesOfUser; message 2 is received but does nothing.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.CommentInfo;
import sup.yao.biz.constants.WeiBoContent;
import sup.yao.biz.module.CommentModuleActivity;

public class CommentActivity extends BaseActivity {

	private SeekBar PriceScoreBar;
	private SeekBar QualityBar;
	private SeekBar EnviromentBar;
	private SeekBar ServiceBar;

	private TextView WeiXinTxt;
	private TextView PriceScoreTxt;
	private TextView QualityTxt;
	private TextView EnviromentTxt;
	private TextView ServiceTxt;

	TextView StoreNameTxt = null;
	EditText ComentEdit = null;

	/**
	 * All three ids default to 0 when the intent lacks the extra.
	 */
	int IID = 0;
	int SID = 0;
	int UID = 0;

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar); // 替换标题栏
		setTitleBar("评论");

		InitControlsAndBind();
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lon) {

	}

	public void InitControlsAndBind() {
		StoreNameTxt = (TextView) findViewById(R.id.StoreName);
		ComentEdit = (EditText) findViewById(R.id.ComentEdit);
		Intent intent = getIntent();
		IID = intent.getIntExtra("iid", 0);
		SID = intent.getIntExtra("sid", 0);
		UID = intent.getIntExtra("uid", 0);
		StoreNameTxt.setText(intent.getStringExtra("sname"));

		PriceScoreTxt = (TextView) findViewById(R.id.price_txt);
		QualityTxt = (TextView) findViewById(R.id.quality_txt);
		EnviromentTxt = (TextView) findViewById(R.id.enviroment_txt);
		ServiceTxt = (TextView) findViewById(R.id.service_txt);

		PriceScoreBar = (SeekBar) findViewById(R.id.price_score);
		QualityBar = (SeekBar) findViewById(R.id.quality_score);
		EnviromentBar = (SeekBar) findViewById(R.id.enviroment_score);
		ServiceBar = (SeekBar) findViewById(R.id.service_score);

		// Listeners are attached before the progress is set, so the change to 5 reaches the
		// labels.
		PriceScoreBar.setOnSeekBarChangeListener(seeListener);
		QualityBar.setOnSeekBarChangeListener(seeListener);
		EnviromentBar.setOnSeekBarChangeListener(seeListener);
		ServiceBar.setOnSeekBarChangeListener(seeListener);

		// The maximum is set before the progress so that 5 lies inside the 0–10 range.
		PriceScoreBar.setMax(10);
		QualityBar.setMax(10);
		EnviromentBar.setMax(10);
		ServiceBar.setMax(10);

		PriceScoreBar.setProgress(5);
		QualityBar.setProgress(5);
		EnviromentBar.setProgress(5);
		ServiceBar.setProgress(5);
	}

	private SeekBar.OnSeekBarChangeListener seeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.service_score:
				// Example: progress 7 shows "7分".
				ServiceTxt.setText(String.format("%d分", progress));
				break;
			case R.id.enviroment_score:
				EnviromentTxt.setText(String.format("%d分", progress));
				break;
			case R.id.quality_score:
				QualityTxt.setText(String.format("%d分", progress));
				break;
			case R.id.price_score:
				PriceScoreTxt.setText(String.format("%d分", progress));
				break;
			}

		}
	};

	public void SubmitSubmitComment_OnClick(View view) {
		Thread t = null;
		Runnable run = new Runnable() {
			public void run() {
				// An empty comment sends nothing and posts no message, so no toast or navigation
				// follows, while the score request below is still sent.
				String Comment = ComentEdit.getText().toString();
				if (!Comment.equals("")) {
					CommentInfo ci = new CommentInfo();
					ci.setmID(0);
					ci.setmContent(Comment);
					ci.setmIID(IID);
					ci.setmUID(UID);
					// The stored score is always 5, whatever the seek bars show.
					ci.setmScore(5);
					ci.setmSID(SID);
					CommentModuleActivity cm = new CommentModuleActivity();
					int back = cm.UpdateComment(ci);
					Bundle b = new Bundle();
					b.putString("data", Integer.toString(back));
					Message m = h.obtainMessage();
					m.setData(b);
					m.what = 1;
					h.sendMessage(m);
				}
			}
		};
		t = new Thread(run);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();

		Runnable SubmitComScore = new Runnable() {
			public void run() {
				int Service = ServiceBar.getProgress();
				int Enviroment = EnviromentBar.getProgress();
				int Price = PriceScoreBar.getProgress();
				int Quality = QualityBar.getProgress();
				// Arguments fill the query positionally: vipid is SID, service, then the price
				// score in the "other" parameter, quality, environment, and userid is UID.
				String url = String
						.format("http://www.medshop.example/m/m.aspx?action=add_score&vipid=%1$d&service=%2$d&other=%3$d&quality=%4$d&enviroment=%5$d&userid=%6$d",
								SID, Service, Price, Quality, Enviroment, UID);
				String data = _app.GetDataFromUrl(url);
				Bundle b = new Bundle();
				b.putString("data", data);
				Message m = h.obtainMessage();
				m.setData(b);
				m.what = 2;
				h.sendMessage(m);
			}
		};
		new Thread(SubmitComScore).start();
	}

	Handler h = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				String data = m.getData().getString("data");
				// Only an all-digit reply above zero counts as success: "12" succeeds, while "0",
				// "" or text fails.
				if (data.matches("\\d+") && Integer.parseInt(data) > 0) {//网络失败时回复为空
					Toast.makeText(CommentActivity.this, "感谢您，已经评论成功！",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CommentActivity.this, "评论失败，请稍候再试！",
							Toast.LENGTH_SHORT).show();
				}
				// InquiriesOfUser is opened after either toast.
				Intent intent = new Intent();
				intent.setClass(CommentActivity.this, InquiriesOfUser.class);
				startActivity(intent);
				break;
			// The score reply in message 2 is ignored.
			case 2:
				
				break;
			}
		};
	};

}
