/*
 * Work unit that writes each entry's full name against its address through
 * ContactDatabase.updatePingerName and then returns true.
 */
package unnamed;

import java.util.List;

final class BatchWriteJob implements AsyncOperations.WorkUnit
{
   final List entries;
   final ContactDatabase writer;
   
   BatchWriteJob( List entries, ContactDatabase writer )
   {
      this.entries = entries;
      this.writer = writer;
   }

   @Override
   public Object execute()
   {
      return writeAll();
   }

   public Boolean writeAll()
   {  
      // Every entry must be an AddressBookBase.CheckedPingerAddress, or the loop throws
      // ClassCastException.
      for ( AddressBookBase.CheckedPingerAddress n : ( List<AddressBookBase.CheckedPingerAddress> ) entries )
      {
          writer.updatePingerName( n.getAddress(), n.getFullName() );
      }

      return true;
   }
}
