/*
 * Declares a PopupWindow subclass that adds no behaviour of its own.
 */
package sup.webdao.control;

import android.widget.PopupWindow;

public class MyPopWindow extends PopupWindow {
}
