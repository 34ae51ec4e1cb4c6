/*
 * Subtype of MXiServerException that callers can catch apart from its siblings; it takes an
 * optional message but never a cause.
 */
package mxi.bridge.memory.exceptions;

public class ScaleDuplicateAddressException extends MXiServerException {

    private static final long serialVersionUID = 5042244552385963235L;

    public ScaleDuplicateAddressException() {
        super();
    }

    public ScaleDuplicateAddressException(final String msg) {
        super(msg);
    }

}
