/*
 * Maps firmware status codes 0, 1 and 2 to named constants. A static map is filled at class load
 * so that get can reverse the mapping.
 */
package com.fenrilix.mxi.constants;

import java.util.EnumSet;
import java.util.HashMap;

public enum FirmwareStatusEnum {
    NO_UPDATE_AVAILABLE(0), UPDATE_AVAILABLE(1), ERROR(2);

    private int code;
    private static final HashMap<Integer, FirmwareStatusEnum> lookup = new HashMap<>();

    static {
        for (FirmwareStatusEnum s : EnumSet.allOf(FirmwareStatusEnum.class))
            lookup.put(s.getCode(), s);
    }

    FirmwareStatusEnum(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    /**
     * Any code other than 0, 1 or 2 gives null, not ERROR.
     */
    public static FirmwareStatusEnum get(int code) { return lookup.get(code); }
}
