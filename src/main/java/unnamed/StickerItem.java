/*
 * Media item that wraps one sticker image and reports the free-style sticker content type.
 */
package unnamed;

public class StickerItem extends MediaTypeSource
{
    private StickerImage sticker;

    public StickerItem(StickerImage sticker)
    {
        this.sticker = sticker;
    }

    /**
     * Leaves sticker null, so getSticker then returns null.
     */
    public StickerItem()
    {

    }

    public StickerImage getSticker() {
        return sticker;
    }

    @Override
    public ContentType getMediaType() {
        return ContentType.FREE_STYLE_STICKER;
    }
}
