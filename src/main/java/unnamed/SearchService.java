package unnamed;

import java.util.List;

/**
 * Runs an image search and parses its raw answer, as two steps so that callers can log the raw
 * answer.
 */
public interface SearchService extends BingSearchService {
    /**
     * @return the raw answer of the search service
     */
    String execute(SearchRequest request) throws AppException;

    List<ImageSearchResult> parseResults(String raw) throws AppException;
}
