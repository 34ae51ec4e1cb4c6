/*
 * Defines the batch result codes as enum constants, most taking their number from the BATCH
 * constants, and maps a raw integer code back to its constant. A static HashMap is filled once,
 * when the class initialises, and getEnumByErrorCode reads it afterwards.
 */
package com.fenrilix.mxi.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum BatchErrorCodeEnum {
    MISSING_BATCH (BATCH.RESULT_MISSING_BATCH),
    MISSING_METADATA (BATCH.RESULT_MISSING_METADATA),
    MISSING_ROUTINGDATA (BATCH.RESULT_MISSING_ROUTINGDATA),
    INVALID_ROUTINGDATA (BATCH.RESULT_INVALID_ROUTINGDATA),
    MISSING_SOURCE_SYSTEM (BATCH.RESULT_MISSING_SOURCE_SYSTEM),
    BAD_SOURCE_SYSTEM (BATCH.RESULT_BAD_SOURCE_SYSTEM),
    MISSING_DEADLINE (BATCH.RESULT_MISSING_DEADLINE),
    MISSING_BATCH_TYPE (BATCH.RESULT_MISSING_BATCH_TYPE),
    UNSUPPORTED_OPERATION (BATCH.RESULT_UNSUPPORTED_OPERATION),
    FAIL_TO_READ_PROPERTIES (BATCH.RESULT_FAIL_TO_READ_PROPERTIES),
    UNKNOWN_EXCEPTION (BATCH.RESULT_UNKNOWN_EXCEPTION),
    TOO_LONG_CUSTOM_ID (BATCH.RESULT_TOO_LONG_CUSTOM_ID),
    INVALID_DEADLINE (BATCH.RESULT_INVALID_DEADLINE),
    MISSING_DOWNLOAD_TYPE (BATCH.RESULT_MISSING_DOWNLOAD_TYPE),
    MISSING_INSTRUCTIONS (BATCH.RESULT_MISSING_INSTRUCTIONS),
    LICENCE_INVALID (BATCH.RESULT_LICENCE_INVALID),
    /**
     * These two codes are written as literals rather than taken from BATCH; 34 is also the code of
     * BatchStatusENUM.MISSING_SCALES_TO_ROUTE.
     */
    MISSING_SCALES_TO_ROUTE (34),
    NO_JOBS_CREATED (1),
    NO_ERROR (BATCH.RESULT_OK),
    UNKNOWN_ERROR (-10000);

    /**
     * Filled in declaration order, so if two constants share a code the later one overwrites the
     * earlier and wins lookups.
     */
    private static final HashMap<Integer, BatchErrorCodeEnum> lookup = new HashMap<>();

    static {
        for (BatchErrorCodeEnum s : EnumSet.allOf(BatchErrorCodeEnum.class))
            lookup.put(s.getErrorCode(), s);
    }

    private int code;

    BatchErrorCodeEnum (int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * Never returns null: an unmapped code, or a null argument (the map has no null key), yields
     * UNKNOWN_ERROR, so -10000 comes back for anything unrecognised.
     */
    public static BatchErrorCodeEnum getEnumByErrorCode(Integer errorCode) {
        BatchErrorCodeEnum errorCodeEnum = lookup.get(errorCode);
        if(errorCodeEnum == null) {
            errorCodeEnum = BatchErrorCodeEnum.UNKNOWN_ERROR;
        }

        return errorCodeEnum;
    }
}
