/*
 * Creates and migrates the contact.db SQLite database through SQLiteOpenHelper at schema version
 * 4. A fresh install runs onCreate, which builds the contact_name and contact_address tables, each
 * with an index on contact_id. An older install runs onUpgrade, whose steps are chosen by the
 * stored version. Table and column definitions are built with StringBuilder and run with execSQL.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDatabaseHelper extends SQLiteOpenHelper
{  
   public static String DATABASE_NAME = "contact.db"; 
   
   public ContactDatabaseHelper( Context context )
   {
      // 4 is the current schema version; raising it makes existing installs call onUpgrade with
      // their stored version.
      super( context, DATABASE_NAME, null, 4 );
   }

   
   private static void createContactNameTable( SQLiteDatabase db )
   {
      
      // IF NOT EXISTS lets this run against a database that already has the table without failing.
      // version is NOT NULL with no default, so every insert must supply it; state falls back to
      // 0.
      String cmdCreateTable = new StringBuilder( "CREATE TABLE IF NOT EXISTS " )
      .append  ( "contact_name" )
      .append  ( " (" )
      .append  ( "_id" )
      .append  ( " INTEGER PRIMARY KEY AUTOINCREMENT" )
      .append  ( ", " ).append( "contact_name_id" ).append( " INTEGER" )
      .append  ( ", " ).append( "contact_id" ).append( " INTEGER" )
      .append  ( ", " ).append( "first_name" ).append( " TEXT" )
      .append  ( ", " ).append( "last_name" ).append( " TEXT" )
      .append  ( ", " ).append( "version" ).append( " INTEGER NOT NULL" )
      .append  ( ", " ).append( "state" ).append( " INTEGER DEFAULT 0" )
      .append  ( ")" )
      .toString ();
       
      String cmdCreateNameIndex = new StringBuilder ( "CREATE INDEX IF NOT EXISTS " )
      .append(  "contact_name" ).append( "_idx" )
      .append (  " ON " ).append( "contact_name" ).append(  " (" )
      .append  ( "contact_id" )
      .append  (  ")" )
      .toString ();
      
      // The table is created before its index, which refers to it.
      db.execSQL( cmdCreateTable );
      db.execSQL( cmdCreateNameIndex );
      
   }
   
   private static void createContactAddressTable( SQLiteDatabase db )
   {
      // raw_address and e164_address are NOT NULL, so rows without both are rejected;
      // network_status, state and address_type default to 0.
      String cmdCreateTable = new StringBuilder( "CREATE TABLE IF NOT EXISTS " )
      .append ( "contact_address" )
      .append ( " (" )
      .append ( "_id" ).append( " INTEGER PRIMARY KEY AUTOINCREMENT" )
      .append ( ", " ).append( "contact_address_id" ).append( " INTEGER" )
      .append ( ", " ).append( "contact_id" ).append( " INTEGER" )
      .append ( ", " ).append( "raw_address" ).append( " TEXT NOT NULL" )
      .append ( ", " ).append( "e164_address" ).append( " TEXT NOT NULL" )
      .append ( ", " ).append( "old_address" ).append( " TEXT" )
      .append ( ", " ).append( "phone_type" ).append( " INTEGER" )
      .append ( ", " ).append( "phone_label" ).append( " TEXT" )
      .append ( ", " ).append( "network_status" ).append( " INTEGER DEFAULT 0" )
      .append ( ", " ).append( "version" ).append( " INTEGER NOT NULL" )
      .append ( ", " ).append( "state" ).append( " INTEGER DEFAULT 0" )
      .append ( ", " ).append( "pinger_name" ).append( " TEXT" )
      .append ( ", " ).append( "picture_url" ).append( " TEXT" )
      .append ( ", " ).append( "picture_path" ).append( " TEXT" )
      .append ( ", " ).append( "username" ).append( " TEXT" )
      .append ( ", " ).append ( "address_type" ).append ( " INTEGER DEFAULT 0" )
      .append ( ")" )
      .toString();
   
   String cmdCreateAddressIndex = new StringBuilder ( "CREATE INDEX IF NOT EXISTS " )
   .append ( "contact_address" ).append( "_idx" )
   .append (  " ON " ).append( "contact_address" )
   .append (  " (" )
   .append ( "contact_id" )
   .append (  ")" )
   .toString ();
    
   db.execSQL( cmdCreateTable );
   db.execSQL( cmdCreateAddressIndex );

   }
   
   @Override
   public void onCreate( SQLiteDatabase db )
   {
      createContactNameTable ( db );
      createContactAddressTable ( db );
      
   }
   
   @Override
   public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
   {
      
      // Steps are cumulative: from version 1 to 4 all three run (username column, address_type
      // column, clear); from 2 only the address_type column and the clear run; from 3 only the
      // clear runs.
      if ( oldVersion == 1 && newVersion > 1 )
      {
         addUsernameColumn ( db );
      }
      if ( oldVersion < 3 ) 
      {
         addAddressTypeColumn ( db );
      }
      
      if ( oldVersion < 4 )
      {
         clearTables( db );
      }
   }
   
   private void clearTables( SQLiteDatabase db )
   {
      // A null where clause deletes every row; the tables and indexes stay.
      db.delete( "contact_name", null, null );
      db.delete( "contact_address", null, null );
   }
   
   private static void addUsernameColumn ( SQLiteDatabase db )
   {
      // Builds the column definition "username TEXT" for addColumn on contact_address.
      String cmdAddUsername = new StringBuilder ( "username" )
                              .append( " TEXT" )
                              .toString ();
      
      IoUtils.DbUtils.addColumn ( db, "contact_address", cmdAddUsername );
      
   }
   
   private static void addAddressTypeColumn ( SQLiteDatabase db )
   {
      // The definition is "address_type  INTEGER DEFAULT 0", matching the column created in
      // onCreate.
      String cmdAddAddressType = new StringBuilder ( "address_type" )
      .append( "  INTEGER DEFAULT 0" )
      .toString ();

      IoUtils.DbUtils.addColumn ( db, "contact_address", cmdAddAddressType );
   }
}
