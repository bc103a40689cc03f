package unnamed;

import java.util.HashMap;
import java.util.Map;

//value and type associated with a contact field
public class ContactFieldValue extends StatusResult {

	/**
	 * Maps each field name to a zero-based index. getValue switches on these indexes, so the two
	 * must stay in step.
	 */
	private static Map<String, Integer> fieldIndexes;

	static {
		// this map provides a zero-based index for each of the contact details fields
		fieldIndexes = new HashMap<>();
		fieldIndexes.put("phoneNumber", 0);
		fieldIndexes.put("email", 1);
		fieldIndexes.put("userId", 2);
	}

	private String fieldName;
	private String otherValue;
	private boolean optedOut;
	private boolean primary;

	public ContactFieldValue(String fieldName, String fieldType, String value, String showOnProfile, boolean isPrimary) {
		super(fieldType, statusFor(showOnProfile), "", "", fieldIndexes.get(fieldName));

		this.fieldName = fieldName;
		otherValue = value;
		optedOut = isNo(showOnProfile);
		primary = isPrimary;
	}

	/**
	 * fieldName must be one of the three keys. An unknown name makes the switch unbox a null
	 * Integer and throw NullPointerException. Fields that are not opted out always give "".
	 */
	@Override
	public String getValue() {
		// a value is returned only for opted out fields
		if (optedOut) {
			switch (fieldIndexes.get(fieldName)) {
				case 0: // phoneNumber
					return otherValue;
				case 1:// email
				case 2:// userId
					return name;

			}
		}
		return "";
	}

    /*
     * Returns true if the contact field is opted out, false otherwise
     */
	public boolean isOptedOut() {
		return optedOut;
	}

    /*
     * Returns the field's other value
     */
	public String getRawValue() {
		return otherValue;
	}

	public boolean isPrimary() {
		return primary;
	}

    /*
     * Returns 3 if the given showOnProfile value means the field is opted out.
     * Otherwise returns 1.
     */
	public static int statusFor(String showOnProfile) {
		// Only "N", in any case, counts as opted out. Null or any other text gives 1.
		return isNo(showOnProfile) ? 3 : 1;
	}

	public static boolean isNo(String showOnProfile) {
		return "N".equalsIgnoreCase(showOnProfile);
	}
}
