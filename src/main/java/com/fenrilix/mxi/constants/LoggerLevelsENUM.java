/*
 * Orders logger levels from TRACE (0) to OFF (6), and a static map lets get turn a stored integer
 * back into a level.
 */
package com.fenrilix.mxi.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum LoggerLevelsENUM {
    TRACE   (0),
    DEBUG   (1),
    INFO    (2),
    WARN    (3),
    ERROR   (4),
    FATAL   (5),
    OFF     (6);

    private int code;
    private static final HashMap<Integer, LoggerLevelsENUM> lookup = new HashMap<>();

    static {
        for (LoggerLevelsENUM s : EnumSet.allOf(LoggerLevelsENUM.class))
            lookup.put(s.getCode(), s);
    }

    LoggerLevelsENUM(int c) {code = c;}

    public int getCode() {return code;}

    /**
     * Returns null for codes outside 0 to 6.
     */
    public static LoggerLevelsENUM get(int code) {return lookup.get(code);}
}
