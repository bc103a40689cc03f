/*
 * Wraps a Callback, whose three methods each take an int named virtual, in a NodeProviderAdapter
 * and returns it typed only as Object.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;

class CallbackFactory {

    interface Callback {

        Object callInt(int virtual);

        boolean callBundle(int virtual, int action, Bundle args);

        List<Object> callList(String text, int virtual);
    }

    public static Object create(Callback cb) {
        return new NodeProviderAdapter(cb);
    }
}
