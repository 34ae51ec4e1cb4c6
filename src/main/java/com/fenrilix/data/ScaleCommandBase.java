/*
 * Looks up a command object of type T for a scale, keyed by the instruction's "TABLE_ID" metadata
 * value, in a map supplied at construction. getCommand throws NoValidatorException, naming the
 * scale, when no entry matches; getCommandNoThrow returns null instead. Both throw
 * IllegalArgumentException when TABLE_ID is absent. Iteration yields the map's values in that
 * map's own order.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;

import java.util.Iterator;
import java.util.Map;

public class ScaleCommandBase<T> implements Iterable<T> {

  ScaleVersionMapKey scale;
  private Map<String, T> commandList = null;
  
  public ScaleCommandBase(ScaleVersionMapKey scale, Map<String, T> commandList) {
    this.scale= scale;
    this.commandList = commandList;
  }

  protected T getCommand(Instruction instruction) throws ValidationException {
    // Look for the command in the instruction metadata.
    String command = instruction.getMetadata().getValueString("TABLE_ID");
    if (null == command)
        throw new IllegalArgumentException("Instruction did not contain a command.");

    T commandValidator = commandList.get(command);

    if (null == commandValidator) {
        throw new NoValidatorException(scale, command);
    }
    return commandValidator;
  }

  protected T getCommandNoThrow(Instruction instruction) {
  // Look for the command in the instruction metadata.
    String command = instruction.getMetadata().getValueString("TABLE_ID");
    if (null == command)
        throw new IllegalArgumentException("Instruction did not contain a command.");

    // An unknown command gives null here rather than an exception, so callers must check the
    // result.
    return commandList.get(command);
  }

  @Override
  public Iterator<T> iterator() {
    return this.commandList.values().iterator();
  }

}
