package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;

import java.util.ArrayList;

/**
 * Represents a collection of ITransformers that are tried on the instruction and as soon as any one of them matches then exit.
 */
public class TransformerCollectionAnyCanPass extends ArrayList<ITransformer> implements ITransformer
{
	@Override
	public TransformResult transform(Instruction instruction) throws ValidationException
	{
		for(ITransformer transformer : this)
		{
			TransformResult result = transformer.transform(instruction);
			if(result.didTransformation)//The first transformer to do a transform wins and we exit.
			{
				return result;
			}
		}
		return new TransformResult(false, instruction);
	}
}
