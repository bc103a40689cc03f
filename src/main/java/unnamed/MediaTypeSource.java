/*
 * Base for objects that report the content type of their media.
 */
package unnamed;

public abstract class MediaTypeSource
{
    public abstract ContentType getMediaType();
}
