/*
 * Abstract error report holding date, name, message, version, body, parameters and a timestamp.
 * toJson writes the string fields plus the subclass's type name. fromJson reads them back and uses
 * that type name to build a WebServiceResponse or a ClientMessage. timestamp is not part of the
 * JSON form, so a report rebuilt by fromJson keeps timestamp 0 until setTimestamp is called.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ErrorReport
{

	private String utcDate;
	private String errorName;
	private String errorMessage;
	private String versionName;
	private String body;
	private String parameters;
	private long timestamp;

	/**
	 * This constructor leaves timestamp at 0.
	 */
	ErrorReport(String utcDate, String errorName, String errorMessage, String versionName, String body, String parameters)
	{
		this.utcDate = utcDate;
		this.errorName = errorName;
		this.errorMessage = errorMessage;
		this.versionName = versionName;
		this.body = body;
		this.parameters = parameters;
	}

	ErrorReport(String utcDate, String errorName, String errorMessage, String versionName, String body, String parameters, long timestamp)
	{
		this(utcDate, errorName, errorMessage, versionName, body, parameters);
		this.timestamp = timestamp;
	}

	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("utcDate", utcDate);
			jsonObject.put("body", body);
			jsonObject.put("errorMessage", errorMessage);
			jsonObject.put("errorName", errorName);
			// The enum constant's name is stored so that fromJson can parse it back with valueOf.
			jsonObject.put("errorType", getType().toString());
			jsonObject.put("versionName", versionName);
			jsonObject.put("parameters", parameters);
		}
		catch (JSONException e)
		{
			// On a JSONException the object is returned holding only the keys written before the
			// failure.
			AppLogger.getInstance().log(Level.SEVERE, e);
		}
		return jsonObject;
	}

	public static ErrorReport fromJson(String jsonData)
	{
		ErrorReport errorReport = null;
		try
		{
			JSONObject jsonObject = new JSONObject(jsonData);
			// optString gives "" for a missing key, and valueOf throws IllegalArgumentException
			// for "" or any unknown name; the JSONException handler does not catch that exception.
			ErrorType errorType = ErrorType.valueOf(jsonObject.optString("errorType"));

			String utcDate = jsonObject.optString("utcDate");
			String errorName = jsonObject.optString("errorName");
			String errorMessage = jsonObject.optString("errorMessage");
			String versionName = jsonObject.optString("versionName");
			String body = jsonObject.optString("body");
			String parameters = jsonObject.optString("parameters");

			switch (errorType)
			{
				case WEBSERVICE:
					errorReport = new WebServiceResponse(utcDate, errorName, errorMessage, versionName, body, parameters);
					// The web service subclass reads its own extra fields from the same JSON
					// object.
					WebServiceResponse.readFields((WebServiceResponse) errorReport, jsonObject);
					break;

				case CLIENT:
					errorReport = new ClientMessage(utcDate, errorName, errorMessage, versionName, body, parameters);
					break;

				default:
					return null;
			}

			return errorReport;
		}
		catch (JSONException e)
		{
			AppLogger.getInstance().log(Level.SEVERE, e);
		}
		// Reached only when the text is not valid JSON.
		return null;
	}

	public String getUtcDate()
	{
		return utcDate;
	}

	public String getErrorName()
	{
		return errorName;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public abstract ErrorType getType();

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getVersionName()
	{
		return versionName;
	}

	public String getBody()
	{
		return body;
	}

	public String getParameters()
	{
		return parameters;
	}

	/**
	 * Constant names are stored in report JSON, so renaming one stops stored reports of that type
	 * from parsing.
	 */
	public enum ErrorType
	{
		CLIENT, WEBSERVICE
	}

}
