package unnamed;

/**
 * A conversation partner addressed by phone number. The selected, visible and enabled flags
 * record how the conversation screen may offer sending through the native messaging app.
 */
public class PhoneAddress extends ContactIdentifier {

    private final String number;
    private boolean selected;
    private boolean visible;
    private boolean enabled;

    public PhoneAddress(String number) {
        this.number = number;
    }

    @Override
    public String getValue() {
        return number;
    }

    @Override
    public ContactIdentifierType getType() {
        return ContactIdentifierType.PHONE;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
