package unnamed;

import java.util.List;

/**
 * Bing image search: queries are built with a QueryBuilder, turned into a url and searched.
 */
public interface BingSearchService {

    QueryBuilder newQuery();

    String buildUrl(SearchRequest request);

    List<ImageSearchResult> search(String url) throws AppException;

    /**
     * A search request with paging: top results are asked for, after skipping skip results.
     */
    class PagedSearchRequest extends SearchRequest {
        private static final long serialVersionUID = 1L;

        int top;
        int skip;
    }

    class QueryBuilder {
        private final PagedSearchRequest request = new PagedSearchRequest();

        public void setQuery(String query) {
            request.setQuery(query);
        }

        public void setAdultOption(AdultOption adultOption) {
            request.setAdultOption(adultOption);
        }

        public void setMarket(String market) {
            request.setMarket(market);
        }

        public void setTop(int top) {
            request.top = top;
        }

        public void setSkip(int skip) {
            request.skip = skip;
        }

        public SearchRequest build() {
            return request;
        }
    }
}
