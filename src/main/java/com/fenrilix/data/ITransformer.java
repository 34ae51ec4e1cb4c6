package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;

/**
 * Something that implements the ITransformer interface can change an instruction and transform it to another instruction.
 */
public interface ITransformer {

  /**
   * Transforms the given instruction.
   *
   * @param inputInstruction The instruction to transform
   *
   * @return Indicates whether the transformation was performed, together with the transformed instruction
   *
   * @exception ValidationException May be thrown when an error in the input instruction prevents a correct transformation.
   *
   */
  TransformResult transform(Instruction inputInstruction) throws ValidationException;


  class TransformResult {

    public boolean didTransformation;
    public Instruction transformed;
    public TransformResult(boolean didTransformation, Instruction transformed)
    {
      this.didTransformation = didTransformation;
      this.transformed = transformed;
    }
  }
}
