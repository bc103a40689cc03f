package unnamed;

import java.util.List;

/**
 * The frames and loop count of a decoded GIF, as played by AnimatedSpan. One instance may be
 * shared by several spans (GifCache), so it holds no playback position of its own.
 */
public class AnimatedImage implements TextEvent {
    private final List<GifDecoder.Frame> frames;
    private final int loopCount;

    public AnimatedImage(GifDecoder decoder) {
        this.frames = decoder.getFrames();
        this.loopCount = decoder.getLoopCount();
    }

    @Override
    public GifDecoder.Frame getFrame(int index) {
        return frames.get(index);
    }

    @Override
    public int getFrameCount() {
        return frames.size();
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public void reset() {
        // The frames are immutable and may be shared, so a stopped animation leaves nothing to
        // rewind here: each span keeps its own frame index.
    }
}
