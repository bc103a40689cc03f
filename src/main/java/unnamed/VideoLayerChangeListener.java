package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;
import com.galvidex.mango.views.layers.LayerVideo;

public class VideoLayerChangeListener extends FragmentTask {
	final FullCanvasInputFragment canvasFragment;

	public VideoLayerChangeListener(FullCanvasInputFragment owner, Fragment contextByType) {
		super(contextByType);
		this.canvasFragment = owner;
	}

	@Override
	public void execute() {
		AppLogger.getLogger().info("FullCanvasInputFragment: the video layer has changed!");
		// The mute icon shows only when the video layer holds a video (hasLayerContent reports the
		// layer's isEmpty()), the video source is not GIF, and no song is selected.
		boolean iconVisible = !FullCanvasInputFragment.getCanvasView(this.canvasFragment).hasLayerContent(MediaType.VIDEO)
				&& FullCanvasInputFragment.getCanvasView(this.canvasFragment).getVideoData().second != LayerVideo.SourceType.GIF
				&& this.canvasFragment.getSelectedSong() == null;
		// Both branches set visibility explicitly, so an earlier VISIBLE state never lingers.
		if (iconVisible) {
			FullCanvasInputFragment.getMuteVideoIcon(this.canvasFragment).setVisibility(View.VISIBLE);
		} else {
			FullCanvasInputFragment.getMuteVideoIcon(this.canvasFragment).setVisibility(View.INVISIBLE);
		}
	}
}
