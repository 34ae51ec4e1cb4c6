/*
 * Copies a payload value found under one field name to a positional name made of "F" plus the key
 * index, and reports whether a copy happened. The payload map returned by the instruction is
 * written directly, and the original entry is left in place.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ITransformer;
import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Value;

import org.apache.log4j.Logger;

public class KeyFieldTransformer implements ITransformer {
	
	protected static final Logger mLogger = Logger.getLogger(KeyFieldTransformer.class.getName());

	String name;
	int keyIndex;
	String keyName;
	
	public KeyFieldTransformer(String name, int keyIndex, String keyName) {
		this.name = name;
		this.keyIndex = keyIndex;
		this.keyName = keyName;
	}
	
	@Override
	public TransformResult transform(Instruction instruction) throws ValidationException {
		
		// Starts as "not transformed" around the same instruction object, so callers see the added
		// field through the result.
		TransformResult result = new TransformResult(false, instruction);
		Value val = instruction.getPayload().get(name);
		
		if (null != val) {
			// With keyIndex 3 the value is also stored under "F3". An existing "F3" entry is
			// overwritten.
			String transformedName = "F"+keyIndex;
			instruction.getPayload().put(transformedName, val);
			result.didTransformation = true;
			mLogger.trace("transformed field name="+name+" to field name="+transformedName);
		}
		
		return result;
	}

}
