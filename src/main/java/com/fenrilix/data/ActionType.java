package com.fenrilix.data;

/**
 * Specifies the type of action.
 */
public enum ActionType {

    /**
     * An action that only reads data.
     */
    Read,

    /**
     * An action that writes data.
     */
    Write,

    /**
     * An action that deletes data.
     */
    Delete,

    /**
     * An action that reads and deletes data.
     */
    ReadAndDelete,
}
