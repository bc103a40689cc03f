/*
 * A Runnable that restarts focusing on the held fragment by calling its static startFocus each
 * time it runs.
 */
package unnamed;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;

public class CameraRefreshRunnable implements Runnable {
	final ToolsAreaCameraFragment fragment;

	public CameraRefreshRunnable(ToolsAreaCameraFragment toolsAreaCameraFragment) {
		this.fragment = toolsAreaCameraFragment;
	}

	@Override
	public void run() {
		ToolsAreaCameraFragment.startFocus(this.fragment);
	}
}
