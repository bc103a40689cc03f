/*
 * Runtime method annotation listing view ids; ViewInjector calls the method with the clicked
 * view's id as an int.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClickMulti {
    int[] value();
}
