/*
 * Combines the member validators with a logical AND, for both instructions and response batches.
 * Each check first runs a quiet pass that stops at the first failure. Only when that pass fails
 * and the caller asked for exceptions does a second pass run every member in throwing mode,
 * gathering all failures into one ValidationExceptionCollection so the caller sees each failing
 * member, not just the first.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

/**
 * Represents a collection of {@link IValidator} that are all must pass to be true.
 *
 */
public class ValidatorCollectionAllMustPass  extends  ValidatorCollection implements IValidator
{
    @Override
    public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException
    {
    	if(throwExceptions)
    	{
        	// The quiet pass settles the success case cheaply, so the gathering loop below only
        	// runs after a known failure.
        	if(validate(instruction, false)) return true;
        	ValidationExceptionCollection errors  = new ValidationExceptionCollection();
        	for(IValidator validator : this)
        	{
        		try
        		{
        			// A member that returns false instead of throwing still gets an exception
        			// recorded, so its failure is not lost from the collection.
        			if(false == validator.validate(instruction, throwExceptions))
        			{
        				errors.add(new ValidationException("instruction failed validation: " + instruction));
        			}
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
        	// An empty collection counts as a failure in quiet mode, so an AND with no members
        	// never passes.
        	if(0 == this.size()) return false;
        	
       		for(IValidator validator : this)
       		{
       			if(false == validator.validate(instruction, throwExceptions))return false;
       		}
    	}
        		
        return true;
    }

    @Override
    public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException
    {
    	if(throwExceptions)
    	{
        	// Same two-pass scheme as validate, applied to the response batch.
        	if(validateResponse(instruction, responseBatch, false)) return true;
        	ValidationExceptionCollection errors  = new ValidationExceptionCollection();
        	for(IValidator validator : this)
        	{
        		try
        		{
        			if(false == validator.validateResponse(instruction, responseBatch, throwExceptions))
        			{
        				errors.add(new ValidationException("response failed validation: " + responseBatch));
        			}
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
       			if(false == validator.validateResponse(instruction, responseBatch, throwExceptions))return false;
       		}
    	}
        return true;
    }
}
