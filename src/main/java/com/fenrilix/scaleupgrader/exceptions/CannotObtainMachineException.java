package com.fenrilix.scaleupgrader.exceptions;

/**
 * This exception is thrown if the task should not try to obtain a machine.
 */
@SuppressWarnings("serial")
public class CannotObtainMachineException extends ObtainMachineAndTaskException
{
    public CannotObtainMachineException(String message) {
        super(message);
    }

    public CannotObtainMachineException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotObtainMachineException(Throwable cause) {
        super(cause);
    }
}
