/*
 * Seek bar listener that moves the conversation item's playback to the bar position when the user
 * drags it.
 */
package unnamed;

import android.widget.SeekBar;

import com.galvidex.coreui.view.rich.JukeVoxConversationItemView;

public class JukeVoxSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final JukeVoxConversationItemView conversationItemView;

    public JukeVoxSeekBarListener(JukeVoxConversationItemView conversationItemView) {
        this.conversationItemView = conversationItemView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false, so playback updates do not trigger a
        // seek.
        if (fromUser) {
            JukeVoxConversationItemView.getPlaybackState(conversationItemView).seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
