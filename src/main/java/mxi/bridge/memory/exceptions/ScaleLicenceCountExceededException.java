/*
 * Subtype of MXiServerException that can be caught separately from the others; only a message,
 * never a cause, can be given.
 */
package mxi.bridge.memory.exceptions;

public class ScaleLicenceCountExceededException extends MXiServerException {

    private static final long serialVersionUID = -6595995355489743453L;

    public ScaleLicenceCountExceededException() {
        super();
    }

    public ScaleLicenceCountExceededException(final String msg) {
        super(msg);

    }

}
