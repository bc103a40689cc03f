/*
 * Video content that keeps, alongside its MangoVideoContent info, a video path, a preview path,
 * three flags, a crop rectangle and the source type. VideoMessageSender reads these fields to
 * build the overlay command. It then replaces the video path with the rendered output file and
 * sets the image path to the extracted frame. getPaths reports only the video path, so
 * buildResponse turns it into a single media entry.
 */
package unnamed;

import android.graphics.Rect;

import com.galvidex.mango.views.layers.LayerVideo;

import java.util.Collections;
import java.util.List;

public class VideoContent extends RichMessageContent
{
    private String videoPath;
    private String previewPath;
    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;
    private LayerVideo.SourceType sourceType;
    private Rect crop;
    
    public VideoContent(MangoVideoContent videoInfoItem, String videoFile, String previewImage, boolean flagOne, boolean flagTwo, boolean flagThree,
            Rect crop, LayerVideo.SourceType sourceType)
    {
        super(videoInfoItem);
        
        // Before sending, videoPath holds the input video and previewPath the overlay image, which
        // the sender uses as ffmpeg inputs.
        this.videoPath = videoFile;
        this.previewPath = previewImage;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.sourceType = sourceType;
        this.crop = crop;
    }

    @Override
    public MediaTypeSource getMediaType()
    {
        return getVideoInfo();
    }
    
    @Override
    public AppletInfo getContentInfo()
    {
        return getVideoInfo();
    }
    
    public String getVideoPath()
    {
        return videoPath;
    }

    public void setVideoPath(String videoPath)
    {
        this.videoPath = videoPath;
    }

    public boolean isFlagTwo()
    {
        return flagTwo;
    }
    
    public boolean isFlagOne()
    {
        return flagOne;
    }

    public String getPreviewPath()
    {
        return previewPath;
    }

    public void setPreviewPath(String previewPath)
    {
        this.previewPath = previewPath;
    }
    
    public LayerVideo.SourceType getSourceType()
    {
        return sourceType;
    }
    
    public Rect getCrop()
    {
        return crop;
    }

    public MangoVideoContent getVideoInfo()
    {
        return (MangoVideoContent) super.getContentInfo();
    }

    @Override
    public List<String> getPaths()
    {
        // Always a one-element list; a null videoPath yields a list that contains null.
        return Collections.singletonList(videoPath);
    }

    public boolean isFlagThree()
    {
        return flagThree;
    }
    
}
