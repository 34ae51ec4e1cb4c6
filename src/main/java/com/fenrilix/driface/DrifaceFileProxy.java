/*
 * Puts off parsing a driface file until the first validate, validateResponse, transform or
 * iterator call, then hands each call to the validator and transformer that DrifaceFile built.
 * Each method checks the volatile loaded flag without locking. load is synchronized and checks the
 * flag again, so concurrent first callers parse the file only once. Until a load succeeds, every
 * call tries the load again.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ITransformer;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.NoValidatorException;
import com.fenrilix.data.ScaleVersionMapKey;
import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class DrifaceFileProxy implements IValidator, ITransformer {
	protected static final Logger mLogger = Logger.getLogger(DrifaceFileProxy.class.getName());
	
	/**
	 * Set only after both delegates are assigned, so a thread that reads true through this
	 * volatile also sees validator and transformer.
	 */
	volatile boolean loaded = false;
	IValidator validator = null;
	ITransformer transformer = null;
	ScaleVersionMapKey key;
	File fileInfo; 
	
	DrifaceFileProxy(ScaleVersionMapKey key, File fileInfo) {
		this.key = key;
		this.fileInfo = fileInfo;
	}
	
	@Override
	public boolean validate(Instruction instruction, boolean throwExceptions) throws ValidationException {
		if (!loaded) {
			load();
		}
		return validator.validate(instruction,throwExceptions);
	}
	
	@Override
	public boolean validateResponse(Instruction instruction, ResponseBatch response, boolean throwExceptions) throws ValidationException {
		if (!loaded) {
			load();
		}
		return validator.validateResponse(instruction, response, throwExceptions);
	}
	
	@Override
	public TransformResult transform(Instruction instruction) throws ValidationException {
		if (!loaded) {
			load();
		}
		return transformer.transform(instruction);
	}
	
	@Override
	public Iterator<IValidator> iterator()  {
		try {
			if (!loaded) {
				load();
			}
		} catch (Throwable ex) {
			// iterator cannot declare checked exceptions, so a load failure is rethrown unchecked.
			throw new IllegalArgumentException(ex);
		}
		return validator.iterator();
	}
	
	private synchronized void load() throws ValidationException {
		if (loaded) return;
		try {
			DrifaceFile driface = new DrifaceFile(fileInfo, true);
			validator = driface.getValidator();
			transformer = driface.getTransformer();
			loaded = true;
		} catch (Throwable ex) {
			mLogger.error("exception while parsing file = "+fileInfo.getAbsolutePath(),ex);
			mLogger.error("failed to load driface file on demand for scale: "+key);		
			throw new NoValidatorException(key);
		}
	}	
}
