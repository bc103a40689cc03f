/*
 * Holds one shared lookup table from color codes to display names. The table is built once, in the
 * private constructor, by a single fill method. Callers reach it only through getInstance and then
 * getColorNames. Keys are lowercase six-digit hex strings with no leading '#'. Values are plain
 * names, and many codes share one name, so the map cannot be inverted to a single code. There is
 * no other state, and nothing in this class changes the table after construction.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ColorNameMap {

    private static ColorNameMap instance;

    private Map<String, String> colorNames;

    /**
     * Puts happen in order, so a key written twice keeps its last value. "ffffff" appears twice
     * with the same name, so the map holds it once. Lookups are case-sensitive, so an uppercase
     * code finds no name.
     */
    private void fillColorNames() {
        colorNames.put("0088cf", "Blue");
        colorNames.put("c912a0", "Pink");
        colorNames.put("d0eefe", "Blue");
        colorNames.put("4d7400", "Green");
        colorNames.put("ffd686", "Orange");
        colorNames.put("f1e742", "Yellow");
        colorNames.put("2b98c2", "Blue");
        colorNames.put("f6d0e2", "Pink");
        colorNames.put("846936", "Tan");
        colorNames.put("ffffff", "White");
        colorNames.put("ffe488", "Yellow");
        colorNames.put("8b5e3b", "Brown");
        colorNames.put("00a651", "Green");
        colorNames.put("ec008c", "Pink");
        colorNames.put("7951a1", "Purple");
        colorNames.put("0c9bd1", "Blue");
        colorNames.put("f92c88", "Pink");
        colorNames.put("ff9000", "Yellow");
        colorNames.put("c10000", "Red");
        colorNames.put("9bd8fc", "Blue");
        colorNames.put("fed8a9", "Orange");
        colorNames.put("e00c02", "Red");
        colorNames.put("eaabe1", "Purple");
        colorNames.put("85d9f6", "Blue");
        colorNames.put("389000", "Green");
        colorNames.put("ffb54b", "Orange");
        colorNames.put("c2848f", "Red");
        colorNames.put("fff071", "Yellow");
        colorNames.put("57cbf5", "Blue");
        colorNames.put("81be45", "Green");
        colorNames.put("f4c3af", "Salmon");
        colorNames.put("fef7a5", "Yellow");
        colorNames.put("ffffff", "White");
        colorNames.put("c1c82f", "Triangle");
        colorNames.put("0894d7", "Blue");
        colorNames.put("d8e29b", "Green");
        colorNames.put("f8c1d9", "Pink");
        colorNames.put("fef1d9", "Tan");
        colorNames.put("a6bcce", "Blue");
        colorNames.put("ffe8ab", "Orange");
        colorNames.put("ddedcd", "Green");
        colorNames.put("ff69aa", "Pink");
        colorNames.put("aedfe6", "Blue");
        colorNames.put("8aca87", "Green");
        colorNames.put("cba6ce", "Purple");
        colorNames.put("f8b7c0", "Pink");
        colorNames.put("fbb567", "Orange");
    }

    /**
     * Creates the instance, and so fills the table, on the first call; later calls return that
     * same object.
     */
    public static ColorNameMap getInstance() {
        if (instance == null) {
            instance = new ColorNameMap();
        }
        return instance;
    }

    private ColorNameMap() {
        colorNames = new HashMap<String, String>();
        fillColorNames();
    }

    /**
     * Returns the map field itself rather than a copy, so any change a caller makes is seen by
     * every other caller.
     */
    public Map<String, String> getColorNames() {
        return colorNames;
    }

}
