/*
 * Carries the field name, its location, and the expected and offending values of a failed field
 * check, and formats them into one message.
 */
package com.fenrilix.data;

public class FieldValidationException extends ValidationException {

  String fieldName;
  String okValue;
  String badValue;
  FieldValidator.FieldLocation location;
  
  public FieldValidationException(String fieldName, FieldValidator.FieldLocation location, String okValue, String badValue) {
    this.fieldName = fieldName;
    this.location = location;
    this.okValue = okValue;
    this.badValue = badValue;
  }
  
  @Override
  public String getMessage() {
    // The location part is left out when no location was set.
    return "Validation Error: Field='" + fieldName + "'" + ( null != location ? " in " + location : "" ) + "  Ok Value='" + okValue + "'  Bad Value='" + badValue;
  }

}
