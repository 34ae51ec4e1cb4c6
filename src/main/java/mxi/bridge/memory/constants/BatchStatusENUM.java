/*
 * Maps batch status codes to enum constants, including the combined join codes and UNKNOWN
 * (-10000) as the default. Two lookups share one static map built at class load: get returns null
 * for an unknown code, while getEnumByCode substitutes UNKNOWN.
 */
package mxi.bridge.memory.constants;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Declaration order does not follow the codes (PROCESSING, code 2, comes before WARNING, code 1),
 * so ordinal() and compareTo do not sort by code.
 */
public enum BatchStatusENUM {
    OK                              (0),
    PROCESSING                      (2),
    WARNING                         (1),
    ERROR                           (5),
    TIMED_OUT                       (6),
    DISABLED                        (7),
    DISABLED_BY_STORE               (107),
    DISABLED_TIMED_OUT              (27),
    DISABLED_BY_STORE_TIMED_OUT     (127),
    STATUS_SCHEDULED                (4),
    STATUS_PENDING                  (3),
    STATUS_NOT_SDM_CAPABLE          (-1),
    BATCH_STATUS_TERMINATED         (31),
    ACKNOWLEDGED_TIME_OUT           (32),
    TERMINATED_BY_DISABLE           (33),
    MISSING_SCALES_TO_ROUTE         (34),
    TIMED_OUT_NOT_HEAD_OF_QUEUE     (26),
    /**
     * Its code, 10003, sits outside the small range used by the other statuses, but it resolves
     * through the same map.
     */
    STATUS_CORRUPTED                (10003),

    // Join codes
    PROCESSING_OK                   (10),
    PROCESSING_ERROR                (15),
    TIMED_OUT_OK                    (20),
    TIMED_OUT_ERROR                 (25),

    // Default code
    UNKNOWN                     (-10000);

    private int code;
    private static final HashMap<Integer, BatchStatusENUM> lookup = new HashMap<>();

    static {
        for (BatchStatusENUM s : EnumSet.allOf(BatchStatusENUM.class))
            lookup.put(s.getCode(), s);
    }

    BatchStatusENUM(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unmapped code such as 8; use getEnumByCode when a non-null result is
     * required.
     */
    public static BatchStatusENUM get(int code) {
        return lookup.get(code);
    }

    /**
     * Taking an Integer means a null code also resolves, giving UNKNOWN.
     */
    public static BatchStatusENUM getEnumByCode(Integer code) {
        BatchStatusENUM statusEnum = lookup.get(code);
        if(statusEnum == null) {
            statusEnum = BatchStatusENUM.UNKNOWN;
        }
        return statusEnum;
    }



}
