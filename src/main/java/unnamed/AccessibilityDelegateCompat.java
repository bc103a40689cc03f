/*
 * Forwards a View's accessibility callbacks to a DelegateImpl held in a static field. The static
 * initializer picks IMPL and then asks it for one shared bridge object. Every public forwarding
 * method passes that shared bridge to IMPL, along with the host view and the event or node, and
 * IMPL hands them to AccessibilityDelegateHelper or JellyBeanAccessibilityDelegateHelper. Each
 * instance also builds its own compatBridge from an adapter that wraps the instance, and getBridge
 * exposes it. Below API 14 both bridges are null, and the calls do nothing or return fixed
 * defaults.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Routes accessibility calls through an implementation picked by SDK level: 16 and up use
 * JellyBeanImpl, 14 and 15 use IcsImpl, and older levels use BaseImpl.
 */
public class AccessibilityDelegateCompat {

    /**
     * Every method takes the delegate object as its first argument, so an implementation can
     * forward to the platform delegate without this class knowing its type.
     */
    interface DelegateImpl {
		Object newBridge();
		Object newBridgeFor(AccessibilityDelegateCompat wrapper);
        boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        void sendAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info);
        void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event);
        boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event);
        void sendAccessibilityEventType(Object delegate, View host, int eventType);
        void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host);
        boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args);
    }

    /**
     * Both bridge factories return null, and the event callbacks do nothing. The queries return
     * false or null, except onRequestSendAccessibilityEvent, which returns true.
     */
    static class BaseImpl implements DelegateImpl {
		@Override
		public Object newBridge() {
			return null;
		}

		@Override
		public Object newBridgeFor(AccessibilityDelegateCompat wrapper) {
			return null;
		}

        @Override
        public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return false;
        }

        @Override
        public void sendAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {

        }

        @Override
        public void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {

        }

        @Override
        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {

        }

        @Override
        public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {

        }

        @Override
        public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return true;
        }

        @Override
        public void sendAccessibilityEventType(Object delegate, View host, int eventType) {

        }

        @Override
        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {

        }

        @Override
        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host) {
            return null;
        }

		@Override
		public boolean performAccessibilityAction(Object o, View host, int action, Bundle args) {
			return false;
		}
    }

    /**
     * On API 14 and 15 the node provider and performAccessibilityAction keep the BaseImpl
     * results, null and false.
     */
    static class IcsImpl extends BaseImpl {
		@Override
		public Object newBridge() {
			return AccessibilityDelegateHelper.createDelegate();
		}

		@Override
		public Object newBridgeFor(final AccessibilityDelegateCompat wrapper) {
			// Wraps this impl and the calling compat object in an adapter, and the helper builds
			// the per-instance bridge from it; the result is stored in compatBridge.
			return AccessibilityDelegateHelper.createDelegateBridge(
					new AccessibilityDelegateAdapter(this, wrapper));
		}

        @Override
        public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return AccessibilityDelegateHelper.dispatchPopulateEvent(delegate, host, event);
        }

        @Override
        public void sendAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateHelper.initializeEvent(delegate, host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
            // Unwraps the compat node info to the platform object with getInfo before passing it
            // on, so a null info throws NullPointerException here.
            AccessibilityDelegateHelper.initializeNodeInfo(delegate, host, info.getInfo());
        }

        @Override
        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateHelper.populateEvent(delegate, host, event);
        }

        @Override
        public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateHelper.sendEventUnchecked(delegate, host, event);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host,
                                                       View child, AccessibilityEvent event) {
            return AccessibilityDelegateHelper.requestSendEvent(delegate, host, child, event);
        }

        @Override
        public void sendAccessibilityEventType(Object delegate, View host, int eventType) {
            AccessibilityDelegateHelper.sendEvent(delegate, host, eventType);
        }

        @Override
        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateHelper.sendEventUnchecked(delegate, host, event);
        }
    }

    /**
     * Keeps IcsImpl's newBridge and its event forwarding. It switches to the JellyBean helper for
     * the per-instance bridge, the node provider and performAccessibilityAction.
     */
    static class JellyBeanImpl extends IcsImpl {
		@Override
		public Object newBridgeFor(final AccessibilityDelegateCompat wrapper) {
			return JellyBeanAccessibilityDelegateHelper.newAccessibilityDelegate(
					new JellyBeanAccessibilityDelegateAdapter(this, wrapper));
		}

        @Override
        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host) {
            final Object o = JellyBeanAccessibilityDelegateHelper.getAccessibilityNodeProvider(delegate, host);
            // A null provider from the helper stays null instead of being wrapped, so callers can
            // test the result directly.
            if (o != null) {
                return new AccessibilityNodeProviderCompat(o);
            }
            return null;
        }

		@Override
		public boolean performAccessibilityAction(Object o, View host, int action, Bundle args) {
			return JellyBeanAccessibilityDelegateHelper.performAccessibilityAction(o, host, action, args);
		}
	}

    /**
     * Chosen once at class load and shared by all instances.
     */
    private static DelegateImpl IMPL;
	/**
	 * One delegate shared by all instances, made by IMPL.newBridge and null below API 14. The
	 * public forwarding methods pass this object, not compatBridge.
	 */
	private static final Object bridge;
	/**
	 * Per-instance bridge built by IMPL.newBridgeFor(this) in the constructor; null below API 14.
	 */
	final Object compatBridge;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new JellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new IcsImpl();
        } else {
            IMPL = new BaseImpl();
        }

		// This must come after IMPL is assigned, because newBridge is called on IMPL.
		bridge = IMPL.newBridge();
    }

	public AccessibilityDelegateCompat() {
		compatBridge = IMPL.newBridgeFor(this);
	}

	/**
	 * Package-private access to the per-instance bridge; none of the forwarding methods below use
	 * it.
	 */
	Object getBridge() {
		return compatBridge;
	}

    public void sendAccessibilityEventType(View v, int eventType) {
        IMPL.sendAccessibilityEventType(bridge, v, eventType);
    }

    /**
     * Goes through IMPL.onInitializeAccessibilityEvent, which on API 14 and up calls
     * AccessibilityDelegateHelper.sendEventUnchecked.
     */
    public void sendAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onInitializeAccessibilityEvent(bridge, host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View v, AccessibilityEvent event) {
        return IMPL.dispatchPopulateAccessibilityEvent(bridge, v, event);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        IMPL.sendAccessibilityEventUnchecked(bridge, host, event);
    }

    /**
     * Goes through IMPL.sendAccessibilityEvent, which on API 14 and up calls
     * AccessibilityDelegateHelper.initializeEvent.
     */
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.sendAccessibilityEvent(bridge, host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        IMPL.onInitializeAccessibilityNodeInfo(bridge, host, info);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onPopulateAccessibilityEvent(bridge, host, event);
    }

    /**
     * Returns true below API 14; from 14 on it returns whatever the helper answers.
     */
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return IMPL.onRequestSendAccessibilityEvent(bridge, host, child, event);
    }

    /**
     * Null below API 16; from 16 on, a wrapped provider, or null when the helper has none.
     */
    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        return IMPL.getAccessibilityNodeProvider(bridge, host);
    }

	public boolean performAccessibilityAction(View view, int action, Bundle args) {
		// False below API 16; from 16 on, the JellyBean helper's result.
		return IMPL.performAccessibilityAction(bridge, view, action, args);
	}
}
