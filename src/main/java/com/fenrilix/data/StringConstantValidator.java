/*
 * Checks that a field value's string form exactly equals a fixed constant, a null constant meaning
 * the value must be absent. validate reads the value from the instruction with getValue and passes
 * it to doValidate. validateResponse hands the batch to the inherited validateResponseBatch. Each
 * failing case either returns false or throws FieldValidationException carrying the expected and
 * actual text, as throwExceptions selects.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;
import com.fenrilix.mxi.ws.router.ValueSimpleTypeBase;

/** Verifies the string form of a value equals the expected constant.
 * 
 */
public class StringConstantValidator extends FieldValidator implements IValidator {

	private String validValue;

	public StringConstantValidator(String name, String validValue) {
		super(name);
		this.validValue = validValue;
	}
	
	public StringConstantValidator(String name, String validValue, FieldLocation location) {
		super(name, location);
		this.validValue = validValue;
	}
	

	@Override
	public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException {
		return doValidate(this.getValue(instruction), throwExceptions);
	}

	@Override
	public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions)
			throws ValidationException {
		return validateResponseBatch(responseBatch, throwExceptions);
	}


	@Override
	protected boolean doValidate(Value value, boolean throwExceptions) throws ValidationException {
		// Both null is the only case where a null value passes.
		if(null == validValue && null == value) return true;
		// Only simple-typed values are compared; any other type, including null, fails below.
		if(value instanceof ValueSimpleTypeBase) {
			ValueSimpleTypeBase typeValue = (ValueSimpleTypeBase)value;
			String strValue = typeValue.getValueString();
			// A null constant rejects any present simple value, reporting null as expected.
			if(null == validValue) {
				if(false == throwExceptions) {
					return false;
				}
				throw new FieldValidationException(name, location, null, strValue);
			}
			// Exact, case-sensitive comparison: constant "ABC" rejects "abc".
			if(validValue.equals(strValue)) {
				return true;
			}
			if(false == throwExceptions) {
				return false;
			}
			throw new FieldValidationException(name, location, validValue, strValue);
		}
		if(false == throwExceptions) {
			return false;
		}
		// Reaching here with a null constant means value is non-null, because both-null returned
		// at the top, so toString cannot hit null.
		if(null == validValue) {
			throw new FieldValidationException(name, this.location, null, value.toString());
		}
		if(null == value) {
			throw new FieldValidationException(name, this.location, validValue, "Cannot convert null value to string."); 
		}
		throw new FieldValidationException(name, this.location, validValue, "Cannot convert value of type=" + value.getClass().getSimpleName() + " to string.");		
	}
}
