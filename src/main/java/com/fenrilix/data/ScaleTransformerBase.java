/*
 * Forwards transformation to the transformer that the inherited getCommand selects for the
 * instruction, with the transformer map handed to the base class.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;

import java.util.Map;

public class ScaleTransformerBase extends ScaleCommandBase<ITransformer> implements ITransformer {
  
  public ScaleTransformerBase(ScaleVersionMapKey scale, Map<String, ITransformer> transformList) {
    super(scale, transformList);
  }
  
  @Override
  public TransformResult transform(Instruction instruction) throws ValidationException {
      return getCommand(instruction).transform(instruction);
  }
  
}
