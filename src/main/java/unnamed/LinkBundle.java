package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Holds a set of links together with their respective descriptions.
 */
public class LinkBundle
{
    /**
     * Single link bundle item, represents a single link.
     */
    public static class LinkItem
    {
        /**
         * All fields are final, so an item cannot change after construction.
         */
        private final String title;
        private final String description;
        private final Uri uri;
        private final String mimeType;


        /**
         * Constructs a link bundle item representing a single link.
         * @param title Title of the link
         * @param description Description of the link
         * @param uri Uri of the link
         * @param mimeType MimeType of the link
         */
        public LinkItem(String title, String description, Uri uri, String mimeType)
        {
            this.title = title;
            this.description = description;
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }

    private List<LinkItem> items;
    private Uri primaryUri;
    private Uri fallbackUri;

    /**
     * Constructor for a set of links.
     * @param primaryUri Primary Uri of the bundle
     * @param items List of link items; null is stored as an empty list
     * @param fallbackUri Fallback Uri of the bundle
     */
    public LinkBundle(Uri primaryUri, List<LinkItem> items, Uri fallbackUri)
    {
        this.primaryUri = primaryUri;
        // A null list becomes an immutable empty list, so items is never null. A non-null list is
        // kept as passed, so later changes by the caller show through.
        this.items = items == null ? Collections.<LinkItem>emptyList() : items;
        this.fallbackUri = fallbackUri;
    }
}
