/*
 * Checks that signature verification on DeviceSecurityHandler's channel answers false, rather than
 * an error or no reply, when json, signature and key are all empty.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;

import app.platform.DeviceSecurityHandler;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void verifySignatureWithEmptyFieldsAnswersFalse() {
        Dart dart = new Dart();
        assertEquals(false, dart.call(DeviceSecurityHandler.CHANNEL_NAME, DeviceSecurityHandler.METHOD_VERIFY_SIGNATURE,
                Map.of("json", "", "signature", "", "key", "")).value);
    }
}
