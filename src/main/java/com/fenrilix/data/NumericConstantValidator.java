/*
 * Checks that a field equals one fixed integer, comparing as BigInteger after parsing the field's
 * string form in base 10.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;

import java.math.BigInteger;

public class NumericConstantValidator extends FieldValidator implements IValidator {

  private BigInteger validValue;

  public NumericConstantValidator(String name, BigInteger validValue) {
    super(name);
    this.validValue = validValue;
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
    // A null constant means the field is expected to be absent. A missing field with no constant
    // passes, and a present field fails further below.
    if (null == validValue && null == value)
      return true;

    if (null == value) {
      if (!throwExceptions) {
        return false;
      }
      // The bad value is reported as null to mark the field as missing.
      throw new FieldValidationException(name, location, validValue.toString(), null);
    }

    // For example, the string "007" parses to 7 and equals a constant of 7, because BigInteger
    // equality compares numeric value.
    BigInteger val = new BigInteger(getStringValue(value, throwExceptions), 10);

    if (null == validValue) {
      if (!throwExceptions) {
        return false;
      }
      throw new FieldValidationException(name, location, null, val.toString());
    }

    if (validValue.equals(val)) {
      return true;
    }

    if (!throwExceptions) {
      return false;
    }
    throw new FieldValidationException(name, location, validValue.toString(), val.toString());

  }

}
