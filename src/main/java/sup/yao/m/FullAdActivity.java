/*
 * Shows a full-screen ad image. Tapping it opens MainActivity and finishes this activity, so Back
 * does not return to the ad.
 */
package sup.yao.m;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class FullAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_ad);
		ImageView ivImageView = (ImageView) findViewById(R.id.adView);
		ivImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FullAdActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
