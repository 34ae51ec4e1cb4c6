package com.fenrilix.data;

import com.fenrilix.mxi.ws.router.Instruction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Transforms instructions from the Ethernet scale representation to some other representation, using the
 * transformers registered for each scale type and version.
 */
public class Transformer
{
    protected final static Logger mLogger = Logger.getLogger(Transformer.class.getName());

    static Map<ScaleVersionMapKey, ITransformer> scaleTransformers = new  ConcurrentHashMap<>();

    /**
     * Register a transformation object that knows how to change a name from the Ethernet format to something better.
     * @return The prior registered item or null if none existed.
     */
    public static ITransformer register(ScaleVersionMapKey key, ITransformer scaleTransformer) {
        return scaleTransformers.put(key, scaleTransformer); 
    }

    public static ITransformer checkTransformerExists(String scaleType, String scaleVersion) throws ValidationException {
    	ScaleVersionMapKey key = new ScaleVersionMapKey(scaleType, scaleVersion, false);
    	Map.Entry<ScaleVersionMapKey, ITransformer> entry = ScaleVersionMapKey.findClosestScaleVersion(scaleTransformers, key);
    	return entry.getValue();    	
    }
    /**
     * Function performs transformation based on the scale type, version and instruction being run.
     * @param scaleType The name of the scales family.
     * @param scaleVersion The version of the scale segment.
     * @param instruction The instruction that may be transformed or swapped such as the Ethernet name to some other name.
     * @return The same instruction if no transformation was done or a different instruction with the transformed name and adjusted parameters.
     * @throws ValidationException 
     */
    public static Instruction transform(String scaleType, String scaleVersion, Instruction instruction) throws ValidationException { 
        ITransformer transformer = checkTransformerExists(scaleType, scaleVersion);
        ITransformer.TransformResult transformed = transformer.transform(instruction);
        return transformed.transformed;
    }

    /**
     * Returns the first command validator that accepts the instruction.
     */
    private static IValidator getScaleCommand(ScaleValidatorBase commandList, Instruction instruction) throws ValidationException
    {
        IValidator tableValidator = commandList.getCommand(instruction);        
        for (IValidator commandValidator: tableValidator )
        {
            if (commandValidator.validate(instruction, false)) return commandValidator;
        }
        throw new NoValidatorException(null);
    }
}
