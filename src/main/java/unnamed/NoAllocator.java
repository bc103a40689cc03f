/*
 * Allocator that refuses every request by throwing UnsupportedOperationException that names the
 * type.
 */
package unnamed;

final class NoAllocator extends UnsafeAllocator {
    @Override
    public <T> T newInstance(Class<T> type) {
        throw new UnsupportedOperationException("Cannot allocate " + type);
    }
}
