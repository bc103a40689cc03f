/*
 * Builds and parses one HTTPS POST call that adds a list of contact addresses to a group. The
 * constructor stores the group id and the members, and buildBody turns them into the JSON request
 * body. parseResponse reduces the reply to one flag, wraps it in an AddMembersResult and places
 * that on the Message for the caller.
 */
package unnamed;

import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupMembersRequest
    extends ApiRequest
{

    /** The unique identifier for the group. */
    private String groupId;

    private List<ContactAddress> members;

    public AddGroupMembersRequest( String groupId, List<ContactAddress> members )
    {
        super( 1093, "/group/members/add" );

        this.groupId = groupId;
        this.members = members;
    }

    @Override
    protected String getScheme()
    {
        return "https";
    }

    @Override
    protected int getRequestType()
    {
        return 4;
    }

    @Override
    protected String getMethod()
    {
        return "POST";
    }

    @Override
    protected JSONObject buildBody()
        throws JSONException
    {
        JSONObject body = new JSONObject();
        body.put( "groupId", groupId );
        // Example body: {"groupId":"g1","members":[{"address":"a","addressType":t}]}, with one
        // object per member in list order; a null members list fails in the loop below.
        JSONArray addMembers = new JSONArray();
        for( ContactAddress member : members )
        {
            JSONObject m = new JSONObject();
            m.put( "address", member.getValue() );
            m.put( "addressType", member.getAddressType() );
            addMembers.put( m );
        }
        body.put( "members", addMembers );

        return body;
    }

    @Override
    protected void parseResponse( JSONObject jsonResponse, Message msg )
        throws JSONException
    {
        // getJSONArray throws JSONException when rejected is missing or is not an array, so such a
        // reply fails rather than reporting no rejections.
        JSONArray rejected = jsonResponse.getJSONArray( "rejected" );

        // optJSONArray gives null for an index past the end or a non-array entry, so rejected = []
        // yields false and [[],["x"]] yields true through entry 1; only entries 0 to 5 are looked
        // at.
        JSONArray count0 = rejected.optJSONArray( 0 );
        JSONArray count1 = rejected.optJSONArray( 1 );
        JSONArray count2 = rejected.optJSONArray( 2 );
        JSONArray count3 = rejected.optJSONArray( 3 );
        JSONArray count4 = rejected.optJSONArray( 4 );
        JSONArray count5 = rejected.optJSONArray( 5 );

        boolean hasRejections = (count0 != null && count0.length() > 0)
            || (count1 != null && count1.length() > 0)
            || (count2 != null && count2.length() > 0)
            || (count3 != null && count3.length() > 0)
            || (count4 != null && count4.length() > 0)
            || (count5 != null && count5.length() > 0);

        AddMembersResult result = new AddMembersResult( hasRejections );
        msg.obj = result;

    }

    public class AddMembersResult
        extends ApiCallResult<AddGroupMembersRequest>
    {
        private boolean hasRejections;

        public AddMembersResult( boolean hasRejections )
        {
            this.hasRejections = hasRejections;
        }

        public boolean getHasRejections()
        {
            return this.hasRejections;
        }
    }

}
