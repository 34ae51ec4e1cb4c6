package com.fenrilix.scaleupgrader.exceptions;

/**
 * This exception is thrown when the scaleUpGrader could not launch this task.
 */
@SuppressWarnings("serial")
public class CannotStartTaskException extends ObtainMachineAndTaskException
{
    public CannotStartTaskException( String message ) {
        super(message);
    }
}
