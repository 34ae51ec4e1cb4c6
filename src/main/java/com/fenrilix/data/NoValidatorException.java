/*
 * Signals that no validator was found for a scale key, optionally narrowed by command and action.
 * The message includes command and action only when they are non-null.
 */
package com.fenrilix.data;

public class NoValidatorException extends ValidationException {

  public ScaleVersionMapKey forScale;
  public String command;
  public ActionType action; 
  
  public NoValidatorException(ScaleVersionMapKey forScale) {
    // The shorter constructors chain to the full one and pass null for the missing parts.
    this(forScale, null);
  }

  public NoValidatorException(ScaleVersionMapKey forScale, String command) {
    this(forScale, command, null);
  }

  public NoValidatorException(ScaleVersionMapKey forScale, String command, ActionType action) {
    this.forScale = forScale;
    this.command = command;
    this.action = action;
  }
  
  @Override
  public String getMessage() {
    return "No validator available for scale " + forScale + (null != command ? "  command=" + command : "") + (null != action ? "  action=" + action : "");
  }
  
}
