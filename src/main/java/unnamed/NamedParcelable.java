/*
 * Parcelable record of a name, a key, start and end values, an enabled flag and an optional tag,
 * sortable by name. writeToParcel and the Parcel constructor must handle the fields in the same
 * order. CREATOR lets Android rebuild single instances and arrays from a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedParcelable implements Parcelable, Comparable {
    public static final Creator<NamedParcelable> CREATOR = new NamedParcelableCreator();
    private boolean enabled = true;
    private String key;
    private long start;
    private String name;
    private long end;
    private String tag;

    static class NamedParcelableCreator implements Creator {
        private NamedParcelableCreator() {
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public NamedParcelable parseParcel(Parcel parcel) {
            return new NamedParcelable(parcel);
        }

        public NamedParcelable[] newArrayOf(int size) {
            return new NamedParcelable[size];
        }
    }

    @Override
    public int compareTo(Object another) {
        return compareByName((NamedParcelable) another);
    }

    public NamedParcelable(Parcel in) {
        this.name = in.readString();
        this.key = in.readString();
        // Order matters: end is written before start, so it must also be read first.
        this.end = in.readLong();
        this.start = in.readLong();
        this.enabled = in.readByte() == (byte) 1;
        // A presence byte comes before the tag; a 0 means no tag string follows, and the tag stays
        // null.
        if (in.readByte() == (byte) 1) {
            this.tag = in.readString();
        }
    }

    public NamedParcelable(String name, String key, long start, long end, boolean enabled, String tag) {
        this.name = name;
        this.key = key;
        this.start = start;
        this.end = end;
        this.enabled = enabled;
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.key);
        out.writeLong(this.end);
        out.writeLong(this.start);
        out.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        // A null tag is written as a single 0 byte instead of a string, so the reader knows
        // whether to read one.
        if (this.tag != null) {
            out.writeByte((byte) 1);
            out.writeString(this.tag);
            return;
        }
        out.writeByte((byte) 0);
    }

    public String getName() {
        return this.name;
    }

    public String getKey() {
        return this.key;
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Null names sort before any non-null name, and two null names are equal. Other names compare
     * ignoring case and spaces, using default-locale lowercasing. For example, "New York" and
     * "newyork" give 0, and "Apple" sorts before "banana".
     */
    public int compareByName(NamedParcelable namedParcelable) {
        if (namedParcelable.getName() == null) {
            if (this.name == null) {
                return 0;
            }
            return 1;
        } else if (this.name == null) {
            return -1;
        } else {
            return this.name.toLowerCase().replace(" ", "").compareTo(namedParcelable.getName().toLowerCase().replace(" ", ""));
        }
    }
}
