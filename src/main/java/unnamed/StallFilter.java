package unnamed;

/**
 * Picks out stall samples that are not to be reported (a sample any filter accepts is dropped).
 */
public interface StallFilter {
    boolean accepts(StallSample sample);
}
