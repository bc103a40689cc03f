package unnamed;

/**
 * Reply status block. errorType and code are boxed Integers, so unlike status they can hold null.
 */
public class ApiMeta {

    @JsonField(value = "msg")
    public String message;
    @JsonField(value = "status")
    public int status;
    @JsonField(value = "error_type")
    public Integer errorType;
    @JsonField(value = "code")
    public Integer code;
    @JsonField(value = "error_message")
    public String errorMessage;

    @Override
    public String toString() {
        return "GiMeta [message=" + message + ", status=" + status
                + ", errorType=" + errorType + ", code=" + code
                + ", errorMessage=" + errorMessage + "]";
    }
}
