/*
 * A subtype of ImageSearchResult built from an image URL and a thumbnail URL, adding no state of
 * its own.
 */
package unnamed;

public class CategoryEntry extends ImageSearchResult {
	
	public CategoryEntry(String imageUrl, String thumbnailUrl) {
		super(imageUrl, thumbnailUrl);
	}
}
