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
        // Needs a non-empty data array and non-null meta and pagination.
        return "GiResponse <><> " + data[0].toString() + "\n" + meta.toString() + "\n" + pagination.toString();
    }
}
