/*
 * Looks up a ResolvedItem by id and receives resolved ItemMessage notifications.
 */
package unnamed;

interface ResolverCallback {
  ResolvedItem resolve(String id);
  void onResolved(ItemProtos.ItemMessage msg);
}
