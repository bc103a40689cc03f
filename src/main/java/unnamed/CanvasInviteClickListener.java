/*
 * Handles the invite button on the canvas creation screen by opening the addressing screen for a
 * result, unless the font picker is showing. The extras tell that screen it came from an
 * unaddressed canvas and whether the content is in full pop mode. For GIF preview or music search
 * content they also say which offnet invite text to show.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.galvidex.mango.activities.CanvasCreationScreen;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;
import com.galvidex.mango.hubs.CProviderHub;

public class CanvasInviteClickListener implements View.OnClickListener {

    final CanvasCreationScreen screen;

    public CanvasInviteClickListener(CanvasCreationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        Boolean fontPickerDisplayed = CProviderHub.HUB.obtain(Boolean.class, "FontPickerDisplayed");

        // While the font picker is displayed, the click is ignored.
        if (!fontPickerDisplayed) {
            Intent intent = new Intent(screen, UnifiedMangoAddressingScreen.class);

            intent.putExtra("extra_from_unaddressed_canvas_creation_screen", true);
            intent.putExtra("extra_from_unaddressed_is_full_pop", CanvasCreationScreen.getContentFragment(screen).isFullPopMode());

            boolean showOffnetInvite = CanvasCreationScreen.getContentFragment(screen).isPreviewGif() || CanvasCreationScreen.getContentFragment(screen).isMusicSearch();
            if (showOffnetInvite) {
                intent.putExtra("extra_offnet_invite", true);
                // GIF preview wins when both are true, so the GIF search text is chosen; otherwise
                // the music text is used.
                int inviteStringResId = CanvasCreationScreen.getContentFragment(screen).isPreviewGif() ?
                        com.pop.messenger.R.string.offnet_invite_dialog_gif_search : com.pop.messenger.R.string.offnet_invite_dialog_music;
                intent.putExtra("extra_offnet_invite_string", inviteStringResId);
            }

            // The screen receives this activity's result with request code 77.
            screen.startActivityForResult(intent, 77);
        }
    }
}
