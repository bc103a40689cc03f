/*
 * Mutable holder for one address's state, network status, picture URL, status message and latency,
 * set field by field; unset fields stay null or 0.
 */
package unnamed;

public class PingerNetworkStatus
{
    private String rawAddress;

    /**
     * Integer code kept as given; the setters check no range, so any int is accepted.
     */
    private int state;

    private int networkStatus;

    private String pictureUrl;

    private String statusMessage;

    private int latency;

    public String getRawAddress()
    {
        return rawAddress;
    }

    public void setRawAddress( String rawAddress )
    {
        this.rawAddress = rawAddress;
    }

    public int getState()
    {
        return state;
    }

    public void setState( int state )
    {
        this.state = state;
    }

    public int getNetworkStatus()
    {
        return networkStatus;
    }

    public void setNetworkStatus( int networkStatus )
    {
        this.networkStatus = networkStatus;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public void setPictureUrl( String pictureUrl )
    {
        this.pictureUrl = pictureUrl;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage( String statusMessage )
    {
        this.statusMessage = statusMessage;
    }

    public int getLatency()
    {
        return latency;
    }

    public void setLatency( int latency )
    {
        this.latency = latency;
    }

    @Override
    public String toString()
    {
        // Shows the address, state, network status and picture URL only; the status message and
        // latency are left out of the string.
        return "PingerNetworkStatus [rawAddress=" + rawAddress + ", state=" + state
            + ", networkStatus=" + networkStatus + ", pictureUrl=" + pictureUrl + "]";
    }
}
