/*
 * Builds an IValidator from a field's range string such as "1-5, 7" or "A-Z", and caches it per
 * field and range. The constructor looks in the cache first and calls createRange only on a miss.
 * createRange scans the string one entry at a time, collecting numeric or string validators. It
 * then keeps either an enum-of-values validator or an any-can-pass collection. A Numeric field
 * whose discrete values are not numbers is switched to string handling as a flag field.
 */
package com.fenrilix.driface;

import com.fenrilix.data.DataType;
import com.fenrilix.data.EnumStringValidator;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.NumericConstantValidator;
import com.fenrilix.data.NumericValidator;
import com.fenrilix.data.StringConstantValidator;
import com.fenrilix.data.StringRegexValidator;
import com.fenrilix.data.ValidatorCollectionAnyCanPass;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

public class DrifaceRange {
	
	protected static final Logger mLogger = Logger.getLogger(DrifaceRange.class.getName());

	// Matches either 'low - high' or a discrete value, optionally followed by a comma;
	// captures low in group 2, high in group 3 and the discrete value in group 4
	static Pattern regexPattern = Pattern.compile(" *(([^\\r\\n\\t\\f ,]+) *- *([^\\r\\n\\t\\f ,]+))?([^\\r\\n\\t\\f ,]+)? *,?");
	// accountancy format: a number in parentheses is negative
	static Pattern negativeDetect = Pattern.compile(" *\\((\\d+)\\)?(\\d+)? *"); 

	/**
	 * Static and shared by all instances and threads, keyed by "fieldName=rangeString", so the
	 * same range on two fields gets two entries.
	 */
	private static Map<String, RangeState> validatorCache = new ConcurrentHashMap<String, RangeState>();
	public static int getValidatorCount() { return validatorCache.size(); }
	static class RangeState {	
		IValidator validator = null;
		/**
		 * Once set true, the rest of the parse treats the field as a string field, starting with
		 * the entry that set it.
		 */
		Boolean bFlagIsString = false;
	}

	RangeState state;
	
	DrifaceRange(DataType dataType, String rangeString, String fieldName) throws ParseException {
		// A cache hit reuses the shared state object without parsing.
		state = validatorCache.get(fieldName + "=" + rangeString);
		if (null != state) return;

		state = createRange(dataType, rangeString, fieldName);	
	}
	
	private static RangeState createRange(DataType dataType, String rangeString, String fieldName) throws ParseException {
		if (DataType.String != dataType && DataType.Numeric != dataType ) {
			throw new ParseException("Only Numeric and String fields can have a range field="+
										fieldName+" range='"+rangeString+"'");
		}
		RangeState state = new RangeState();

		Matcher matcher = regexPattern.matcher(rangeString);
		int count = 0; // number of range entries parsed
		Set<String> validStringValues = new HashSet<String>();
		ValidatorCollectionAnyCanPass validatorCollection = new ValidatorCollectionAnyCanPass();
		boolean encounteredRange = false;
		// Every part of the pattern is optional, so find can return an empty or blank match with
		// all groups null; the break branches end the loop there.
		while (matcher.find()) {
			
			// discrete values and ranges have differing groups that would match.
			String low = matcher.group(2);
			String high = matcher.group(3);
			String discrete = matcher.group(4);
			
			// numeric specific
			if (DataType.Numeric == dataType && !state.bFlagIsString) {
				if (null != low || null != high ) {
					if (null != low && null != high) {
						encounteredRange = true;
						// Example: "(5)-10" splits into low "(5)" and high "10", giving a
						// NumericValidator from -5 to 10.
						validatorCollection.add(new NumericValidator(fieldName, 
								new BigInteger(convertAccountancyFormatToNegativeSymbol(low)), 
								new BigInteger(convertAccountancyFormatToNegativeSymbol(high))));
						
					} else {
						throw new ParseException("Numeric field contained a to-from range missing one if it's to-from values "+
								"field="+fieldName+" range='"+rangeString+"'");
					}
				} else if (null != discrete) {
					// isNumber also accepts decimals such as "2.5", which BigInteger rejects, so
					// those raise ParseException.
					if (NumberUtils.isNumber(discrete)) {
						validStringValues.add(discrete);
						try {
							validatorCollection.add(new NumericConstantValidator(fieldName, new BigInteger(discrete)));
						} catch (NumberFormatException ex) {
							throw new ParseException("Numeric field contained a value that is not a whole number field="+fieldName+" range='"+rangeString+"'");
						}
					} else {
						// Example: "0, Y" on a Numeric field puts "0" in validStringValues, then
						// "Y" sets the flag, so the field ends with an EnumStringValidator over
						// {"0", "Y"}.
						state.bFlagIsString = true;
						if (encounteredRange) {
							throw new ParseException("Flag field contained a numeric range, "+
									"not just discrete values. field="+fieldName+" range='"+rangeString+"'");
						}
					}
				} else break; // no more matches
			} 
			
			// string specific
			if (DataType.String == dataType || state.bFlagIsString) {
				if (null != low && null != high) {
					encounteredRange = true;
					// Example: "A-Z" becomes the regex "[A-Z]+", one or more characters in that
					// span.
					validatorCollection.add(new StringRegexValidator(fieldName, "["+low+"-"+high+"]+"));
				} else if (null != discrete) {
					validStringValues.add(discrete);					
					validatorCollection.add(new StringConstantValidator(fieldName, discrete));					
				} else break; // no more matches
			}
			
			count++;
		}
		// String ranges made only of discrete values, and numeric fields holding non-numeric
		// flag values, get an EnumStringValidator over the set of values. All other ranges
		// use the ValidatorCollectionAnyCanPass.
		if ((DataType.String == dataType && !encounteredRange) || state.bFlagIsString) {
			state.validator = new EnumStringValidator(fieldName, validStringValues);
		} else {
			state.validator = validatorCollection;
		}
		
		validatorCache.put(fieldName + "=" + rangeString, state);
		
		mLogger.trace("created range for field="+fieldName+" range contains "+count+" values.");
		
		return state;
	}
	
	private static String convertAccountancyFormatToNegativeSymbol(String numberString) {			
		Matcher matcher = negativeDetect.matcher(numberString);
		// Only text with "(" followed by digits matches, so "(5)" becomes "-5" and "10" comes back
		// unchanged.
		if (!matcher.find()) return numberString;
		if (null != matcher.group(1)) return "-"+matcher.group(1);
		return matcher.group(2);		
	}
}
