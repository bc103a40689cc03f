/*
 * Chooses a matching pair of camera video size and preview size for a target video height. Every
 * supported video size is paired with every supported preview size. When the camera reports no
 * video sizes, the preview sizes stand in for them. selectBestSize then tries three rules in turn
 * and stores the winner, which the getters return. The getters return null until selectBestSize
 * has been called.
 */
package unnamed;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewSizeSelector {
    /**
     * Pair of video size and preview size.
     */
    class SizePair {
        Camera.Size videoSize;
        Camera.Size previewSize;

        private SizePair(Camera.Size videoSize, Camera.Size previewSize) {
            this.videoSize = videoSize;
            this.previewSize = previewSize;
        }

        /**
         * Height over width as a percentage, rounded to an integer. 1280x720 gives 56 and 640x480
         * gives 75, so sizes are compared at two-decimal precision.
         */
        private int videoAspect() {
            // round to 2 decimals
            return Math.round(videoSize.height * 100.0f / videoSize.width);
        }

        private int previewAspect() {
            // round to 2 decimals
            return Math.round(previewSize.height * 100.0f / previewSize.width);
        }

        public boolean hasSameAspectRatio() {
            return videoAspect() == previewAspect();
        }
    }

    class HeightDistanceComparator implements Comparator {
        private int targetHeight;

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareHeight((SizePair) lhs, (SizePair) rhs);
        }

        private HeightDistanceComparator(int targetHeight) {
            this.targetHeight = targetHeight;
        }

        /**
         * Orders pairs by how far the video height is from the target. With a target of 720,
         * heights 768 and 600 differ by 48 and 120, so the 768 pair comes first.
         */
        public int compareHeight(SizePair lhs, SizePair rhs) {
            int lhsDif = Math.abs(lhs.videoSize.height - targetHeight);
            int rhsDif = Math.abs(rhs.videoSize.height - targetHeight);
            return lhsDif - rhsDif;
        }
    }

    class AspectRatioComparator implements Comparator {
        private AspectRatioComparator() {}

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAspectRatio((SizePair) lhs, (SizePair) rhs);
        }

        public int compareAspectRatio(SizePair lhs, SizePair rhs) {
            int lhsDif = Math.abs(lhs.videoAspect() - lhs.previewAspect());
            int rhsDif = Math.abs(rhs.videoAspect() - rhs.previewAspect());
            return lhsDif - rhsDif;
        }
    }

    private List<SizePair> sizePairs;
    private Camera.Size videoSize;
    private Camera.Size previewSize;


    public PreviewSizeSelector(Camera.Parameters parameters) {
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (videoSizes == null) {
            videoSizes = previewSizes;
        }

        sizePairs = new ArrayList<>();
        for (Camera.Size videoSize : videoSizes) {
            for (Camera.Size previewSize : previewSizes) {
                sizePairs.add(new SizePair(videoSize, previewSize));
            }
        }
    }

    public void selectBestSize(int targetVideoHeight) {
        // find all pairs with the given height whose preview and video sizes are equal
        List<SizePair> sameHeightPairs = new ArrayList<>();
        for (SizePair pair : sizePairs) {
            if (pair.previewSize.height == targetVideoHeight &&
                    pair.previewSize.height == pair.videoSize.height &&
                    pair.previewSize.width == pair.videoSize.width) {
                sameHeightPairs.add(pair);
            }
        }
        // This rule needs identical video and preview sizes at exactly the target height.
        if (sameHeightPairs.size() > 0) {
            // got some, let's take the first. They should all be equal anyways.
            applySize(sameHeightPairs.get(0));
            return;
        }

        // find pairs with the same aspect ratio for preview and video size
        List<SizePair> sameAspectRatio = new ArrayList<>();
        for (SizePair pair : sizePairs) {
            if (pair.hasSameAspectRatio()) {
                sameAspectRatio.add(pair);
            }
        }
        // When the heights are not exact, only pairs with equal rounded aspect ratios are
        // considered, and the video height closest to the target wins. For equal distances the
        // first pair in pairing order wins.
        if (sameAspectRatio.size() > 0) {
            // got some, let's find the one with the closest height
            Collections.sort(sameAspectRatio, new HeightDistanceComparator(targetVideoHeight));
            applySize(sameAspectRatio.get(0));
            return;
        }

        // no pair with the same aspect ratio for preview and video,
        // so let's at least get the closest aspect ratios
        Collections.sort(sizePairs, new HeightDistanceComparator(targetVideoHeight));
        Collections.sort(sizePairs, new AspectRatioComparator());
        applySize(sizePairs.get(0));
    }

    private void applySize(SizePair pair) {
        videoSize = pair.videoSize;
        previewSize = pair.previewSize;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public Camera.Size getVideoSize() {
        return videoSize;
    }
}
