package unnamed;

/**
 * A source of animation frames, such as a decoded GIF, that an AnimatedSpan plays.
 */
public interface TextEvent {
    GifDecoder.Frame getFrame(int index);

    int getFrameCount();

    /**
     * @return how many times the frames are played before the animation stops
     */
    int getLoopCount();

    /**
     * Called when an animation of this source is stopped.
     */
    void reset();
}
