package unnamed;

/**
 * Paging counters of a list reply. A field that is never set stays zero.
 */
public class Pagination {

    @JsonField(value = "total_count")
    int totalCount;
    @JsonField(value = "offset")
    int offset;
    @JsonField(value = "count")
    int count;

    @Override
    public String toString() {
        return "GiPagination [count=" + count + ", offset=" + offset
                + ", totalCount=" + totalCount + "]";
    }
}
