/*
 * Type adapter that defers looking up its real adapter until the first read or write, then caches
 * it in delegate. Two flags can switch off each direction separately: a skipped read consumes the
 * JSON value and yields null, and a skipped write emits JSON null. In neither skipped case is the
 * delegate ever looked up.
 */
package unnamed;

import java.io.IOException;

class LazyTypeAdapter extends TypeAdapter {
    LazyTypeAdapter(final Serializer owner, final boolean noUseRead, final boolean noUseWrite,
            final Gson gson, final TypeToken key) {
        this.serializer = owner;
        this.skipRead = noUseRead;
        this.skipWrite = noUseWrite;
        this.gson = gson;
        this.typeKey = key;
    }

    @Override
    public Object read(final JsonReader in) {
        if (this.skipRead) {
            // The value must still be consumed so the reader stays positioned at the next token;
            // otherwise the caller's parsing of the enclosing structure would go out of step.
            in.skipValue();
            return null;
        }
        return getDelegate().read(in);
    }

    @Override
    public void write(final JsonWriter out, final Object value) throws IOException {
        if (skipWrite) {
            out.nullValue();
            return;
        }
        getDelegate().write(out, value);
    }

    /**
     * Obtain the {@link TypeAdapter} when it is actually needed.
     */
    private TypeAdapter getDelegate() {
        TypeAdapter result = this.delegate;
        if (result == null) {
            // The lookup is keyed by both the owning serializer and the type token, and its result
            // is stored, so later calls reuse the same adapter instead of searching again.
            result = gson.getDelegateAdapter(serializer, typeKey);
            this.delegate = result;
        }
        return result;
    }

    final Serializer serializer;
    final boolean skipRead;
    final boolean skipWrite;
    final Gson gson;
    final TypeToken typeKey;
    private TypeAdapter delegate;
}
