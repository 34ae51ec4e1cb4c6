/*
 * Runs one of two validators depending on whether a condition validator passes, for both requests
 * and responses. The condition is always evaluated with exceptions off, so its failure only picks
 * the branch and never surfaces. The chosen branch receives the caller's throwExceptions. The
 * iterator yields the condition, then and else validators in that order, skipping absent ones.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IfThenElseValidator implements IValidator {
    
    IValidator ifCondition;
    IValidator thenCondition;
    IValidator elseCondition;
    
    public IfThenElseValidator(IValidator ifCondition, IValidator thenCondition)
    {
        this(ifCondition, thenCondition, null);
    }
    
    public IfThenElseValidator(IValidator ifCondition, IValidator thenCondition, IValidator elseCondition) {
        this.ifCondition = ifCondition;
        this.thenCondition = thenCondition;
        this.elseCondition = elseCondition;
    }

    @Override
    public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException {
        // ifCondition must be non-null here, and thenCondition too once the condition passes.
        if (ifCondition.validate(instruction, false)) {
            return thenCondition.validate(instruction, throwExceptions);
        }
        if (null != elseCondition) {
            return elseCondition.validate(instruction, throwExceptions);
        }
        // With no else validator, a failed condition means the whole check passes.
        return true;
    }

    @Override
    public boolean validateResponse(Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException {
        if (ifCondition.validateResponse(instruction, responseBatch, false)) {
            return thenCondition.validateResponse(instruction, responseBatch, throwExceptions);
        }
        if (null != elseCondition) {
            return elseCondition.validateResponse(instruction, responseBatch, throwExceptions);
        }
        return true;
    }

    private enum ITER_POSITION { posInitial, posIf, posThen, posElse };
    
    @Override
    public Iterator<IValidator> iterator() {
      return new Iter();
    }
    
    private class Iter implements Iterator<IValidator> {
      
      ITER_POSITION pos = ITER_POSITION.posInitial;

      @Override
      public boolean hasNext() {
        switch(pos) {
          case posInitial:
            // A null condition ends iteration at once, even if then or else validators exist.
            return null != ifCondition;
          case posIf:
            // hasNext looks ahead past a missing then validator to the else validator, so next
            // must skip to it.
            return null != thenCondition || null != elseCondition;
          case posThen:
            return null != elseCondition;
          default:
            return false;
        }
      }

      @Override
      public IValidator next() {
        if (!hasNext()) 
          throw new NoSuchElementException();
        switch(pos) {
          case posInitial:
            pos = ITER_POSITION.posIf;
            if (null != ifCondition)
              return ifCondition;
            break;
          case posIf:
            pos = ITER_POSITION.posThen;
            if (null != thenCondition)
              return thenCondition;
            // no then condition: fall through to the else condition
          case posThen:
            // This case is also reached from posIf when thenCondition is null. For example, with
            // then null and else set, one next call moves pos from posIf through posThen to
            // posElse and returns the else validator.
            pos = ITER_POSITION.posElse;
            if (null != elseCondition)
              return elseCondition;
            break;
          default:
            break;
        }
        throw new NoSuchElementException();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

    }

}
