/*
 * Base for validators that check one named field of a record. Subclasses implement doValidate for
 * a single value. getValue reads the field from the payload or metadata map chosen by location,
 * and validateResponseBatch applies doValidate to that field in every record of a response. The
 * throwExceptions flag decides whether a failure returns false or throws, and getStringValue
 * follows the same rule. Each field validator iterates as a single item with no children.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;
import com.fenrilix.mxi.ws.router.ValueSimpleTypeBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class FieldValidator implements IValidator {

  public enum FieldLocation {metadata, payload}

  String name;
  FieldLocation location;

  FieldValidator(String name) {
    // Payload is the default location.
    this(name, FieldLocation.payload);
  }
  
  FieldValidator(String name, FieldLocation location) {
    this.name = name;
    this.location = location;
  }
  
  Value getValue(Record record) {
    if (FieldLocation.payload == location)
      return record.getPayload().get(name);
    return record.getMetadata().get(name);
  }
  
  Value[] getValues(ResponseBatch responseBatch) { 
    List<Value> values = new ArrayList<Value>();
    Record[] records = responseBatch.getRecords();
    for (Record record : records) {
      values.add(getValue(record));
    }
    return values.toArray(new Value[values.size()]);
  }
  
  protected abstract boolean doValidate(Value value, boolean throwExceptions) throws ValidationException;

  boolean validateResponseBatch(ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException {
    // Metadata checks on a response always pass, since nothing is tested.
    if (FieldLocation.metadata == location) {
      // TODO figure out a way to make field validators work against metadata fields.
      //  Probably need to validate against all records.
      return true;
    }
    
    Value[] values = getValues(responseBatch);
    
    
    // A single record's failure propagates as its own exception rather than wrapped in a
    // collection. With zero records the else branch runs no checks and returns true.
    if (1 == values.length) {
      return doValidate(values[0], throwExceptions);  
    }
    else {
      // With exceptions on, every record is still checked. Each failure is caught and gathered,
      // and all of them are thrown together as one ValidationExceptionCollection.
      if (throwExceptions) {
        ValidationExceptionCollection exceptions = new ValidationExceptionCollection();
      
        boolean valid = true;
      
        for (Value value : values) {
          try {
            valid &= doValidate(value, throwExceptions);
          }
          catch (ValidationException ex) {
            exceptions.add(ex);
          }
        }
      
        if (exceptions.size() > 0) {
          throw exceptions;
        }
        return valid;
      }
      // else we can make every single check without regard to exceptions.
      boolean valid = true;
      for (Value value : values) {
        valid &= doValidate(value, throwExceptions);  
      }
      return valid;
    }
  }
  
  protected String getStringValue(Value value, boolean throwExceptions) throws FieldValidationException {
    if (value instanceof ValueSimpleTypeBase)
      return ((ValueSimpleTypeBase)value).getValueString();
    if (!throwExceptions)
      return null;
    // A null value fails the instanceof test, reaches this point and is reported as type=null.
    throw new FieldValidationException(name, location, "", "Cannot convert value of type=" + (null == value ? null : value.getClass().getSimpleName()) + " to string.");
  }
  
  @Override
  public Iterator<IValidator> iterator() {
    // Just a simple field validator has no sub-validators, so we need to make sure to return an iterator of one.  
    return new SingleItemIter(this);
  }
  
  /**
   * Returns its item once and then reports no more elements; remove is unsupported.
   */
  static class SingleItemIter implements Iterator<IValidator> {
    
    boolean initial = true;
    IValidator item;
    
    SingleItemIter(IValidator item) {
      this.item = item;
    }
    
    @Override
    public boolean hasNext() {
      return initial;
    }

    @Override
    public IValidator next() {
      if (!hasNext())
        throw new NoSuchElementException();
      initial = false;
      return item;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

}
