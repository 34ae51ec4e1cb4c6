/*
 * Exposes the router batch error numbers as plain int constants, matching the values in
 * RouterBatchErrorCodeEnum.
 */
package com.fenrilix.mxi.constants;

public class RouterBatchErrorCode {
    public static final int NO_ERROR  = 0;
    public static final int STORE_NOT_FOUND = 10026;
    public static final int SCALE_NOT_FOUND = 10027;
    public static final int INVALID_ROUTING_DATA_FOUND = 10034;
}
