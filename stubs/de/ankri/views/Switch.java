// Stand-in for de.ankri.views.Switch, a backport of the framework Switch to older Android
// versions (not served by any registry). On the API levels this build targets the framework
// Switch does the whole job, so this class only gives it the name the layouts and views use.
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
