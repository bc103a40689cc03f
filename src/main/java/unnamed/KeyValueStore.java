/*
 * A generic contract for storing a value under a key and fetching it back by that key.
 */
package unnamed;

interface KeyValueStore<K, V> {

   void put(K key, V value);



   V get(K key);

}
