/*
 * Mutable holder for a social-login user's profile, filled field by field through setters. Only
 * the user id, first name and last name have getters; the other fields can be seen only through
 * toString.
 */
package unnamed;

public class FacebookLoginUserInfo {

	public FacebookLoginUserInfo() {
	}

	/**
	 * Stored as a raw long; nothing here fixes its unit or epoch.
	 */
	private long birthDate;
	private long userId;
	private String lastName;
	private String firstName;
	private String sex;
	private String email;
	private String fullName;
	private String zipCode;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	/**
	 * Prints every field, including email and zip code, with unset strings shown as null and unset
	 * numbers as 0.
	 */
	public String toString() {
		return "UserInfoData=[birthDate=" + birthDate + ", userId=" + userId
				+ ", lastName=" + lastName + ", firstName=" + firstName
				+ ", sex=" + sex + ", email=" + email + ", fullName="
				+ fullName + ", zipCode=" + zipCode + "]";
	}

}
