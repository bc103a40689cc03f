package unnamed;

import android.text.Editable;

/**
 * Watches the fields of a registration form and reports, once per form, that the user started
 * editing it (the watcher is attached after the fields are prefilled).
 */
public class FormTextWatcher extends SimpleTextWatcher {

    private boolean reported;

    @Override
    public void afterTextChanged(Editable s) {
        if (!reported) {
            reported = true;
            AnalyticsManager.getInstance().logFlurryEvent("Registration: form edited");
        }
    }
}
