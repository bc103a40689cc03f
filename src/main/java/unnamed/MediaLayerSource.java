/*
 * Supplies the source of a video layer and of a picture layer, each as a pair.
 */
package unnamed;

import android.util.Pair;

import com.galvidex.mango.views.layers.LayerPicture;
import com.galvidex.mango.views.layers.LayerVideo;

public interface MediaLayerSource {

    public Pair<String, LayerVideo.SourceType> getVideoLayer();

    public Pair<LayerPicture.SourceType, Payload> getPictureLayer();
}
