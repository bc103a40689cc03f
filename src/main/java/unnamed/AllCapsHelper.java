/*
 * Shows a TextView's text in upper case. applyAllCaps installs a transformation that runs the
 * single-line transformation first and then upper-cases the result in the context's locale.
 */
package unnamed;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class AllCapsHelper {
    static class AllCapsTransformationMethod extends SingleLineTransformationMethod {
        private Locale locale;

        public
        AllCapsTransformationMethod(
        	Context context
        ) {
            // The locale is read once here, so a later configuration change does not affect this
            // instance.
            locale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence
        getTransformation(
        	CharSequence source,
        	View view
        ) {
        	CharSequence superTransform = super.getTransformation(source, view);
            // A null from the single-line step is returned as null instead of being upper-cased.
            return (superTransform != null) ? superTransform.toString().toUpperCase(
                locale) : null;
        }
    }

    AllCapsHelper() {
    }

    public static void
    applyAllCaps(
    	TextView view
    ) {
        view.setTransformationMethod(new AllCapsTransformationMethod(view.getContext()));
    }
}
