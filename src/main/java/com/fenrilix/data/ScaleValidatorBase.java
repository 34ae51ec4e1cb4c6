/*
 * Routes request and response checks to the per-command validator that the inherited getCommand
 * selects for the instruction. The response check is given the same instruction, so a response is
 * checked by the validator chosen for that instruction.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.util.Map;

public class ScaleValidatorBase extends ScaleCommandBase<IValidator> implements IValidator {

  public ScaleValidatorBase(ScaleVersionMapKey scale, Map<String, IValidator> commandList) {
    super(scale, commandList);
  }

  @Override
  public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException {
    return getCommand(instruction).validate(instruction, throwExceptions);
  }

  @Override
  public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException {
    return getCommand(instruction).validateResponse(instruction, responseBatch, throwExceptions);
  }

}
