/*
 * Maps machine type names to constants, logging and returning null instead of throwing when a name
 * matches none.
 */
package com.fenrilix.scaledriver;

import org.apache.log4j.Logger;

public enum MachineType {
    /**
     * A real constant, unlike the null returned for unmatched names.
     */
    unknown,
    XM,
    XT,
    XTB,
    XS,
    M2,
    M,
    IM,

    ;
    private static final Logger mLogger = Logger.getLogger(MachineType.class.getName());

    public static MachineType valueOfNoThrow(final String value) {
        try {
            // Matching is exact and case-sensitive, so "xm" is rejected.
            return valueOf(value);
        } catch (IllegalArgumentException ex) {
            mLogger.error("invalid value for MachineType=" + value);
        }
        return null;
    }

}
