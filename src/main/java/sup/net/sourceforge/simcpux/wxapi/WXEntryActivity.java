/*
 * Runs an activity that only passes its saved state to the base Activity and sets no content of
 * its own.
 */
package sup.net.sourceforge.simcpux.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
