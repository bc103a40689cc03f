/*
 * Wraps a GifCache and a key array in a Runnable so that fillCache runs on another thread.
 */
package unnamed;

class CacheFillTask implements Runnable {
    final GifCache owner;
    final String[] keys;

    CacheFillTask(GifCache owner, String[] keys) {
        this.owner = owner;
        this.keys = keys;
    }

    public void run() {
        owner.fillCache(keys);
    }
}
