/*
 * Immutable holder of two values compared by value, with null treated as an ordinary value, so
 * pairs can serve as hash keys while their values stay unchanged.
 */
package com.alronex.hub;

/**
 * Two values that the hub keys and records by; equal when both values are equal.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return equal(first, other.first) && equal(second, other.second);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Order matters: hashes 2 and 5 give 2*31+5 = 67, while swapped they give 5*31+2 = 157.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + ", " + second + "}";
    }
}
