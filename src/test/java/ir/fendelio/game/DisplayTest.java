/*
 * Tests the display channel: maker answers Build.MANUFACTURER, and rate sets the window's
 * preferred display mode.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
    static final String DISPLAY = "ir.fendelio.game/display";
    final Dart dart = new Dart();

    @Test
    public void makerAnswersTheManufacturer() {
        assertEquals(Build.MANUFACTURER, dart.call(DISPLAY, "maker", null).value);
    }

    @Test
    public void ratePicksTheFastestOrThe60HzModeAtTheCurrentResolution() {
        Display display = dart.activity.getDisplay();
        int width = display.getMode().getPhysicalWidth();
        int height = display.getMode().getPhysicalHeight();
        // Three modes share the current resolution (60, 90 and 120 Hz) and one runs at half
        // resolution at 144 Hz. rate true must pick mode 3 (120 Hz), skipping 144 Hz because its
        // resolution differs, and false must pick mode 1 (60 Hz).
        ShadowDisplayManager.setSupportedModes(display.getDisplayId(),
                new Display.Mode(1, width, height, 60f), new Display.Mode(2, width, height, 90f),
                new Display.Mode(3, width, height, 120f), new Display.Mode(4, width / 2, height / 2, 144f));
        dart.call(DISPLAY, "rate", true);
        assertEquals(3, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        dart.call(DISPLAY, "rate", false);
        assertEquals(1, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        dart.call(DISPLAY, "rate", true);
        // A non-boolean argument such as "yes" selects the 60 Hz mode, just as false does, even
        // though the mode set before it was 120 Hz.
        dart.call(DISPLAY, "rate", "yes");
        assertEquals(1, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
    }
}
