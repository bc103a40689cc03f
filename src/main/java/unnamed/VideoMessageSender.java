/*
 * Sender for MANGO_VIDEO messages that renders the outgoing video before sending.
 * prepareRichMessage also serves as the local record. It generates fresh output paths, points the
 * content at them and lets the superclass prepare the message. It then runs an ffmpeg overlay from
 * the original video and preview into the new video and extracts one frame as the preview image.
 * Output goes to the download directory when external storage is mounted, and otherwise to a
 * hidden folder under app files. A failure marks the stored message failed and returns null.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.views.layers.LayerVideo;

import java.io.File;
import java.util.logging.Level;

public class VideoMessageSender extends AbstractMangoMessageSender
{
    VideoMessageSender()
    {
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.MANGO_VIDEO;
    }
    
    @Override
    protected LongValue prepareLocalRecord(final BaseMessage message)
    {
        // Creating the local record runs the full rendering step, so the record refers to the
        // generated files.
        return prepareRichMessage(message);
    }

    @Override
    protected GroupMembersResponse prepareRichMessage(final BaseMessage message)
    {
        // The cast requires the message payload to be VideoContent.
        VideoContent videoContent = (VideoContent) message.getMessagePayload();
        
        // setup the target video live path, but it may not exist unless we create the overlay.    
        String targetVideoPath = createVideoPath();
        String targetPreviewImage = createPreviewPath();
        
        // The input information.
        String overlayImagePath = videoContent.getVideoPath();
        String sourcePreview = videoContent.getPreviewPath();
        
        // The content is redirected to the output paths before the superclass prepares the
        // message, so the prepared record already refers to the files rendered below. The original
        // paths were saved just above for use as ffmpeg inputs.
        videoContent.setImagePath(targetPreviewImage);
        videoContent.setVideoPath(targetVideoPath);
        LayerVideo.SourceType sourceType = videoContent.getSourceType();
        
        //Check the sourcetype.
        Checks.require(DebugFlags.enabled && sourceType != null, "invalid source type!");
        
        GroupMembersResponse groupMembersResponse = super.prepareRichMessage(message);
        
        // check the input.
        Rect cropRect = videoContent.getCrop();
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(videoContent.getImagePath()) && !TextUtils.isEmpty(videoContent.getPreviewPath()), "invalid path!");
        Checks.require(DebugFlags.enabled && new File(videoContent.getPreviewPath()).exists(), "overlay image must exist!");
        
        try
        {
            // create the video overlay 
            FfmpegHelper.runFfmpeg(PingerApplication.getInstance(), new FfmpegHelper.OverlayCommand(overlayImagePath, sourcePreview, cropRect, videoContent.isFlagThree(), targetVideoPath, videoContent.isFlagOne(), videoContent.isFlagTwo(), sourceType));
            
            // GIF sources take frame 1 for the preview; all other sources take frame 10.
            int frameNumber = (sourceType == LayerVideo.SourceType.GIF ? 1 : 10);
            FfmpegHelper.extractFrame(frameNumber, targetVideoPath, targetPreviewImage);
            
            // check we have a preview image.
            Checks.require(DebugFlags.enabled && new File(videoContent.getImagePath()).exists(), "preview image must exist!");

            // For camera sources we remove the source.
            if (sourceType == LayerVideo.SourceType.CAMERA)
            {
                // Only camera sources have their input video deleted after rendering; other
                // sources keep it.
                new File(overlayImagePath).delete();
            }
        }
        catch (Throwable e)
        {
            // Any failure, errors included, is logged and the stored message is marked failed, so
            // nothing is sent with new paths whose files may not exist.
            AppLogger.getLogger().log(Level.SEVERE, e);
            InboxManager.getInstance().markMessageFailed(groupMembersResponse.getValue(),
                    PingerApplication.getInstance().getString(com.pop.messenger.R.string.error_message_sending));
            return null;
        }
        return groupMembersResponse;
    }

    private String createVideoPath()
    {
        return createMediaPath("mangoVideo", ".mp4");
    }

    private String createPreviewPath()
    {
        return createMediaPath("mangoVideoPreview", ".jpg");
    }
    
    private String createMediaPath(String prefix, String subfix)
    {
        File folder = new File(getMediaDirectory());
        // Creates the whole directory tree the first time it is missing.
        if (!folder.exists())
        {
            folder.mkdirs();
        }

        // Names join the prefix, the current milliseconds and the suffix, and the path adds "._"
        // in front, e.g. prefix mangoVideo gives <folder>/._mangoVideo<millis>.mp4.
        String fileName = prefix + String.valueOf(System.currentTimeMillis()) + subfix;

        return folder.getPath() + File.separator + "._" + fileName;
    }
    
    private String getMediaDirectory()
    {
        // External storage is used only in the fully mounted state; any other state falls back to
        // a .download folder under the app's files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return StoragePaths.DOWNLOAD_DIR;
        }
        else
        {
            return PingerApplication.getInstance().getFilesDir() + File.separator + ".download";
        }
    }
}
