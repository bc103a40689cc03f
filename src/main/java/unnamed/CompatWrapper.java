/*
 * Wraps an object whose operations depend on the device's Android version. A static block picks
 * one CompatImpl by SDK level when the class loads. create asks that implementation for the
 * target, and each setter forwards the target and value to it. From API 14 upward all levels
 * behave alike, since the API 15 and 16 classes add nothing to the API 14 one, which hands every
 * call to FieldAccessor; below 14 the base one makes a null target and ignores every setter.
 */
package unnamed;

public class CompatWrapper
{
    /**
     * Shared by all wrappers and set only in the static block below.
     */
    private static CompatImpl IMPL;

    static {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            IMPL = new Api16Impl();
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            IMPL = new Api15Impl();
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            IMPL = new Api14Impl();
        else {
            IMPL = new CompatWrapper.BaseImpl();
        }
    }

    private final Object target;

    public CompatWrapper(Object target)
    {
        this.target = target;
    }

    /**
     * On SDK levels below 14 the wrapped target is null, and the setters then do nothing.
     */
    public static CompatWrapper create() {
        return new CompatWrapper(IMPL.create());
    }

    public void setEnabled( boolean enabled ) {
        IMPL.setEnabled( this.target, enabled );
    }

    public void setOffset( int offset ) {
        IMPL.setOffset( this.target, offset );
    }

    public void setIndex( int index )
    {
        IMPL.setIndex( this.target, index );
    }

    public void setMargin( int margin )
    {
        IMPL.setMargin( this.target, margin );
    }

    @Override
    public int hashCode()
    {
        // Hash and equality follow the target, so two wrappers around equal targets, or both
        // around null, are equal.
        return this.target == null ? 0 : this.target.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a CompatWrapper.
        if ( getClass() != obj.getClass() )
            return false;
        CompatWrapper other = (CompatWrapper)obj;
        if (this.target == null) {
            if (other.target != null)
                return false;
        }
        else if (!this.target.equals(other.target))
            return false;
        return true;
    }

    static class Api16Impl extends CompatWrapper.Api15Impl {
    }

    static class Api15Impl extends CompatWrapper.Api14Impl {
    }

    /**
     * The only level class with behaviour of its own; Api15Impl and Api16Impl inherit it
     * unchanged.
     */
    static class Api14Impl extends CompatWrapper.BaseImpl {
        @Override
        public Object create() {
            return FieldAccessor.create();
        }

         @Override
        public void setIndex(Object data, int index) {
            FieldAccessor.setIndex(data, index);
        }

        @Override
        public void setOffset(Object data, int offset) {
            FieldAccessor.setOffset(data, offset);
        }

        @Override
        public void setEnabled(Object data,  boolean enabled) {
           FieldAccessor.setEnabled( data, enabled );
        }

        @Override
        public void setMargin(Object data,  int margin) {
            FieldAccessor.setMargin(data, margin);
        }
    }

    /**
     * Fallback for SDK levels below 14: create returns null and each setter is a no-op, so calls
     * through a wrapper run without effect.
     */
    static class BaseImpl implements CompatWrapper.CompatImpl {
        @Override
        public Object create() {
            return null;
        }

        @Override
        public void setIndex(Object data, int index)
        {
        }

        @Override
        public void setOffset(Object data, int offset)
        {
        }

        @Override
        public void setEnabled(Object data, boolean enabled)
        {
        }

        @Override
        public void setMargin(Object data, int margin)
        {
        }
    }

    interface CompatImpl {
        public abstract Object create();
        public abstract void setIndex(Object data, int index);
        public abstract void setOffset(Object data, int offset);
        public abstract void setEnabled(Object data, boolean enabled);
        public abstract void setMargin(Object data, int margin);
    }
}
