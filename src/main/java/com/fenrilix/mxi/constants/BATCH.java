/*
 * Integer result codes that report how a router batch ended, plus the codes of its download type.
 */
package com.fenrilix.mxi.constants;

/**
 * Result codes and download types of a router batch.
 */
public class BATCH {
    /**
     * Zero is success; the failure codes here run from 2 to 17, and no constant in this class uses
     * 1.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_MISSING_BATCH = 2;
    public static final int RESULT_MISSING_METADATA = 3;
    public static final int RESULT_MISSING_ROUTINGDATA = 4;
    public static final int RESULT_INVALID_ROUTINGDATA = 5;
    public static final int RESULT_MISSING_SOURCE_SYSTEM = 6;
    public static final int RESULT_BAD_SOURCE_SYSTEM = 7;
    public static final int RESULT_MISSING_DEADLINE = 8;
    public static final int RESULT_MISSING_BATCH_TYPE = 9;
    public static final int RESULT_UNSUPPORTED_OPERATION = 10;
    public static final int RESULT_FAIL_TO_READ_PROPERTIES = 11;
    public static final int RESULT_UNKNOWN_EXCEPTION = 12;
    public static final int RESULT_TOO_LONG_CUSTOM_ID = 13;
    public static final int RESULT_INVALID_DEADLINE = 14;
    public static final int RESULT_MISSING_DOWNLOAD_TYPE = 15;
    public static final int RESULT_MISSING_INSTRUCTIONS = 16;
    public static final int RESULT_LICENCE_INVALID = 17;

    /**
     * Download types are a separate set from the result codes, so 0 means full here but success
     * above.
     */
    public static final int META_DOWNLOAD_TYPE_FULL = 0;
    public static final int META_DOWNLOAD_TYPE_INCREMENTAL = 1;
    public static final int META_DOWNLOAD_TYPE_UNKNOWN = -1;
}
