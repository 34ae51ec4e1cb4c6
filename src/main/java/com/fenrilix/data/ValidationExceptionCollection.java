/*
 * Gathers the failures of several validators into one exception whose message joins theirs in the
 * order they were added.
 */
package com.fenrilix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ValidationException} that holds every failure of a group of validators.
 */
@SuppressWarnings( "serial" )
public class ValidationExceptionCollection extends ValidationException {

  List<ValidationException> exceptions = new ArrayList<ValidationException>();

  public void add(ValidationException exception) {
    exceptions.add(exception);
  }

  public int size() {
    return exceptions.size();
  }

  @Override
  public String getMessage() {
    // Joins with "; ": failures "a" and "b" give "a; b", and an empty collection gives an empty
    // message.
    StringBuilder message = new StringBuilder();
    for (ValidationException exception : exceptions) {
      if (message.length() > 0)
        message.append("; ");
      message.append(exception.getMessage());
    }
    return message.toString();
  }
}
