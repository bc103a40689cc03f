/*
 * Converts status letters O, P and R to bytes 1, 2 and 3; any other string throws
 * IllegalArgumentException, and null throws NullPointerException.
 */
package unnamed;

public class PhoneNumberStatus {

    public static byte parseStatus(String status) {
        byte parsedStatus = -1;
        if (status.equals("O")) {
            parsedStatus = 1;

        } else if (status.equals("P")) {
            parsedStatus = 2;

        } else if (status.equals("R")) {
            parsedStatus = 3;
        } else {
            throw new IllegalArgumentException("Unknown phone number status: " + status);
        }
        return parsedStatus;
    }


}
