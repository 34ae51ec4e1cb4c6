/*
 * Maps batch type codes 1 to 3 to PRIORITY, IMMEDIATE and SCHEDULED. A static map built at class
 * load reverses the mapping through get.
 */
package mxi.bridge.memory.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum BatchTypeENUM {
    PRIORITY    (1),
    IMMEDIATE   (2),
    SCHEDULED   (3);

    private int code;
    private static final HashMap<Integer, BatchTypeENUM> lookup = new HashMap<>();

    static {
        for (BatchTypeENUM s : EnumSet.allOf(BatchTypeENUM.class))
            lookup.put(s.getCode(), s);
    }

    BatchTypeENUM(int c) {
        code = c;
    }

    /**
     * Returns the same value as getCode.
     */
    public int getMXiCode() {return code;}

    public int getCode() {
        return code;
    }

    /**
     * Returns null for any code other than 1, 2 or 3.
     */
    public static BatchTypeENUM get(int code) {
        return lookup.get(code);
    }

}
