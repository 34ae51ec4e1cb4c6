package com.fenrilix.scaledriver;

/**
 * Start-up of the scale driver package.
 */
public class _package {

    /**
     * Builds the command tables of the drivers, so that a bad table shows at start-up.
     */
    public static void init() {
        XsServicePortCommands.get("");
    }
}
