/*
 * Contact identifier of the Instagram type whose value is the numeric id as a decimal string, so
 * 42 becomes "42".
 */
package unnamed;

public class InstagramIdentity extends ContactIdentifier {

    private long identifier;

    public InstagramIdentity(long identifier) {
        this.identifier = identifier;
    }

    @Override
    public ContactIdentifierType getType() {
        return ContactIdentifierType.INSTAGRAM;
    }

    @Override
    public String getValue() {
        return String.valueOf(identifier);
    }
}
