/*
 * Picks a display mode at the current physical resolution and asks the window to prefer it. It
 * runs as a Runnable on the UI thread because it reads and writes the window's layout attributes.
 * The activity comes from the DeviceInfoHandler it was built with. The display's supported modes
 * are filtered to the current width and height, and one is picked by refresh rate as
 * preferHighRate says. The window attributes are rewritten only when the chosen mode differs from
 * the one already preferred.
 */
package plugin.bridge;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Run on UI thread — must access Window attrs
 */
public final class RefreshRateSetter implements Runnable {
        public final DeviceInfoHandler owner;
        /**
         * true selects the fastest refresh rate; false selects the rate nearest 60 Hz.
         */
        public final boolean preferHighRate;

        public RefreshRateSetter(DeviceInfoHandler owner, boolean preferHighRate) {
            super();
            this.owner = owner;
            this.preferHighRate = preferHighRate;
        }

        @Override
        public final void run() {
            Activity activity = this.owner.activity;
            Display display;
            // Activity.getDisplay exists from API 30 on; older releases fall back to the window
            // manager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = activity.getDisplay();
            } else {
                display = activity.getWindowManager().getDefaultDisplay();
            }
            // Without a display there are no modes to choose from, so the run changes nothing.
            if (display == null) {
                return;
            }
            Display.Mode current = display.getMode();
            Display.Mode[] modes = display.getSupportedModes();
            Intrinsics.checkNotNullExpressionValue(modes, "getSupportedModes(...)");
            List sameRes = new ArrayList();
            for (Display.Mode mode : modes) {
                // Only modes with the same physical width and height are kept, so a switch never
                // changes resolution. For example, 1080x2400 modes at 60, 90 and 120 Hz all stay,
                // while a 720x1600 mode is dropped.
                if (mode.getPhysicalWidth() == current.getPhysicalWidth() && mode.getPhysicalHeight() == current.getPhysicalHeight()) {
                    sameRes.add(mode);
                }
            }
            // With fewer than two such modes there is no refresh rate to choose between.
            if (sameRes.size() < 2) {
                return;
            }
            Display.Mode target = null;
            Iterator iterator = sameRes.iterator();
            if (iterator.hasNext()) {
                target = (Display.Mode) iterator.next();
                if (this.preferHighRate) {
                    // Highest refresh rate; the first one wins on ties.
                    float best = target.getRefreshRate();
                    while (iterator.hasNext()) {
                        Display.Mode mode = (Display.Mode) iterator.next();
                        float rate = mode.getRefreshRate();
                        // For candidates at 60, 90 and 120 Hz, best rises to 90 and then to 120,
                        // so the 120 Hz mode is chosen.
                        if (Float.compare(best, rate) < 0) {
                            target = mode;
                            best = rate;
                        }
                    }
                } else {
                    // Refresh rate closest to 60 Hz; the first one wins on ties.
                    float best = Math.abs(target.getRefreshRate() - 60.0F);
                    while (iterator.hasNext()) {
                        Display.Mode mode = (Display.Mode) iterator.next();
                        float distance = Math.abs(mode.getRefreshRate() - 60.0F);
                        // For candidates at 50, 60 and 90 Hz the distances are 10, 0 and 30, so
                        // the 60 Hz mode is chosen.
                        if (Float.compare(best, distance) > 0) {
                            target = mode;
                            best = distance;
                        }
                    }
                }
            }
            // target can be null only for an empty candidate list, which the size check above
            // already rules out.
            if (target == null) {
                return;
            }
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // Comparing mode ids skips a redundant setAttributes call when this mode is already
            // the preferred one.
            if (attrs.preferredDisplayModeId != target.getModeId()) {
                attrs.preferredDisplayModeId = target.getModeId();
                activity.getWindow().setAttributes(attrs);
            }
        }
}
