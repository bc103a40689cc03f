/*
 * Gives access to a TextView held by the implementing object.
 */
package unnamed;

import android.widget.TextView;

public interface TextViewSource {
    public TextView getTextView();
}
