package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName(value = "data")
    public GiphyGifData[] data;

    @SerializedName(value = "meta")
    public ApiMeta meta;

    @SerializedName(value = "pagination")
    public Pagination pagination;

    @Override
    public String toString() {
        // A missing or empty data array, meta or pagination is shown as null.
        return "GiResponse <><> " + (data != null && data.length > 0 ? data[0] : null) + "\n" + meta + "\n" + pagination;
    }
}
