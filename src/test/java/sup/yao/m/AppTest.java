/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test the server is started
 * and reset, and a default ProxySelector sends every request through the HTTP proxy named by the
 * http.proxyHost and http.proxyPort properties. The same selector records every URI asked for from
 * the main thread, and the last known GPS position is set to the server's city. Subclasses build
 * screens with open and follow, and fill and click views with type and tap. They drive background
 * work by idling the main looper repeatedly in waitFor or settle.
 */
package sup.yao.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowToast;

import sup.yao.server.BackendServer;

/**
 * Base of the app's tests: the backend replacement runs (reset for each test), the phone stands at the
 * seed city's centre, and screens are opened, typed into and tapped through the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MyApplication app;
	/** Addresses that the app fetched on the main thread, which Android refuses (NetworkOnMainThreadException). */
	protected final List<String> mainThreadRequests = new CopyOnWriteArrayList<String>();

	/** Robolectric's TabActivity hands out a TabHost of its own; the app's is the one in its layout (as on Android). */
	@Implements(TabActivity.class)
	public static class LayoutTabHost extends ShadowTabActivity {
		@RealObject
		TabActivity real;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			return (TabHost) real.findViewById(android.R.id.tabhost);
		}
	}

	@Before
	public void startBackend() {
		BackendServer.start();
		BackendServer.reset();
		// every request goes to the proxy that the http.proxy* properties name; those sent from the main thread are noted
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only requests made on the looper's own thread are recorded; requests from worker
				// threads pass unrecorded.
				if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
					mainThreadRequests.add(uri.toString());
				}
				// Integer.getInteger gives null when http.proxyPort is unset, and unboxing it into
				// an int then throws, so the property must be set before any request.
				int port = Integer.getInteger("http.proxyPort");
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"), port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Runs after app is set, because setLocation reaches the LocationManager through app.
		setLocation(BackendServer.CITY_LAT, BackendServer.CITY_LON);
	}

	/** Sets the position that the location stand-in hands on. */
	protected void setLocation(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The position is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Runs the main looper until the condition holds (worker threads reach it through handlers). */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 s. The looper is idled before each check so messages
		// posted by worker threads are handled before the condition is read; one more idle and
		// check happen after the deadline before it fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while, for work that leaves no other trace. */
	protected static void settle() {
		// Idles about every 20 ms for 300 ms, and once more at the end so a message posted during
		// the last sleep still runs.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null intent becomes an empty one. setClass replaces any component already in the intent,
	 * so cls always decides the screen; setup runs it through create, start, postCreate, resume
	 * and visible.
	 */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(app, cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that the given one started last. */
	protected Activity follow(Activity from) {
		// The intent is taken off the shadow's queue of started activities, so each started intent
		// is followed at most once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("nothing was started");
		}
		return Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name an explicit component: without one getComponent is null and
			// this throws NullPointerException. A class name that cannot be loaded becomes an
			// AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A missing id gives a NullPointerException here rather than tap's message, and a view that is
	 * not an EditText a ClassCastException.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			// The id is shown in hex, as generated R ids are written; 0x7f0a0012 prints as
			// 7f0a0012.
			throw new AssertionError("no view " + Integer.toHexString(id));
		}
		v.performClick();
	}

	protected static String toast() {
		// login relies on this being null until a toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen, as a member would. */
	protected MemeberLogin login(String name, String password) {
		MemeberLogin login = open(MemeberLogin.class, null);
		type(login, R.id.input_name, name);
		type(login, R.id.input_password, password);
		tap(login, R.id.LoginSubmit);
		// The wait ends on success (loginState true) or on any toast, which is how a refused login
		// shows; callers tell the two apart. A toast already shown earlier in the same test ends
		// the wait at once.
		waitFor(() -> app.loginState || toast() != null);
		return login;
	}
}
