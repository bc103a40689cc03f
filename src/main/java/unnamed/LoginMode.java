/*
 * Maps login modes to the integer codes 0 to 3 and back.
 */
package unnamed;

public enum LoginMode {
	UNKNOWN(0), LOGIN(1), REGISTRATION(2), AUTO_LOGIN(3);

	private int code;

	LoginMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Scans values() in order; an unknown code calls Checks.require with a false condition, then
	 * returns null if that call returns.
	 */
	public static LoginMode getFromCode(int code) {
		for (LoginMode mode : values()) {
			if (mode.getCode() == code) {
				return mode;
			}
		}
		Checks.require(DebugFlags.enabled && false, "invalid code: " + code);
		return null;
	}
}
