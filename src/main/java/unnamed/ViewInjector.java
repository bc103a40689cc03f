/*
 * Uses reflection to wire an object's annotated members to views. InjectView fields receive the
 * view with the given id, OnClick methods become no-argument click handlers, and OnClickMulti
 * methods get one listener per id that passes that id as an int. Views are looked up in a source
 * that is an Activity or a View. injectActivity first sets the content view from a ContentView
 * annotation, so the views exist before the lookup.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewInjector {

    public static void injectActivity(Activity source) {
        int contentViewId = findContentViewId(source);
        // -1 means the class has no ContentView annotation; the layout must then already be set
        // for the lookups to find views.
        if (contentViewId != -1) {
            source.setContentView(contentViewId);
        }
        injectObject(source);
    }

    public static void injectObject(Object source) {
        injectInto(source, source);
    }

    public static void injectInto(Object target, Object source) {
        // getDeclaredFields returns only fields declared on the target's own class, including
        // private ones, which are made accessible below; superclass fields are not injected.
        Field[] declaredFields = target.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            InjectView injectViewMeta = field.getAnnotation(InjectView.class);
            if (injectViewMeta != null) {
                field.setAccessible(true);
                try {
                    // When the source is neither an Activity nor a View, or no view has the id,
                    // the field is set to null.
                    field.set(target, findView(source, injectViewMeta.value()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // As with fields, only methods declared on the target's own class are scanned.
        Method[] declaredMethods = target.getClass().getDeclaredMethods();

        for (final Method method : declaredMethods) {
            OnClick onClickAnnotations = method.getAnnotation(OnClick.class);
            OnClickMulti onClickMultiAnnotations = method.getAnnotation(OnClickMulti.class);
            if (onClickAnnotations == null && onClickMultiAnnotations == null) {
                continue;
            }
            method.setAccessible(true);
            // One listener per method invokes it with no arguments, so an OnClick method must take
            // no parameters.
            final MethodClickListener listener = new MethodClickListener(method, target);
            if (onClickAnnotations != null) {
                int onClickAnnotation = onClickAnnotations.value();
                // A null view from findView makes this call throw NullPointerException.
                findView(source, onClickAnnotation).setOnClickListener(listener);
            }

            if (onClickMultiAnnotations != null) {
                int[] onClickMultiAnnotationsValues = onClickMultiAnnotations.value();
                for (final int id : onClickMultiAnnotationsValues) {
                    // Each id gets its own listener that passes that id, so one method can tell
                    // which of several views was clicked; the method must accept a single int.
                    findView(source, id).setOnClickListener(new IntClickListener(method, target, id));
                }
            }
        }
    }

    private static View findView(Object viewContainer, int id) {
        // isAssignableFrom also matches subclasses, so any Activity or View subclass is accepted.
        if (Activity.class.isAssignableFrom(viewContainer.getClass())) {
            return ((Activity) viewContainer).findViewById(id);
        } else if (View.class.isAssignableFrom(viewContainer.getClass())) {
            return ((View) viewContainer).findViewById(id);
        }
        return null;
    }

    private static int findContentViewId(Object source) {
        ContentView anno = source.getClass().getAnnotation(ContentView.class);
        // -1 marks an absent annotation for injectActivity.
        return anno != null ? anno.value() : -1;
    }

    static class IntClickListener implements View.OnClickListener {
        private Method method;
        private Object target;
        private int id;

        private IntClickListener(Method method, Object target, int id) {
            this.method = method;
            this.target = target;
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            try {
                // id is boxed to Integer here, and invoke unboxes it for the method's int
                // parameter.
                method.invoke(target, id);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Rethrows the exception the handler threw, wrapped in RuntimeException; access
                // errors are only printed.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
