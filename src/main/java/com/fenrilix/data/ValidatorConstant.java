package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.util.Iterator;

/**
 * Always returns the value passed into the constructor. When invalid and asked to throw, throws {@link FieldValidationException}.
 */
public class ValidatorConstant implements IValidator
{
    String name;
    boolean valid;
    String exceptionMessage;

    /**
     * Constructor. The validator always returns a constant value for a given instantiated instance.
     *
     * @param name The field name passed to the thrown {@link FieldValidationException}.
     * @param valid The valid value to return.
     * @param exceptionMessage The message passed as the actual value of the thrown {@link FieldValidationException}.
     */
    public ValidatorConstant(String name, boolean valid, String exceptionMessage)
    {
        this.name = name;
        this.valid = valid;
        this.exceptionMessage = exceptionMessage;
    }

    @Override
    public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException
    {
        return validate(throwExceptions);
    }

    @Override
    public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException
    {
        return validate(throwExceptions);
    }

    private boolean validate(boolean throwExceptions) throws ValidationException
    {
        if(valid) return true;
        if(false == throwExceptions) return false;
        throw new FieldValidationException(this.name, null, null, exceptionMessage);
    }

    @Override
    public Iterator<IValidator> iterator()
    {
    	return new FieldValidator.SingleItemIter(this);
    }
}
