/*
 * Abstract IOException base whose constructors are package-private, so only subclasses in this
 * package can extend it; each forwards its message or cause unchanged.
 */
package com.fenrilix.scaleupgrader.exceptions;

import java.io.IOException;

@SuppressWarnings("serial")
public abstract class ObtainMachineAndTaskException extends IOException
{
    ObtainMachineAndTaskException() {}

    ObtainMachineAndTaskException( String message ) {
        super( message );
    }

    ObtainMachineAndTaskException( String message, Throwable cause ) {
        super( message, cause );
    }

    ObtainMachineAndTaskException( Throwable cause ) {
        super( cause );
    }
}
