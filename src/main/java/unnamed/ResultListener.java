/*
 * Callback receiving a Song with its cache and error flags.
 */
package unnamed;

public interface ResultListener {

    void onResult(Song song, boolean searchCached, boolean errorStatus);

}
