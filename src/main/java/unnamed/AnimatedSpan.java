package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This {@link android.text.style.DynamicDrawableSpan} shows the frames of a GIF
 * {@link TextEvent} in a {@link android.widget.TextView}.
 *
 * <p>When the animation started by {@link AnimatedSpan#startAnimation()} has looped
 * as often as its source requires, a {@link
 * AnimatedSpan.LoopCompleteListener}
 * can be used to perform an action.
 *
 * <p>{@link AnimatedSpan#startAnimation()} starts
 * the frame change in the background. It uses an additional
 * thread to manage frame changes.
 *
 * @see unnamed.AlphaDrawableSpan
 *
 */
public class AnimatedSpan extends AlphaDrawableSpan<AnimatedSpan.FrameDrawable> {

    /**
     * Id of the loop. Used in {@link
     * AnimatedSpan.LoopCompleteListener}.
     */
    private long loopId = -1;


    /**
     * The UI consumer of this {@link
     * android.graphics.drawable.Drawable}.
     */
    private TextView textView;

    /**
     * The {@link unnamed.TextEvent} wrapper.
     */
    private TextEvent source;


    /**
     * The {@link java.lang.Thread} object that cycles through the frames.
     */
    private FrameThread animationThread;

    /**
     * {@link AnimatedSpan.LoopCompleteListener} object.
     */
    private LoopCompleteListener loopListener;

    /**
     * <code>true</code> when the animation is running in the background.
     */
    private boolean running;

    /**
     * When <code>true</code>, the animation keeps looping past the loop count of its source.
     */
    private boolean stopped;

    /**
     * Basic constructor with {@link android.widget.TextView} and {@link unnamed.TextEvent}.
     *
     * @param textView	The {@link android.widget.TextView} on which this span will be set.
     * @param textEvent	The {@link unnamed.TextEvent} to manage.
     * @param async		<code>true</code> to animate through the shared refresh thread.
     */
    public AnimatedSpan(TextView textView, TextEvent textEvent, boolean async) {
        this.textView = textView;
        this.source = textEvent;
        // Building the drawable loads the first frame right away, so the span has a size before
        // its first layout.
        this.drawable = new FrameDrawable(textEvent);
        this.stopped = false;
        // Async spans join the shared refresh thread, and running is set so startAnimation never
        // adds a FrameThread to them. Such spans leave the shared list only once garbage
        // collected.
        if (async) {
            running = true;
            AnimationRefreshThread.getInstance().register(this);
        }
    }


    /**
     * Set the {@link LoopCompleteListener}.
     *
     * @param loopListener	The {@link LoopCompleteListener}
     * 						to monitor.
     */
    public void setLoopListener(AnimatedSpan.LoopCompleteListener loopListener) {
        this.loopListener = loopListener;
    }

    /**
     * Set loop id for callback.
     *
     * @param id	Id of the loop.
     */
    public void setLoopId(long id) {
        this.loopId = id;
    }


    /**
     * Starts the animation.
     */
    public void startAnimation() {
        // A call while running is ignored, so a span has at most one FrameThread at a time.
        if (!running) {
            running = true;
            animationThread = new FrameThread(this);
            animationThread.start();
        }
    }

    /**
     * {@link android.text.style.DynamicDrawableSpan}'s {@link android.text.style.DynamicDrawableSpan#getDrawable()}
     * method override.
     */
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Return the {@link unnamed.TextEvent} that owns
     * this object.
     * @return	The source of the frames.
     */
    public TextEvent getSource() {
        return source;
    }

    /**
     * Stops the background thread that handles frames.
     */
    public void stopAnimation() {
        // Only a FrameThread is cancelled and its source reset; an async span keeps advancing on
        // the shared thread.
        if (animationThread != null) {
            animationThread.cancel();
            drawable.source.reset();
        }
    }

    /**
     * Inner implementation of {@link java.lang.Thread} to handle frame change.
     *
     */
    class FrameThread extends Thread implements Handler.Callback {

        /**
         * {@link android.os.Handler} used for UI
         * operations on the main thread.
         */
        private Handler handler;

        /**
         * <code>true</code> while {@link FrameThread} is running.
         * When this is <code>false</code> the thread and animation stop.
         */
        private boolean running;

        /**
         * The number of completed loops.
         */
        private int frame;

        /**
         * An {@link AnimatedSpan} object that needs a {@link TextEvent}
         * producing the frames.
         */
        private AnimatedSpan owner;

        /**
         * Basic constructor with {@link AnimatedSpan}.
         *
         * @param owner	The span whose frames are shown.
         */
        public FrameThread(AnimatedSpan owner) {
            // The Handler binds to the Looper of the constructing thread, so startAnimation must
            // run on a Looper thread such as the UI thread, and handleMessage runs there.
            this.handler = new Handler(this);
            this.owner = owner;
            frame = 0;
        }

        /**
         * Cancels this thread and {@link AnimatedSpan}.
         */
        public void cancel() {
            // Clears both flags so startAnimation can start a new thread; dropping owner makes
            // pending messages load no further frames.
            running = false;
            AnimatedSpan.this.running = false;
            owner = null;
        }

        @Override
        public void start() {
            // Set before super.start so the run loop sees true on its first check.
            running = true;
            super.start();
        }


        @Override
        public void run() {
            while (running) {
                AnimatedSpan owner = this.owner;

                if (owner != null) {

                    // While GifCache reports enabled, no frame is sent; the loop keeps sleeping
                    // and the span holds its current frame.
                    if (!GifCache.getInstance().isEnabled()) {

                        // The frame is loaded later on the UI thread, so the check below reads
                        // frameIndex possibly before that load runs.
                        handler.sendEmptyMessage(1);
                        // A loop counts as complete when the current index is the last frame: with
                        // 4 frames, index 3.
                        if (owner.drawable.frameIndex+1 == owner.getSource().getFrameCount()) {
                            frame++;
                            // When stopped is false the thread ends once frame reaches the loop
                            // count and the listener gets loopId; when true it loops on.
                            if (!stopped && frame >= owner.getSource().getLoopCount()) {
                                running = false;
                                AnimatedSpan.this.running = false;
                                if (loopListener != null)
                                    loopListener.onLoopComplete(loopId);
                            }
                        }
                    }

                    try {
                        // Sleeps for the delay of the frame at the current index, so each frame
                        // keeps its own timing.
                        sleep(owner.getSource().getFrame(owner.drawable.frameIndex).getDelay());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Loads the next frame on the main thread and
         * invalidates the {@link android.widget.TextView}.
         *
         * @param msg	Message sent by the frame loop.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (owner != null) {
                        // loadFrame advances frameIndex, so each message shows exactly one next
                        // frame.
                        owner.drawable.loadFrame();
                        owner.textView.invalidate();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    static class AnimationRefreshThread extends Thread implements Handler.Callback {
        private static AnimationRefreshThread instance;

        /**
         * The first caller creates and starts the shared thread; its Handler binds to that
         * caller's Looper, so the first call needs a Looper thread.
         */
        private static AnimationRefreshThread getInstance() {
            synchronized (AnimationRefreshThread.class) {
                if (instance == null) {
                    instance = new AnimationRefreshThread();
                    instance.start();
                }
            }
            return instance;
        }

        /**
         * Fixed 100 ms tick: every registered span advances one frame ten times a second, whatever
         * its own frame delays.
         */
        private static long interval = 100;
        private boolean running;

        private Handler handler;
        /**
         * Weak references let a span dropped elsewhere be collected; handleMessage prunes the
         * cleared entries.
         */
        private LinkedList<WeakReference<AnimatedSpan>> animations;

        private final Object lock = new Object();

        private AnimationRefreshThread() {
            animations = new LinkedList<>();
            this.handler = new Handler(this);
        }

        public void register(AnimatedSpan animatedSpan) {
            animations.add(new WeakReference<>(animatedSpan));

            // Wakes the run loop if it is waiting on an empty list.
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        @Override
        public void run() {
            while (running) {
                // With no spans it waits on lock instead of ticking, until register notifies it.
                if (animations.size() != 0) {

                    if (!GifCache.getInstance().isEnabled()) {
                        handler.sendEmptyMessage(1);
                    }

                    try {
                        sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    synchronized (lock) {
                        try {
                            if (animations.size() == 0) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    Iterator<WeakReference<AnimatedSpan>> iterator = animations.iterator();
                    while (iterator.hasNext()) {
                        AnimatedSpan animatedSpan = iterator.next().get();
                        if (animatedSpan != null) {
                            animatedSpan.drawable.loadFrame();
                            animatedSpan.textView.invalidate();
                        } else {
                            // The only place entries leave the list.
                            iterator.remove();
                        }
                    }

                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Implementation of a {@link android.graphics.drawable.Drawable}
     * displaying only one {@link android.graphics.Bitmap} from an array
     * of GIF frames.
     *
     */
    static class FrameDrawable extends Drawable {

        /**
         * Index of the current {@link android.graphics.Bitmap}.
         */
        private int frameIndex;

        /**
         * The encapsulated {@link TextEvent}.
         */
        private TextEvent source;

        private Drawable frameDrawable;
        /**
         * Stored so loadFrame can reapply it; each frame gets a new BitmapDrawable that would
         * otherwise lose it.
         */
        private int alpha;

        /**
         * Basic constructor with {@link TextEvent}.
         *
         * @param source	{@link TextEvent} containing frames.
         */
        public FrameDrawable(TextEvent source) {
            this.source = source;
            alpha = -1;
            // Loads frame 0 so draw and the size getters have a frame from the start; frameIndex
            // then points at frame 1.
            loadFrame();
        }

        /**
         * Load the next frame in the array.
         */
        void loadFrame() {
            frameDrawable = new BitmapDrawable(PingerApplication.getInstance().getResources(), source.getFrame(frameIndex).getBitmap());
            // Bounds follow each frame's intrinsic size, so frames of different sizes resize the
            // span.
            frameDrawable.setBounds(0, 0, frameDrawable.getIntrinsicWidth(), frameDrawable.getIntrinsicHeight());
            this.setBounds(frameDrawable.getBounds());
            frameDrawable.setAlpha(alpha);

            // Wraps around: with 3 frames the index goes 0, 1, 2, 0. A frame count of 0 throws
            // ArithmeticException.
            frameIndex = ++frameIndex % source.getFrameCount();
        }

        @Override
        public void draw(Canvas canvas) {
            frameDrawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            frameDrawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            frameDrawable.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return frameDrawable.getOpacity();
        }

        @Override
        public int getIntrinsicWidth() {
            return frameDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return frameDrawable.getIntrinsicHeight();
        }
    }

    /**
     * Interface for listening to the end of the GIF loops.
     */
    public interface LoopCompleteListener {
        public void onLoopComplete(long loopId);
    }
}
