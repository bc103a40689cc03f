/*
 * Lazily created, synchronized singleton. It reports which content bar types the composer picker
 * offers: text, camera, gallery, image search and music.
 */
package unnamed;

import java.util.EnumSet;

final public class ComposerFeatureProvider {
    private static ComposerFeatureProvider instance;

    private ComposerFeatureProvider() {
        // singleton
    }

    public synchronized static ComposerFeatureProvider getInstance() {
        if (instance == null) {
            instance = new ComposerFeatureProvider();
        }

        return instance;
    }

    /**
     * EnumSet.of builds a new set on each call, so a caller can change the returned set without
     * affecting other callers.
     */
    public EnumSet<ContentBarType> getPickerFeatures() {
        return EnumSet.of(ContentBarType.TEXT, ContentBarType.CAMERA, ContentBarType.GALLERY,
                ContentBarType.IMAGE_SEARCH, ContentBarType.MUSIC);
    }
}
