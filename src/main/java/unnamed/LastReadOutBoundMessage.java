package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

public class LastReadOutBoundMessage extends AsyncCloseCursor {
	private long outboundMessageId = -1;
	
	/**
	 * Constructor for LastReadOutBoundMessage Class which gets last out
	 * bound message that is read (ignores messages with an action code)
	 * 
	 * @param operationsRef
	 *             {@link AsyncOperations}
	 * @param c
	 *             {@link Cursor} from the database
	 */
	public LastReadOutBoundMessage(AsyncOperations<?> operationsRef, Cursor c) {
		super("lastReadOutBoundMessage", operationsRef, c);
		// An empty cursor leaves the id at -1.
		if (c.getCount() > 0) {
			boolean moved = c.moveToLast();
			Checks.require(DebugFlags.enabled && moved, "The cursor was not moved");

			// Rows are scanned from last to first. The first row with status 20 and no action code
			// supplies the id from column 0.
			do {
				// an empty action code marks a real outbound message
				String actionCode = c.getString(29);
				int status = c.getInt(3);
				if (status == 20 && TextUtils.isEmpty(actionCode)) {
					outboundMessageId = c.getLong(0);
					break;
				}
			} while (c.moveToPrevious());
			// The cursor is rewound so the reader starts at the first row.
			moved = c.moveToFirst();
			Checks.require(DebugFlags.enabled && moved, "The cursor was not moved");
		}
	}
	
	/**
	 * Gets last outbound message that is read
	 * 
	 * @return the id of the outbound message
	 */
	public long getOutboundMessageId() {
		return outboundMessageId;
	}
}
