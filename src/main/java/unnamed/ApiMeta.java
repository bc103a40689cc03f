/*
 * Holds the meta block of a JSON API response, filled by Gson using the serialized names. status
 * is a primitive int and reads 0 when the key is absent, while the Integer and String fields stay
 * null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiMeta {

    @SerializedName(value = "msg")
    public String message;
    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "error_type")
    public Integer errorType;
    @SerializedName(value = "code")
    public Integer code;
    @SerializedName(value = "error_message")
    public String errorMessage;

    @Override
    public String toString() {
        return "GiMeta [message=" + message + ", status=" + status
                + ", errorType=" + errorType + ", code=" + code
                + ", errorMessage=" + errorMessage + "]";
    }
}
