/*
 * Pairs each download type with its BATCH code and a display name. A static map is keyed by that
 * code, and get reads it.
 */
package mxi.bridge.memory.constants;

import com.fenrilix.mxi.constants.BATCH;

import java.util.EnumSet;
import java.util.HashMap;

public enum DownloadTypeENUM {
    FULL            (BATCH.META_DOWNLOAD_TYPE_FULL, "FULL"),
    INCREMENTAL     (BATCH.META_DOWNLOAD_TYPE_INCREMENTAL, "INCREMENTAL"),
    UNKNOWN         (BATCH.META_DOWNLOAD_TYPE_UNKNOWN, "UNKNOWN");

    private int code;
    private String desc;
    private static final HashMap<Integer, DownloadTypeENUM> lookup = new HashMap<>();

    static {
        // The fully qualified class name refers to this same enum.
        for (DownloadTypeENUM s : EnumSet.allOf(mxi.bridge.memory.constants.DownloadTypeENUM.class))
            lookup.put(s.getCode(), s);
    }

    DownloadTypeENUM(int c, String d) {
        code = c;
        desc = d;
    }

    public int getCode() {
        return code;
    }
    public String getDesc() {return desc;}

    /**
     * Returns null for a code that matches no constant; it does not fall back to the UNKNOWN
     * constant, whose code is only found if passed exactly.
     */
    public static mxi.bridge.memory.constants.DownloadTypeENUM get(int code) {
        return lookup.get(code);
    }
}
