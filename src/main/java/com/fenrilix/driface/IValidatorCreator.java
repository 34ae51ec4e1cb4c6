/*
 * Supplies an IValidator on request; building it may throw ValidationException.
 */
package com.fenrilix.driface;

import com.fenrilix.data.IValidator;
import com.fenrilix.data.ValidationException;

public interface IValidatorCreator {
	IValidator getValidator() throws ValidationException;
}
