/*
 * Holds search parameters (query, adult option, image request and market) and returns the two text
 * values quoted.
 */
package unnamed;

public class SearchRequest extends LoggingSerializable
{
    private static final long serialVersionUID = 855215031708252888L;

    protected String query;
    protected AdultOption adultOption;
    protected ImageRequest image;
    protected String market;

    ///// PUBLIC ACCESSORS //////////////////////////////////////////////////////

    public String getQuery()
    {
        // Wraps the stored query in single quotes, e.g. cat becomes 'cat', and a null query
        // becomes the text 'null'.
        return "'" + query + "'";
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public AdultOption getAdultOption()
    {
        return adultOption;
    }

    public void setAdultOption(AdultOption adultOption)
    {
        this.adultOption = adultOption;
    }

    public ImageRequest getImageRequest()
    {
        return image;
    }

    public void setImageRequest(ImageRequest image)
    {
        this.image = image;
    }

    public String getMarket()
    {
        // Quotes the market the same way as the query.
        return "'" + market + "'";
    }

    public void setMarket(String market)
    {
        this.market = market;
    }

    ///// OVERRIDES /////////////////////////////////////////////////////////////

    @Override
    public String toString()
    {
        // Built from the getters, so query and market appear in their quoted form.
        return "SearchRequest{" +
                "query=" + getQuery() +
                ", adultOption=" + getAdultOption() +
                ", image=" + getImageRequest() +
                ", market=" + getMarket() +
                "}";
    }
}
