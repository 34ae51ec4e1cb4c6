/*
 * Checks that a field's string form is one of a fixed set of allowed strings. Request checks read
 * the field from the instruction. Response checks go through FieldValidator.validateResponseBatch,
 * so the field is tested in each record.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;

import java.util.Set;

public class EnumStringValidator extends FieldValidator implements IValidator {

    private Set<String> validValues = null;

    public EnumStringValidator(String name, Set<String> validValues) {
      super(name);
      this.validValues = validValues;
      // The set is stored before this check, but a null or empty set still fails construction, so
      // a built validator always has at least one allowed value.
      if (null == validValues || validValues.size() < 1)
        throw new IllegalArgumentException("Set of values for enumeration is empty. fieldName=" + name);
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
      // Only simple-typed values convert. For any other value this throws, or yields null when
      // exceptions are off.
      String strValue = getStringValue(value, throwExceptions);

      if (null == validValues) {
        if (!throwExceptions) {
          return false;
        }
        else {
          throw new FieldValidationException(name, location, null, strValue);
        }
      }
      if (validValues.contains(strValue)) {
        return true;
      }
      else {
        if (!throwExceptions) {
          return false;
        }
        else {
          // The message shows the whole allowed set, through its toString, as the expected value.
          throw new FieldValidationException(name, location, validValues.toString(), strValue);
        }
      }

    }

}
