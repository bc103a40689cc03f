package unnamed;

import android.util.Pair;

import com.galvidex.mango.views.layers.LayerPicture;

/**
 * Represents an image and text layer with aspect ratio
 */
public class PictureLayer extends SizedLayer {
    /**
     * The ratio is stored as given. It is not checked against width and height, and isValid does
     * not check it.
     */
    private double ratio;
    /**
     * Pairs a source type with its payload. isValid does not require it, so a layer with a null
     * picture still passes.
     */
    private Pair<LayerPicture.SourceType, Payload> picture;

    public PictureLayer(String label, String text, double ratio, int width, int height,
            FontManager2.FontType type, Song style, Pair<LayerPicture.SourceType, Payload> picture) {
        super(label, text, width, height, type, style);
        this.ratio = ratio;
        this.picture = picture;
    }

    @Override
    public ContentType getKind() {
        return ContentType.MANGO_IMAGE;
    }

    /**
     * Gets the aspect ratio
     * @return aspect ratio
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * The picture of the layer object
     * @return picture
     */
    public Pair<LayerPicture.SourceType, Payload> getPicture() {
        return picture;
    }
}
