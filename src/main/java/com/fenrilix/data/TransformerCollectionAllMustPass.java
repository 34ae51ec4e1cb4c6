/*
 * Runs its transformers in list order, each receiving the previous one's transformed instruction;
 * an empty list returns the input wrapped with false.
 */
package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;

import java.util.ArrayList;

public class TransformerCollectionAllMustPass extends ArrayList<ITransformer> implements ITransformer
{
	@Override
	public TransformResult transform(Instruction instruction) throws ValidationException
	{
		TransformResult result = new TransformResult(false, instruction);
		for(ITransformer transformer : this)
		{
			result = transformer.transform(result.transformed);
		}
		return result;
	}	
}
