/*
 * Extends the superclass with a set of mutable fields kept beside the data passed up at
 * construction. The constructor only forwards its six arguments, so every added object field
 * starts null and read starts false until the matching setter runs; each getter hands back exactly
 * what was last set.
 */
package unnamed;

/*
 *  Contact record that also carries a MangoContact, recipient, sender, title, body and read flag.
 */
public class ContactRecord extends NamedParcelable {

    private MangoContact contact;
    private String recipient;
    private String sender;
    private String title;
    private String body;
    private boolean read;

    public ContactRecord(String ijId, String name, long remoteId, long contactId, boolean isContactMango, String type) {

    	// Argument order must match the superclass constructor, which receives all six values
    	// unchanged.
    	super(ijId, name, remoteId, contactId, isContactMango, type);
    }

    public MangoContact getContact() {
        return contact;
    }

    public void setContact(MangoContact contact) {
        this.contact = contact;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
