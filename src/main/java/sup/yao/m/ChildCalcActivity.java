package sup.yao.m;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.WeiBoContent;

public class ChildCalcActivity extends BaseActivity {

	private TextView _jingqi, _weixian, anqun1, anqun2;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private EditText _date, _circle, _length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.child_calc);
		MyApplication.getInstance().addActivity(this);

		setTitleBar("避孕计算");

		_jingqi = (TextView) this.findViewById(R.id.jingqi);
		_weixian = (TextView) this.findViewById(R.id.weixian);

		anqun1 = (TextView) this.findViewById(R.id.anquan1);
		anqun2 = (TextView) this.findViewById(R.id.anquan2);

		_date = (EditText) this.findViewById(R.id.StartDate);
		_date.setText(dateFormat.format(new Date()));

		_circle = (EditText) this.findViewById(R.id.Circle);
		_length = (EditText) this.findViewById(R.id.length);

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

	/**
	 * If the cycle, the period length or the date does not parse, the method returns and leaves the
	 * result fields unchanged. Cycle and period length are read as whole days.
	 */
	public void SubmitCalc(View view) {
		Calendar cal = Calendar.getInstance();

		int circle, length;
		try {
			circle = Integer.parseInt(_circle.getText().toString());
			length = Integer.parseInt(_length.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		Date periodStart;
		try {
			periodStart = dateFormat.parse(_date.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		
		// end of the period
		cal.setTime(periodStart);
		cal.add(Calendar.DATE, length);
		Date periodEnd = cal.getTime();
		
		// The calendar still holds periodEnd here, so it is reset to periodStart before each new
		// offset is applied.
		cal.clear();
		cal.setTime(periodStart);
		
		// risky days: from 19 days before the next period, lasting 9 days
		cal.add(Calendar.DATE, (circle - 19));
		Date riskyStart = cal.getTime();
		
		cal.add(Calendar.DATE, 9);
		Date riskyEnd = cal.getTime();
		
		// start of the next period
		cal.clear();
		cal.setTime(periodStart);
		cal.add(Calendar.DATE, circle);
		Date nextPeriodStart = cal.getTime();

		_jingqi.setText(String.format("%1$s~%2$s", dateFormat.format(periodStart),
				dateFormat.format(periodEnd)));

		// Each range starts on the end day of the previous one, so the boundary days appear in two
		// ranges.
		anqun1.setText(String.format("%1$s~%2$s", dateFormat.format(periodEnd),
				dateFormat.format(riskyStart)));

		_weixian.setText(String.format("%1$s~%2$s", dateFormat.format(riskyStart),
				dateFormat.format(riskyEnd)));

		anqun2.setText(String.format("%1$s~%2$s", dateFormat.format(riskyEnd),
				dateFormat.format(nextPeriodStart)));
	}

	@Override
	protected void onLocationChangedCompleted(double lat, double lng) {

	}

	@Override
	protected WeiBoContent GetWeiBoContent() {
		return null;
	}
}
