/*
 * Holds one name entry of a contact, made of its ids, first and last name, version and a state;
 * only the state can change after construction.
 */
package unnamed;

public class ContactName extends TypedMarker<ContactName> {
	/** Id of this name entry **/
	private int id;
	/** Id of the contact this name belongs to **/
	private int contactId;
	/** First Name of the contact **/
	private String firstName;
	/** Last Name of the contact **/
	private String lastName;
	private int state;
	private int version;

	public ContactName(int id, int contactId, String firstName, String lastName, int version, int state) {
		this.id = id;
		this.contactId = contactId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.version = version;
		// The state goes through setState, so a subclass overriding setState has its override run
		// during construction.
		setState(state);
	}

	public int getId() {
		return id;
	}

	public int getContactId() {
		return contactId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getVersion() {
		return version;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Builds text such as ContactName{id=3, contactId=7, version=1, state=0, firstName='A',
		// lastName='B'}; a null name prints as 'null'.
		StringBuilder builder = new StringBuilder();
		builder.append("ContactName{");
		builder.append("id=").append(id);
		builder.append(", contactId=").append(contactId);
		builder.append(", version=").append(version);
		builder.append(", state=").append(state);
		builder.append(", firstName='").append(firstName).append('\'');
		builder.append(", lastName='").append(lastName).append('\'');
		builder.append('}');
		return builder.toString();
	}
}
