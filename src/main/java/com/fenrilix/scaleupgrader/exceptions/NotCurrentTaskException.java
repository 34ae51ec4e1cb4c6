/*
 * A checked IOException whose three constructors pass a message, a cause or both straight to
 * IOException, adding no state of its own.
 */
package com.fenrilix.scaleupgrader.exceptions;

import java.io.IOException;

@SuppressWarnings("serial")
public class NotCurrentTaskException extends IOException
{
    public NotCurrentTaskException( String message ) {
        super( message );
    }

    public NotCurrentTaskException( String message, Throwable cause ) {
        super( message, cause );
    }

    public NotCurrentTaskException( Throwable cause ) {
        super( cause );
    }
}
