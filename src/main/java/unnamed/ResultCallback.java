/*
 * Callback that receives a StickerImage and a TextEvent together through onResult.
 */
package unnamed;

public interface ResultCallback {
	
	public void onResult( StickerImage si, TextEvent textChange );

}
