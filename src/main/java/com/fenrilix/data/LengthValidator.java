/*
 * Base for length checks on a field. Subclasses supply getLength, and doValidate compares the
 * result with inclusive bounds, where a negative bound is switched off.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;

abstract class LengthValidator extends FieldValidator implements IValidator {

  int minLength;
  int maxLength;

  protected abstract int getLength(Value value) throws ValidationException;

  LengthValidator(String name, int minLength, int maxLength) {
    super(name);
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  @Override
  public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException {
    return doValidate(getValue(instruction), throwExceptions);
  }

  @Override
  public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException {
    return validateResponseBatch(responseBatch, throwExceptions);
  }

  @Override
  protected boolean doValidate(Value value, boolean throwExceptions) throws ValidationException {
    
    // getLength has no throwExceptions flag, so whether it throws is up to the subclass.
    int length = getLength(value);

    // For example, with min -1 and max 8, a length of 10 skips the min test and fails the max
    // test, while 8 passes because both bounds are inclusive.
    if (minLength >= 0) {
      if (length < minLength) {
        if (!throwExceptions) {
          return false;
        }
        else {
          // The expected slot names the bound, and the bad slot holds the measured length.
          throw new FieldValidationException(name, location, "Min length " + minLength, String.valueOf(length));
        }
      }
    }

    if (maxLength >= 0) {
      if (length > maxLength) {
        if (!throwExceptions) {
          return false;
        }
        else {
            throw new FieldValidationException(name, location, "Max length " + maxLength, String.valueOf(length));
        }
      }
    }

    return true;
  }

}
