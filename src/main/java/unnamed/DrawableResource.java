/*
 * Resource holding one drawable id int, read back via getResId.
 */
package unnamed;

public class DrawableResource extends Resource {

    private int resId;

    public DrawableResource(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return this.resId;
    }
}
