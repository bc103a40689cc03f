/*
 * Exposes a start and an end time, both as long values.
 */
package unnamed;

public interface TimeRange {

	long getStartTime();
	
	long getEndTime();
	
}
