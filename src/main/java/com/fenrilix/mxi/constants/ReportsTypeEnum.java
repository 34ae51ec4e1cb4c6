/*
 * Holds the report types, each pairing a numeric code with a text key. The single constant is
 * CONNECTIVITY_REPORT, code 1, and get maps a code back to it.
 */
package com.fenrilix.mxi.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum ReportsTypeEnum {
    CONNECTIVITY_REPORT (1, "connectivityReport");

    private int code;
    private String text;
    private static final HashMap<Integer, ReportsTypeEnum> lookup = new HashMap<>();

    static {
        for (ReportsTypeEnum s : EnumSet.allOf(ReportsTypeEnum.class))
            lookup.put(s.getCode(), s);
    }

    ReportsTypeEnum(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {return code;}
    public String getText() {return text;}

    /**
     * Only code 1 resolves; every other code returns null.
     */
    public static ReportsTypeEnum get(int code) {return lookup.get(code);}
}
