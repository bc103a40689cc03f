/*
 * A checked exception for image failures that carries only a message.
 */
package unnamed;

public class ImageException extends Exception {

    private static final long serialVersionUID = -5852448925521536505L;

    public ImageException(String msg) {
        super(msg);
    }

}
