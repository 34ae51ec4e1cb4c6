/*
 * Supplies an ITransformer on request; building it may throw ValidationException.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ITransformer;
import com.fenrilix.data.ValidationException;

public interface ITransformerCreator {
	ITransformer getTransformer() throws ValidationException;
}
