/*
 * Work unit that, when run, writes a batch of network status updates into the contact database,
 * matched by raw address. Each written update sets the network status, state, picture URL and
 * status message. applyUpdates returns true after the loop, whatever each database update
 * returned.
 */
package unnamed;

import java.util.List;

final class UpdateApplier
    implements AsyncOperations.WorkUnit
{
    
    
    final List updates;
    final ContactDatabase updater;
    
    UpdateApplier(List updates, ContactDatabase updater)
    {
        this.updates = updates;
        this.updater = updater;
    }
    
    
    @Override
    public Object call()
    {
        // Returns the Boolean from applyUpdates as an Object, as the WorkUnit interface requires.
        return applyUpdates();
    }
    
    
    /**
     * Elements must be PingerNetworkStatus, or the loop throws ClassCastException. Updates with
     * latency 2 are skipped.
     */
    public Boolean applyUpdates()
    {
        for (PingerNetworkStatus status : (List<PingerNetworkStatus>)updates)
        {
            if (status.getLatency() != 2)
            {
                boolean updateResult = updater.updateAddressByRawAddress(status.getRawAddress(), status.getNetworkStatus(), status.getState(), status.getPictureUrl(), status.getStatusMessage());
                
                Checks.require(DebugFlags.enabled && updateResult, "invalid update: " + status);
            }
        }
        
        return true;
    }
}
