/*
 * Plain mutable holder for one user's profile values, filled through setters and read through
 * getters or toString.
 */
package unnamed;

/*
 * Holder for the user info data.
 */
public class UserInfoData {
	private String userId;
	private String lastName;
	private String firstName;
	private String email;
	private String zipCode;
	/**
	 * Written only by setFullName and read only by toString; there is no getter.
	 */
	private String fullName;
	private String sex;
	/**
	 * Stays 0 until setBirthDate is called.
	 */
	private long birthDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	@Override
	public String toString() {
		// Prints all eight fields, including email and birth date, with an unset string shown as
		// the text null.
		return "UserInfoData=[birthDate=" + birthDate + ", userId=" + userId + ", lastName=" + lastName + ", firstName=" + firstName + ", sex=" + sex + ", email=" + email + ", fullName=" + fullName + ", zipCode=" + zipCode + "]";
	}
}
