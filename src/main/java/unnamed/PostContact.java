/*
 * Contact with a first and last name, an E.164 address, an optional previous address and a raw
 * address. addressType 0 is handled as a phone number: only type 0 is formatted for display, and
 * it is compared and hashed by its formatted E.164 form. Equality first compares raw addresses
 * when both sides have one.
 */
package unnamed;

import android.text.TextUtils;

public class PostContact
{
	private String firstName;
	private String lastName;
	private String oldE164Address;
	private String e164Address;
	private String rawAddress;
	private int addressType;


	public PostContact(String firstName, String lastName, String e164Address, int addressType)
	{
		// A null first name becomes "", while the last name is stored as given.
		this.firstName = firstName != null ? firstName : "";
		this.lastName = lastName;
		this.e164Address = e164Address;
		// The raw address starts equal to the E.164 address until the longest constructor or
		// setRawAddress replaces it.
		this.rawAddress = e164Address;
		this.addressType = addressType;

		Preconditions.require(DebugFlags.enabled && !TextUtils.isEmpty(e164Address), "e164 cannot be empty!");
	}

	public PostContact(String firstName, String lastName, String e164Address, String oldE164Address, int addressType)
	{
		this(firstName, lastName, e164Address, addressType);
		this.oldE164Address = oldE164Address;
	}

	public PostContact(String firstName, String lastName, String e164Address, String oldE164Address, String rawAddress, int addressType)
	{
		// The raw address is set after the chained constructors run, so it overrides the default
		// copied from e164Address.
		this(firstName, lastName, e164Address, oldE164Address, addressType);
		this.setRawAddress(rawAddress);
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getOldE164Address()
	{
		return oldE164Address;
	}

	/**
	 * True when the contact's address replaces an older, different one.
	 */
	public boolean isUpdatingAddress()
	{
		// For example, old "+100" with new "+200" gives true, while an empty old address or one
		// equal to the new address gives false.
		return !TextUtils.isEmpty(oldE164Address) && !oldE164Address.equals(e164Address);
	}

	public String getE164Address()
	{
		return this.e164Address;
	}

	public String getRawAddress()
	{
		return rawAddress;
	}

	public void setRawAddress(String rawAddress)
	{
		this.rawAddress = rawAddress;
	}

	public int getAddressType()
	{
		return addressType;
	}

	public String formatRawAddress(boolean forDisplay)
	{
		Assertions.check(DebugFlags.enabled && addressType == 0, "cannot use phone address for non-phone contacts");
		return IoUtils.AvatarLoader.formatPhoneNumber(rawAddress, forDisplay);
	}

	public String formatE164Address(boolean forDisplay)
	{

		Assertions.check(DebugFlags.enabled && addressType == 0, "cannot use phone address for non-phone contacts");
		return IoUtils.AvatarLoader.formatPhoneNumber(e164Address, forDisplay);
	}

	/**
	 * Type 0 shows the display-formatted E.164 address; every other type shows the stored e164
	 * string unchanged.
	 */
	public String getDisplayAddress()
	{
		switch (addressType) {
			case 0:
				return formatE164Address(true);
			default:
				return this.e164Address;
		}
	}

	@Override
	public boolean equals(final Object other)
	{
		if (other instanceof PostContact)
		{
			final PostContact o = (PostContact)other;
			// Two non-empty raw addresses are compared directly; otherwise comparison falls
			// through to the formatted E.164 address.
			if (!TextUtils.isEmpty(rawAddress) && !TextUtils.isEmpty(o.rawAddress))
			{
				return rawAddress.equals(o.rawAddress);
			}

			// Only this object's addressType is checked, not the other contact's.
			if (addressType == 0)
			{
				return formatE164Address(true).equals(o.formatE164Address(true));
			}

			Checks.require(false, "cannot compare two email addresses: l: " + this + ", r: " + o);
			return true;
		}

		// Objects of other types fall back to Object identity.
		return super.equals(other);
	}

	@Override
	public int hashCode()
	{
		int result;
		try
		{
			// For type 0, formatted text that is not a decimal int, including any number longer
			// than ten digits, ends in the catch and hashes to 0.
			if (addressType == 0)
			{
				result = Integer.parseInt(formatE164Address(true));
			} else
			{
				// Other types hash the raw address, and a null raw address hashes to 0.
				result = rawAddress != null ? rawAddress.hashCode() : 0;
			}
		} catch(NumberFormatException e)
		{
			result = 0;
		}
		return result;
	}

	@Override
	public String toString() {
		return "PostContactsBean{" +
				"firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", oldE164Address='" + oldE164Address + '\'' +
				", e164Address='" + e164Address + '\'' +
				", rawAddress='" + rawAddress + '\'' +
				", addressType='" + addressType + '\'' +
				'}';
	}
}
