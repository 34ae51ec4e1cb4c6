/*
 * Lists the event actions, each pairing a numeric code with a text key. A static map built at
 * class load turns a code back into its action.
 */
package com.fenrilix.mxi.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum EventActionsENUM {
    CONN_CHECK          (1, "connCheckAction"),
    SEND_CHANGES        (2, "sendChangesAction"),
    RESYNC_SCALES       (3, "resyncScalesAction"),
    CLEAR_AND_RELOAD    (4, "clearAndReloadAction"),
    RELOAD              (5, "reloadAction");

    private int code;
    private String text;
    private static final HashMap<Integer, EventActionsENUM> lookup = new HashMap<>();

    static {
        for (EventActionsENUM s : EnumSet.allOf(EventActionsENUM.class))
            lookup.put(s.getCode(), s);
    }

    EventActionsENUM(int c, String text) {
        code = c;
        this.text = text;
    }

    public int getCode() {
        return code;
    }
    public String getText() {return text;}

    /**
     * Returns null for any code outside 1 to 5, so callers must check the result before using it.
     */
    public static EventActionsENUM get(int code) {
        return lookup.get(code);
    }


}
