package com.fenrilix.scaledriver;

/**
 * Holds the state data required to process a command for a specific driver. Each driver should create a derived class
 * from CommandStateDataBase with all the class fields it requires to process a request for a specific driver.
 */
public interface ICommandStateData {
}
