/*
 * Gson model of the pagination block with total_count, offset and count, all package-private ints
 * that read 0 when a key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Pagination {

    @SerializedName(value = "total_count")
    int totalCount;
    @SerializedName(value = "offset")
    int offset;
    @SerializedName(value = "count")
    int count;

    @Override
    public String toString() {
        return "GiPagination [count=" + count + ", offset=" + offset
                + ", totalCount=" + totalCount + "]";
    }
}
