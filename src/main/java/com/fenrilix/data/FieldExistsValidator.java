/*
 * Passes when the named field is present with a non-null value, whatever that value is. For a
 * response batch each record is checked, and metadata fields are not checked there.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;

public class FieldExistsValidator extends FieldValidator implements IValidator {

    public FieldExistsValidator(String name) {
      super(name);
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
      if (null != value) {
        return true;
      }
      else {
        if (!throwExceptions) {
          return false;
        }
        else {
          // The expected value is left empty, and the bad-value slot carries the explanation
          // instead.
          throw new FieldValidationException(name, location, "", "Field does not exist in record");
        }
      }
    }

}
