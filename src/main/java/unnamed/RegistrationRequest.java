package unnamed;

/**
 * Asks for the profile registered to a phone number (request 1109); the answer's JSON is handed
 * on as it is.
 */
public class RegistrationRequest extends ApiRequest {

    public RegistrationRequest(String phoneNumber) {
        super(1109, "/account/registration");
        addParam("phoneNumber", phoneNumber);
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }
}
