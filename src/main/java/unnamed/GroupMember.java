package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a member of a group. A member contains typed identifiers that are used for contacting them.
 */
public class GroupMember implements Comparable<Object>
{
   /**
    * Each state maps to a one-letter code. toJson writes that code and getFromString reads it
    * back.
    */
   public enum State 
   {
      ONNET ( "N" ), 
      INVITED ( "I" ), 
      OFFNET ( "F" );
      
      private String stateString;
      
      State ( String stateString )
      {
         this.stateString = stateString;
      }
      
      /**
       * Codes match case-sensitively. A null or unknown code reaches Checks.require(false, ...),
       * and if that returns, OFFNET is used.
       */
      public static GroupMember.State getFromString ( String stateString )
      {
         for ( State state : State.values() )
         {
            if ( state.stateString.equals ( stateString ) )
            {
               return state;
            }
         }

         Checks.require ( false, "Unknown group member state: " + stateString );
         return OFFNET;
      }
      
      public String getStateString()
      {
         return this.stateString;
      }
   };
   
   private State state;
   private String groupId;
   private String firstName;   
   private String lastName;
   private String profilePicUrl;
   private List<TypedIdentifier> addressList;
   private long lastActiveTimestamp;
   private String primaryAddress; // the value of the primary address
   private String rnAddress; // the value of the RN address, if it exists.
   private String pnAddress; // the value of the PN address, if it exists.
   private String offNetAddress; // the value of the off-net address, if it exists.
   private String username; // the value of the username, if it exists.
   private String userId; // the user id, if it exists.
   private CommunicationsRequest.AddressType addressType; // the type of the primary address.
   private boolean marked; // is this member marked?

   /**
    * Default constructor
    * @param state the state of the member.
    * @param groupId the id of the group the member belongs to.
    * @param firstName the first name of the member. Can be null.
    * @param lastName the last name of the member. Can be null.
    * @param lastActiveTimestamp the time the member was last active; used for ordering.
    * @param addressList List of typed identifiers - the contactable addresses of the group member.
    * @param profilePicUrl if exists, the URL where to retrieve the profile image.
    */
   public GroupMember ( State state, String groupId, String firstName, String lastName, long lastActiveTimestamp, List<TypedIdentifier> addressList, String profilePicUrl )
   {
      this.state = state;
      this.groupId = groupId;
      this.firstName = firstName;
      this.lastName = lastName;
      this.addressList = addressList;
      this.lastActiveTimestamp = lastActiveTimestamp;
      this.profilePicUrl = profilePicUrl;
      // Must run after addressList is set, since it derives username, userId, primaryAddress and
      // addressType from it. A null list throws NullPointerException.
      resolvePrimaryAddress();
   }
   
   /**
    * Leaves every field unset, so getState, getPrimaryAddress and getAddressType return null.
    * addressList stays null, so hasAddressIn and toJson throw NullPointerException on such an
    * instance.
    */
   public GroupMember ()
   {
      
   }

   public State getState()
   {
      return state;
   }
   
   public String getGroupId ()
   {
      return this.groupId;
   }

   public String getFirstName ()
   {
      return firstName;
   }

   public void setFirstName ( String firstName )
   {
      this.firstName = firstName;
   }
   
   public String getLastName ()
   {
      return lastName;
   }

   public void setLastName ( String lastName )
   {
      this.lastName = lastName;
   }

   /**
    * First and last name joined; a member without a name shows its primary address.
    */
   public String getDisplayName ()
   {
      String name = com.galvidex.coreui.util.UIHelper.NameUtil.joinNames ( firstName, lastName );
      return TextUtils.isEmpty ( name ) ? getPrimaryAddress() : name;
   }
   
   /**
    * Gets the username (if existing) as string.
    * @return username if exists, or null.
    */
   public String getUsername ()
   {
      return username;
   }

   public List<TypedIdentifier> getAddressList()
   {
      return addressList;
   }

   /**
    * Gets the primary address of the member. See {@link #resolvePrimaryAddress()}
    * @return primary address.
    */
   public String getPrimaryAddress()
   {
      return primaryAddress;
   }
   
   /**
    * Gets the address type - can be any of the addresses listed in {@link CommunicationsRequest.AddressType}.
    * @return address type.
    */
   public CommunicationsRequest.AddressType getAddressType()
   {
      return this.addressType;
   }
   
   public boolean isMarked()
   {
      return this.marked;
   }
   
   public void setMarked ( boolean marked )
   {
      this.marked = marked;
   }
   
   public void setLastActiveTimestamp ( long activeTs )
   {
      this.lastActiveTimestamp = activeTs;
   }
   
   public long getLastActiveTimestamp()
   {
      return this.lastActiveTimestamp;
   }
   
   public String getProfilePicUrl()
   {
      return this.profilePicUrl;
   }
   
   public String getUserId ()
   {
      return this.userId;
   }
   
   public boolean hasPrimaryAddress()
   {
      return !TextUtils.isEmpty ( primaryAddress );
   }
   
   /**
    * Entries are read in list order, and a later USERNAME, RN, PN or OFFNET entry overrides an
    * earlier one, so the last such entry becomes primary. Entries with an empty id are skipped.
    */
   private void resolvePrimaryAddress()
   {
      for ( TypedIdentifier ti : addressList )
      {
         if ( TextUtils.isEmpty( ti.getId () ) )
         {
            continue;
         }
         
         if ( ti.getType().equals( CommunicationsRequest.AddressType.USERNAME.getCode () ) )
         {
            // Usernames are kept as given, while the three address kinds below are normalized
            // first.
            this.username = ti.getId();  
            primaryAddress = username;
            this.addressType = CommunicationsRequest.AddressType.USERNAME;
         }
         else if ( ti.getType().equals( CommunicationsRequest.AddressType.RN.getCode () ) )
         {
            this.rnAddress = IoUtils.AvatarLoader.normalize( ti.getId() );    
            primaryAddress = this.rnAddress;            
            this.addressType = CommunicationsRequest.AddressType.RN;
         }
         else if ( ti.getType().equals( CommunicationsRequest.AddressType.PN.getCode () ) )
         {
            this.pnAddress = IoUtils.AvatarLoader.normalize( ti.getId() );
            primaryAddress = this.pnAddress;            
            this.addressType = CommunicationsRequest.AddressType.PN;
         }
         else if ( ti.getType().equals( CommunicationsRequest.AddressType.OFFNET.getCode() ) )
         {
            this.offNetAddress = IoUtils.AvatarLoader.normalize ( ti.getId() );
            primaryAddress = this.offNetAddress;
            this.addressType = CommunicationsRequest.AddressType.OFFNET;
         }
         
         else if ( ti.getType().equals( CommunicationsRequest.AddressType.USERID.getCode() ) )
         {
            // USERID entries set userId only and never become the primary address.
            this.userId = ti.getId();
         }
      }
      
      Assertions.check( DebugFlags.enabled && !TextUtils.isEmpty( primaryAddress ), "invalid primary address" );
      Assertions.check( DebugFlags.enabled && this.addressType != null, "invalid address type" );
   }
   
   /**
    * Checks if the group member has one of the given addresses in its address list.
    * @param addressesToCheck the addresses to check against.
    * @return true if any of the addresses exists, false otherwise.
    */
   public boolean hasAddressIn ( String[] addressesToCheck )
   {
      // Ids are compared raw, not normalized, and case is ignored. A null entry in
      // addressesToCheck never matches. The method returns at the first hit.
      for ( String aString : addressesToCheck )
      {
         for ( TypedIdentifier ti : this.addressList )
         {
            if ( ti.getId().equalsIgnoreCase( aString ) )
            {
               return true;
            }
         }
      }
      
      return false;
   }

   /**
    * Orders by lastActiveTimestamp descending, so the most recently active member sorts first.
    * Equal timestamps return 0.
    */
   @Override
   public int compareTo ( Object compareObj )
   {
      Checks.require ( DebugFlags.enabled && compareObj instanceof GroupMember, "can not compare, different instance types" );
      
      GroupMember compare = (GroupMember) compareObj;
      
      if ( this.lastActiveTimestamp > compare.getLastActiveTimestamp() )
      {
         return -1;
      }
      else if ( this.lastActiveTimestamp < compare.getLastActiveTimestamp() )
      {
         return 1;
      }
      
      return 0;
   }
   
   @Override
   public String toString()
   {
      // Null when no primary address was resolved.
      return getPrimaryAddress();
   }
   
   /**
    * putOpt skips null values, so null names, groupId or picture URL are left out. username,
    * userId, marked and the primary address are not written, and fromJson re-derives the address
    * fields from addressList.
    */
   public JSONObject toJson() throws JSONException 
   {
      JSONObject jsonObject = new JSONObject();
      
      JSONArray array = new JSONArray();
      for (TypedIdentifier ti : getAddressList()) 
      {
         array.put(ti.toJson());
      }
      
      jsonObject.putOpt("state", getState().getStateString());
      jsonObject.putOpt("lastName", getLastName());
      jsonObject.putOpt("firstName", getFirstName());
      jsonObject.putOpt("groupId", getGroupId());
      jsonObject.putOpt("addressList", array);
      jsonObject.putOpt("lastActiveTimestamp", lastActiveTimestamp);
      jsonObject.putOpt( "profilePicUrl", this.getProfilePicUrl() );
      
      return jsonObject;
   }
   
   /**
    * This implementation ignores jsonObject and returns groupMember unchanged. parseList calls it
    * on a fresh clazz instance for each element.
    */
   @SuppressWarnings("unchecked")
   public <T extends GroupMember> T cast ( GroupMember groupMember, JSONObject jsonObject )
   {
      return (T) groupMember;
   }
   
   public static GroupMember fromJson ( JSONObject jsonObject ) throws JSONException 
   {
      GroupMember.State state;
      String lastName, firstName, groupId, addressList;
      long lastActiveTimestamp;
      
      // state and groupId are required, and a missing key throws JSONException. A missing
      // lastName or firstName is read as null.
      state = GroupMember.State.getFromString ( jsonObject.getString( "state" ) );
      lastName = jsonObject.optString("lastName", null);
      firstName = jsonObject.optString("firstName", null);
      groupId = jsonObject.getString("groupId");
      // optString returns the array's JSON text, which is parsed again. A missing or empty value
      // gives an empty address list.
      addressList = jsonObject.optString("addressList");
      List<TypedIdentifier> addressesList = new ArrayList<TypedIdentifier>();
      if ( !TextUtils.isEmpty( addressList ) )
      {
         JSONArray addressArray = new JSONArray ( addressList );
         for ( int i = 0; i < addressArray.length(); i++ ) 
         {
            addressesList.add( TypedIdentifier.fromJson( addressArray.getJSONObject(i) ) );
         }
      }
      // An absent timestamp defaults to 0, which sorts after any positive timestamp in compareTo.
      lastActiveTimestamp = jsonObject.optLong("lastActiveTimestamp", 0);
      
      // Default to an empty string when no profile picture URL is present.
      String profilePicUrl = jsonObject.optString ( "profilePicUrl", "" );
      GroupMember groupMember = new GroupMember( state, groupId, firstName, lastName, lastActiveTimestamp, addressesList, profilePicUrl );

      return groupMember;
   }

   /**
    * Parses the JSON array to a list of GroupMember objects. 
    * @param jsonArray json-encoded list of GroupMember objects.
    * @return list of GroupMember, possibly empty if the String is in wrong format (or exception occurred).
    */
   public static List<GroupMember> parseList ( String jsonArray )
   {
      return parseList ( jsonArray, GroupMember.class );
   }
   /**
    * Parses the JSON array to a list of GroupMember objects.
    * @param jsonArray json-encoded list of GroupMember objects.
    * @param clazz the class for instantiation unchecked casting.
    * @return list of GroupMember subclass, possibly empty if the String is in wrong format (or exception occurred).
    */
   @SuppressWarnings("unchecked")
   public static <T extends GroupMember> List<T> parseList ( String jsonArray, Class<T> clazz )
   {
      List<T> groupMembers = new ArrayList<T>();
      
      if ( !TextUtils.isEmpty( jsonArray ) )
      {
         // A JSONException at any element stops parsing. Members already added are kept and still
         // sorted.
         try
         {
            JSONArray array = new JSONArray( jsonArray );
            for ( int i = 0; i < array.length(); i++ ) 
            {
               GroupMember gm = GroupMember.fromJson( array.getJSONObject( i ) );

               try 
               {
                  // clazz needs an accessible no-argument constructor; if it cannot be created,
                  // the error is logged and this element skipped. Members for which isShown
                  // returns false are dropped.
                  T newGm = clazz.newInstance().cast( gm, array.getJSONObject( i ) );
                  if ( newGm.isShown() )
                  {
                    groupMembers.add( newGm );
                  }
               }
               catch ( InstantiationException e ) 
               {                  
                  AppLogger.getInstance().log ( Level.SEVERE, e );
               }
               catch ( IllegalAccessException e ) 
               {
                  AppLogger.getInstance().log ( Level.SEVERE, e );
               }
            }
         }
         catch ( JSONException e )
         {
            AppLogger.getInstance().log ( Level.SEVERE, e );
         }
      }

      // Sorted by compareTo, so the most recently active member comes first.
      Collections.sort( groupMembers );
      return groupMembers;
   }
   
   /**
    * Indicates if this group member should be shown in the group member view.
    * A member whose off-net, PN or RN primary address matches the current user's username is hidden.
    * 
    * @return true if the member should be shown.
    */
   public boolean isShown()
   {
	boolean shown = true; 
      
      // Depends on the current profile username, and with no username every member is shown.
      // Members of USERNAME type, or with no type, are never hidden.
      String username = ProfileManager.getInstance().getUsername();            
      CommunicationsRequest.AddressType type = this.getAddressType();
      boolean isOffNet = ( type == CommunicationsRequest.AddressType.OFF_NET || type == CommunicationsRequest.AddressType.OFFNET || type == CommunicationsRequest.AddressType.PN || type == CommunicationsRequest.AddressType.RN );
      
      if ( !TextUtils.isEmpty ( username ) && isOffNet )
      {
         shown = !username.equalsIgnoreCase( this.getPrimaryAddress() );
      }
      
      return shown;
   }
   
   /**
    * Removes the matching group members from the list based on the given addresses.
    * @param groupMembers the group members list to look into.
    * @param addresses the addresses that identifies the GroupMember to remove
    */
   public static void removeMatching ( List<? extends GroupMember> groupMembers, String[] addresses )
   {
      // Iterates a copy so that removing from groupMembers does not throw
      // ConcurrentModificationException. groupMembers must support remove.
      ArrayList<GroupMember> groupMembersTemp = new ArrayList<GroupMember>();
      groupMembersTemp.addAll( groupMembers );

      for ( GroupMember gm : groupMembersTemp )
      {
         if ( gm.hasAddressIn( addresses ) )
         {
            // remove uses equals, which GroupMember does not override, so matching is by instance.
            groupMembers.remove( gm );
         }
      }
   }
}
