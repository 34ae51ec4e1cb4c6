/*
 * Common contract for request and response checks. throwExceptions chooses between returning false
 * and throwing on failure, and each validator iterates over its sub-validators.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

public interface IValidator extends Iterable<IValidator> {

  boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException;
  boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException;
     
}
