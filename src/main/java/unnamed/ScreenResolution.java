/*
 * Maps a screen width in pixels to a resolution tier.
 */
package unnamed;

public enum ScreenResolution {
	FULL_HD(1000),
	HD(700),
	STANDARD(480);
	
	private int minimumScreenWidth;

	private ScreenResolution(int minimumScreenWidth){
		this.minimumScreenWidth = minimumScreenWidth;
	}
	
	public int getMinimumScreenWidth(){
		return minimumScreenWidth;
	}

	public static ScreenResolution getScreenResolutionForWidth(int screenWidth) {
		// Tiers are tried in declaration order, and the first threshold the width strictly exceeds
		// wins: 1080 gives FULL_HD, 700 gives STANDARD, and 400 reaches the fallback.
		for(ScreenResolution resolution : ScreenResolution.values()){
			if(screenWidth > resolution.getMinimumScreenWidth())
				return resolution;
		}
		
		return STANDARD;
	}
}
