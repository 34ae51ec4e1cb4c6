package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Value;

/**
 * Validator identifies if the field specified is the string type and verifies it is of the specified length. If the
 * value of the field is null, the length is assumed 0.
 */
public class StringLengthValidator extends LengthValidator
{
    public StringLengthValidator(String name, int minLength, int maxLength)
    {
   		super(name, minLength, maxLength);
    }

    @Override
    protected int getLength(Value value) throws ValidationException
    {
        int length = 0;
        if (null != value)
        {
            String strValue = getStringValue(value, true);
            if (null != strValue)
            {
                length = strValue.length();
            }
        }
        return length;
    }
}
