/*
 * Forwards a pointer-capture change to the given window callback.
 */
package compat;

import android.view.Window;

public abstract class WindowCallbacks {
    public static void notifyPointerCapture(Window.Callback callback, boolean hasCapture) {
        callback.onPointerCaptureChanged(hasCapture);
    }
}
