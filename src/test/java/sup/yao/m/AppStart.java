/*
 * Runs the app's launch path under Robolectric and saves a picture of the first tab shown. The
 * launcher's activity is built and its ad view tapped. The intent that tap started is reused, with
 * an INDEX_TABS extra, to build MainActivity. The chosen tab's child activity is then built by
 * hand from its tab spec and set as the group's current activity. After the main looper settles,
 * the visible texts are printed, the tab indicators are moved into the TabWidget, both view trees
 * are laid out again, and both are drawn onto one bitmap saved as PNG.
 */
package sup.yao.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The start: launches the app as the launcher intent does, taps through the full-screen ad to
 * MainActivity, opens the tab that it shows, prints the texts on the screen and writes
 * target/start.png. Robolectric is the host and the backend replacement answers. Run it with
 * the README's start command; -Dtab=N starts on tab N.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		// The launch intent names the manifest's launcher component; activityClass loads that
		// class by name so it can be built directly.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity ad = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		tap(ad, R.id.adView);
		// getNextStartedActivity takes the intent the ad screen started when clicked; if the tap
		// started nothing it is null and putExtra below throws.
		Intent toMain = shadowOf(ad).getNextStartedActivity();
		// Integer.getInteger reads the tab system property and falls back to 0, so running with
		// -Dtab=2 puts 2 into INDEX_TABS.
		toMain.putExtra("INDEX_TABS", Integer.getInteger("tab", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

		// Robolectric's TabHost keeps the tab's intent; the tab's screen starts from it here
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tab spec chosen from INDEX_TABS holds the intent of the tab's screen, which is built
		// next as a separate activity.
		Intent tabIntent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		Activity tab = Robolectric.buildActivity(activityClass(tabIntent), tabIntent).setup().get();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(tab);
		// MainActivity receives the same intent again, now that its tab child exists.
		main.onNewIntent(toMain);
		// The looper is drained, then 1.5 s are left for worker threads to post results, then
		// drained again so those results reach the views before printing.
		settle();
		Thread.sleep(1500);
		settle();

		View screen = main.getWindow().getDecorView();
		View content = tab.findViewById(android.R.id.content);
		System.out.println("== " + main.getClass().getSimpleName() + " / " + tab.getClass().getSimpleName());
		// The decor view and the tab content are printed separately because the tab's content is
		// not part of main's window.
		print(screen);
		print(content);

		// Robolectric's TabHost hangs the tab indicators on the TabHost itself; they go into the
		// TabWidget at the bottom, as on a phone, and the screen is laid out again
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		// Index 0 is the TabHost's own layout and stays. Every later child is an indicator, moved
		// one at a time with weight 1 so each takes an equal share of the widget's width; three
		// indicators get a third each.
		while (host.getChildCount() > 1) {
			View indicator = host.getChildAt(1);
			host.removeViewAt(1);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabs.addView(indicator);
		}
		// The widget was filled after the host chose its tab, so its selection is set to the
		// host's current index.
		tabs.setCurrentTab(host.getCurrentTab());
		// Measuring exactly at the decor view's current size re-flows the tree around the moved
		// indicators without changing the picture's size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());

		View frame = main.findViewById(android.R.id.tabcontent);
		Rect r = new Rect();
		// The tabcontent frame's rectangle on screen gives the size and offset at which the
		// separately built tab content is drawn.
		frame.getGlobalVisibleRect(r);
		// The tab content is not attached to main's window, so it is measured and laid out here to
		// exactly the frame's size.
		content.measure(View.MeasureSpec.makeMeasureSpec(r.width(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(r.height(), View.MeasureSpec.EXACTLY));
		content.layout(0, 0, r.width(), r.height());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		// After the screen is drawn, the canvas is moved to the frame's top-left corner and
		// clipped to it. That area is painted white over what main drew there, and the tab content
		// is drawn on top.
		canvas.translate(r.left, r.top);
		canvas.clipRect(0, 0, r.width(), r.height());
		canvas.drawColor(Color.WHITE);
		content.draw(canvas);
		// The path is relative to the working directory; if the target directory is missing,
		// FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png.getPath());
	}

	/**
	 * Walks the tree depth first and prints each visible TextView's trimmed text; an invisible or
	 * gone view skips its whole subtree, children included.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().trim();
			// An empty EditText prints its hint in brackets instead, so an empty field with hint
			// Name prints as [Name].
			if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
				text = "[" + t.getHint() + "]";
			}
			if (!text.isEmpty()) {
				// Newlines become spaces so that each view stays on one output line.
				System.out.println(text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
