// Stand-in for the analytics SDK's hit-dispatch settings type (outside code, the Google Analytics
// dispatcher; analytics is not rebuilt). BatchCollectorConfig implements it.
package unnamed;

import java.util.Set;

public interface CollectorConfig {
    long getBatchIntervalSeconds();

    String getCollectPath();

    String getBatchPath();

    BatchMode getBatchMode();

    int getMaxBatchSize();

    int getMaxBatchBytes();

    CompressionType getCompressionType();

    Set<Integer> getRetryStatusCodes();

    int getMaxEventBytes();

    int getMaxPayloadBytes();
}
