/*
 * Resolves a phone number to a display name from the contact database through an E.164 lookup,
 * ignoring the participant type.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

public class DisplayNameProvider extends TextFilter
{
    @Override
    public String filter( String phoneNumber, CommunicationsRequest.ParticipantType type )
    {
        return queryDisplayName( phoneNumber );
    }

    private String queryDisplayName( String phoneNumber )
    {
        String displayName = null;
        Cursor cursor = null;

        ContactDatabase db = ContactDatabase.getInstance();
        try {
            db.open();
            cursor = db.queryNameInfoByE164( phoneNumber );
            // Uses the last matching row. Columns 0 and 1 are joined with a space and trimmed, so
            // "" and "Smith" give "Smith". Column 2 is used only when that result is empty. No row
            // leaves null.
            if( cursor.moveToLast() ) {
                displayName =
                    (cursor.getString( 0 ) + " " + cursor.getString( 1 ))
                        .trim();
                String altDisplay = cursor.getString( 2 );
                displayName = TextUtils.isEmpty( displayName ) ? altDisplay : displayName;
            }
        } finally {
            // Runs even when the query throws, closing both the cursor and the database opened
            // above.
            IoUtils.DbUtils.closeQuietly( cursor );
            IoUtils.DbUtils.closeQuietly( db );
        }

        return displayName;
    }
}
