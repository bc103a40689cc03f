/*
 * Fixed collector settings: per-session batching with gzip compression, a 3600-second batch
 * interval, at most 20 events or 8 KiB per batch sent to "/batch", single events sent to
 * "/collect", each event capped at 8 KiB and payloads at 2036 bytes.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

public class BatchCollectorConfig implements CollectorConfig
{

    private final Set<Integer> retryStatusCodes;

    BatchCollectorConfig()
    {
        // HTTP 302, 404 and 502 are the retryable codes; the set is built once, and
        // getRetryStatusCodes returns this same mutable instance.
        this.retryStatusCodes = new HashSet<>();
        retryStatusCodes.add(HttpURLConnection.HTTP_MOVED_TEMP);
        retryStatusCodes.add(HttpURLConnection.HTTP_NOT_FOUND);
        retryStatusCodes.add(HttpURLConnection.HTTP_BAD_GATEWAY);
    }

    @Override
    public long getBatchIntervalSeconds()
    {
        return 3600;
    }

    @Override
    public String getCollectPath()
    {
        return "/collect";
    }

    @Override
    public String getBatchPath()
    {
        return "/batch";
    }

    @Override
    public BatchMode getBatchMode()
    {
        return BatchMode.BATCH_BY_SESSION;
    }

    @Override
    public int getMaxBatchSize()
    {
        return 20;
    }

    @Override
    public int getMaxBatchBytes()
    {
        return 8 * 1024;
    }

    @Override
    public CompressionType getCompressionType()
    {
        return CompressionType.GZIP;
    }

    @Override
    public Set<Integer> getRetryStatusCodes()
    {
        return retryStatusCodes;
    }

    @Override
    public int getMaxEventBytes()
    {
        return 8 * 1024;
    }

    @Override
    public int getMaxPayloadBytes()
    {
        return 2036;
    }
}
