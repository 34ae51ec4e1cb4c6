/*
 * Wraps the router batch error numbers as enum constants, with UNKNOWN_ERROR (-10000) as a
 * catch-all. A static map built at class load lets getEnumByErrorCode turn an integer back into
 * its constant.
 */
package com.fenrilix.mxi.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum RouterBatchErrorCodeEnum {
    NO_ERROR (0),
    STORE_NOT_FOUND (10026),
    SCALE_NOT_FOUND (10027),
    INVALID_ROUTING_DATA_FOUND (10034),
    UNKNOWN_ERROR (-10000);

    private static final HashMap<Integer, RouterBatchErrorCodeEnum> lookup = new HashMap<>();

    static {
        for (RouterBatchErrorCodeEnum s : EnumSet.allOf(RouterBatchErrorCodeEnum.class))
            lookup.put(s.getErrorCode(), s);
    }

    private int code;

    RouterBatchErrorCodeEnum(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * Falls back to UNKNOWN_ERROR instead of returning null. For example, 10026 gives
     * STORE_NOT_FOUND, while 10028 or a null argument gives UNKNOWN_ERROR.
     */
    public static RouterBatchErrorCodeEnum getEnumByErrorCode(Integer errorCode) {
        RouterBatchErrorCodeEnum errorCodeEnum = lookup.get(errorCode);
        if(errorCodeEnum == null) {
            errorCodeEnum = RouterBatchErrorCodeEnum.UNKNOWN_ERROR;
        }

        return errorCodeEnum;
    }
}
