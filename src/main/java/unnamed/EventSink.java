/*
 * Receiver of session event records, with open, record, flush and close operations.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 *
 * 事件记录的接收端
 */
interface EventSink {

	void open();

	void close();

	void record(Map<String, String> counters, long duration, String key, List<SessionEvent> events);

	void flush();
}
