/*
 * Combines the member validators with a logical OR, for instructions and response batches. A quiet
 * pass returns true at the first member that passes. When that pass fails and exceptions are
 * wanted, each member is retried in throwing mode and their exceptions are gathered into one
 * ValidationExceptionCollection, which is thrown once no member has passed.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

/**
 * Represents a collection of {@link IValidator} where any one passing is enough to be true.
 *
 */
public class ValidatorCollectionAnyCanPass extends  ValidatorCollection  implements IValidator
{
	@Override
	public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException
	{
    	if(throwExceptions)
    	{
        	// Checking quietly first means the throwing loop only runs when no member passed, so
        	// its exceptions describe real failures.
        	if(validate(instruction, false)) return true;
        	ValidationExceptionCollection errors  = new ValidationExceptionCollection();
        	for(IValidator validator : this)
        	{
        		try
        		{
        			// A member that passes in throwing mode still ends the search with true and
        			// discards any exceptions gathered so far.
        			if(validator.validate(instruction, throwExceptions)) return true;
        		}
        		catch (ValidationException err)
        		{
        			errors.add(err);
        		}
        	}
        	if(errors.size() > 0)
        	{
        		throw errors;
        	}
    	}
    	else
    	{
        	// With no members nothing can pass, so an empty collection reports false.
        	if(0 == this.size()) return false;
        	
       		for(IValidator validator : this)
       		{
       			if(validator.validate(instruction, throwExceptions)) return true;
       		}
    	}
    	return false;
	}

	@Override
	public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions)
			throws ValidationException
	{
    	if(throwExceptions)
    	{
        	if(validateResponse(instruction, responseBatch, false)) return true;
        	ValidationExceptionCollection errors  = new ValidationExceptionCollection();
        	for(IValidator validator : this)
        	{
        		try
        		{
        			if(validator.validateResponse(instruction, responseBatch, throwExceptions))return true;
        		}
        		catch (ValidationException err)
        		{
        			errors.add(err);
        		}
        	}
        	if(errors.size() > 0)
        	{
        		throw errors;
        	}
    	}
    	else
    	{
        	if(0 == this.size()) return false;
        	
       		for(IValidator validator : this)
       		{
       			if(validator.validateResponse(instruction, responseBatch, throwExceptions)) return true;
       		}
    	}
    	return false;
	}
  
}
