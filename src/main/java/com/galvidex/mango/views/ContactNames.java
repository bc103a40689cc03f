package com.galvidex.mango.views;

import java.util.Map;

/**
 * Names of the members of the open group conversation, keyed by address, for the "seen by" text
 * of its bubbles. The conversation screen sets them whenever it loads the members.
 */
public final class ContactNames {

    private static volatile Map<String, String> names;

    public static Map<String, String> get() {
        return names;
    }

    public static void set(Map<String, String> participants) {
        names = participants;
    }
}
