package unnamed;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a no-argument method on target for each click. An exception thrown by the method is
 * rethrown.
 */
final class MethodClickListener implements View.OnClickListener {

    final Method method;
    final Object target;

    MethodClickListener(Method method, Object target) {
        this.method = method;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        try {
            method.invoke(target);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
