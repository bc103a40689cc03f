/*
 * Resource holding one font path string, read back via getPath.
 */
package unnamed;

public class FontResource extends Resource {

    private String path;

    public FontResource(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
