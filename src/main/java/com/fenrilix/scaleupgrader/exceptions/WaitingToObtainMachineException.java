package com.fenrilix.scaleupgrader.exceptions;

/**
 * This exception is thrown when waiting for an available machine.
 */
@SuppressWarnings("serial")
public class WaitingToObtainMachineException extends ObtainMachineAndTaskException
{
    public WaitingToObtainMachineException( String message ) {
        super(message);
    }
}
