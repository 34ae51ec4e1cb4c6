package com.fenrilix.scaleupgrader.exceptions;

import java.io.IOException;

/**
 * This exception is thrown when a task handle names no task that is known.
 */
@SuppressWarnings( "serial" )
public class UnavailableTaskException extends IOException
{
    public UnavailableTaskException( String message ) {
        super( message );
    }

    public UnavailableTaskException( String message, Throwable cause ) {
        super( message, cause );
    }
}
