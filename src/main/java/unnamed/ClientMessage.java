/*
 * An ErrorReport whose getType always returns ErrorType.CLIENT. Both constructors only pass their
 * arguments unchanged to the matching ErrorReport constructor.
 */
package unnamed;

public class ClientMessage extends ErrorReport {

    ClientMessage(String severity, String shortMsg, String longMsg,

                  String fingerprint, String azId, String id) {

        super(severity, shortMsg, longMsg, fingerprint, azId, id);

    }



    ClientMessage(String severity, String shortMsg, String longMsg,

                  String fingerprint, String id, String andrId, long now) {

        super(severity, shortMsg, longMsg, fingerprint, id, andrId, now);

    }



    @Override

    public ErrorType getType() {

        return ErrorType.CLIENT;

    }

}
