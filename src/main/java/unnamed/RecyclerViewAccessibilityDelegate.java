/*
 * An accessibility delegate for a RecyclerView that forwards actions, node info and events to the
 * view's layout manager whenever one is set, and reports RecyclerView as the class name. It also
 * holds an item delegate, a PagerAccessibilityDelegate built around this object, which callers get
 * from getItemDelegate.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Field initializers run before the constructor body, so recyclerView is still null when
     * PagerAccessibilityDelegate receives this.
     */
    final AccessibilityDelegateCompat itemDelegate = new PagerAccessibilityDelegate(this);
    final RecyclerView recyclerView;

    public RecyclerViewAccessibilityDelegate( RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The layout manager is asked only when the base delegate did not handle the action. With
        // no layout manager, the action reports false.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        if (recyclerView.getLayoutManager() != null) {
            return recyclerView.getLayoutManager().performAccessibilityAction(action, args);
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat item) {
        super.onInitializeAccessibilityNodeInfo(host, item);
        // The class name is set before the layout manager adds its own node details.
        item.setClassName(RecyclerView.class.getName());
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfo(item);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(RecyclerView.class.getName());
        // Events use the host view rather than the stored recyclerView. A host of any other type
        // gets only the class name.
        if (host instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) host;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }

    public AccessibilityDelegateCompat getItemDelegate() {
        return itemDelegate;
    }
}
