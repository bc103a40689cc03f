/*
 * Watches an AbsListView's touch gestures and scroll states, and tells an OnSnapListener when a
 * fling has slowed enough to snap. A FLING state starts SnapRunnable, which polls the average
 * speed reported by visible rows every 20 ms until it falls under minSpeed and then calls onSnap.
 * Touch scrolling or going idle cancels the polling and resets each row's tracker. beginSnap locks
 * out state handling until unlockTransition, and the list view is only known after the first
 * onScroll callback.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Position snapping for list views.
 */
public class SnappingScrollListener implements GestureDetector.OnGestureListener, View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Called when the list view is supposed to snap, with
	 * {@link #setMinSpeed(float)} setting the scroll speed threshold.
	 */
	public interface OnSnapListener {
			
		/**
		 * Called when the mean row speed drops below minSpeed; goingDownwards is true for a
		 * negative mean.
		 */
		void onSnap(boolean goingDownwards);
		
		/**
		 * Called when the scroll state leaves idle while transitions are unlocked.
		 */
		void onScrollStarted();
		
		/**
		 * Called on return to idle when no snap is in progress.
		 */
		void onScrollIdle();
		
	}
	
   /** The gesture detector. */
   private GestureDetector gestureDetector = new GestureDetector(this);
   /** The on snap listener. */
   private OnSnapListener snapListener;
   /** The list view. */
   private AbsListView listView;
   /** Whether a downward fling was detected. */
   private boolean flinging;
   /** The min speed threshold (in % of the list height / sec.) to trigger the snap */
   private float minSpeed = .8f;
   /** The last scroll state. */
   private int lastScrollState = 0;

   /**
    * Single reusable poller; its cancelled flag is set by both scheduleSettle and cancelSettle.
    */
   private SnapRunnable snapRunnable = new SnapRunnable();
   /**
    * True between beginSnap and endSnap; decides whether reaching idle ends the snap or notifies
    * onScrollIdle.
    */
   private boolean snapping;
   private boolean debug;
   private Float flingThreshold = null;

    /**
     * Locks the transition upon snap start, until
     * {@link #unlockTransition()} is called.
     */
    private boolean transitionLocked;

     /**
     * Constructor.
     *
     * @param context the context
     */
    public SnappingScrollListener(Context context) {
        super();
        flingThreshold = context.getResources().getDimension(R.dimen.mega_fling_down_velocity_threshold);
    }

    @Override
   public void onScroll(AbsListView view, int lastVisibleIndex, int nbOfItems, int totalItems) {
      // Only the first list view seen is kept; scheduleSettle and cancelSettle dereference it, so
      // they need an earlier onScroll call.
      if (listView == null) {
         listView = view;
      }
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
       handleScrollState(scrollState);
   }

   protected void handleScrollState(final int scrollState) {
       if (!transitionLocked) {
           switch (scrollState) {
               case SCROLL_STATE_IDLE:
                   cancelSettle();
                   break;
               case SCROLL_STATE_TOUCH_SCROLL:
                   cancelSettle();
                   break;
               case SCROLL_STATE_FLING:
                   // A fling already caught by the gesture detector does not start speed polling;
                   // onTouch clears the flag on each new touch event.
                   if (!flinging) {
                       scheduleSettle();
                   }
                   break;
           }

           // Example: IDLE to FLING calls onScrollStarted and endSnap; FLING back to IDLE calls
           // endSnap if snapping, else onScrollIdle.
           if(scrollState==SCROLL_STATE_IDLE) {
               if(snapping) {
                   endSnap();
               } else if(snapListener!=null) {
                   snapListener.onScrollIdle();
               }
           } else if(lastScrollState==SCROLL_STATE_IDLE) {
               if(snapListener!=null) {
                   snapListener.onScrollStarted();
               }
               endSnap();
           }
       } else {
           log("ignoring update since transition is locked!");
       }
       log("Scroll state changed: FROM: " + lastScrollState + ", TO: " + scrollState);
       // Updated even while locked, so after unlockTransition the next change is compared with the
       // latest state, not the one before the lock.
       lastScrollState = scrollState;
   }

    private void scheduleSettle() {
        snapRunnable.setCancelled(false);
        listView.getHandler().post(snapRunnable);
    }

    /**
     * Removes any pending poll and sets cancelled so a run already in progress does not repost
     * itself; each visible row that implements ResultProvider also has its speed tracker reset.
     */
    public void cancelSettle() {
        snapRunnable.setCancelled(true);
        listView.getHandler().removeCallbacks(snapRunnable);
        final int nbOfItems = listView.getChildCount();
        for(int i=0; i<nbOfItems; i++) {
            View item = listView.getChildAt(i);
            if(item instanceof ResultProvider) {
                ResultProvider provider = (ResultProvider) item;
                ScrollSpeedTracker result = provider.get();
                result.reset();
            }
        }
    }

    /**
     * Averages getScrollSpeed over visible ResultProvider rows; for example speeds 0.5, -0.3 and
     * 3999 give (0.5 - 0.3) / 2 = 0.1.
     */
    private float computeMeanSpeed() {
        final int nbOfItems = listView.getChildCount();
        int nbOfChecks = 0;
        float meanSpeed = 0;
        for(int i=0; i<nbOfItems; i++) {
            View item = listView.getChildAt(i);
            if(item instanceof ResultProvider) {
                ResultProvider provider = (ResultProvider) item;
                ScrollSpeedTracker result = provider.get();
                float speedPercH = result.getScrollSpeed();
                // 3999 marks an item without a measured speed
                if (speedPercH != 3999f) {
                    meanSpeed += speedPercH;
                    nbOfChecks++;
                }
            }
        }
        meanSpeed /= nbOfChecks;
        return meanSpeed;
    }

    private void dispatchSnap(boolean goingDownwards) {
        if(snapListener!=null) {
            snapListener.onSnap(goingDownwards);
        }
    }

    /**
    * Adjust snapping scroll speed (by default: "0.8f")
    *
    * @param minSpeed the new min speed
    */
   public void setMinSpeed(float minSpeed) {
      // For example 0.05f throws, while 0.1f and above are accepted.
      if (minSpeed < .1f) {
         throw new RuntimeException("cannot go below 10% of the "
               + "screen height / sec");
      } else {
         this.minSpeed = minSpeed;
      }
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
       // Cleared before the detector sees each event, so it stays set only if this event produced
       // a qualifying fling.
       flinging = false;
      return gestureDetector.onTouchEvent(event);
   }

   @Override
   public boolean onDown(MotionEvent e) {
      return false;
   }

   @Override
   public void onShowPress(MotionEvent e) {
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
         float distanceY) {
      return false;
   }

   @Override
   public void onLongPress(MotionEvent e) {
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
         float velocityY) {
      // Only a negative vertical velocity whose size exceeds flingThreshold counts; returning true
      // marks the event as consumed.
      if (velocityY < 0f && Math.abs(velocityY) > flingThreshold) {
         flinging = true;
          onFlingDown();
         return true;
      } else {
         return false;
      }
   }

    protected void onFlingDown() {
        //allows subclass to perform additional action if needed.
    }

    /**
     * Sets the lock that makes handleScrollState ignore state changes until unlockTransition;
     * endSnap does not clear it.
     */
    public void beginSnap() {
        snapping = true;
        transitionLocked = true;
        log("Snap animation STARTED");
    }

    public void unlockTransition() {
        transitionLocked = false;
        log("releasing idle transition lock!");
    }

    public void endSnap() {
        snapping = false;
        log("Snap animation ENDED");
    }

    class SnapRunnable implements Runnable {

        private boolean cancelled;

        @Override
        public void run() {
            float meanSpeed = computeMeanSpeed();
            log("mean list speed: " + meanSpeed);
            // Keeps polling every 20 ms while the mean speed is at or above minSpeed; a mean of
            // 0.1 with minSpeed 0.8 snaps at once with goingDownwards false.
            boolean validSpeed = Math.abs(meanSpeed)<minSpeed;
            if(!validSpeed) {
                if(!cancelled) {
                    listView.postDelayed(this, 20);
                }
            } else {
                dispatchSnap(meanSpeed < 0);
            }
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * Sets the on snap listener.
     *
     * @param snapListener the new on snap listener
     */
    public void setSnapListener(OnSnapListener snapListener) {
        this.snapListener = snapListener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void log(String message) {
        if(debug) {
            Log.d(SnappingScrollListener.class.getSimpleName(), message);
            System.out.println("DEBUG: " + message);
        }
    }
}
