package unnamed;

import android.view.View;
import android.widget.Toast;

import com.galvidex.coreui.view.VoicemailItemView;

/**
 * A click listener triggered when a user clicks on an unsupported item.
 *
 */
public class UnsupportedClickListener implements View.OnClickListener {

    final VoicemailItemView view;

    /**
     * Constructor with view.
     *
     * @param view	The item view that owns this listener.
     */
    public UnsupportedClickListener(VoicemailItemView view) {
        this.view = view;
    }

    /**
     * Shows a short fixed toast through the owning item view's context; the click changes nothing
     * else.
     */
    @Override
    public void onClick(View v) {
        Toast.makeText(view.context, "Not supported yet!", Toast.LENGTH_SHORT).show();
    }
}
