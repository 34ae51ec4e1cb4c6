package com.fenrilix.scaledriver;

import org.apache.log4j.Logger;

/**
 * Defines version of characteristics of scale driver independent of specific machine type
 *
 * Some MachineType support multiple drivers. This enum defines this list of possible driver types.
 */
public enum DriverType {

    unknown,

    /**
     * Send and receive data on scale data port.
     */
    Data,

    /**
     * Send and receive on scale service port
     */
    ServicePort;

    private static final Logger mLogger = Logger.getLogger(DriverType.class.getName());

    /**
     * Converts text string to DriverType enum, without throwing an exception if string does not correspond to any enum
     * value.
     * @param arg text corresponding to an DriverType enum value
     * @return DriverType value corresponding to text string, or null
     */
    public static DriverType valueOfNoThrow(String arg) {
        DriverType result = null;
        try {
            result = DriverType.valueOf(arg);
        } catch (IllegalArgumentException ex) {
            mLogger.error("invalid value for DriverType=" + arg);
        }
        return result;
    }

}
