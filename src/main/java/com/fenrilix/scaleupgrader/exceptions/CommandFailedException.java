package com.fenrilix.scaleupgrader.exceptions;

import java.io.IOException;

/**
 * This exception is thrown when a command run by a task fails.
 */
@SuppressWarnings( "serial" )
public class CommandFailedException extends IOException
{
    public CommandFailedException( String message ) {
        super( message );
    }
}
