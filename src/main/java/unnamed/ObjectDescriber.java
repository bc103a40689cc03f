package unnamed;

/**
 * Appends a short description of an object (its simple class name and
 * identity hash) for use in toString() methods.
 */
public class ObjectDescriber {
    public static void appendIdentity(Object obj, StringBuilder to) {
        if (obj == null) {
            to.append("null");
            return;
        }
        String classname = obj.getClass().getSimpleName();
        if (classname == null || classname.length() <= 0) {
            classname = obj.getClass().getName();
            int lastDot = classname.lastIndexOf('.');
            if (lastDot > 0) {
                classname = classname.substring(lastDot + 1);
            }
        }
        to.append(classname);
        to.append('{');
        to.append(Integer.toHexString(System.identityHashCode(obj)));
    }
}
