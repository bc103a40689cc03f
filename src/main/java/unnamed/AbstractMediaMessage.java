/*
 * Holds the media-related state of a message on top of MessageBase. This covers a list of media
 * objects, a preview source, a remote URL, a local path and a content status, and each is exposed
 * only through a getter.
 */
package unnamed;

import java.util.List;

public abstract class AbstractMediaMessage extends MessageBase {

    private List<MediaObject> mediaObjects;
    private PreviewImageMedia mediaSource;
    private String remoteUrl;
    private String localPath;
    private CommunicationsRequest.ContentAttributes status;

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public PreviewImageMedia getMediaSource() {
        return mediaSource;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public CommunicationsRequest.ContentAttributes getStatus() {
        return status;
    }
}
