/*
 * Measures a binary field's length in bytes so that LengthValidator can apply its min/max bounds.
 * An absent field or a null byte array counts as length 0.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Value;
import com.fenrilix.mxi.ws.router.ValueBinary;

public class BinaryLengthValidator extends LengthValidator {

  public BinaryLengthValidator(String name, int minLength, int maxLength) {
    super(name, minLength, maxLength);
  }

  @Override
  protected int getLength(Value value) throws ValidationException {
    int length = 0;
    if (null != value) {
      // A non-binary value throws here even when the caller asked for a false return, because
      // getLength gets no throwExceptions flag.
      if (!(value instanceof ValueBinary))
        throw new FieldValidationException(name, location, "Field was expected to contain a binary value", value.getClass().getCanonicalName());
      ValueBinary vb = (ValueBinary)value;
      if (null != vb.getBytes())
       length = vb.getBytes().length;
    }

    return length;
  }

}
