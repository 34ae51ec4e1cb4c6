/*
 * Checks that a field's integer value lies within optional inclusive bounds, where a null bound is
 * not checked. The field's string form is parsed in base 10 into a BigInteger. A missing field
 * fails whenever any bound is set, but passes when both bounds are null.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;

import java.math.BigInteger;

public class NumericValidator extends FieldValidator implements IValidator  {

    BigInteger minValue;
    BigInteger maxValue;
    
    public NumericValidator(String name, BigInteger minValue, BigInteger maxValue) {
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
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
      
        BigInteger val = null;
        
        
        if (null != value) {
          // Only present values are parsed, so val stays null for an absent field.
          val = new BigInteger(getStringValue(value, throwExceptions), 10);
        }

        if (null != minValue) {
          if (null == val) {
            if (!throwExceptions) {
              return false;
            }
            else {
              // For a missing field the bad value is reported as null.
              throw new FieldValidationException(name, location, "Min value " + minValue.toString(), null);
            }
          }
          // BigInteger.compareTo returns -1, 0 or 1, so 1 here means the minimum exceeds the
          // value. A minimum of 10 rejects 7 but accepts 10.
          if (1 == minValue.compareTo(val)) {
            if (!throwExceptions) {
              return false;
            }
            else {
              throw new FieldValidationException(name, location, "Min value " + minValue.toString(), val.toString());
            }

          }
        }

        if (null != maxValue) {
          if (null == val) {
            if (!throwExceptions) {
              return false;
            }
            else {
              throw new FieldValidationException(name, location, "Max value " + maxValue.toString(), null);
            }
          }
          // -1 means the maximum is below the value. A maximum of 100 rejects 150 but accepts 100.
          if (-1 == maxValue.compareTo(val)) {
            if (!throwExceptions) {
              return false;
            }
            else {
              throw new FieldValidationException(name, location, "Max value " + maxValue.toString(), val.toString());
            }
          }
        }

        return true;
    }

}
