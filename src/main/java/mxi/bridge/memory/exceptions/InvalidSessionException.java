package mxi.bridge.memory.exceptions;

public class InvalidSessionException extends MXiServerException {
	private static final long serialVersionUID = -7337740896470598603L;

	public InvalidSessionException() {
		super();
	}

	/**
	 * Creates an InvalidSessionException.
	 * 
	 * @param message
	 *            the detail message
	 */
	public InvalidSessionException(String message) {
		super(message);

	}

}
