package unnamed;

import java.io.Serializable;

/**
 * Two floats (x and y percentages); kept in a SerializableBundle across restarts.
 */
public class FloatPair implements Serializable {
    public final Float first;
    public final Float second;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }
}
