/*
 * Describes a video layer to send. On top of the sized layer's text, size, font and song, it keeps
 * the video path, crop rectangle, three flags, a caption and the source type. Its kind is always
 * MANGO_VIDEO. Validity adds a non-empty path and a crop with positive width and height, and
 * logInfo writes the path and crop at INFO level.
 */
package unnamed;

import android.graphics.Rect;
import android.text.TextUtils;

import com.galvidex.mango.views.layers.LayerVideo;

import java.util.logging.Level;

public class VideoRichMessageInfo extends SizedLayer
{
    private String path;
    private boolean flagTwo;
    private boolean flagOne;
    private boolean flagThree;
    private String caption;
    private Rect crop;
    private LayerVideo.SourceType sourceType;
    
    public VideoRichMessageInfo(final String message, final String uuid, int width, int height, FontManager2.FontType fontType, String videoPath, Rect cropRect, 
            boolean flagTwo, boolean flagOne, boolean flagThree, String caption, LayerVideo.SourceType sourceType, Song song)
    {
        super(message, uuid, width, height, fontType, song);
        
        this.path = videoPath;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.caption = caption;
        this.sourceType = sourceType;
        this.crop  = cropRect;
    }

    @Override
    public ContentType getKind()
    {
        return ContentType.MANGO_VIDEO;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public boolean isFlagOne()
    {
        return flagOne;
    }

    public boolean isFlagTwo()
    {
        return flagTwo;
    }

    public boolean isFlagThree()
    {
        return flagThree;
    }

    public String getCaption()
    {
        return caption;
    }
    
    public Rect getCrop()
    {
        return crop;
    }
    
    public LayerVideo.SourceType getSource()
    {
        return sourceType;
    }

    @Override
    public boolean isValid()
    {
        // The path is checked first, so the crop is examined only when a path exists, and it must
        // then be non-null. A crop of (0,0,640,0) has zero height and fails.
        return super.isValid() &&  !TextUtils.isEmpty(this.path) && this.crop.width() > 0 && this.crop.height() > 0;
    }
    
    public void logInfo()
    {
        AppLogger.getLogger().log(Level.INFO, String.format("SendVideoRichMessageInfo - path:%s crop:%s", this.path, this.crop));
    }

}
