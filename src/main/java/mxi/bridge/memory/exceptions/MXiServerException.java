/*
 * Checked exception whose four constructors pass any message and cause straight to Exception;
 * catching it also catches the retry and scale exceptions that extend it.
 */
package mxi.bridge.memory.exceptions;

public class MXiServerException extends Exception {

    private static final long serialVersionUID = 6295437779883040638L;

    public MXiServerException() {
        super();
    }

    public MXiServerException(String msg) {
        super(msg);
    }

    public MXiServerException(Throwable cause) {
        super(cause);
    }

    public MXiServerException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
