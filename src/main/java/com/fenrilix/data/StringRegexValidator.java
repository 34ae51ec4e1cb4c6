/*
 * Checks that a field value's string form matches a regular expression across its whole length.
 * The pattern is compiled once per instance, and each validation converts the value to text before
 * matching.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Verifies the string form of a value matches a regular expression. A null value is treated as an empty string.
 * 
 */
public class StringRegexValidator extends FieldValidator implements IValidator {

	private Pattern regexPattern = null;
	public StringRegexValidator(String name, String regexExpression) {
		super(name);		
		// An invalid expression throws PatternSyntaxException here, at construction.
		this.regexPattern = Pattern.compile(regexExpression);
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

		// A null value is matched as "", so a pattern that accepts the empty string accepts a
		// missing value.
		String stringValue = "";
		if(null!= value) {
			stringValue = getStringValue(value, throwExceptions);			
		}
		
		Matcher m = this.regexPattern.matcher(stringValue);
		// matches() needs the whole string: "\\d+" rejects "12a" even though "12" is a prefix.
		if(false == m.matches()) {
			if(false == throwExceptions) {
				return false;
			}
			// The pattern's source text is reported as the expected value.
			throw new FieldValidationException(name, this.location, regexPattern.pattern(), stringValue);
		}
		return true; 
	}
}
