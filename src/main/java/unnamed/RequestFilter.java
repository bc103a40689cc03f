package unnamed;

/**
 * A filter that decides whether a given item is accepted.
 */
public interface RequestFilter
{

    /**
     * @param account the item to check
     * @return {@code true} if the item is accepted, {@code false} otherwise
     */
    public boolean accept(Labeled account);
}
