/*
 * Abstract base for API requests that pass a fixed request code and a subclass-given URL to
 * ApiRequest. It also declares the result types they produce: a checked contact address with name,
 * picture and extra data, and a list of those wrapped as an API call result.
 */
package unnamed;

import java.util.List;

public abstract class AddressBookBase extends ApiRequest {

	/**
	 * Inner, non-static class, so each instance needs an enclosing AddressBookBase to be created;
	 * the same holds for CheckedPingerAddressList.
	 */
	public class CheckedPingerAddress {

		private String address;
		private String firstName;
		private String lastName;
		private String pictureUrl;

		private String extraInfo;

		public CheckedPingerAddress(String address, String firstName, String lastName, String pictureUrl, String info) {
			super();

			this.address = address;
			this.firstName = firstName;
			this.lastName = lastName;
			this.pictureUrl = pictureUrl;
			this.extraInfo = info;
		}

		public String getAddress() {
			return address;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public String getExtraInfo() {
			return extraInfo;
		}

		/**
		 * Joins with one space and trims, so a blank part leaves no stray space, e.g. first "" and
		 * last "Lee" gives "Lee".
		 */
		public String getFullName() {
			return (this.firstName + " " + this.lastName).trim();
		}

		@Override
		public String toString() {
			// extraInfo is left out of this text.
			return "CheckedPingerAddress [address="
					+ address + ", firstName=" + firstName + ", lastName=" + lastName + ", pictureUrl=" + pictureUrl
					+ "]";
		}

	}

	public class CheckedPingerAddressList extends ApiCallResult<CheckPingerNetworkRequest> {
		private List<CheckedPingerAddress> addresses;

		public CheckedPingerAddressList(List<CheckedPingerAddress> addresses) {
			super();
			this.addresses = addresses;
		}

		public List<CheckedPingerAddress> getAddresses() {
			return this.addresses;
		}
	}

	protected AddressBookBase(String url) {
		super(1083, url);

	}
}
