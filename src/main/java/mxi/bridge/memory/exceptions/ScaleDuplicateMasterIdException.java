/*
 * Subtype of MXiServerException that can be caught on its own; like its siblings, it accepts only
 * an optional message and no cause.
 */
package mxi.bridge.memory.exceptions;

public class ScaleDuplicateMasterIdException extends MXiServerException {

    private static final long serialVersionUID = 9127055919675321311L;

    public ScaleDuplicateMasterIdException() {
        super();
    }

    public ScaleDuplicateMasterIdException(final String msg) {
        super(msg);
    }

}
