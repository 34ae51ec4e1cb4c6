/*
 * Subtype of MXiServerException that takes an optional message but has no constructor for a cause.
 */
package mxi.bridge.memory.exceptions;

public class RetryFailedException extends MXiServerException {

    private static final long serialVersionUID = -7739806907572296046L;

    public RetryFailedException() {
        super();
    }

    public RetryFailedException(final String msg) {
        super(msg);
    }

}
