package com.fenrilix.mxi.constants;

/**
 * Connection state of a node.
 */
public enum CONNECTIVITY {
    NONE,
    CONNECTED,
    DISCONNECTED
}
