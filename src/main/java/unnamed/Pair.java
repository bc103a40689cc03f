/*
 * Holds two values, either of which may be null, in fields that cannot be reassigned, and compares
 * and hashes pairs by both values.
 */
package unnamed;

public class Pair<F,S> {
    public final F first;
    public final S second;

    public Pair(F f, S s) {
        first = f;
        second = s;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Pair)) {
            return false;
        }

        Pair<?,?> other = (Pair<?,?>) o;
        return objectsEqual(other.first, first) && objectsEqual(other.second, second);
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b)); //null-safe equality, like java.util.Objects.equals
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes: equal pairs hash alike, and swapped pairs such as (a, b) and (b,
        // a) collide.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }
}
