package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Instruction;

/**
 * Base class for driver command state data. All specialised versions of command state data for specific drivers, should
 * inherit this class for consistency.
 *
 * Drivers typically use this class to store data needed to complete commands in multiple steps. For example, a command that requires:
 * - open a serial port and send (step=intial)
 * - then reads a response (step=sending)
 * - then closes the serial port and moves to the next command in the batch (step=receiving)
 */
public class CommandStateDataBase implements ICommandStateData {
    COMMAND_STEP step = COMMAND_STEP.intial;
    Instruction instruction;
    byte[] dataWaitingToBeSent;

    CommandStateDataBase() {}
}
