package unnamed;

/**
 * The Bing image search as the category precache (BingEnhancedManager) uses it.
 */
public interface BingConfig extends SearchService {
}
