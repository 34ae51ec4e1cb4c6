package com.fenrilix.data;

/**
 * Thrown when an instruction or a response fails validation.
 */
@SuppressWarnings( "serial" )
public class ValidationException extends Exception {

  public ValidationException() {
  }

  public ValidationException(String message) {
    super(message);
  }

  public ValidationException(String message, Throwable cause) {
    super(message, cause);
  }

  public ValidationException(Throwable cause) {
    super(cause);
  }
}
