/*
 * A media source of content type VIDEO_CHAT that carries a session ID, session URL and duration.
 * These are set only through the constructors and read through getters.
 */
package unnamed;

public class VideoChatMessage extends MediaTypeSource {

    private String sessionId;

    private String sessionUrl;

    
    private int duration;

    

    /**
     * Leaves both strings null and the duration 0.
     */
    public VideoChatMessage() {



    }



    public VideoChatMessage(String sessionId, String sessionUrl, int duration) {

        this.sessionId = sessionId;

        this.sessionUrl = sessionUrl;

        this.duration = duration;

    }



    public String getSessionUrl() {

        return sessionUrl;

    }


    public int getDuration() {

        return duration;

    }

    

    @Override

    public ContentType getMediaType() {

        return ContentType.VIDEO_CHAT;

    }


    public String getSessionId() {

        return sessionId;

    }

}
