package com.fenrilix.scaledriver;

/**
 * Wrapper for driver state data
 */
public class CommandState {
    ICommandStateData data;

    ICommandStateData getData() { return data; }
    void setData(ICommandStateData data) { this.data = data; }
}
