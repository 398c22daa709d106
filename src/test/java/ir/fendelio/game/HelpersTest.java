/*
 * Checks small platform helpers against what they return: the accessibility collection factories,
 * the pointer-capture forwarder and the package-flag builder.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.CollectionInfoFactory;

import compat.WindowCallbacks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkginfo.PackageFlags;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void helpersBuildWhatTheirNamesSay() {
        // A collection for n columns is one row of n columns, and one for n rows is n rows of one
        // column. A column item sits in row 0 and a row item in column 0.
        AccessibilityNodeInfo.CollectionInfo columns = CollectionInfoFactory.createCollectionInfoForColumns(4);
        assertEquals(1, columns.getRowCount());
        assertEquals(4, columns.getColumnCount());
        AccessibilityNodeInfo.CollectionInfo rows = CollectionInfoFactory.createCollectionInfoForRows(3);
        assertEquals(3, rows.getRowCount());
        assertEquals(1, rows.getColumnCount());
        AccessibilityNodeInfo.CollectionItemInfo column = CollectionInfoFactory.createCollectionItemForColumn(2, true);
        assertEquals(0, column.getRowIndex());
        assertEquals(2, column.getColumnIndex());
        assertTrue(column.isHeading());
        AccessibilityNodeInfo.CollectionItemInfo row = CollectionInfoFactory.createCollectionItemForRow(5, false);
        assertEquals(5, row.getRowIndex());
        assertEquals(0, row.getColumnIndex());

        List<Object> forwarded = new ArrayList<>();
        // The proxy records the name of each Window.Callback method called, followed by its first
        // argument, so "onPointerCaptureChangedtrue" shows both which callback was forwarded and
        // with what value.
        Window.Callback callback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> forwarded.add(method.getName() + args[0]));
        WindowCallbacks.notifyPointerCapture(callback, true);
        assertEquals(List.of("onPointerCaptureChangedtrue"), forwarded);

        // resolveInfoFlags must wrap exactly MATCH_DISABLED_COMPONENTS and nothing else.
        assertEquals(PackageManager.MATCH_DISABLED_COMPONENTS, PackageFlags.resolveInfoFlags().getValue());
    }
}
