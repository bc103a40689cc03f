package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;

public class CameraShutterSoundCallback implements Camera.ShutterCallback {
	final ToolsAreaCameraFragment fragment;

	public CameraShutterSoundCallback(ToolsAreaCameraFragment toolsAreaCameraFragment) {
		this.fragment = toolsAreaCameraFragment;
	}

	@Override
	public void onShutter() {
		try {
			// The application and its audio service are looked up by reflection
			Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance").invoke(null);
			((AudioManager) ((Context) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getApplicationContext").invoke(application)).getSystemService("audio")).playSoundEffect(4);
		} catch (Throwable th) {
			// rethrowUnchecked always throws; the outer throw only tells the compiler that control
			// ends here.
			throw rethrowUnchecked(th);
		}
	}

	// Rethrows the throwable as it is, without declaring or wrapping it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The generic cast is erased, so a checked exception passes through without wrapping.
		throw (T) thrown;
	}
}
