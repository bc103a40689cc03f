// Stand-in for the Crashlytics SDK's "send crash reports?" dialog (outside code; the app names it
// in package unnamed): it holds the consent answer and the reporting preference it sets.
package unnamed;

final class SettingsDialog {
    final ConsentState crashlytics = ConsentState.getInstance();
    final ReportingPreference preferences = new ReportingPreference();

    /** Whether crash reports are sent without asking again. */
    static final class ReportingPreference {
        private boolean enabled;

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
