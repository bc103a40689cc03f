package unnamed;

public class ApiResponse {

    @JsonField(value = "data")
    public GiphyGifData[] data;

    @JsonField(value = "meta")
    public ApiMeta meta;

    @JsonField(value = "pagination")
    public Pagination pagination;

    @Override
    public String toString() {
        // Needs a non-empty data array and non-null meta and pagination.
        return "GiResponse <><> " + data[0].toString() + "\n" + meta.toString() + "\n" + pagination.toString();
    }
}
