/*
 * Stores string-keyed values in a HashMap and converts the whole bundle to and from a byte array
 * with Java object serialization. serialize and deserialize are meant as a pair; both log failures
 * and return null rather than throwing. fromUri builds a bundle from a URI's query string, so
 * every value it adds is a String.
 */
package unnamed;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

/**
 * Serializable equivalent of Bundle.
 */
public class SerializableBundle implements Serializable {

    private HashMap<String, Object> values;

    public SerializableBundle() {
        values = new HashMap<>();
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The caller names the type it stored under this key.
        return (T) values.get(key);
    }

    /**
     * A key stored with a null value counts as present, so this returns null rather than
     * defaultValue.
     */
    public <T> T get(final String key, final T defaultValue) {

	    if (containsKey(key)) {
		    return this.<T>get(key);
	    }
	    return defaultValue;
	}

    public Set<String> getKeySet() {
        return values.keySet();
    }

    /**
     * Every stored value must itself be Serializable; otherwise writeObject throws an IOException,
     * which is logged and yields null.
     */
    public byte[] serialize() {
        ByteArrayOutputStream b = null;
        ObjectOutputStream o = null;
        try {
            b = new ByteArrayOutputStream();
            o = new ObjectOutputStream(b);
            o.writeObject(this);
            return b.toByteArray();
        } catch (IOException e) {
            AppLogger.getLogger().log(Level.SEVERE, e);
        } finally {
            try {
                if (o != null)
                    o.close();
                if (b != null)
                    b.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null input gives null; corrupt bytes, an unknown class or an object of another type are
     * caught together, logged and also give null.
     */
    public static SerializableBundle deserialize(byte[] bytes) {
        if (bytes == null)
            return null;

        ByteArrayInputStream b = null;
        ObjectInputStream o = null;
        try {
            b = new ByteArrayInputStream(bytes);
            o = new ObjectInputStream(b);
            return (SerializableBundle) o.readObject();
        } catch (Exception e) {
            AppLogger.getLogger().log(Level.SEVERE, e);
        } finally {
            try {
                if (o != null)
                    o.close();
                if (b != null)
                    b.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static SerializableBundle fromUri(Uri uri) {
        SerializableBundle sb = new SerializableBundle();
        // A name repeated in the query appears once, holding its first value.
        for (String key : uri.getQueryParameterNames()) {
            sb.put(key, uri.getQueryParameter(key));
        }
        return sb;
    }
}
