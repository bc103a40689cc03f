/*
 * Turns the JSON reader's pending member name into a string value, so a map key can be read with
 * an ordinary value adapter.
 */
package unnamed;

import java.io.IOException;

final class PromoteNameAccess extends ResultHandler {
	@Override
	public void handleReader(JsonReader in) throws IOException {
		// Tree readers have their own promotion method.
		if(in instanceof JsonTreeReader) {
			((JsonTreeReader)in).promoteNameToValue();
			return;
		}
		in.peek();
		if(in.token != JsonToken.NAME) {
			throw new IllegalStateException("Expected a name but was " +
							in.peek() + "  at line " + in.getLineNumber() + " column " + in.getColumnNumber());
		}
		in.value = in.name;
		in.name = null;
		in.token = JsonToken.STRING;
	}
}
