/*
 * Holds a prior account's username, registered and assigned numbers, product and password flag. It
 * converts to and from JSON, using keys with a "prev" prefix for the first three fields.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviousAccount {

	private String username;
	private String registeredNumber;
	private String assignedNumber;
	private String product;
	private boolean hasPassword;
	
	public PreviousAccount(String username, String registeredNumber, String assignedNumber, String product, boolean hasPassword) {
		this.username = username;
		this.registeredNumber = registeredNumber;
		this.assignedNumber = assignedNumber;
		this.product = product;
		this.hasPassword = hasPassword;
	}	
	
	public String getUsername() {
		return username;
	}
	
	public String getRegisteredNumber() {
		return registeredNumber;
	}
	
	public String getAssignedNumber() {
		return assignedNumber;
	}
	
	public String getProduct() {
		return product;
	}

	public boolean getHasPassword() {
		return hasPassword;
	}

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			// A null field is dropped by put, and fromJson reads the missing key back as an empty
			// string, so null does not survive a round trip.
			jsonObj.put("prevUsername", username);
			jsonObj.put("prevRegisteredNumber", registeredNumber);
			jsonObj.put("prevAssignedNumber", assignedNumber);
			jsonObj.put("product", product);
			jsonObj.put("hasPassword", hasPassword);
		} catch (JSONException e) {
			AppLogger.getLogger().log(Level.SEVERE, e);
			return null;
		}
		
		return jsonObj;
	}
	
	/**
	 * Missing keys become empty strings, and a missing hasPassword becomes false. A null jsonObj
	 * throws NullPointerException.
	 */
	public static PreviousAccount fromJson(JSONObject jsonObj) {
		return new PreviousAccount(jsonObj.optString("prevUsername"), jsonObj.optString("prevRegisteredNumber"), 
									jsonObj.optString("prevAssignedNumber"), jsonObj.optString("product"), jsonObj.optBoolean("hasPassword", false));
	}
}
