/*
 * Builds accessibility collection descriptors for a single-row or single-column layout, all marked
 * non-hierarchical, and removes a view's window insets animation callback.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class CollectionInfoFactory {
    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfoForColumns(int columnCount) {
        // The arguments are (rowCount, columnCount, hierarchical), so this describes one row of
        // columnCount cells.
        return new AccessibilityNodeInfo.CollectionInfo(1, columnCount, false);
    }

    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfoForRows(int rowCount) {
        return new AccessibilityNodeInfo.CollectionInfo(rowCount, 1, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemForColumn(int columnIndex, boolean isHeading) {
        // The arguments are (rowIndex, rowSpan, columnIndex, columnSpan, heading), so the item
        // sits in row 0 and spans one cell.
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, columnIndex, 1, isHeading);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemForRow(int rowIndex, boolean isHeading) {
        return new AccessibilityNodeInfo.CollectionItemInfo(rowIndex, 1, 0, 1, isHeading);
    }

    public static void clearInsetsAnimationCallback(View view) {
        // Passing null removes any registered callback; this method exists only from API 30
        // onward.
        view.setWindowInsetsAnimationCallback(null);
    }
}
