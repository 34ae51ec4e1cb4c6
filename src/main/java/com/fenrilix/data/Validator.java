package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;
import com.fenrilix.mxi.ws.router.ValueBoolean;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Registry of validators keyed by scale type and version, used to check instructions and their responses.
 */
public class Validator {
    protected final static Logger mLogger = Logger.getLogger(Validator.class.getName());
 
    /**
     * Keys are equal when their map keys match, so "A Series" and "a" with the same version share
     * one slot and replace each other on register.
     */
    static Map<ScaleVersionMapKey, IValidator> scaleValidators = new HashMap<>();

    /**
     * This method registers an IValidator to the specified key.
     * @param key The parsed identifier for the version.
     * @param scaleValidator The validator
     * @return The prior registered item or null if none existed.
     */
    public static IValidator register(ScaleVersionMapKey key, IValidator scaleValidator) {
        return scaleValidators.put(key, scaleValidator); 
    }

    /**
     * Uses the same fallback to shorter versions as the validation calls below. Throws
     * NoValidatorException instead of returning null when nothing matches.
     */
    public static IValidator checkValidatorExists(String scaleType, String scaleVersion) throws ValidationException {
    	ScaleVersionMapKey key = new ScaleVersionMapKey(scaleType, scaleVersion, false);
    	Map.Entry<ScaleVersionMapKey, IValidator> entry = ScaleVersionMapKey.findClosestScaleVersion(scaleValidators, key);
    	return entry.getValue();    	
    }
    
    /**
     * Function performs validation based on the scale type, version and instruction being run.
     * @param scaleType The name of the scales family.
     * @param scaleVersion The version of the scale segment.
     * @param instruction The instruction to validate.
     * @return True if the instruction is valid, false otherwise.
     */
    public static boolean validateNoThrow(String scaleType, String scaleVersion, Instruction instruction) { 
		// Only ValidationException is turned into false. Runtime exceptions still propagate, such
		// as the one for a marker of the wrong type or for a null type or version.
		try
		{
			return validate(scaleType, scaleVersion, instruction, false);
		}
		catch (ValidationException ex)
		{
			// we were called with no throw, so log the exception and report failure.
			mLogger.error("An exception was thrown when a boolean result was expected.", ex);
		}
		return false;
    }

    /**
     * Function performs validation based on the scale type, version and instruction being run.
     * @param scaleType The name of the scales family.
     * @param scaleVersion The version of the scale segment.
     * @param instruction The instruction to validate.
     * @throws ValidationException
     */
    public static void validate(String scaleType, String scaleVersion, Instruction instruction) throws ValidationException { 
    	// Reached only when the validator returns false without throwing its own exception.
    	if(false == validate(scaleType, scaleVersion, instruction, true))
    	{
    		throw new ValidationException("instruction failed validation: " + instruction);
    	}
    }
    
    /**
     * Finds the validator with the specified scale type and version and uses it to check the {@link Instruction}.
     * 
     * Note that validation results are cached in the instruction metadata.
     * 
     * @param scaleType The scale type.
     * @param scaleVersion The scale version.
     * @param instruction The instruction whose validation criteria we check.
     * @param throwExceptions If the validation should throw exceptions or not.
     * @return Returns true if the instruction is valid and false otherwise.
     * @throws ValidationException Exception is thrown if the validation is invalid. 
     */
    private static boolean validate(String scaleType, String scaleVersion, Instruction instruction, boolean throwExceptions) throws ValidationException
    {
    	ScaleVersionMapKey key = new ScaleVersionMapKey(scaleType, scaleVersion, false);
    	// The marker comes from the requested type and version, not from the shorter key the
    	// lookup may fall back to. For example "VALID_FOR_A_31459" is one cached result per
    	// requested version.
    	final String marker = getValidationMarkerEntry(key);
    	
    	// Only the boolean path reads the cached marker. The throwing path always reruns the
    	// validator, so a failure carries the validator's own exception, and then overwrites the
    	// marker.
    	if(false == throwExceptions)
    	{//Case where we do not throw an exception, we want a boolean.
	    	Value markerValue = instruction.getMetadata().get(marker);
	    	if(null != markerValue)//In this case we have already validated these parameters and we just need a boolean to say if they passed or not.
	    	{
	    		if(markerValue instanceof ValueBoolean)
	    		{
	    			boolean isValid = ((ValueBoolean)markerValue).getValue();
	    		    mLogger.trace("Validating instruction:" + instruction + " found it was already validated  marker=" + marker + "  isValid=" + isValid);
	    			return isValid;
	    		}
	    		// A non-boolean value under a marker name is rejected, not replaced.
	    		throw new IllegalArgumentException("A marker entry was found but was not the expected type. Expected boolean got " + markerValue.getClass().getCanonicalName());
	    	}
    	}    	
    	Map.Entry<ScaleVersionMapKey, IValidator> entry = ScaleVersionMapKey.findClosestScaleVersion(scaleValidators, key);
        boolean isValid =  entry.getValue().validate(instruction, throwExceptions);
        // Written only when the lookup and the validator return normally; an exception leaves any
        // earlier marker unchanged.
        instruction.getMetadata().put(marker, new ValueBoolean(isValid));
        mLogger.trace("Validating instruction:" + instruction + " adding  marker=" + marker + "  isValid=" + isValid);
        return isValid;
    }
    
    private final static String validationMarkerPrefix = "VALID_FOR_";

    /**
     * Any metadata name starting with the prefix counts, including names not written by this
     * class; null gives false.
     */
    public static boolean isValidationMarker(String name)
    {
    	if(null == name) return false;
    	return name.startsWith(validationMarkerPrefix);
    }
    
    private static String getValidationMarkerEntry(ScaleVersionMapKey key)
    {
    	return (validationMarkerPrefix + key.getMapKey());
    }
    
    
    
    /**
     * Function checks the instruction and response batch to see if the response is good for what is expected.
     * If the batch does not match expected values then the boolean returned is false.
     * @param scaleType The name of the scales family.
     * @param scaleVersion The version of the scale segment.
     * @param instruction The instruction the responses belong to.
     * @param responseBatch The batch of responses.
     * @return True if the results pass validation, false otherwise.
     */
    public static boolean validateResponseNoThrow(String scaleType, String scaleVersion, Instruction instruction, ResponseBatch responseBatch) { 
		try
		{
			return validateResponse(scaleType, scaleVersion, instruction, responseBatch, false);
		}
		catch (ValidationException ex)
		{
			// we were called with no throw, so log the exception and report failure.
			mLogger.error("An exception was thrown when a boolean result was expected.", ex);
		}
		return false;
    }
    
    
    /**
     * Function checks the instruction and response batch to see if the response is good for what is expected.
     * If the batch does not match expected values then a {@link ValidationException} or its derived type is thrown.
     * @param scaleType The name of the scales family.
     * @param scaleVersion The version of the scale segment.
     * @param instruction The instruction the responses belong to.
     * @param responseBatch The batch of responses.
     * @throws ValidationException throws on validation failure.
     */
    public static void validateResponse(String scaleType, String scaleVersion, Instruction instruction, ResponseBatch responseBatch) throws ValidationException {
		if(false == validateResponse(scaleType, scaleVersion, instruction, responseBatch, true))
		{
			throw new ValidationException("response failed validation: " + responseBatch);
		}
    }
    
    /**
     * Function checks the instruction and response batch to see if the response is good for what is expected.
     * 
     * @param scaleType The name of the scales family.
     * @param scaleVersion The version of the scale segment.
     * @param instruction The instruction the responses belong to.
     * @param responseBatch The batch of responses.
     * @return True if the results pass validation, false otherwise.
     * @throws ValidationException 
     */
    private static boolean validateResponse(String scaleType, String scaleVersion, Instruction instruction, ResponseBatch responseBatch, boolean throwExceptions) throws ValidationException  { 
    	// Response results are not cached, so every call looks up and runs the validator again.
    	ScaleVersionMapKey key = new ScaleVersionMapKey(scaleType, scaleVersion, false);
    	Map.Entry<ScaleVersionMapKey, IValidator> entry = ScaleVersionMapKey.findClosestScaleVersion(scaleValidators, key);
        return entry.getValue().validateResponse(instruction, responseBatch, throwExceptions);
    }

}
