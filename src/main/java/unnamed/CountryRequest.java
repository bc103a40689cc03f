/*
 * API request that resolves a country code in one of two ways: from coordinates sent in a POST
 * body, or, with the no-argument constructor, by a GET with no body. The getRequest flag picks
 * both the method and the body. The response's "countryCode" field becomes a CountryResult placed
 * in the message's obj.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryRequest extends ApiRequest {
    private boolean getRequest;
    private double longitude;
    private double latitude;

    public class CountryResult extends ApiCallResult<CountryRequest> {
        private String countryCode;

        public CountryResult(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return this.countryCode;
        }
    }

    public CountryRequest(double latitude, double longitude) {
        super(1042, "/location/country");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public CountryRequest() {
        super(1042, "/location/country");
        this.getRequest = true;
    }

    @Override
    protected String getProtocol() {
        return "http";
    }

    @Override
    protected int getRetryCount() {
        return 6;
    }

    @Override
    protected String getMethod() {
        // Example: new CountryRequest(40.5, -3.7) sends POST with body {"lat":40.5,"long":-3.7},
        // while new CountryRequest() sends GET with no body.
        return this.getRequest ? "GET" : "POST";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        if (this.getRequest) {
            return null;
        }
        JSONObject body = new JSONObject();
        body.put("lat", this.latitude);
        body.put("long", this.longitude);
        return body;
    }

    @Override
    protected void parseResponse(JSONObject response, Message result) throws JSONException {
        // getString throws JSONException if "countryCode" is missing, so no result object is set
        // in that case.
        result.obj = new CountryResult(response.getString("countryCode"));
    }
}
