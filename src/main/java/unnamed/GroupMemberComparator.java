/*
 * Casts both arguments to NamedParcelable and orders them by getStart; the screen passed in is
 * only stored.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreGroupCreateScreen;

import java.util.Comparator;

/**
 * Orders group members by ascending start value.
 */
public class GroupMemberComparator implements Comparator
{
   final CoreGroupCreateScreen screen;
   
   public GroupMemberComparator ( CoreGroupCreateScreen screen )
   {
      this.screen = screen;
   }
   
   @Override
   public int compare ( Object lhs, Object rhs )
   {
      return compareMembers ( (NamedParcelable) lhs, (NamedParcelable) rhs );
   }
   
   public int compareMembers ( NamedParcelable lhs, NamedParcelable rhs )
   {
      // For example starts 3 and 7 give -1, so the lhs sorts first; equal starts give 0.
      if ( lhs.getStart() < rhs.getStart() )
      {
         return -1;
      }
      else if ( lhs.getStart() > rhs.getStart() )
      {
         return 1;
      }

      return 0;
   }
}
