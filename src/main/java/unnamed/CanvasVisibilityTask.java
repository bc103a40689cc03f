package unnamed;

import android.support.v4.app.Fragment;

import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;

public class CanvasVisibilityTask extends FragmentTask {
    final Boolean enabled;
    final FullCanvasInputFragment canvasFragment;

    public CanvasVisibilityTask(FullCanvasInputFragment owner, Fragment contextByType, Boolean enabled) {
        super(contextByType);
        this.canvasFragment = owner;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        // Unboxing a null enabled throws here. When disabled, text editing ends before the song is
        // paused; the pause keeps the playing flag, so showing the canvas again resumes the song.
        if (!this.enabled) {
            FullCanvasInputFragment.getCanvasView(this.canvasFragment).stopTextEditing();
            FullCanvasInputFragment.pauseFragmentSong(this.canvasFragment, false);
        } else if (FullCanvasInputFragment.getCanvasView(this.canvasFragment).isSongPlaying()) {
            FullCanvasInputFragment.startSong(this.canvasFragment);
        }
    }
}
